package com.syvovel.pvn;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

//
// Helper class to manege operations relating to Images and their management.
//
public class ImageHelper {
	
	public static Bitmap LoadBitmapFromResource(Context i_oContext, int i_iResourceID, boolean i_bScaled, boolean i_bInPurgeable, int i_iForcedDPI) {
		// Loads in an image so it can be used else where. This command will read the image from the active resource pool.
		BitmapFactory.Options oOption = new BitmapFactory.Options();
		oOption.inScaled = i_bScaled;
		// A zero target density falls back to the resources' display density in decodeResource.
		if (i_bScaled) oOption.inTargetDensity = i_iForcedDPI;
		oOption.inPurgeable = i_bInPurgeable;
		// The result can be null when the resource cannot be decoded.
		return BitmapFactory.decodeResource(i_oContext.getResources(), i_iResourceID, oOption);
	}
}
