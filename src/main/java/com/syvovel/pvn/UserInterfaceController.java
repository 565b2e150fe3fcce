/*
 * Runs the app as a state machine on one custom view: _iAppState picks which screen object
 * (splash, loading, menus, help or the game engine) gets each frame and each input event. Each
 * onDraw compares the state with a cached copy. On a change it reports the page, loads the new
 * screen's bitmaps and clears its data. It then ticks the screen, draws the sprites the screen
 * returns and asks for the next frame with invalidate. Touch and key events go to the same screen,
 * chosen by GetRenderableScreen, and setup reads density, fonts and saved settings.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Main view: routes drawing, touch and key input to the screen of the current app state.
 */
public class UserInterfaceController extends View implements View.OnTouchListener {

	// -- Apps states
	public static final int CST_APP_STOPPED = 0;
	/**
	 * App state values stored in _iAppState. CST_APP_STOPPED has no case in GetRenderableScreen,
	 * so reaching it there switches the app to CST_APP_ERROR.
	 */
	public static final int CST_APP_SPLASH = 1;
	public static final int CST_APP_LOADING = 2;
	public static final int CST_APP_MENU_PVN = 3;
	public static final int CST_APP_MENU_DIFFICULTY = 4;
	public static final int CST_APP_MENU_HIGH_SCORE = 5;
	public static final int CST_APP_PLAY = 6;
	public static final int CST_APP_PAUSE = 7;
	public static final int CST_APP_HELP = 8;
	public static final int CST_APP_ERROR = 9;

	// -- Debug flags
	public static final boolean DEBUG_SKIP_SPLASH = false;
	public static final boolean DEBUG_SKIP_LOADING = false;
	public static final boolean DEBUG_SKIP_MENU = false;
	public static final int DEBUG_INIT_MONEY = -1;
	
	// -- Bitmaps
	public static final int CST_BITMAP_SPLASH = 1;
	/**
	 * Bitmap identifiers. The values are not contiguous, so code must use the named constants
	 * rather than ranges or arithmetic.
	 */
	public static final int CST_BITMAP_LOADING = 3;
	public static final int CST_BITMAP_MENU_BACKGROUND = 11;
	public static final int CST_BITMAP_MENU_DIFFICULTY_EASY = 12;
	public static final int CST_BITMAP_MENU_DIFFICULTY_MEDIUM = 13;
	public static final int CST_BITMAP_MENU_DIFFICULTY_HARD = 14;
	public static final int CST_BITMAP_MENU_DIFFICULTY_EXPERT = 15;
	public static final int CST_BITMAP_MENU_PVN_LOAD = 17;
	public static final int CST_BITMAP_MENU_PVN_NINJA = 19;
	public static final int CST_BITMAP_MENU_PVN_PIRATE = 20;


	public static final int CST_BITMAP_HELP_NEXT = 25;
	public static final int CST_BITMAP_HELP_NEXT_DOWN = 26;
	public static final int CST_BITMAP_HELP_CANCEL = 27;
	public static final int CST_BITMAP_HELP_CANCEL_DOWN = 28;
	public static final int CST_BITMAP_HELP_SCREEN = 29;
	public static final int CST_BITMAP_HELP_SCREEN_2 = 30;

	public static final int CST_BITMAP_MENU_DIFFICULTY_TITLE = 31;
	public static final int CST_BITMAP_MENU_DIFFICULTY_EASY_DOWN = 32;
	public static final int CST_BITMAP_MENU_DIFFICULTY_MEDIUM_DOWN = 33;
	public static final int CST_BITMAP_MENU_DIFFICULTY_HARD_DOWN = 34;
	public static final int CST_BITMAP_MENU_DIFFICULTY_EXPERT_DOWN = 35;
	

	public static final int CST_BITMAP_GAME_MAP = 41;
	public static final int CST_BITMAP_GAME_HUD = 42;
	public static final int CST_BITMAP_GAME_HUD_NEXT = 43;
	public static final int CST_BITMAP_GAME_HUD_FFWD = 44;
	public static final int CST_BITMAP_GAME_HUD_SIGN = 45;
	public static final int CST_BITMAP_GAME_ZOOM_IN = 46;
	public static final int CST_BITMAP_GAME_ZOOM_OUT = 47;
	public static final int CST_BITMAP_GAME_PAUSE = 48;
	public static final int CST_BITMAP_GAME_HEALTH_BORDER = 49;
	public static final int CST_BITMAP_GAME_HEALTH_FILL = 50;
	public static final int CST_BITMAP_PAUSE_FOREGROUND = 51;
	public static final int CST_BITMAP_GAME_TOWER_CANT_PLACE = 101;
	public static final int CST_BITMAP_GAME_TOWER_SELECT = 102;
	public static final int CST_BITMAP_GAME_TOWER_NO_MONEY = 59;
	public static final int CST_BITMAP_GAME_DIED = 104;
	public static final int CST_BITMAP_GAME_RESTART = 106;
	public static final int CST_BITMAP_GAME_WON = 105;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_PISTOL = 61;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_CANNON = 62;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_ECANNON = 63;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_CCANNON = 64;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_HARPOON = 65;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_DHARPOON = 66;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_BALISTA_1 = 67;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_BALISTA_2 = 68;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_DPISTOL = 69;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_BLUNDERBUS = 70;
	public static final int CST_BITMAP_GAME_TOWER_PIRATE_MUSKET = 71;

	public static final int CST_BITMAP_GAME_TOWER_NINJA_SHURKEN = 81;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_ARROW = 82;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_LIGHTNING_ARROW = 83;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_STEEL_ARROW = 84;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_NEEDLES = 85;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_POISON_NEEDLES = 86;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_PARALIZE_NEEDLES = 87;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_LIGHTNING_SHURKEN = 88;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_POISON_SHURKEN = 89;
	public static final int CST_BITMAP_GAME_TOWER_NINJA_STEEL_SHURKEN = 90;
		
	public static final int CST_BITMAP_GAME_UNIT_BASIC_1 = 111;
	public static final int CST_BITMAP_GAME_UNIT_BASIC_3 = 113;
	public static final int CST_BITMAP_GAME_UNIT_BASIC_5 = 115;
	public static final int CST_BITMAP_GAME_UNIT_BASIC_7 = 117;
	public static final int CST_BITMAP_GAME_UNIT_BASIC_9 = 119;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_10 = 121;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_20 = 122;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_30 = 123;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_40 = 124;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_50 = 125;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_60 = 126;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_70 = 127;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_80 = 128;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_90 = 129;
	public static final int CST_BITMAP_GAME_UNIT_BOSS_100 = 130;

	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_PISTOL = 131;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_CANNON = 132;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_ECANNON = 133;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_CCANNON = 134;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_HARPOON = 135;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_DHARPOON = 136;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_BALISTA = 137;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_DPISTOL = 138;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_BLUNDERBUS = 139;
	public static final int CST_BITMAP_GAME_PROJECTILE_PIRATE_MUSKET = 140;

	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN = 151;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW = 152;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW_LIGHTNING = 153;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW_STEEL = 154;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES = 155;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES_POISON = 156;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES_PARALIZE = 157;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_SPLITTING = 158;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_LIGHTNING = 159;
	public static final int CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_POISON = 160;

	public static final int CST_BITMAP_GAME_SMOKE_1 = 170;
	public static final int CST_BITMAP_GAME_SMOKE_2 = 171;
	
	/**
	 * Set on the first back key-down and cleared on back key-up, so held-key repeats are swallowed
	 * by onKeyDown instead of reaching the screen again.
	 */
	private boolean _bBackButtonDown = false;
	/**
	 * Canvas size, refreshed on every onDraw before the running check, so it is 0 until the first
	 * frame is drawn.
	 */
	public int _iCanvasWidth = 0;
	public int _iCanvasHeight = 0;

	/**
	 * When false, onDraw returns before drawing and before its closing invalidate, so the draw
	 * loop stops until something invalidates the view again.
	 */
	public boolean _bRunning = true;
	/**
	 * Messages are appended, not replaced, and the error screen clears this after drawing it once.
	 */
	public String _sErrorMessage = "";

	public int _iAppState = CST_APP_STOPPED;

	public Splash _oSplash;
	public Loading _oLoading;
	public MenuDifficulty _oMenuDifficulty;
	public MenuHighScore _oMenuHighScore;
	public MenuPVN _oMenuPVN;
	public GameEngine _oGameEngine;
	public Help _oHelp;

	public AbstractVersion _oVersion;
	public AbstractRun _oRunRef;
	public Context _oContext;

	// Player game settings
	// -- Difficulty
	public static final int CST_DIFF_EASY = 1;
	public static final int CST_DIFF_MEDIUM = 2;
	public static final int CST_DIFF_HARD = 3;
	public static final int CST_DIFF_EXPERT = 4;
	/**
	 * Read only when GetRenderableScreen creates a new GameEngine, so it must be set before
	 * entering CST_APP_PLAY while _oGameEngine is null.
	 */
	public int _iNewGameDifficulty = CST_DIFF_EASY;
	
	// -- Players
	public static final int CST_PLAYER_PIRATES = 1;
	public static final int CST_PLAYER_NINJAS = 2;
	public int _iNewGamePlayingAs = CST_PLAYER_NINJAS;	
	
	// -- Graphics quality
	public static final int CST_VIDEO_LOW = 1;
	public static final int CST_VIDEO_HIGH = 3;
	public int _iVideoQuality = CST_VIDEO_HIGH;
	
	public static final String CST_PREFS_FILE_NAME = "PiratesVsNinjas";

	// -= Touch screen related items =-
	// -- zoom mode
	public static final int CST_ZOOM_PINCH = 1;
	public static final int CST_ZOOM_BUTTON = 2;
	/**
	 * Defaults to pinch and may be switched to buttons in InitializeUserInterface by SDK level or
	 * by the saved "zoom" preference.
	 */
	public int _iZoomSetting = CST_ZOOM_PINCH;
	public boolean _bViewTutorial = true;
	public Boolean _bSoundOn = false;
	
	// -- scale
	public double _dResizeHeightCoeff = 1.0;
	public double _dResizeWidthCoeff = 1.0;
	/**
	 * Raw display density; _dUsedDpiRatio starts equal to it and is raised to 1.5 for wide
	 * low-density screens.
	 */
	public float _dActualDpiRatio;
	public float _dUsedDpiRatio;


	// -= Framerate related items =-
	public long _iLastTime = System.currentTimeMillis();
	/**
	 * Milliseconds between the last two frames, capped at CST_MAX_INTERVAL, for example 250 ms
	 * elapsed is stored as 200.
	 */
	public long _iLastInterval;
	/**
	 * Uncapped interval between the last two frames, for example 250 ms elapsed is stored as 250.
	 */
	public long _iLastIntervalRaw;
	/**
	 * Frames closer together than this are delayed by CapFrameRate, which limits drawing to about
	 * 10 frames per second.
	 */
	public static final int CST_MIN_INTERVAL = 100;
	public static final int CST_MAX_INTERVAL = 200;

	/**
	 * Stays 0 unless a wide low-density screen is detected, in which case it holds
	 * DisplayMetrics.DENSITY_HIGH.
	 */
	public int _iForceInputDPI = 0;
	
	private Sprite _oDebugText;
	public int _iHeapSize = 16;
	
	/**
	 * Holds the state seen by the previous onDraw; a mismatch triggers the one-time screen setup.
	 * Both this and _iAppState start at 0, so the first frame in CST_APP_STOPPED runs no setup.
	 */
	private int _iAppStateCache;
	
	public static final String CST_FONT_PIRATE = "fonts/pirate.ttf";
	public Typeface _oTypefacePirate;

	public static final String CST_FONT_NINJA = "fonts/ninja.ttf";
	public Typeface _oTypefaceNinja;
	
	public static final String CST_FONT = "fonts/BlackCastleMF.ttf";
	public Typeface _oTypeface;
	
	public boolean _bLeftPressed = false;
	public boolean _bRightPressed = false;
	public double _dTilt = 0;
	
	public static final String CST_SAVE_GAME_FILE = "PVN_Save";
	
	// C'tor
	public UserInterfaceController(Context i_oContext, AbstractRun i_oRun,
			AbstractVersion i_oVersion) {
		// Every screen except the game engine is built here. The engine is created later, on first
		// entry to play or pause, with the difficulty and side chosen by then.
		super(i_oContext);
		Log.d("PVN", "UserInterfaceController.UserInterfaceController().  Game constructor called");
		_oVersion = i_oVersion;
		_oRunRef = i_oRun;
		_oContext = i_oContext;
		
		// Do our initial load
		_oSplash = new Splash(i_oContext, this);
		_oLoading = new Loading(i_oContext, this);
		_oMenuDifficulty = new MenuDifficulty(i_oContext, this);
		_oMenuHighScore = new MenuHighScore(i_oContext, this);
		_oMenuPVN = new MenuPVN(i_oContext, this);
		_oGameEngine = null;
		_oHelp = new Help(i_oContext, this);
		// Sound setup comes before InitializeUserInterface, which may read the sound preference
		// but does not start playback.
		SoundManager.Init(i_oRun, this);

		// _oRunRef must already be set, because InitializeUserInterface reads preferences and font
		// assets through it.
		InitializeUserInterface(i_oContext, i_oRun);
	}

	// Recreate from a saved state
	public UserInterfaceController ConfigSaved_UserInterfaceController(Context i_oContext, AbstractRun i_oRun) {

		// This will initialize the base user interface
		InitializeUserInterface(i_oContext,i_oRun);
		
		// The initialization above used the _oRunRef already held; the call below runs again with
		// the newly passed run and context.
		_oRunRef = i_oRun;
		_oContext = i_oContext;
		InitializeUserInterface(i_oContext, i_oRun);
		
		return this;
	}
	

	/**
	 * Fills density ratios, heap size, saved preferences and fonts, and registers this view as its
	 * own touch listener. Calling it again repeats all of these steps.
	 */
	private void InitializeUserInterface(Context i_oContext, AbstractRun i_oRun) {
		
		_dActualDpiRatio = _dUsedDpiRatio = getResources().getDisplayMetrics().density;
		Log.d("PVN", "Current DPI ratio: " + _dActualDpiRatio);
		// Example: an 800-pixel-wide screen at density 1.0 keeps 1.0 as the actual ratio but uses
		// 1.5 and forces high-density input.
		if (getResources().getDisplayMetrics().widthPixels > 500 && _dUsedDpiRatio < 1.1) {
			_dUsedDpiRatio = 1.5f;
			_iForceInputDPI = DisplayMetrics.DENSITY_HIGH;
			Log.d("PVN", "Starting up as a tablet (IE: Setting dpi to hdpi instead of mdpi)");
		}

		_iHeapSize = (int)Debug.getNativeHeapSize();
		
		SharedPreferences settings = _oRunRef.getSharedPreferences(CST_PREFS_FILE_NAME, Context.MODE_PRIVATE);
		_iVideoQuality = settings.getInt("video", CST_VIDEO_HIGH);	
		// Build.VERSION.SDK is a string, so it is parsed. The result only sets the default, which
		// a saved "zoom" value overrides on the next line.
		_iZoomSetting = Integer.parseInt(Build.VERSION.SDK) >= 5 ? CST_ZOOM_PINCH : CST_ZOOM_BUTTON;
		_iZoomSetting = settings.getInt("zoom", _iZoomSetting);
		_bSoundOn = settings.getBoolean("sound", _bSoundOn);	
		_bViewTutorial = settings.getBoolean("tutorial", _bViewTutorial);
		
		_oDebugText = new Sprite();
		
		_oTypeface = Typeface.createFromAsset(_oRunRef.getAssets(), CST_FONT);
		_oTypefaceNinja = Typeface.createFromAsset(_oRunRef.getAssets(), CST_FONT_NINJA);
		_oTypefacePirate = Typeface.createFromAsset(_oRunRef.getAssets(), CST_FONT_PIRATE);

		setOnTouchListener(this);
	}
	
	// --------------------------------------------------
	public void StartBackgroundMusic() {
		// Start game music if needed
		if (_bSoundOn) {
			// Outside play and pause the intro loop plays. In play or pause the track follows the
			// engine's side, and onDraw creates the engine before calling this, so it is not null
			// here.
			if (_iAppState != CST_APP_PLAY && _iAppState != CST_APP_PAUSE) {
				// Intro loop
				SoundManager.PlayLooping(_oContext, R.raw.intro, 0.5f);
			} else {				
				// Loop the song of the side being played
				if (_oGameEngine._iPlayingAs == CST_PLAYER_NINJAS) {
					SoundManager.PlayLooping(_oContext, R.raw.ninja, 0.5f);
				} else {
					SoundManager.PlayLooping(_oContext, R.raw.pirate, 0.3f);
				}				
			}

		}		
	}

	/**
	 * Triggers the first onDraw; each onDraw that completes invalidates again, which keeps frames
	 * coming.
	 */
	public void Start() {

		// Start the controller
		invalidate();
	}

	/**
	 * Waits so that frames are at least CST_MIN_INTERVAL apart, then records the capped and raw
	 * intervals and the new frame time.
	 */
	private void CapFrameRate() throws InterruptedException {

		long iCurTime = System.currentTimeMillis(), iNewTimeInterval;
		iNewTimeInterval = iCurTime - _iLastTime;
		
		// Example: 30 ms since the last frame means a wait of 70 ms. With 250 ms elapsed there is
		// no wait, _iLastInterval becomes 200 and _iLastIntervalRaw becomes 250.
		if (iNewTimeInterval < CST_MIN_INTERVAL) {

			// The lock object is local, so nothing can notify it and the wait always ends by its
			// timeout; at least 5 ms is waited.
			Object obj = new Object();
			synchronized(obj){
				try {
					obj.wait(Math.max(CST_MIN_INTERVAL - iNewTimeInterval, 5));
				} catch (InterruptedException ex){
				}
			}
			
			// Elapsed time is measured again after the wait because the timeout can end early or
			// late, and an interrupt is swallowed above.
			iCurTime = System.currentTimeMillis();
			iNewTimeInterval = iCurTime - _iLastTime;
		}

		_iLastInterval = Math.min(iNewTimeInterval, CST_MAX_INTERVAL);
		_iLastIntervalRaw = iNewTimeInterval;
		_iLastTime = iCurTime;
	}
	
	/**
	 * Maps the current state to its screen object, or returns null for the error state. Any state
	 * without a case is turned into CST_APP_ERROR with a message.
	 */
	public AbstractScreen GetRenderableScreen() {
		
		AbstractScreen oScreenClassToUse = null;
		
		switch (_iAppState) {
		case CST_APP_MENU_HIGH_SCORE:
			oScreenClassToUse = _oMenuHighScore;	
			break;
		case CST_APP_MENU_PVN:
			oScreenClassToUse = _oMenuPVN;	
			break;
		case CST_APP_HELP:
			oScreenClassToUse = _oHelp;
			break;
		case CST_APP_MENU_DIFFICULTY:
			oScreenClassToUse = _oMenuDifficulty;	
			break;
		case CST_APP_LOADING:
			oScreenClassToUse = _oLoading;
			break;
		case CST_APP_SPLASH:
			oScreenClassToUse = _oSplash;
			break;
		case CST_APP_PLAY:
		case CST_APP_PAUSE:
			// The engine is built once and reused across play and pause; settings changed later
			// have no effect until _oGameEngine is set back to null.
			if (_oGameEngine == null) {
				_oGameEngine = new GameEngine(_oContext, this, _iNewGameDifficulty, _iNewGamePlayingAs);
			}
			
			oScreenClassToUse = _oGameEngine;				
			break;
		case CST_APP_ERROR:
			oScreenClassToUse = null;				
			break;
		default:
			_sErrorMessage += "App state not found: '" + _iAppState + "'";
			_iAppState = CST_APP_ERROR;
			oScreenClassToUse = null;			
		}
		
		return oScreenClassToUse;		
	}
	
	/**
	 * Each call handles a state change, clears the canvas to black, then draws either the error
	 * text or the current screen's sprites followed by the version text.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Runs once per state change. GetRenderableScreen may itself switch the state to
		// CST_APP_ERROR, and the line after this block caches that result.
		if (_iAppStateCache != _iAppState) {
			// Ad handling and page recording happen on every state change, including changes into
			// the error state.
			_oVersion.ManageAd(this);
			_oVersion.RecordPage(_iAppState, "");
			
			// The error state has no screen to load
			AbstractScreen oNewScreen = GetRenderableScreen();
			if (oNewScreen != null) {
				// Load bitmaps using this view
				oNewScreen.LoadBitmaps();
				
				// Clear out non-graphic data
				oNewScreen.ClearData();
			}
		}	
		
		_iAppStateCache = _iAppState;
		
		try {

			// This runs after the state-change block, so on entering play the engine already
			// exists when the music picks its track.
			StartBackgroundMusic();
			
			// Call super back even though we mostly override it
			super.onDraw(canvas);

			_iCanvasWidth = canvas.getWidth();
			_iCanvasHeight = canvas.getHeight();
			
			// Returning here, and on the error and no-screen paths below, skips the invalidate at
			// the end, so the frame loop stops on those paths.
			if (!_bRunning) {
				return;
			}

			// Initialize framerate and canvas
			CapFrameRate();
			
			Paint oPaintObject = new Paint();
			oPaintObject.setStyle(Paint.Style.FILL);
			oPaintObject.setColor(Color.BLACK);
			canvas.drawPaint(oPaintObject);

			// Draw error messages and return
			if (_iAppState == CST_APP_ERROR) {	
				oPaintObject.setColor(Color.WHITE);
				oPaintObject.setStyle(Paint.Style.FILL);
				oPaintObject.setTextSize(10);
				for (int iCounter = 0; iCounter < _sErrorMessage.length(); iCounter += 30) {
					// Each row starts 30 characters after the previous one, takes up to 30
					// characters and is drawn 15 pixels lower. For example, a 70 character message
					// gives rows at y 10, 25 and 40, starting at characters 0, 30 and 60.
					canvas.drawText(_sErrorMessage.substring(iCounter, Math.min(_sErrorMessage.length(), iCounter + 30 )), 10, (iCounter / 2) + 10,  oPaintObject);
				}				
				
				// The message is cleared after one draw, so a later redraw in the error state
				// shows an empty black screen.
				_sErrorMessage = "";
				return;
			}

			// Retrieve the list of renderable items
			ArrayList<Sprite> oRedrawList = new ArrayList<Sprite>();		
			AbstractScreen oScreenClass = GetRenderableScreen();
			
			if (oScreenClass == null) {
				return;
			}
			
			// The screen is advanced one step before its sprites are collected, so each frame
			// draws the state after that step.
			oScreenClass.Iterate();
			// The returned list may be a different object from the empty one passed in; only the
			// returned list is drawn.
			oRedrawList = oScreenClass.BuildRedrawList(oRedrawList);

			// Locks the list being drawn, so other code that synchronizes on the same list waits
			// until this frame is done with it.
			synchronized (oRedrawList) {

				// Draw the list
				for (int iRedrawCounter = 0; iRedrawCounter < oRedrawList
						.size(); ++iRedrawCounter) {
					oRedrawList.get(iRedrawCounter).DrawToCanvas(canvas, this);
				}
			}
			
			// Draw version text
			_oDebugText._iTextSize = 10;			
			// The version text is drawn after the screen's sprites, so it appears over them.
			_oDebugText._sText = _oRunRef.CST_VERSION_NUMBER;
			_oDebugText._x = 5;
			_oDebugText._y = 5;
			_oDebugText._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
			_oDebugText.DrawToCanvas(canvas, this);
		
		} catch (Exception ex) {
			Log.e("PVN", "Error in the OnDraw function");
			ex.printStackTrace();
		}
		
		// Invalidate to make the drawing loop work.
		invalidate();
	}
	
	/**
	 * Forwards the event to the current screen. Any exception moves the app to the error state
	 * with the message appended, and a null screen, as in the error state, is handled that way
	 * too. The event is always reported as handled.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		try {
			AbstractScreen oRenderable = GetRenderableScreen();
			oRenderable.onTouch(v,event);
		} catch (Exception ex) {
			_iAppState = CST_APP_ERROR;
			_sErrorMessage += "onTouch(): " + ex.getMessage();
		}

		return true;
	}
	
	/**
	 * Returns false when there is no current screen, leaving the key to default handling. A back
	 * key-down is forwarded once and always reported as handled, and its repeats are ignored until
	 * onKeyUp.
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event) {

		boolean bResult = true;
		
		// Back repeats stop here, before reaching the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && _bBackButtonDown) {
			return true;
		}

		AbstractScreen oRenderable = GetRenderableScreen();
		if (oRenderable == null){
			return false;
		}
		
		bResult = oRenderable.KeyDown(keyCode, event);
		
		// The flag is set after forwarding, so only the first back press reaches the screen. The
		// result is forced true, so the system never acts on back itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			_bBackButtonDown = true;
			bResult = true;
		}
		
		return bResult;
	}

	/**
	 * Back key-up clears the repeat guard before forwarding, so the next back press is forwarded
	 * even when no screen exists to receive this key-up.
	 */
	public boolean onKeyUp (int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK){
			_bBackButtonDown = false;
		}

		AbstractScreen oRenderable = GetRenderableScreen();
		if (oRenderable == null) {
			return false;
		}
		
		return oRenderable.KeyUp(keyCode, event);
	}
}
