/*
 * Shows the side-selection menu: a background, a "Play as a:" title that slides in from the left,
 * pirate and ninja buttons that zoom in, and a load button shown only when a save file is present.
 * ClearData resets both animations and checks for the save file. LoadBitmaps fills the shared
 * bitmap dictionary, which BuildRedrawList reads each frame while it advances the animations by
 * the controller's _iLastInterval. onTouch hands each touch to the three buttons in turn. Their
 * Runnable handlers act by writing fields on the shared UserInterfaceController, mainly the next
 * _iAppState, or by restoring a GameEngine from the save file.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class MenuPVN extends View implements AbstractScreen
{
	public static final int CST_TITLE_MAX = 40;
	/**
	 * The button zoom grows by CST_ZOOM_RATE per unit of _iLastInterval and stops once it passes
	 * CST_ZOOM_MAX. For example, an interval of 20 adds 0.06 a frame, so 19 frames reach 1.14,
	 * which is clamped to 1.1.
	 */
	public static final double CST_ZOOM_MAX = 1.1, CST_ZOOM_RATE = 0.003;
	public static final double CST_TITLE_SLIDE_RATE = 0.8;
	Button _oPirateBtn = new Button();
	Button _oNinjaBtn = new Button();
	Button _oLoadButton = new Button();
	Boolean _bButtonDoneMoving = false;
	boolean _bTitleDoneMoving = false;
	/**
	 * Set by ClearData and cleared when a load fails. While false, BuildRedrawList leaves the load
	 * button out of the redraw list.
	 */
	boolean _bLoadExists = false;
	UserInterfaceController _oUI;
	Sprite _oBackground, _oTitle;
	
	public MenuPVN(Context i_oContext, UserInterfaceController i_oSender)
	{
		super(i_oContext);
		_oUI = i_oSender;
		_oBackground = new Sprite();
		_oTitle = new Sprite();
		_oPirateBtn._oClickHandler = _hPirateHandler;
		_oPirateBtn._oSprite = new Sprite();
		_oPirateBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_PVN_PIRATE;
		_oPirateBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_PVN_PIRATE;
		// A scale of 0 keeps the button invisible until BuildRedrawList grows it.
		_oPirateBtn._oSprite._dScaleX = _oPirateBtn._oSprite._dScaleY = 0.0;
		_oLoadButton._oClickHandler = _hLoadHandler;
		_oLoadButton._oSprite = new Sprite();
		_oLoadButton._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_PVN_LOAD;
		_oLoadButton._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_PVN_LOAD;
		_oLoadButton._oSprite._x = 10.0;
		_oLoadButton._oSprite._y = 10.0;
		// The 10, 10 offset is applied with the top-right anchor flags, so the button sits near
		// that corner.
		_oLoadButton._oSprite._iAnchor = (Sprite.CST_ANCHOR_TOP | Sprite.CST_ANCHOR_RIGHT);
		_oNinjaBtn._oClickHandler = _hNinjaHandler;
		_oNinjaBtn._oSprite = new Sprite();
		// Both branches use the same key. Which image sits under it is chosen in LoadBitmaps by
		// the same IsNinjaEnabled check.
		if(_oUI._oVersion.IsNinjaEnabled())
		{
			_oNinjaBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_PVN_NINJA;
			_oNinjaBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_PVN_NINJA;
		}
		else
		{
			_oNinjaBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_PVN_NINJA;//Unavailable
			_oNinjaBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_PVN_NINJA;//Unavailable
		}
		_oNinjaBtn._oSprite._dScaleX = _oNinjaBtn._oSprite._dScaleY = 0.0;
	}
	@Override
	public void LoadBitmaps()
	{
		ArrayList<BitmapManager.ImageRequestPair> oImageList = new ArrayList<BitmapManager.ImageRequestPair>();
		// Canvases taller than 500 get the larger loading image under the same key.
		// BuildRedrawList scales either one to the canvas height.
		if(_oUI._iCanvasHeight > 500)
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND, R.drawable.loading_hd, false));
		}
		else
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND, R.drawable.loading, false));
		}
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_PVN_PIRATE, R.drawable.menu_pvn_pirate, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_PVN_LOAD, R.drawable.menu_pvn_load_game, true));
		if(_oUI._oVersion.IsNinjaEnabled())
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_PVN_NINJA, R.drawable.menu_pvn_ninja, true));
		}
		else
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_PVN_NINJA, R.drawable.menu_pvn_ninja_unavailable, true));
		}
		// This must run before BuildRedrawList, which reads these keys from the dictionary.
		BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, true);
	}
	@Override
	public void Iterate()
	{
	}
	@Override
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList)
	{
		_oBackground._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND);
		_oBackground._x = _oUI._iCanvasWidth / 2;
		_oBackground._y = _oUI._iCanvasHeight / 2;
		_oBackground._bCenter = true;
		// The background is scaled to fill the canvas height, and the width uses the same factor.
		// A 480-high bitmap on a 720-high canvas gives a scale of 1.5.
		_oBackground._dScaleX = _oBackground._dScaleY = ((1.0 * _oUI._iCanvasHeight) / _oBackground._oBitmap.getHeight());
		i_oRedrawList.add(_oBackground);
		if(_bTitleDoneMoving)
		{
			_oTitle._x = 5.0;
		}
		else
		{
			// The step is scaled by both the frame interval and the DPI ratio. Starting from -400,
			// an interval of 20 at ratio 1.0 moves 16 per frame, so the title passes 5 on the 26th
			// frame and is pinned at 5 from the next frame on.
			_oTitle._x += (CST_TITLE_SLIDE_RATE * _oUI._iLastInterval * _oUI._dUsedDpiRatio);
			if(_oTitle._x > 5.0)
			{
				_bTitleDoneMoving = true;
			}
		}
		_oTitle._sText = "Play as a:";
		_oTitle._iTextSize = 30;
		_oTitle._y = _oTitle.GetHeight(_oUI);
		i_oRedrawList.add(_oTitle);
		// Once the zoom has finished, both buttons drop from the 1.1 peak to 1.0 on the next
		// frame, which gives a small overshoot. While zooming, the ninja button copies the pirate
		// button's scale, so the two always match.
		if(_bButtonDoneMoving)
		{
			_oPirateBtn._oSprite._dScaleX = _oPirateBtn._oSprite._dScaleY = 1.0;
			_oNinjaBtn._oSprite._dScaleX = _oNinjaBtn._oSprite._dScaleY = 1.0;
		}
		else
		{
			_oPirateBtn._oSprite._dScaleX = _oPirateBtn._oSprite._dScaleY = _oPirateBtn._oSprite._dScaleY + (CST_ZOOM_RATE * _oUI._iLastInterval);
			_oNinjaBtn._oSprite._dScaleX = _oNinjaBtn._oSprite._dScaleY = _oPirateBtn._oSprite._dScaleY;
			if(_oPirateBtn._oSprite._dScaleX > CST_ZOOM_MAX)
			{
				_oPirateBtn._oSprite._dScaleX = _oPirateBtn._oSprite._dScaleY = CST_ZOOM_MAX;
				_oNinjaBtn._oSprite._dScaleX = _oNinjaBtn._oSprite._dScaleY = CST_ZOOM_MAX;
				_bButtonDoneMoving = true;
			}
		}
		_oPirateBtn.SetBitmap();
		// The two buttons are placed 0.7 of a bitmap width to either side of the canvas centre.
		// Their y is 15 scaled by the DPI ratio plus half the image height, both applied with the
		// bottom-left anchor flags.
		_oPirateBtn._oSprite._x = (_oUI._iCanvasWidth/2) - (_oPirateBtn._oSprite._oBitmap.getWidth() * 0.7);
		_oPirateBtn._oSprite._y = (15.0F * _oUI._dUsedDpiRatio) + (_oPirateBtn._oSprite._oBitmap.getHeight() / 2);
		_oPirateBtn._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
		_oPirateBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oPirateBtn._oSprite);
		_oNinjaBtn.SetBitmap();
		_oNinjaBtn._oSprite._x = (_oUI._iCanvasWidth/2) + (_oNinjaBtn._oSprite._oBitmap.getWidth() * 0.7);
		_oNinjaBtn._oSprite._y = (15.0F * _oUI._dUsedDpiRatio) + (_oPirateBtn._oSprite._oBitmap.getHeight() / 2);
		_oNinjaBtn._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
		_oNinjaBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oNinjaBtn._oSprite);
		// SetBitmap runs every frame even when the button is hidden, so the sprite is ready as
		// soon as _bLoadExists turns true.
		_oLoadButton.SetBitmap();
		if(_bLoadExists)
			i_oRedrawList.add(_oLoadButton._oSprite);
		return i_oRedrawList;
	}
	@Override
	public boolean KeyDown(int i_iKeyCode, KeyEvent i_oEvent)
	{
		return false;
	}
	@Override
	public boolean KeyUp(int keyCode, KeyEvent msg)
	{
		return false;
	}
	@Override
	public void ClearData() 
	{
		_oNinjaBtn._oSprite._dScaleX = _oPirateBtn._oSprite._dScaleY = 0.0;
		_oPirateBtn._oSprite._dScaleX = _oPirateBtn._oSprite._dScaleY = 0.0;
		// Entering the screen again replays the buttons' zoom and restarts the title slide off to
		// the left.
		_bButtonDoneMoving = false;
		_bTitleDoneMoving = false;
		_oTitle._x = -400.0;
		// The save file's presence is checked each time the screen is entered, so a save made
		// during play makes the load button appear.
		File oOldSave = new File(_oUI._oRunRef.getFilesDir() + "/" + UserInterfaceController.CST_SAVE_GAME_FILE);
		_bLoadExists = oOldSave.exists();
	}
	Runnable _hPirateHandler = new Runnable()
	{
		public void run() 
		{
			// Records the chosen side and moves on to the difficulty menu, which reads
			// _iNewGamePlayingAs.
			_oUI._iNewGamePlayingAs = UserInterfaceController.CST_PLAYER_PIRATES;
			_oUI._iAppState = UserInterfaceController.CST_APP_MENU_DIFFICULTY;
		}
	};
	Runnable _hNinjaHandler = new Runnable()
	{
		public void run() 
		{
			// When the ninja side is not enabled, its button still shows the unavailable image but
			// a tap does nothing.
			if(_oUI._oVersion.IsNinjaEnabled())
			{
				_oUI._iNewGamePlayingAs = UserInterfaceController.CST_PLAYER_NINJAS;
				_oUI._iAppState = UserInterfaceController.CST_APP_MENU_DIFFICULTY;
			}
		}
	};
	Runnable _hLoadHandler = new Runnable()
	{
		public void run()
		{
			// The save file holds a serialized GameEngine. The try-with-resources closes the file
			// stream, and the object stream is closed after the engine is wired up.
			try (FileInputStream fis = _oUI._oRunRef.openFileInput(UserInterfaceController.CST_SAVE_GAME_FILE))
			{
				ObjectInputStream in = new ObjectInputStream(fis);
				_oUI._oGameEngine = (GameEngine) in.readObject();
				// The restored engine is pointed at the live controller, and its handlers are
				// rebuilt before the play state shows it.
				_oUI._oGameEngine._oUI = _oUI;
				_oUI._oGameEngine.InitHandlers();
				_oUI._oGameEngine.InitButtonHandlers();
				Unit.__oWaypointCache = _oUI._oGameEngine._oMap.GetWaypointList();
				in.close();
				_oUI._iAppState = UserInterfaceController.CST_APP_PLAY;
				Toast.makeText(_oUI._oContext, "Game Loaded", Toast.LENGTH_LONG).show();
			}
			catch(Exception ex)
			{
				// Any failure, whether a missing file, a bad class or an error while rewiring,
				// deletes the save file if it exists and hides the load button. As a result, a
				// save that cannot be read is not offered again.
				Log.e("PVN", "Error loading the game: " + ex.getMessage());
				File oOldSave = new File(_oUI._oRunRef.getFilesDir() + "/" + UserInterfaceController.CST_SAVE_GAME_FILE);
				if(oOldSave.exists())
				{
					try
					{
						oOldSave.delete();
					}
					catch(Exception ex2)
					{
						Log.e("PVN", "Error trying to delete old save");
						ex2.printStackTrace();
					}
					_bLoadExists = false;
				}
				Toast.makeText(_oUI._oContext, "ERROR!  Game could not be loaded", Toast.LENGTH_LONG).show();
			}
		}
	};
	@Override
	public void onTouch(View v, MotionEvent event) 
	{
		boolean bResult;
		boolean bCaptured = false;
		// bCaptured records whether an earlier button's CheckClick returned true and is passed to
		// the next one, in the order pirate, ninja, load. The load button's result is not used
		// because no button follows it.
		bResult = _oPirateBtn.CheckClick((int) event.getX(), (int) event.getY(), event.getAction(), _oUI, bCaptured);
		if(bResult)
		{
			bCaptured = true;
		} 
		bResult = _oNinjaBtn.CheckClick((int) event.getX(), (int) event.getY(), event.getAction(), _oUI, bCaptured);
		if(bResult)
		{
			bCaptured = true;
		} 
		_oLoadButton.CheckClick((int) event.getX(), (int) event.getY(), event.getAction(), _oUI, bCaptured);
	}
}
