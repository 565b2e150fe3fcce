package com.syvovel.pvn;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

//
// This define the generic behavior expected of every window in this application.
//
public interface AbstractScreen {

	// Make sure the bitmaps are loaded for this screen.
	public abstract void LoadBitmaps();

	// Trigger the running loop for each object and then return the new redraw list.
	public abstract ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList);

	// Used to process the screen.
	public abstract void Iterate();

	// Process incoming touches.
	public abstract void onTouch(View i_oView, MotionEvent i_oEvent);

	// Used to process the current keyboard input for the current session.
	public abstract boolean KeyDown(int i_iKeyCode, KeyEvent i_oEvent);
	/**
	 * Like KeyDown, this returns true only when this screen consumed the key. Help consumes only
	 * the back key, and Loading consumes none.
	 */
	public abstract boolean KeyUp(int i_iKeyCode, KeyEvent i_oEvent);

	// Clear all bitmaps associated with this screen. Often screens can use same resources
	// and the UI framework will dispose/load bitmaps as it see's fit.
	public abstract void ClearData();

}
