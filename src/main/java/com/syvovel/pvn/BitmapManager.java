package com.syvovel.pvn;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

//
// Simple class to manage the bitmaps associated with this application and ensure that they are loaded properly.
//
public class BitmapManager {
	//
	// The structure to map to bitmap id to the resource id for lookup.
	//
	public static class ImageRequestPair {
		/**
		 * This is the key into __oBitmapDictionary. Requests that share an ID share one slot, and
		 * the first load wins because LoadBitmap skips keys already present.
		 */
		public int _iBitmapID;
		public int _iResourceID;
		/**
		 * Applied as inTargetDensity only when _bScaled is true. The short constructor passes 0.
		 */
		public int _iForcedDPI;
		public boolean _bScaled;

		public ImageRequestPair(int i_iBitmapID, int i_iResourceID, boolean i_bScaled) {
			this(i_iBitmapID, i_iResourceID, i_bScaled, 0);
		}

		public ImageRequestPair(int i_iBitmapID, int i_iResourceID, boolean i_bScaled, int i_iForcedDPI) {
			_iResourceID = i_iResourceID;
			_iBitmapID = i_iBitmapID;
			_iForcedDPI = i_iForcedDPI;
			_bScaled = i_bScaled;
		}
	}

	// Whether loaded bitmaps are decoded as purgeable.
	public static final boolean CST_IN_PURGEABLE = true;
	
	// This is the collection for all Bitmaps in the current battle. A bitmap can only be stored once.
	public static HashMap<Integer, Bitmap> __oBitmapDictionary = new HashMap<Integer, Bitmap>();
	
	// This method will load multiple bitmaps from a list and based on the request while the queue will
	// also handle disposing bitmaps that are no longer needed.
	public static void LoadBitmapList(Context i_oContext, ArrayList<ImageRequestPair> i_oRequestList, boolean i_bDisposeUnrequested) {
		// Now as long as the user did not suppress the dispose action then 
		// iterate over the list of exist keys and verify that they have a match in the list to use.
		if (i_bDisposeUnrequested) {
			// So iterate over all current keys in the Bitmap table. If the key does not match the RequestPair list
			// then dispose of this bitmap. If the key does match then skip over it.
			// The keys are copied into an array first, because removing from the map while walking
			// its key set would throw ConcurrentModificationException.
			Integer [] oKeyList = __oBitmapDictionary.keySet().toArray(new Integer[0]);
			for (int iCounter = oKeyList.length - 1; iCounter >= 0 ; iCounter--) {
				// Now search the list to see if a match can be found. If so then set a boolean to true.
				boolean bFound = false;
				for (int iReqIndex = 0; iReqIndex < i_oRequestList.size(); iReqIndex++) {
					// The Integer key is unboxed here, so values are compared, not references.
					if (i_oRequestList.get(iReqIndex)._iBitmapID == oKeyList[iCounter]) {
						bFound = true;
					}
				}
				// If no match was found then dispose of this bitmap and remove it from the table.
				if (!bFound) {
					// A key can map to null when decoding failed, since LoadBitmap stores the
					// result unchecked. Only a real bitmap is recycled.
					if (__oBitmapDictionary.get(oKeyList[iCounter]) != null) { // Dispose of the bitmap only if it exists in the table
						__oBitmapDictionary.get(oKeyList[iCounter]).recycle();
					}
					// The key is removed even when its value was null, so a failed slot is retried
					// on a later load.
					__oBitmapDictionary.remove(oKeyList[iCounter]);
				}
			}
		}
		// Now iterate over each resource in the list and load it into Map. The LoadBitmap function will not
		// load a bitmap if it already exists.
		for (int iCounter = 0; iCounter < i_oRequestList.size(); iCounter++) {
			// Now load this bitmap.
			LoadBitmap(i_oContext, i_oRequestList.get(iCounter));
		}
	}

	//
	// This function will read in the bitmap associated with the i_iResourceID and store it in the collection at i_iBitmapID.
	// The i_iBitmapID is used to index the Bitmap HashMap. Don't destroy a bitmap and then 
	// expect the previous code to continue to work.
	//
	public static void LoadBitmap(Context i_oContext, ImageRequestPair i_oRequestPair) {
		// Stop if the bitmap is already loaded.
		if (__oBitmapDictionary.containsKey(i_oRequestPair._iBitmapID)) return;
		
		// Load the decoded bitmap.
		Bitmap oBitmap = ImageHelper.LoadBitmapFromResource(i_oContext, i_oRequestPair._iResourceID, i_oRequestPair._bScaled, BitmapManager.CST_IN_PURGEABLE, i_oRequestPair._iForcedDPI);
		// Now store it in the Map so it can be used by requesting it by its ID.
		__oBitmapDictionary.put(i_oRequestPair._iBitmapID, oBitmap);
	}
}
