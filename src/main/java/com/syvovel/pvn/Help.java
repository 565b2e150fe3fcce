package com.syvovel.pvn;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syvovel.pvn.BitmapManager.ImageRequestPair;

import java.util.ArrayList;

//
// This screen shows the help pages and the scrolling credits.
//
public class Help extends View implements AbstractScreen {

	// How many Help menus there are to display.
	public static final int CST_HELP_COUNT = 8;
	// The speed at which the Credits will scroll.
	public static final double CST_CREDIT_SPEED = 0.02;

	/**
	 * _oCredits is never passed to CheckClick. onTouch drives it directly, and _bSelected only
	 * pauses the auto scroll.
	 */
	private Button _oClose;
	private Button _oCredits;
	// Simple bitmaps to show the user the current how to page.
	private Sprite _oBackground;
	private Sprite _oHelpMenu;
	private Button _oNext;

	// Var to record the position of the mouse to allow for scroll if dragged.
	private int iLastMouseX = 0, iLastMouseY = 0;

	// Interner tracker of what window to display when closed.
	public int _iLastAppState = UserInterfaceController.CST_APP_MENU_PVN;

	// The app to control when a screen closes.
	private UserInterfaceController _oUI;

	// The current Help Screen the user is looking at.
	public int _iCurHelp = 0;

	// Used to ensure the user can only move one help screen at a time. If it is true 
	// then it blocks any input untill the current is loaded.
	public boolean _bLock = false;

	// Handles when the user clicks NExt accoss the help menu.
	Runnable _hNextHander = new Runnable() {
		public void run() {
			// If locked then nothing should happen. The next call has not completed yet.
			if (_bLock) return;
			// The lock stays set until _hLoadNext runs on the main looper, so taps arriving before
			// then are dropped.
			_bLock = true;
			// Check the current help and if it is = 7 then don't allow the user to
			// continue further.
			if (_iCurHelp < CST_HELP_COUNT - 1) {
				_iCurHelp += 1;
				Log.i("PVN", "Start");
				// Now recael the old bitmap and clear off the memory.
				BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_HELP_SCREEN).recycle();
				Log.i("PVN", "Done recycling");
				// Now remove the old element.
				BitmapManager.__oBitmapDictionary.remove(UserInterfaceController.CST_BITMAP_HELP_SCREEN);
				Log.i("PVN", "Done removing");
				// Mvoe the last one up.
				BitmapManager.__oBitmapDictionary.put(UserInterfaceController.CST_BITMAP_HELP_SCREEN, BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2));
				Log.i("PVN", "Done moving image");
				// Now remove this one.
				BitmapManager.__oBitmapDictionary.remove(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2);
				Log.i("PVN", "Done removing image");
				// Now trigger the loading of the new menu.
				Handler mHandler = new Handler(_oUI._oRunRef.getMainLooper());
				mHandler.post(_hLoadNext);

				Log.i("PVN", "Done calling handler");
			}
		}
	};

	// Sets a varaiable up to load the next Bitnmap. IT assumes the dispose has already been called.
	Runnable _hLoadNext = new Runnable() {
		public void run() {
			// Now load in the new image if there are any.
			switch(_iCurHelp + 1) {
				case 1:
					BitmapManager.LoadBitmap(_oUI._oContext, new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2, R.drawable.help_2, true));
					break;
				case 2:
					BitmapManager.LoadBitmap(_oUI._oContext, new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2, R.drawable.help_3, true));
					break;
				case 3:
					BitmapManager.LoadBitmap(_oUI._oContext, new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2, R.drawable.help_4, true));
					break;
				case 4:
					BitmapManager.LoadBitmap(_oUI._oContext, new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2, R.drawable.help_5, true));
					break;
				case 5:
					BitmapManager.LoadBitmap(_oUI._oContext, new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2, R.drawable.help_6, true));
					break;
				case 6:
					BitmapManager.LoadBitmap(_oUI._oContext, new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2, R.drawable.help_7, true));
					break;
				case 7:
					BitmapManager.LoadBitmap(_oUI._oContext, new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2, R.drawable.help_8, true));
					break;
			}
			// Unlock so the user can click Next again.
			_bLock = false;
		}
	};

	// Handles when the user clicks the Close button.
	Runnable _hCloseHander = new Runnable() {
		public void run() {
			// Returns to the state stored before Help opened, by default the side menu.
			_oUI._iAppState = _iLastAppState;
		}
	};

	public Help(Context i_oContext, UserInterfaceController i_oSender) {
		super(i_oContext);
		_oUI = i_oSender;
		_oCredits = new Button();
		_oCredits._oSprite = new Sprite();
		// Starting far above the screen, the first Iterate sees the sprite wholly above the top
		// and wraps it to the bottom edge.
		_oCredits._oSprite._y = -10000;
		_oCredits._oSprite._iTextSize = 20;
		_oCredits._oSprite._iTextDropSize = 4;
		_oCredits._oSprite._bCenterText = true;
		_oCredits._oSprite._iAnchor = (Sprite.CST_ANCHOR_TOP | Sprite.CST_ANCHOR_RIGHT);
		_oCredits._oSprite._sSplit = "\n";
		_oCredits._oSprite._sText = "Pirates vs Ninjas\n" +
						   "Tower Defense\n" +
						   "by Northwind Games\n" +
						   "\n\n" +
						   "Creator:\n" +
						   "Alex Turner\n" +
						   "\n" +
						   "Programmers:\n" +
						   "Alex Turner\n" +
						   "Jamie Lee\n" +
						   "\n\n" +
						   "Art:\n" +
						   "Dana Cole\n" +
						   "\n\n" +
						   "Alpha Testers:\n" +
						   "Jamie Lee\n" +
						   "Chris Hale\n" +
						   "\n\n" +
						   "Beta Testers:\n" +
						   "Jamie Lee\n" +
						   "Chris Hale\n" +
						   "\n\n" +
						   "Speacial Thanks\n" +
						   "Morgan Reed";
		_oCredits._bDragable = true;
		_oBackground = new Sprite();
		_oHelpMenu = new Sprite();
		_oNext = new Button();
		_oNext._oSprite = new Sprite();
		_oNext._oClickHandler = _hNextHander;
		// These IDs must match the slots that LoadBitmaps requests for these buttons.
		_oNext._iDownBitmap = UserInterfaceController.CST_BITMAP_HELP_NEXT_DOWN;
		_oNext._iUpBitmap = UserInterfaceController.CST_BITMAP_HELP_NEXT;
		_oClose = new Button();
		_oClose._oSprite = new Sprite();
		_oClose._oClickHandler = _hCloseHander;
		_oClose._iDownBitmap = UserInterfaceController.CST_BITMAP_HELP_CANCEL_DOWN;
		_oClose._iUpBitmap = UserInterfaceController.CST_BITMAP_HELP_CANCEL;
	}

	public void ClearData() {

	}

	public void LoadBitmaps() {
		ArrayList<ImageRequestPair> oImageList = new ArrayList<ImageRequestPair>();
		// Load the large png if available
		if (_oUI._iCanvasHeight > 500) { 
			oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND, R.drawable.loading_hd, false));
		}
		else {
			oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND, R.drawable.loading, false));
		}
		// This will be used as the background
		
		// Load the bitmaps for the close button.
		oImageList.add(new ImageRequestPair(_oClose._iUpBitmap, R.drawable.help_back, true));
		// Up and down use the same drawable but separate slots, so it is decoded twice.
		oImageList.add(new ImageRequestPair(_oClose._iDownBitmap, R.drawable.help_back, true));
		// Load the bitmaps for the next button.
		oImageList.add(new ImageRequestPair(_oNext._iUpBitmap, R.drawable.help_next, true));
		oImageList.add(new ImageRequestPair(_oNext._iDownBitmap, R.drawable.help_next, true));

		// Load the first two menu into the dictionairy.
		oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN, R.drawable.help_1, true));
		// These load only when the two help screen slots are empty. Paging state left from an
		// earlier visit stays, and _iCurHelp is not reset here.
		oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_HELP_SCREEN_2, R.drawable.help_2, true));
		// Passing in false will prevent other screens from clearing the data.
		BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, false);
	}

	public void Iterate() {
		// Start scrolling the credits in the background.
		if (!_oCredits._bSelected) {
			// Intervals are in milliseconds, so 0.02 times 50 ms moves the credits up 1 pixel,
			// which is 20 pixels per second.
			_oCredits._oSprite._y += -1 * Help.CST_CREDIT_SPEED * _oUI._iLastInterval;
			// When the credit list has fully rearched the top. Set it back to the bottom
			if (_oCredits._oSprite._y + _oCredits._oSprite.GetHeight(_oUI) < 0) {
				_oCredits._oSprite._y = _oUI._iCanvasHeight;
			}

			// This makes it scroll only one way.
			if (_oCredits._oSprite._y > _oUI._iCanvasHeight) {
				// A drag that pushes the credits below the canvas sends them back above the top,
				// so they keep moving upward.
				_oCredits._oSprite._y = 0 - _oCredits._oSprite.GetHeight(_oUI);
			}
		}
	}

	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList) {
		// Add in the background. For this screen it will be the loading PNG since it it the
		// only one that is loaded.
		_oBackground._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND);
		_oBackground._x = _oUI._iCanvasWidth / 2;
		_oBackground._y = _oUI._iCanvasHeight / 2;
		_oBackground._bCenter = true;
		// Since the Background fits the image to the screen then set the scale to the height of the screen / the height of the bitmap
		_oBackground._dScaleY = (double)_oUI._iCanvasHeight / (double)_oBackground._oBitmap.getHeight();
		// Use the same scale for both the X and Y.
		_oBackground._dScaleX = _oBackground._dScaleY;
		// Add in the background.
		i_oRedrawList.add(_oBackground);

		// Add in the credits sprite at a fixed x pos.
		_oCredits._oSprite._x = 115.0F * _oUI._dUsedDpiRatio;
		i_oRedrawList.add(_oCredits._oSprite);

		// Now add in the close button. Set its X and Y to be consistant.
		_oClose.SetBitmap();
		_oClose._oSprite._x = 10;
		_oClose._oSprite._y = 10;
		_oClose._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
		i_oRedrawList.add(_oClose._oSprite);

		// Now add the Next button
		// But only show the button on the screen on the first seven pages.
		if (_iCurHelp < CST_HELP_COUNT - 1) {
			_oNext.SetBitmap();
			// Apply the same align as the close button.
			_oNext._oSprite._y = 10;
			_oNext._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
			i_oRedrawList.add(_oNext._oSprite);
		}

		// Add in the help menu text
		_oHelpMenu._x = 5;
		_oHelpMenu._y = 5;
		_oHelpMenu._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_HELP_SCREEN);
		// Compute the widht in the X diretion.
		int iNewWidth = (int)(_oUI._iCanvasWidth - (_oHelpMenu._x * 2) - 220);
		// The height deducts the 5 pixel margins plus the close button's y and height.
		int iNewHeighth = (int)(_oUI._iCanvasHeight - (_oHelpMenu._y * 2) - _oClose._oSprite._y - _oClose._oSprite.GetHeight(_oUI));
		// Compute the scale of the Help menu image in relation to the computed screen width.
		_oHelpMenu._dScaleX = (double)iNewWidth / (double)_oHelpMenu._oBitmap.getWidth();
		// Compute the scale of the Help menu image in relation to the computed height of the screen.
		_oHelpMenu._dScaleY = (double)iNewHeighth / (double)_oHelpMenu._oBitmap.getHeight();
		// Now set both the Scale Y and Scale X to the smaller of the two values.
		_oHelpMenu._dScaleX = _oHelpMenu._dScaleY = Math.min(_oHelpMenu._dScaleX, _oHelpMenu._dScaleY);
		// Now force the help menu into the vertical center of the screen.
		_oHelpMenu._y = (iNewHeighth - _oHelpMenu.GetHeight(_oUI)) / 2.0;

		// Now add in the help menu image.
		i_oRedrawList.add(_oHelpMenu);

		// Now move the next button to the edge of the Help menu that was computed.
		_oNext._oSprite._x = _oHelpMenu.GetX(_oUI) + _oHelpMenu.GetWidth(_oUI) - _oNext._oSprite.GetWidth(_oUI);

		// No more items
		return i_oRedrawList;
	}

	public boolean KeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		// Check if the back key has been pressed. If so then
		// switch back to the event window.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Return to the event screen.
			_oUI._iAppState = _iLastAppState;
			bHandled = true;
		}
		
		return bHandled;
	}

	public boolean KeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void onTouch(View i_oView, MotionEvent i_oEvent) {
		// bClick is passed as bCaptured, so Close ignores a touch that Next already claimed.
		boolean bClick = false;
		// Handle the click if available.
		if (_oNext.CheckClick((int)i_oEvent.getX(), (int)i_oEvent.getY(), i_oEvent.getAction(), _oUI, bClick)) bClick = true;
		if (_oClose.CheckClick((int)i_oEvent.getX(), (int)i_oEvent.getY(), i_oEvent.getAction(), _oUI, bClick)) bClick = true;
		// Make sure no other button has been clicked before checking for dragability.
		if (!bClick) {
			// A touch right of the credits' x that is not a release starts a manual drag and stops
			// auto scrolling.
			if (i_oEvent.getX() > _oCredits._oSprite.GetX(_oUI) && i_oEvent.getAction() != MotionEvent.ACTION_UP) {
				_oCredits._bSelected = true;
				if (i_oEvent.getAction() == MotionEvent.ACTION_MOVE) {
					// The credits move by the finger delta since the last event. A move from 300
					// to 280 lowers y by 20.
					_oCredits._oSprite._y += -1 * (iLastMouseY - i_oEvent.getY());
				}
			}
			else {
				_oCredits._bSelected = false;
			}
		}

		// Now update the last mouse values from this iteration.
		iLastMouseX = (int)i_oEvent.getX();
		// These values must be updated after the drag math, since it reads the previous event's y.
		iLastMouseY = (int)i_oEvent.getY();
	}
}
