package com.syvovel.pvn;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syvovel.pvn.BitmapManager.ImageRequestPair;

import java.util.ArrayList;

//
// This screen functions as the loading window. It will show while the application sets itself up and 
// after a window of 3 seconds has lapsed the next screen will appear.
//
public class Loading extends View implements AbstractScreen {

	// How long the loading screen should appear for 
	public static final int CST_LOADING_TIMEOUT = 3000;
	/**
	 * Counts down by _iLastInterval milliseconds and is never reset in this class.
	 */
	public int _iLoadingTimeout = CST_LOADING_TIMEOUT;

	// Setup some local objects for this window.
	public Sprite _oLoading;
	public Sprite _oText;

	UserInterfaceController _oUI;

	public Loading(Context i_oContext, UserInterfaceController i_oSender) {
		super(i_oContext);
		_oUI = i_oSender;
	}

	public void ClearData() {
	}
	
	public void LoadBitmaps() {
		ArrayList<ImageRequestPair> oImageList = new ArrayList<ImageRequestPair>();
		// Loads the loading splash screen. This is ment to be as simple as possible.
		oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_LOADING, R.drawable.loading, false));
		 // Load the bitmaps into memory.
		BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, true);
	}

	public void Iterate() {
		// Create the objects that will be used by the current screen.
		_oLoading = new Sprite();
		_oText = new Sprite();

		// Amount of time the loading window is to wait. If it hits 0 then switch to the next screen.
		_iLoadingTimeout -= _oUI._iLastInterval;
		// The test is strictly below zero. With 1000 ms intervals the timeout reaches 0 after
		// three steps, and the state switches on the fourth.
		if (_iLoadingTimeout < 0) {
			_oUI._iAppState = UserInterfaceController.CST_APP_MENU_PVN;
		}
	}

	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList) {
		// Draw the loading graphic in the center of the window.
		_oLoading._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_LOADING);
		_oLoading._x = _oUI._iCanvasWidth / 2;
		_oLoading._y = _oUI._iCanvasHeight / 2;
		_oLoading._bCenter = true;
		// Since the Splash fits the image to the screen then set the scale to the height of the screen / the height of the bitmap
		_oLoading._dScaleY = (double)_oUI._iCanvasHeight / (double)_oLoading._oBitmap.getHeight();
		// Use the same scale for both the X and Y.
		_oLoading._dScaleX = _oLoading._dScaleY;
		// Add the new image to the list of object to be drawn.
		i_oRedrawList.add(_oLoading);
		
		// Place the text Loading...
		_oText._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oText._sText = "Loading...";
		_oText._iTextSize = 20;
		_oText._x = 20;
		_oText._y = 20;
		// Now add the Text Item to the list.
		i_oRedrawList.add(_oText);

		// Return the new list.
		return i_oRedrawList;
	}

	public boolean KeyDown(int keyCode, KeyEvent event) {
		// No keyboard is used on the loading window.
		return false;
	}

	public boolean KeyUp(int keyCode, KeyEvent event) {
		// No keyboard is used on the loading window.
		return false;
	}

	public void onTouch(View i_oView, MotionEvent i_oEvent) {
		// Touch on during this window will do nothing.
	}

}
