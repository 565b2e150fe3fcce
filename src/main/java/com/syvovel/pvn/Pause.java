package com.syvovel.pvn;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Pause overlay: the current game frame is drawn with a foreground image on top.
 */
public class Pause extends View implements AbstractScreen
{
	public static final int CST_PAUSE_COOLDOWN = 1000;
	public int _iPauseCooldown = 0;
	private UserInterfaceController _oUI;
	private Sprite _oForeground;
    public Pause(Context context, UserInterfaceController i_oSender)
    {
        super(context);
        _oUI = i_oSender;
        _oForeground = new Sprite();
    }
    public void ClearData(){}

	@Override
	public void LoadBitmaps() 
	{
		ArrayList<BitmapManager.ImageRequestPair> oImageList = new ArrayList<BitmapManager.ImageRequestPair>();
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_PAUSE_FOREGROUND, R.drawable.paused_foreground, false));
		BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, true);
	}

	@Override
	public void Iterate() 
	{
		_oUI._oGameEngine._oTowerPlaceButton = null;
		//Need to count down for how long we're paused
		_iPauseCooldown -= _oUI._iLastInterval;
		if(_iPauseCooldown < 0)
			_iPauseCooldown = 0;
	}

	@Override
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList)
	{
		// The game sprites are added first so that the foreground is drawn over them.
		ArrayList<Sprite> oReturn = _oUI._oGameEngine.BuildRedrawList(i_oRedrawList);
		_oForeground._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_PAUSE_FOREGROUND);
		_oForeground._x = _oUI._iCanvasWidth / 2;
		_oForeground._y = _oUI._iCanvasHeight / 2;
		_oForeground._bCenter = true;
		oReturn.add(_oForeground);
		return oReturn;
	}

	@Override
	public boolean KeyDown(int keyCode, KeyEvent msg) 
	{
		return false;
	}

	@Override
	public boolean KeyUp(int keyCode, KeyEvent msg) 
	{
		return false;
	}
	@Override
	public void onTouch(View v, MotionEvent event) 
	{
		// Touches are ignored until the cooldown reaches 0. After that, only a release, not a
		// press, returns to play.
		if(_iPauseCooldown <= 0)
		{
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				_oUI._iAppState = UserInterfaceController.CST_APP_PLAY;
			}
		}
	}
}
