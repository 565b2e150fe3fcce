// Stand-in for AdMob's AdView: the ad service can't be had here, so this view never receives an
// ad. It keeps only what Version calls; it is inflated from layout/main.xml.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener _oAdListener;
	private int _iRequestInterval;

	public AdView(Context i_oContext, AttributeSet i_oAttributes) {
		super(i_oContext, i_oAttributes);
	}

	public void setAdListener(AdListener i_oListener) {
		_oAdListener = i_oListener;
	}

	// Seconds between ad requests; no request is ever made.
	public void setRequestInterval(int i_iSeconds) {
		_iRequestInterval = i_iSeconds;
	}

	// No ad is ever served.
	public boolean hasAd() {
		return false;
	}
}
