package com.syvovel.pvn;

import android.os.Handler;
import android.view.MotionEvent;

import java.io.Serializable;

//
// A Button object. Used to handle elements in the overlay that respond only to touches.
//
public class Button implements Serializable {

	/**
	 * The button starts in CST_BUTTON_UP. Deselect always returns it there, and a touch or drag
	 * moves it to CST_BUTTON_DOWN.
	 */
	public static final int CST_BUTTON_UP = 1;
	public static final int CST_BUTTON_DOWN = 2;

	// How far above the user's finger a button will be drug when selected.
	public static final int CST_DRAG_OFFSET = 75;

	// Associate a sprite.
	public Sprite _oSprite;

	// Setup a button indcator
	public int _iUpBitmap;
	public int _iDownBitmap;

	// When a button is dragable it can be clicked and dropped anywhere.
	public boolean _bDragable;
	public boolean _bLockToMapGrid;

	// Indicates that the button has been selected and the CheckClick should not do anything.
	public boolean _bSelected;

	// Pointer ot hanlding method. These object are not serialized so their pointers get lost
	// and the UI has to manage recreating them.
	public transient Runnable _oClickHandler;
	public transient Runnable _oTouchHandler;
	public transient Runnable _oUntouchHandler;

	public int _iButtnState;

	public Button() {
		_iUpBitmap = -1;
		_iDownBitmap = -1;
		// Some defaults
		_oSprite = null;
		_bDragable = false;
		_bSelected = false;
		_bLockToMapGrid = false;
		// Some defaults
		_iButtnState = CST_BUTTON_UP;
		_oClickHandler = null;
		_oTouchHandler = null;
		_oUntouchHandler = null;
	}

	// A method to switch the bitmap on this button based on its state.
	public void SetBitmap() {
		// Requires _oSprite to be set. An ID that is not loaded leaves the sprite with a null
		// bitmap.
		if (_iButtnState == CST_BUTTON_UP) {
			// Set this buttons bitmap to normal.
			_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(_iUpBitmap);
		}
		else {
			// Otherwise it is in the down position
			_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(_iDownBitmap);
		}
	}

	// Manages locking the selected Tower to the current grid on the map.
	public void LockToGrid(UserInterfaceController i_oUI)
	{
		// Compute the length of the current cell.
		double dCellLength = Map.CST_TOWER_DISCRETIZATION * i_oUI._dUsedDpiRatio  * i_oUI._oGameEngine._oMap._dZoomLevel;
		// Now determine the position on the map of the current tower.
		double dRealTowerPosX = _oSprite._x - i_oUI._oGameEngine._oMap._oMapSprite._x;
		double dRealTowerPosY = _oSprite._y - i_oUI._oGameEngine._oMap._oMapSprite._y;
		// From this position subtract half of the cell length and then round.
		dRealTowerPosX = Math.round((dRealTowerPosX - (dCellLength / 2)) / dCellLength);
		dRealTowerPosY = Math.round((dRealTowerPosY - (dCellLength / 2)) / dCellLength);
		// Now add back in the cell length times the new ratio.
		dRealTowerPosX = dCellLength * dRealTowerPosX + (dCellLength / 2);
		dRealTowerPosY = dCellLength * dRealTowerPosY + (dCellLength / 2);
		_oSprite._x = i_oUI._oGameEngine._oMap._oMapSprite._x + dRealTowerPosX;
		_oSprite._y = i_oUI._oGameEngine._oMap._oMapSprite._y + dRealTowerPosY;
	}

	// Used to check if this button object has been clicked. If True is returned then a click has happened.
	public boolean CheckClick(int i_iX, int i_iY, int i_iState, UserInterfaceController i_oUI, boolean bCaptured) {
		// The drag branch skips the bounds test, so a selected draggable button follows the finger
		// even off its own area.
		boolean bClick = false;
		// Check the bounds for the button click. A double test is needed. One before the button is checked and the second is
		// checked once a click is detected. this will allow for more priority.
		if (i_iState == MotionEvent.ACTION_MOVE && _bDragable && _bSelected) {
			// This is when the button is draged around the screen.
			// Simply set the buttn position to this value.
			_oSprite._x = i_iX;
			// The offset scales with DPI, so at a ratio of 1.5 the button sits 112.5 pixels above
			// the finger.
			_oSprite._y = i_iY - (CST_DRAG_OFFSET * i_oUI._dUsedDpiRatio);
			_iButtnState = CST_BUTTON_DOWN;
			bClick = true;

			// Snap a dragable button to existing Tiles on the map.
			if (_bLockToMapGrid) {
				 LockToGrid(i_oUI);
			}
		}
		else if ((_oSprite.GetX(i_oUI) < i_iX && i_iX < _oSprite.GetX(i_oUI) + _oSprite.GetWidth(i_oUI)) && 
				 (_oSprite.GetY(i_oUI) < i_iY && i_iY < _oSprite.GetY(i_oUI) + _oSprite.GetHeight(i_oUI)) && 
				 !bCaptured) {
			// Perform a down click if this is an action down.
			if (i_iState == MotionEvent.ACTION_DOWN) {
				// Now check if the previous state was already down. If it was then do not do anything.
				if (_iButtnState == CST_BUTTON_UP) {
					// Call the handler and let the caller manage what should happen.
					Handler mHandler = new Handler(i_oUI._oRunRef.getMainLooper());
					// The handler is posted only on the UP-to-DOWN transition, so repeated
					// ACTION_DOWN events fire it once. It runs later on the main looper, not
					// inside this call.
					mHandler.post(_oTouchHandler);
				}
				
				// This button has been clicked. Set its state to down.
				_iButtnState = CST_BUTTON_DOWN;
				_bSelected = true;
				// A true result lets the caller pass it as bCaptured, so buttons checked
				// afterwards ignore the same touch.
				bClick = true;
			}
			else if (i_iState == MotionEvent.ACTION_UP) {
				// The mouse has been removed. Depending on the state return the proper results.
				Deselect(i_iState, i_oUI);
			}
			else if (_bSelected) {
				// A drag has occured. Setting click to true and dont do anything.
				// This will prevent another button underneeth this from being flipped.
				// Since drag only works when not on the UI the mouse will always remain still.
				bClick = true;
			}
		} 
		else {
			// This branch covers touches outside the bounds or already captured. A button that was
			// down posts its untouch handler, or its click handler when the action is ACTION_UP.
			Deselect(i_iState, i_oUI);
		}

		return bClick;
	}

	// Used to reset the button back to its original click state.
	private void Deselect(int i_iState, UserInterfaceController i_oUI) {
		// The click depends only on the action and the down state, so an ACTION_UP from either
		// caller path posts it.
		if (_iButtnState == CST_BUTTON_DOWN && i_iState == MotionEvent.ACTION_UP) {
			// Call the handler and let the caller manage what should happen.
			Handler mHandler = new Handler(i_oUI._oRunRef.getMainLooper());
			mHandler.post(_oClickHandler);
		}
		else if (_iButtnState == CST_BUTTON_DOWN) {
			Handler mHandler = new Handler(i_oUI._oRunRef.getMainLooper());
			mHandler.post(_oUntouchHandler);
		}

		// The reset happens whether or not a handler was posted.
		_iButtnState = CST_BUTTON_UP;
		_bSelected = false;
	}

}
