/*
 * Shows the new-game difficulty menu: a background, a title that slides in from the left, and four
 * buttons (Easy, Medium, Hard and Expert) that zoom in from nothing. ClearData resets the
 * animation state, and LoadBitmaps must queue the images before BuildRedrawList reads them. Each
 * frame, BuildRedrawList advances both animations by the last frame interval and lays everything
 * out. Touches go to the buttons in a fixed order, and a click runs the matching handler, which
 * stores the difficulty on the shared controller, switches the app state to play and builds a new
 * GameEngine. Easy, Hard and Expert are gated by the version object, while Medium is always
 * selectable.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MenuDifficulty extends View implements AbstractScreen
{
	 /**
	  * The buttons and their label sprites are created once with the screen and reused each time
	  * it is shown; only their scale and position change from frame to frame.
	  */
	 Button 	_oEasyBtn   	= new Button();
	 Button 	_oMediumBtn 	= new Button();
	 Button 	_oHardBtn   	= new Button();
	 Button 	_oExpertBtn 	= new Button();
	 Sprite  	_oEasyTxt 		= new Sprite();
	 Sprite  	_oMediumTxt 	= new Sprite();
	 Sprite  	_oHardTxt 		= new Sprite();
	 Sprite  	_oExpertTxt 	= new Sprite();
	 /**
	  * Set once the zoom-in has passed CST_ZOOM_MAX; from then on every button is drawn at scale
	  * 1. ClearData clears it so the animation plays again.
	  */
	 boolean 	_bDiffDoneMoving = false;
	 /**
	  * Set once the title has slid past x = 5; after that the title is pinned at 5.
	  */
	 boolean 	_bTitleDoneMoving = false;
	 
	 UserInterfaceController _oUI;
	 Sprite 				_oBackground;
	 Sprite 				_oTitle;
	 
	 /**
	  * Button scale grows by this much per unit of _iLastInterval. Starting from 0 with an
	  * interval of 20, each frame adds 0.06, so the scale first exceeds 1.1 on the 19th frame.
	  */
	 public static final double CST_ZOOM_RATE 		   = .003;
	 public static final double CST_ZOOM_MAX  		   = 1.1;
	 /**
	  * Title x grows by this much per unit of _iLastInterval, multiplied by the DPI ratio.
	  */
	 public static final double CST_TITLE_SLIDE_RATE = .8;
	 public static final int    CST_TITLE_MAX 		   = 40;

	 /**
	  * Click handler for Easy. When the version disables Easy, the handler does nothing, so a
	  * click on that button has no effect. The difficulty is stored before GameEngine is built
	  * because the constructor is passed _iNewGameDifficulty.
	  */
	 Runnable _hEasyHandler = new Runnable () {
		public void run() {
			if(_oUI._oVersion.IsEasyEnabled())
			{
				_oUI._iNewGameDifficulty = UserInterfaceController.CST_DIFF_EASY;
				_oUI._iAppState = UserInterfaceController.CST_APP_PLAY;
				_oUI._oGameEngine = new GameEngine(_oUI._oContext, _oUI, _oUI._iNewGameDifficulty, _oUI._iNewGamePlayingAs);
				_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_NEW_GAME, "diff_easy");
			}
		}
	 };
	
	 /**
	  * Medium has no version check, so it is selectable in every version.
	  */
	 Runnable _hMediumHandler = new Runnable () {
			public void run() {
				_oUI._iNewGameDifficulty = UserInterfaceController.CST_DIFF_MEDIUM;
				_oUI._iAppState = UserInterfaceController.CST_APP_PLAY;
				_oUI._oGameEngine = new GameEngine(_oUI._oContext, _oUI, _oUI._iNewGameDifficulty, _oUI._iNewGamePlayingAs);
				_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_NEW_GAME, "diff_medium");
			}
	 };
	 
	 
	 /**
	  * Follows the same flow as Easy, gated by IsHardEnabled.
	  */
	 Runnable _hHardHandler = new Runnable () {
			public void run() {
				if(_oUI._oVersion.IsHardEnabled())
				{
					_oUI._iNewGameDifficulty = UserInterfaceController.CST_DIFF_HARD;
					_oUI._iAppState = UserInterfaceController.CST_APP_PLAY;
					_oUI._oGameEngine = new GameEngine(_oUI._oContext, _oUI, _oUI._iNewGameDifficulty, _oUI._iNewGamePlayingAs);
					_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_NEW_GAME, "diff_hard");
				}
			}
	 };
	 
	 
	 /**
	  * Follows the same flow, gated by IsExpertEnabled; the string passed to RecordPage names the
	  * chosen level.
	  */
	 Runnable _hExpertHandler = new Runnable () {
			public void run() {
				if(_oUI._oVersion.IsExpertEnabled())
				{
					_oUI._iNewGameDifficulty = UserInterfaceController.CST_DIFF_EXPERT;
					_oUI._iAppState = UserInterfaceController.CST_APP_PLAY;
					_oUI._oGameEngine = new GameEngine(_oUI._oContext, _oUI, _oUI._iNewGameDifficulty, _oUI._iNewGamePlayingAs);
					_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_NEW_GAME, "diff_expert");
				}
			}
	 };
	
	 public MenuDifficulty(Context i_oContext, UserInterfaceController i_oSender) 
	 {
	        super(i_oContext);
	        
	        _oUI = i_oSender;
	        
	        _oBackground = new Sprite();
	        _oTitle 	 = new Sprite();
	        
	        // Each button gets its own sprite and click handler here; SetBitmap is called on it
	        // every frame in BuildRedrawList.
	        _oEasyBtn._oSprite = new Sprite();
	        _oEasyBtn._oClickHandler = _hEasyHandler;
	        
	        // A disabled level uses its normal bitmap id for both states because LoadBitmaps loads
	        // only the unavailable image under that id and no DOWN image, so the button shows no
	        // pressed look.
	        if(_oUI._oVersion.IsEasyEnabled())
	        {
		        _oEasyBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EASY_DOWN;
		        _oEasyBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EASY;
	        	
	        	}
	        else
	        {
	        	_oEasyBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EASY;
	        	_oEasyBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EASY;
	        }
	        
	        // Labels are centred text at size 24 and are positioned under their button's x each
	        // frame.
	        _oEasyTxt._sText = "Easy";
	        _oEasyTxt._bCenterText = true;
	        _oEasyTxt._iTextSize = 24;
	        
	        _oMediumBtn._oSprite = new Sprite();
	        _oMediumBtn._oClickHandler = _hMediumHandler;
	        _oMediumBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_MEDIUM;
	        _oMediumBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_MEDIUM_DOWN;
	        _oMediumTxt._sText = "Medium";
	        _oMediumTxt._bCenterText = true;
	        _oMediumTxt._iTextSize = 24;
	        
	        
	        _oHardBtn._oSprite = new Sprite();
	        _oHardBtn._oClickHandler = _hHardHandler;
	        
	        if(_oUI._oVersion.IsHardEnabled())
	        {
	        	_oHardBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_HARD_DOWN;
	        	_oHardBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_HARD;
	        	
	        	}
	        else
	        {
	        	_oHardBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_HARD;
	        	_oHardBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_HARD;
	        }
	        
	        _oHardTxt._sText = "Hard";
	        _oHardTxt._bCenterText = true;
	        _oHardTxt._iTextSize = 24;
	        
	       
	        _oExpertBtn._oSprite = new Sprite();
	        _oExpertBtn._oClickHandler = _hExpertHandler;
	        
	        if(_oUI._oVersion.IsExpertEnabled())
	        {
	        	_oExpertBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EXPERT_DOWN;
	        	_oExpertBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EXPERT;
	        	}
	        else
	        {
	        	_oExpertBtn._iDownBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EXPERT;
	        	_oExpertBtn._iUpBitmap = UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EXPERT;
	        }
	        
	        _oExpertTxt._sText = "Expert";
	        _oExpertTxt._bCenterText = true;
	        _oExpertTxt._iTextSize = 24;
	        
	     
	 }

	/**
	 * Resets both animations, placing the title off-screen at x = -500 and every button at scale
	 * 0. It must run before the screen is shown again, or the buttons appear at full size with no
	 * zoom.
	 */
	@Override
	public void ClearData() 
	{
		_bDiffDoneMoving = false;
		_bTitleDoneMoving = false;
		// Starting from x = -500 with an interval of 20 and a DPI ratio of 1, the title moves 16
		// per frame and passes 5 on the 32nd frame.
		_oTitle._x = -500;
		_oEasyBtn._oSprite._dScaleX = _oEasyBtn._oSprite._dScaleY = 0;
		_oMediumBtn._oSprite._dScaleX = _oMediumBtn._oSprite._dScaleY = 0;
		_oHardBtn._oSprite._dScaleX = _oHardBtn._oSprite._dScaleY = 0;
		_oExpertBtn._oSprite._dScaleX = _oExpertBtn._oSprite._dScaleY = 0;
	}

	/**
	 * Builds one request list and loads it in a single call; the bitmap ids are the keys that
	 * BuildRedrawList and the buttons later read from BitmapManager's dictionary.
	 */
	@Override
	public void LoadBitmaps() 
	{
		ArrayList<BitmapManager.ImageRequestPair> oImageList = new ArrayList<BitmapManager.ImageRequestPair>();
		
		// Canvases taller than 500 get the larger background; in either case it is scaled to the
		// canvas height when drawn.
		if(_oUI._iCanvasHeight > 500)
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND, R.drawable.loading_hd, false));
		}
		else
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND, R.drawable.loading, false));
		}
		
		// Enabled levels load a normal and a pressed image, while disabled levels load only an
		// unavailable image under the normal id.
		if(_oUI._oVersion.IsEasyEnabled())
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EASY, R.drawable.menu_difficulty_easy, true));
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EASY_DOWN, R.drawable.menu_difficulty_easy_down, true));
		}
		else
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EASY, R.drawable.menu_difficulty_easy_unavailable, true));
		}
		
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_MEDIUM, R.drawable.menu_difficulty_medium, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_MEDIUM_DOWN, R.drawable.menu_difficulty_medium_down, true));
		
		if(_oUI._oVersion.IsHardEnabled())
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_HARD, R.drawable.menu_difficulty_hard, true));
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_HARD_DOWN, R.drawable.menu_difficulty_hard_down, true));
		}
		else
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_HARD, R.drawable.menu_difficulty_hard_unavailable, true));
		}
		
		if(_oUI._oVersion.IsExpertEnabled())
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EXPERT, R.drawable.menu_difficulty_expert, true));	
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EXPERT_DOWN, R.drawable.menu_difficulty_expert_down, true));
		}
		else
		{
			oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_MENU_DIFFICULTY_EXPERT, R.drawable.menu_difficulty_expert_unavailable, true));
		}
	
		BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, true); 
	}

	/**
	 * Nothing runs here; both animations advance in BuildRedrawList using _iLastInterval.
	 */
	@Override
	public void Iterate() 
	{
		
	}

	@Override
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList) 
	{
		// Needs LoadBitmaps to have run first, because a missing background would fail at getHeight
		// below.
		_oBackground._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_MENU_BACKGROUND);
		_oBackground._x = _oUI._iCanvasWidth/2;
		_oBackground._y = _oUI._iCanvasHeight/2;
		_oBackground._bCenter = true;
		// Scales the bitmap so its height equals the canvas height, and uses the same factor on X
		// to keep its aspect ratio; for example, a 1024-high bitmap on an 800-high canvas gets
		// 0.78125.
		_oBackground._dScaleY = (1.0*_oUI._iCanvasHeight)/_oBackground._oBitmap.getHeight();
		_oBackground._dScaleX = _oBackground._dScaleY;
		i_oRedrawList.add(_oBackground);
		
		// Once the zoom is done, the buttons drop from the 1.1 peak to 1, so they briefly
		// overshoot before settling.
		if(_bDiffDoneMoving)
		{
			_oEasyBtn._oSprite._dScaleX = _oEasyBtn._oSprite._dScaleY =
			_oMediumBtn._oSprite._dScaleX = _oMediumBtn._oSprite._dScaleY =
			_oHardBtn._oSprite._dScaleX = _oHardBtn._oSprite._dScaleY =
			_oExpertBtn._oSprite._dScaleX = _oExpertBtn._oSprite._dScaleY = 1;
			
		}
		else
		{
			// All four scales grow by the same step from the same starting value set by ClearData,
			// so checking only Expert's scale decides for all of them.
			_oEasyBtn._oSprite._dScaleX = _oEasyBtn._oSprite._dScaleY = _oEasyBtn._oSprite._dScaleY + _oUI._iLastInterval*CST_ZOOM_RATE;
			_oMediumBtn._oSprite._dScaleX = _oMediumBtn._oSprite._dScaleY = _oMediumBtn._oSprite._dScaleY + _oUI._iLastInterval*CST_ZOOM_RATE;
			_oHardBtn._oSprite._dScaleX = _oHardBtn._oSprite._dScaleY = _oHardBtn._oSprite._dScaleY + _oUI._iLastInterval*CST_ZOOM_RATE;
			_oExpertBtn._oSprite._dScaleX = _oExpertBtn._oSprite._dScaleY = _oExpertBtn._oSprite._dScaleY + _oUI._iLastInterval*CST_ZOOM_RATE;
			// Clamps to CST_ZOOM_MAX on the frame the limit is crossed; the next frame takes the
			// branch above and sets the scale to 1.
			if(_oExpertBtn._oSprite._dScaleX > CST_ZOOM_MAX)
			{
				_oEasyBtn._oSprite._dScaleX = _oEasyBtn._oSprite._dScaleY = CST_ZOOM_MAX;
				_oMediumBtn._oSprite._dScaleX = _oMediumBtn._oSprite._dScaleY = CST_ZOOM_MAX;
				_oHardBtn._oSprite._dScaleX = _oHardBtn._oSprite._dScaleY = CST_ZOOM_MAX;
				_oExpertBtn._oSprite._dScaleX = _oExpertBtn._oSprite._dScaleY = CST_ZOOM_MAX;
				_bDiffDoneMoving = true;
			}
		}
		
		if(_bTitleDoneMoving)
		{
			_oTitle._x = 5;
		}
		else
		{
			// On the frame x passes 5, the flag is set but x keeps this frame's value; the next
			// frame pins it at 5.
			_oTitle._x += _oUI._iLastInterval*CST_TITLE_SLIDE_RATE*_oUI._dUsedDpiRatio;
			if(_oTitle._x > 5)
			{
				_bTitleDoneMoving = true;
			}
		}
		
		// Text and size are set every frame before GetHeight is called, and the value it returns
		// becomes the title's y.
		_oTitle._sText = "Select your Difficulty:";
		_oTitle._iTextSize = 30;
		_oTitle._y = _oTitle.GetHeight(_oUI);
		i_oRedrawList.add(_oTitle);
		
		// Buttons sit in four equal columns centred at 1/8, 3/8, 5/8 and 7/8 of the canvas width,
		// so on an 800-wide canvas their x values are 100, 300, 500 and 700. Each y is half the
		// button's height plus a 15-unit DPI-scaled margin, read against the bottom-left anchor.
		_oEasyBtn.SetBitmap();
		_oEasyBtn._oSprite._x = .125*_oUI._iCanvasWidth;
		_oEasyBtn._oSprite._y = _oEasyBtn._oSprite.GetHeight(_oUI)/2.0 + 15*_oUI._dUsedDpiRatio;
		_oEasyBtn._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
		_oEasyBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oEasyBtn._oSprite);
		// The label shares the button's x, and its y is 10 less than the value GetY reports for
		// the button sprite.
		_oEasyTxt._x = _oEasyBtn._oSprite._x;
		_oEasyTxt._y = _oEasyBtn._oSprite.GetY(_oUI) - 10;  
		i_oRedrawList.add(_oEasyTxt);
		
		_oMediumBtn.SetBitmap();
		_oMediumBtn._oSprite._x = .375*_oUI._iCanvasWidth;
		_oMediumBtn._oSprite._y = _oMediumBtn._oSprite.GetHeight(_oUI)/2.0 + 15*_oUI._dUsedDpiRatio;
		_oMediumBtn._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
		_oMediumBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oMediumBtn._oSprite);
		_oMediumTxt._x = _oMediumBtn._oSprite._x;
		_oMediumTxt._y = _oMediumBtn._oSprite.GetY(_oUI) - 10;  
		i_oRedrawList.add(_oMediumTxt);
		
		_oHardBtn.SetBitmap();
		_oHardBtn._oSprite._x = .625*_oUI._iCanvasWidth;
		_oHardBtn._oSprite._y = _oHardBtn._oSprite.GetHeight(_oUI)/2.0 + 15*_oUI._dUsedDpiRatio;
		_oHardBtn._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
		_oHardBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oHardBtn._oSprite);
		_oHardTxt._x = _oHardBtn._oSprite._x;
		_oHardTxt._y = _oHardBtn._oSprite.GetY(_oUI) - 10;  
		i_oRedrawList.add(_oHardTxt);
		
		_oExpertBtn.SetBitmap();
		_oExpertBtn._oSprite._x = .875*_oUI._iCanvasWidth;
		_oExpertBtn._oSprite._y = _oExpertBtn._oSprite.GetHeight(_oUI)/2.0 + 15*_oUI._dUsedDpiRatio;
		_oExpertBtn._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
		_oExpertBtn._oSprite._bCenter = true;
		i_oRedrawList.add(_oExpertBtn._oSprite);
		_oExpertTxt._x = _oExpertBtn._oSprite._x;
		_oExpertTxt._y = _oExpertBtn._oSprite.GetY(_oUI) - 10;  
		i_oRedrawList.add(_oExpertTxt);
		return i_oRedrawList;
	}

	@Override
	public void onTouch(View view, MotionEvent event) 
	{
		// once a button has captured the touch, the following buttons are told so
		boolean bCaptured = false;
		// Every button receives the same coordinates and action, and the order Easy, Medium, Hard,
		// Expert decides which buttons are told that the touch is already captured.
		if(_oEasyBtn.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured))
		{
			bCaptured = true;
		}
		if(_oMediumBtn.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured))
		{
			bCaptured = true;
		}
		if(_oHardBtn.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured))
		{
			bCaptured = true;
		}
		// Expert's result is not kept, since no button is checked after it.
		_oExpertBtn.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
		
	}

	@Override
	public boolean KeyDown(int keyCode, KeyEvent msg) 
	{
		// Back switches to the CST_APP_MENU_PVN state and returns true; every other key returns
		// false.
		if(keyCode == KeyEvent.KEYCODE_BACK )
		{
			_oUI._iAppState = UserInterfaceController.CST_APP_MENU_PVN;
			return true;
		}
		return false;
	}

	@Override
	public boolean KeyUp(int keyCode, KeyEvent msg) 
	{
		// There is no key-up handling, so every key returns false.
		return false;
	}

}
