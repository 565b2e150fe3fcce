/*
 * Shows the opening splash as a timed screen. Iterate adds each frame's elapsed time to
 * _iSplashTimer and switches the app state to loading once the timer passes 4000 ms.
 * BuildRedrawList draws nothing for the first 2000 ms, then the splash image under an overlay that
 * fades out over the next second. LoadBitmaps must have filled the bitmap dictionary, and Iterate
 * must run before BuildRedrawList, since Iterate creates the two sprites that BuildRedrawList
 * fills.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class Splash extends View implements AbstractScreen{
	
	UserInterfaceController _oUI;
	public Sprite _oSplash;
	public Sprite _oSplashOver;
	public int _iSplashTimer;
	public static final int CST_SPLASH_TIMEOUT = 4000;
	public static final int CST_SPLASH_BLACK_TIMEOUT = 2000;
	public static final int CST_SPLASH_OVER_FADEOUT_TIME = 1000;

	public Splash(Context context, UserInterfaceController i_oSender) {
		super(context);
		_oUI = i_oSender;
	}

	

	/**
	 * Resets the timer so the sequence starts again from a black screen.
	 */
	public void ClearData()
	{
		_iSplashTimer = 0;
	}
	
	@Override
	public void LoadBitmaps()
	{
		ArrayList<BitmapManager.ImageRequestPair> oImageList = new ArrayList<BitmapManager.ImageRequestPair>();
        // These keys are the dictionary keys read back in BuildRedrawList.
        oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_SPLASH, R.drawable.splash, false));
        oImageList.add(new BitmapManager.ImageRequestPair(100, R.drawable.splash_over, false));
        
        BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, true);
	}
	
	public void Iterate()
	{
		_oSplash = new Sprite();
		_oSplashOver = new Sprite();
        _iSplashTimer += _oUI._iLastInterval;
        if ( _iSplashTimer > Splash.CST_SPLASH_TIMEOUT )
        {
            // switch to the loading state
            _oUI._iAppState = UserInterfaceController.CST_APP_LOADING;
        }
	}
	
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList)
	{
		if ( _iSplashTimer > Splash.CST_SPLASH_BLACK_TIMEOUT )
        {
            _oSplash._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_SPLASH);
            _oSplash._x = _oUI._iCanvasWidth/2;
            _oSplash._y = _oUI._iCanvasHeight/2;
            _oSplash._bCenter = true;
            // Scales by height and reuses that factor for width to keep proportions, e.g. a
            // 240-pixel-high bitmap on a 480-pixel canvas is drawn at 2x.
            _oSplash._dScaleY = (double)_oUI._iCanvasHeight/_oSplash._oBitmap.getHeight();
            _oSplash._dScaleX = _oSplash._dScaleY;
            i_oRedrawList.add(_oSplash);

            double dPercent = (double)(_iSplashTimer - CST_SPLASH_BLACK_TIMEOUT)/CST_SPLASH_OVER_FADEOUT_TIME;
            // Alpha starts at 400, so the overlay stays fully opaque until about 362 ms past the
            // black phase; at timer 2500 the fraction is 0.5 and alpha 200, and from 3000 on alpha
            // is 0 or below and the overlay is skipped.
            _oSplashOver._iAlpha = (int)((1.0 - dPercent)*400.0);
            if ( _oSplashOver._iAlpha > 255 )
            {
            	_oSplashOver._iAlpha = 255;
            }
            if ( _oSplashOver._iAlpha > 0 )
            {
                _oSplashOver._oBitmap = BitmapManager.__oBitmapDictionary.get(100);
                _oSplashOver._x = _oUI._iCanvasWidth/2;
                _oSplashOver._y = _oUI._iCanvasHeight/2;
                _oSplashOver._bCenter = true;
                _oSplashOver._dScaleY = (double)_oUI._iCanvasHeight/_oSplashOver._oBitmap.getHeight();
                // Unlike the splash, the overlay is stretched separately in each direction to fill
                // the whole canvas.
                _oSplashOver._dScaleX = (double)_oUI._iCanvasWidth/_oSplashOver._oBitmap.getWidth();
               
                i_oRedrawList.add(_oSplashOver);
            }
        }
		return i_oRedrawList;
	}



	@Override
	public void onTouch(View view, MotionEvent event) {
		
		
	}



	@Override
	public boolean KeyDown(int keyCode, KeyEvent event) {
		// Key events are reported as unhandled on this screen.
		return false;
		
	}



	@Override
	public boolean KeyUp(int keyCode, KeyEvent event) {
		return false;
		
	}	
}
