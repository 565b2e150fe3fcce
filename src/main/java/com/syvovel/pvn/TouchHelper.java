/*
 * Static wrappers that pass on a MotionEvent's pointer count and its per-pointer coordinates,
 * using the pointer index as given.
 */
package com.syvovel.pvn;

import android.view.MotionEvent;

public class TouchHelper {
	

	static int getPointerCount(MotionEvent i_oMotionEvent){
		return i_oMotionEvent.getPointerCount();
	}
	
	static float getX(MotionEvent i_oMotionEvent, int i_iPos){
		return i_oMotionEvent.getX(i_iPos);
	}
	
	static float getY(MotionEvent i_oMotionEvent, int i_iPos){
		return i_oMotionEvent.getY(i_iPos);
	}
	
	
	
}
