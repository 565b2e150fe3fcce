package com.syvovel.pvn;

import android.app.Activity;

//
// Base activity for the application versions. Carries the version number of the package.
//
public abstract class AbstractRun extends Activity {

	/**
	 * Never assigned in this class; each concrete activity has to set it.
	 */
	public String CST_VERSION_NUMBER;

}
