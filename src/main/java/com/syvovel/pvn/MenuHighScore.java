/*
 * Implements AbstractScreen with no behaviour: it loads no bitmaps, returns the redraw list
 * unchanged, ignores touches and reports every key as unhandled.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MenuHighScore extends View implements AbstractScreen {

	public MenuHighScore(Context i_oContext, UserInterfaceController i_oSender) {
			
		 super(i_oContext);
		
		
	}


	@Override
	public void ClearData() {
		
	}


	@Override
	public void LoadBitmaps() {
		
	}


	@Override
	public void Iterate() {
		
	}


	@Override
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList) {
		// Returns the caller's list as it was passed, so this screen adds nothing to a frame.
		return i_oRedrawList;
	}


	@Override
	public void onTouch(View view, MotionEvent event) {
		
	}


	@Override
	public boolean KeyDown(int keyCode, KeyEvent msg) {
		return false;
	}


	@Override
	public boolean KeyUp(int keyCode, KeyEvent msg) {
		return false;
	}

}
