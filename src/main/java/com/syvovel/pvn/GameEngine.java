/*
 * Runs one session of a tower-defense game. It holds the map, lives, gold, game speed and the HUD
 * buttons and sprites that the UI controller drives through Iterate, BuildRedrawList and onTouch.
 * Iterate advances the simulation each frame in slices of about CST_GAME_INTERVAL ms until lives
 * run out or the last wave is cleared. BuildRedrawList turns map coordinates into screen positions
 * with the zoom level and appends each sprite to the draw list. Touches go first to HUD buttons,
 * whose Runnables from InitHandlers buy, upgrade, zoom and pace the game, then to towers or the
 * map. Passes that step or change the map's lists lock _oMap.
 */
package com.syvovel.pvn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.syvovel.pvn.BitmapManager.ImageRequestPair;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Serializable, so a game can be written out. The handler Runnables and _oUI are transient and
 * come back null after reading. InitHandlers followed by InitButtonHandlers rebuilds the handlers,
 * and _oUI has to be assigned again before any method here runs, since nearly every one
 * dereferences it.
 */
public class GameEngine implements AbstractScreen, Serializable
{

	/**
	 * The order of steps matters. InitHandlers must run before the pause handler is attached and
	 * before InitButtonHandlers copies the handler references. Lives and gold need _iDifficulty
	 * already set. The Map is built last and receives this engine only after every HUD object
	 * exists.
	 */
	public GameEngine(Context i_oContext, UserInterfaceController i_oSender, int i_iDifficulty, int i_iPlayAs)
    {
		_iDifficulty = i_iDifficulty;
        _iPlayingAs = i_iPlayAs;
		_oUI = i_oSender;
        // These Unit fields are static and shared by every engine. Resetting them here starts the
        // spawn timer and spawn count of a new game from zero, and any other live engine sees the
        // reset too.
        Unit.__dTimer = 0;
        Unit.__iUnitsSpawned = 0;
        Unit.__oWaypointCache.clear();
        InitHandlers();

        //Make sure old save is deleted.
        File oOldSave = new File(_oUI._oRunRef.getFilesDir() + "/" + UserInterfaceController.CST_SAVE_GAME_FILE);
        // A new game discards the saved game at the app's files directory plus CST_SAVE_GAME_FILE.
        // The catch logs exceptions thrown by the file calls and lets construction continue.
        if (oOldSave.exists())
        {
            try
            {
                oOldSave.delete();
            }
            catch(Exception ex)
            {
                Log.e("PVN", "Error trying to delete old save");
                ex.printStackTrace();
            }
        }

        // Both values come from _iDifficulty, which was assigned above. For example,
        // CST_DIFF_MEDIUM gives 40 lives and 820 gold.
        _iLives = GetStartingLives();
        _iMoney = GetStartingMoney();

		// The sign uses the same bitmap id for its up and down states. The small tower drawn on it
		// is a separate sprite that ClearData sizes and places.
		_oTowerSignButton = new Button();
		_oTowerSignButton._oSprite = new Sprite();
		_oTowerSignButton._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerSignButton._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerSignTowerSprite = new Sprite();

		// There are four upgrade slots, each made of a button, an underlay, a tower sprite, a
		// caption and a no-money overlay. BuildRedrawList fills slot k with upgrade option k-1 of
		// the selected tower, and the slot's handler calls Tower.UpgradeTower with that same
		// index.
		_oTowerUpgradeSignButton1 = new Button();
		_oTowerUpgradeSignButton1._oSprite = new Sprite();
		_oTowerUpgradeSignButton1._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton1._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSign1Underlay = new Sprite();
		_oTowerUpgradeSignTowerSprite1 = new Sprite();
		_oTowerCaption1 = new Sprite();
		_oTowerNoMoney1 = new Sprite();
		// The no-money overlays get the foreground alpha here, and ClearData sets it again when it
		// lays the slots out.
		_oTowerNoMoney1._iAlpha = CST_FORGROUND_OPACITY;
		_oTowerUpgradeSignButton2 = new Button();
		_oTowerUpgradeSignButton2._oSprite = new Sprite();
		_oTowerUpgradeSignButton2._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton2._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSign2Underlay = new Sprite();
		_oTowerUpgradeSignTowerSprite2 = new Sprite();
		_oTowerCaption2 = new Sprite();
		_oTowerNoMoney2 = new Sprite();
		_oTowerNoMoney2._iAlpha = CST_FORGROUND_OPACITY;
		_oTowerUpgradeSignButton3 = new Button();
		_oTowerUpgradeSignButton3._oSprite = new Sprite();
		_oTowerUpgradeSignButton3._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton3._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSign3Underlay = new Sprite();
		_oTowerUpgradeSignTowerSprite3 = new Sprite();
		_oTowerCaption3 = new Sprite();
		_oTowerNoMoney3 = new Sprite();
		_oTowerNoMoney3._iAlpha = CST_FORGROUND_OPACITY;
		_oTowerUpgradeSignButton4 = new Button();
		_oTowerUpgradeSignButton4._oSprite = new Sprite();
		_oTowerUpgradeSignButton4._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton4._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSign4Underlay = new Sprite();
		_oTowerUpgradeSignTowerSprite4 = new Sprite();
		_oTowerCaption4 = new Sprite();
		_oTowerNoMoney4 = new Sprite();
		_oTowerNoMoney4._iAlpha = CST_FORGROUND_OPACITY;

        // The zoom, pause, restart, next-wave and fast-forward Button objects come from field
        // initializers, which run before this constructor body, so only their sprites are created
        // here.
        _oZoomInButton._oSprite = new Sprite();
		_oZoomInButton._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_ZOOM_IN;
		_oZoomInButton._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_ZOOM_IN;
        _oZoomOutButton._oSprite = new Sprite();
		_oZoomOutButton._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_ZOOM_OUT;
		_oZoomOutButton._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_ZOOM_OUT;

        _oPauseButton._oSprite = new Sprite();
		_oPauseButton._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_PAUSE;
		_oPauseButton._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_PAUSE;
        // The pause button is anchored top-left. Its click handler is set here and set again in
        // InitButtonHandlers, and both assignments store the same _hPause.
        _oPauseButton._oSprite._iAnchor = (Sprite.CST_ANCHOR_TOP | Sprite.CST_ANCHOR_LEFT);
        _oPauseButton._oClickHandler = _hPause;

		_oOverlayText = new Sprite();
        _oRestartButton._oSprite = new Sprite();

        // The next-wave underlay and button share x = 10. BuildRedrawList gives both the same y
        // and draws the button at foreground alpha over its underlay.
        _oNextWaveUnderlay = new Sprite();
		_oNextWaveUnderlay._x = 10;
		_oNextWaveButton._oSprite = new Sprite();
		_oNextWaveButton._oSprite._x = 10;
		_oNextWaveButton._oSprite._iAlpha = CST_FORGROUND_OPACITY;
		_oNextWaveButton._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_NEXT;
		_oNextWaveButton._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_NEXT;

		// The fast-forward underlay and button sit 10 px from the bottom-left anchor. The button
		// is drawn at foreground alpha over the underlay.
		_oFFWDUnderlay = new Sprite();
		_oFFWDUnderlay._x = 10;
		_oFFWDUnderlay._y = 10;
		_oFFWDUnderlay._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
        _oFFWDButton._oSprite = new Sprite();
		_oFFWDButton._oSprite._x = 10;
		_oFFWDButton._oSprite._y = 10;
		_oFFWDButton._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_LEFT);
		_oFFWDButton._oSprite._iAlpha = CST_FORGROUND_OPACITY;
		_oFFWDButton._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_FFWD;
		_oFFWDButton._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_FFWD;

		// The HUD panel and its underlay are anchored top-right at offset 0. BuildRedrawList
		// positions the HUD text relative to _oHUDSprite.
		_oHUDUnderlay = new Sprite();
		_oHUDUnderlay._x = 0;
		_oHUDUnderlay._y = 0;
		_oHUDUnderlay._iAnchor = (Sprite.CST_ANCHOR_TOP | Sprite.CST_ANCHOR_RIGHT);
        _oHUDSprite = new Sprite();
		_oHUDSprite._x = 0;
		_oHUDSprite._y = 0;
		_oHUDSprite._iAlpha = CST_FORGROUND_OPACITY;
		_oHUDSprite._iAnchor = (Sprite.CST_ANCHOR_TOP | Sprite.CST_ANCHOR_RIGHT);
		_oHudTextSprite = new Sprite();

		// This sprite is the range ring drawn around the selected tower or the tower being
		// dragged. It is centred on the tower position, and BuildRedrawList scales it to the
		// tower's range.
		_oTowerSelectSprite = new Sprite();
		_oTowerSelectSprite._bCenter = true;

        // InitButtonHandlers reads both the handler fields and the upgrade sign buttons, so it has
        // to follow InitHandlers and the button creation above.
        InitButtonHandlers();
		_oMap = new Map(i_oContext, this);
        // Unit's static waypoint cache now refers to this map's waypoint list instead of the list
        // that was cleared earlier.
        Unit.__oWaypointCache = _oMap.GetWaypointList();
	}

    /**
     * The handlers are transient because they are anonymous inner classes. InitHandlers recreates
     * them.
     */
    transient Runnable _hBasicTowerSignTouch;
    transient Runnable _hTowerPlaceDrop;
    transient Runnable _hUpgradeTowerSignClick1;
    transient Runnable _hUpgradeTowerSignClick2;
    transient Runnable _hUpgradeTowerSignClick3;
    transient Runnable _hUpgradeTowerSignClick4;
    transient Runnable _hZoomIn;
    transient Runnable _hZoomOut;
    transient Runnable _hPause;
    transient Runnable _hRestartGame;
    transient Runnable _hNextWave;
    transient Runnable _hFfwdDown;
    transient Runnable _hFfwdUp;

	/**
	 * These defaults are replaced by the constructor arguments.
	 */
	public int _iDifficulty = UserInterfaceController.CST_DIFF_EASY;
	public int _iPlayingAs = UserInterfaceController.CST_PLAYER_NINJAS;

    /**
     * _oUI supplies the canvas size, DPI ratios, frame interval, app state and settings used
     * throughout the engine.
     */
    public transient UserInterfaceController _oUI;
    public Sprite _oTowerSignTowerSprite;
    public Button _oTowerSignButton;
    public Map _oMap;
    public Sprite _oTowerUpgradeSignTowerSprite1;
    public Sprite _oTowerUpgradeSign1Underlay;
    public Sprite _oTowerUpgradeSignTowerSprite2;
    public Sprite _oTowerUpgradeSign2Underlay;
    public Sprite _oTowerUpgradeSignTowerSprite3;
    public Sprite _oTowerUpgradeSign3Underlay;
    public Sprite _oTowerUpgradeSignTowerSprite4;
    public Sprite _oTowerUpgradeSign4Underlay;

    public Sprite _oTowerCaption1;
    public Sprite _oTowerCaption2;
    public Sprite _oTowerCaption3;
    public Sprite _oTowerCaption4;
    public Sprite _oTowerNoMoney1;
    public Sprite _oTowerNoMoney2;
    public Sprite _oTowerNoMoney3;
    public Sprite _oTowerNoMoney4;

    public Sprite _oOverlayText;
    /**
     * The restart button gets its bitmap, position and touch handler in BuildRedrawList only once
     * the game is won or lost.
     */
    public Button _oRestartButton = new Button();

    public static final int CST_END_GAME_COUNT_UP = 2000;

	public Sprite _oNextWaveUnderlay;
	public Button _oNextWaveButton = new Button();
	public Sprite _oFFWDUnderlay;
	public Button _oFFWDButton = new Button();
	public Sprite _oHUDUnderlay;
	public Sprite _oHUDSprite;
	public Sprite _oHudTextSprite;

	/**
	 * While fast-forward is held, Iterate runs this many full simulation cycles per frame instead
	 * of one.
	 */
	private static final int CST_FFWD_SPEED = 5;

    public Sprite _oTowerSelectSprite;
    /**
     * The rotation added per frame is this value times the frame time in ms. For example, a 50 ms
     * frame adds 5 to _dRotateAng.
     */
    public static final double CST_TOWER_SELECT_ROTATE_VEL = .1;

    public Button _oZoomInButton = new Button();
	public Button _oZoomOutButton = new Button();
	/**
	 * Each zoom button press changes _dZoomLevel by this amount. Zooming in is capped at 1.0.
	 */
	private static final double CST_MAP_ZOOM_INCR = .1;

    public Button _oPauseButton = new Button();
    public static final int CST_PAUSE_COOLDOWN = 1000;

    /**
     * Both values are multiplied by _oUI._dActualDpiRatio before use. At a ratio of 1.5, the
     * padding becomes 42 px and the spacing 7.5 px.
     */
    public static final int CST_TOWER_SIGN_TOP_PADDING = 28;
    public static final int CST_TOWER_SIGN_SPACING = 5;

    /**
     * This alpha is given to the foreground HUD sprites that are drawn over their underlays.
     */
    public static final int CST_FORGROUND_OPACITY = 150;

    /**
     * This is the target length in ms of one simulation step. Iterate splits each frame's elapsed
     * time into about this many ms per step.
     */
    public static final int CST_GAME_INTERVAL = 50;

    public Button _oTowerUpgradeSignButton1;
    public Button _oTowerUpgradeSignButton2;
    public Button _oTowerUpgradeSignButton3;
    public Button _oTowerUpgradeSignButton4;
    /**
     * This field is non-null only while a new tower is being dragged from the sign. The drop
     * handler and the early-release check in the sign handler set it back to null.
     */
    public Button _oTowerPlaceButton = null;

    /**
     * This flag makes the tutorial offer happen only on the first Iterate call of this engine.
     */
    private boolean bFirstRun = true;
	
	/**
	 * These flags make the win or lose recording and save deletion run once, while the overlay is
	 * redrawn every frame.
	 */
	private boolean _bWon = false;
    private boolean _bLose = false;

    /**
     * Iterate lowers this value by the frame time while paused and clamps it at 0. onTouch resumes
     * play only when it is 0 or less.
     */
    public int _iPauseCooldown = 0;
    /**
     * While the game is over, Iterate adds each frame's elapsed ms to this value.
     */
    public int _iEndGameCountUp = 0;
    
	/**
	 * These fields hold the last two-finger positions of a pinch. A value of -1 in _iMultiTouch1x
	 * means no pinch is in progress, and onTouch then lets the map receive touches.
	 */
	private int _iMultiTouch1x = -1;
	private int _iMultiTouch1y = -1;
	private int _iMultiTouch2x = -1;
	private int _iMultiTouch2y = -1;

	/**
	 * BuildRedrawList recomputes this value every frame. onTouch reads the value left by the last
	 * draw to decide which signs react.
	 */
	public int _iSelectedTowerType = Tower.CST_NONE;

	/**
	 * onTouch sets these fields. The tower sign handler reads _bMouseDown to drop a drag that has
	 * already ended.
	 */
	public boolean _bMouseDown = false;
	public int _iMouseX = 0;
	public int _iMouseY = 0;

	public int _iLives = 0;
	public int _iMoney = 0;
	public int _iGameSpeed = 1;
	
	/**
	 * Inside the anonymous Runnables, this refers to the Runnable, so _oThis is used wherever the
	 * engine itself must be passed.
	 */
	public GameEngine _oThis = this;

    public void InitHandlers()
    {
      // The sign only starts a drag when the gold covers the basic tower's cost. Otherwise the
      // touch does nothing.
      _hBasicTowerSignTouch = new Runnable() {
        public void run()
        {
            try {
                if (_iMoney >= Tower.GetTowerCost(Tower.GetBasicTowerConst(_oThis), _oThis))
                {
                    Log.v("PVN", "GameEngine._hBasicTowerSignTouch().  Placing new tower");
                    _oTowerPlaceButton = new Button();
                    _oTowerPlaceButton._bDragable = true;
                    _oTowerPlaceButton._oClickHandler = _hTowerPlaceDrop;
                    _oTowerPlaceButton._oSprite = new Sprite();
                    _oTowerPlaceButton._iButtnState = Button.CST_BUTTON_DOWN;
                    _oTowerPlaceButton._bSelected = true;
                    _oTowerPlaceButton._iDownBitmap = Tower.GetBasicTowerBitmapConst(_oThis);
                    _oTowerPlaceButton._iUpBitmap = Tower.GetBasicTowerBitmapConst(_oThis);
                    // The drag starts at the sign's screen position. It is scaled by _dZoomLevel
                    // to match placed towers and is locked to the map grid while moving.
                    _oTowerPlaceButton._oSprite._x = _oTowerSignButton._oSprite.GetX(_oUI);
                    _oTowerPlaceButton._oSprite._y = _oTowerSignButton._oSprite.GetY(_oUI);
                    _oTowerPlaceButton._oSprite._dScaleX = _oMap._dZoomLevel;
                    _oTowerPlaceButton._oSprite._dScaleY = _oMap._dZoomLevel;
                    _oTowerPlaceButton._oSprite._bCenter = true;
                    _oTowerPlaceButton._bLockToMapGrid = true;
                    // If the finger was already lifted when this handler ran, the new drag button
                    // is discarded at once.
                    if (!_bMouseDown)
                        _oTowerPlaceButton = null;

                    _oTowerSignButton._iButtnState = Button.CST_BUTTON_UP;
                }
            } catch (Exception ex) {
                Log.e("PVN", "Error in _hBasicTowerSignTouch: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    // The drop runs under the map lock because it adds to _oMap._oTowerList, which Iterate and
    // BuildRedrawList also walk.
    _hTowerPlaceDrop = new Runnable() {
        public void run()
        {
            synchronized (_oMap)
            {
                try {

                    // The cost is checked again because gold can change during the drag, for
                    // example from kills. If the gold falls short, the drag is cancelled without
                    // placing.
                    if (_iMoney >= Tower.GetTowerCost(Tower.GetBasicTowerConst(_oThis), _oThis))
                    {
                        // The position is snapped to the grid before the placement test, so the
                        // test and the stored tower position use the same snapped point.
                        _oTowerPlaceButton.LockToGrid(_oUI);
                        boolean bPlace = Tower.IsPlaceable(_oMap, (int)_oTowerPlaceButton._oSprite._x, (int)_oTowerPlaceButton._oSprite._y);

                        if (!bPlace)
                            _oTowerPlaceButton = null;
                        else
                        {
                            Log.v("PVN", "GameEnvine._hTowerPlaceDrop().  Dropping new tower");
                            _iMoney -= Tower.GetTowerCost(Tower.GetBasicTowerConst(_oThis), _oThis);
                            Tower oTower = new Tower(_oThis);
                            // This converts screen to map coordinates as (screen − map sprite
                            // offset) / zoom. For example, a screen x of 300 with the map at −100
                            // and zoom 0.5 gives 600 + 200 = 800. BuildRedrawList maps it back as
                            // 800 × 0.5 − 100 = 300.
                            oTower._dMapX = (_oTowerPlaceButton._oSprite._x / _oMap._dZoomLevel) - (_oMap._oMapSprite._x / _oMap._dZoomLevel);
                            oTower._dMapY = (_oTowerPlaceButton._oSprite._y / _oMap._dZoomLevel) - (_oMap._oMapSprite._y / _oMap._dZoomLevel);
                            oTower._oTowerButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetBasicTowerBitmapConst(_oThis));
                            _oMap._oTowerList.add(oTower);
                            // Every branch of the drop sets _oTowerPlaceButton to null, which ends
                            // the drag whether or not a tower was bought.
                            _oTowerPlaceButton = null;
                        }
                    }
                    else
                        _oTowerPlaceButton = null;
                } catch (Exception ex) {
                    Log.e("PVN", "Error in _hTowerPlaceDrop: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }
    };

    // This handler finds the first tower with _bSelected set, leaving the index at -1 when none is
    // selected. It then asks Tower.UpgradeTower to apply option 0 to that tower, all under the map
    // lock.
    _hUpgradeTowerSignClick1 = new Runnable() {
        public void run()
        {
            try {
                int iSelectedIndex = -1;
                synchronized (_oMap)
                {
                    for (int j = 0; j < _oMap._oTowerList.size(); j++) {
                        if (_oMap._oTowerList.get(j)._bSelected) {
                            iSelectedIndex = j;
                            break;
                        }
                    }
                    Tower.UpgradeTower(_oThis, 0, iSelectedIndex);
                }
            } catch (Exception ex) {
                Log.e("PVN", "Error in _hUpgradeTowerSignClick1: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    // This is the same as slot 1, but it applies option index 1.
    _hUpgradeTowerSignClick2 = new Runnable() {
        public void run()
        {
            try {
                int iSelectedIndex = -1;
                synchronized (_oMap)
                {
                    for (int j = 0; j < _oMap._oTowerList.size(); j++) {
                        if (_oMap._oTowerList.get(j)._bSelected) {
                            iSelectedIndex = j;
                            break;
                        }
                    }
                    Tower.UpgradeTower(_oThis, 1, iSelectedIndex);
                }
            } catch (Exception ex) {
                Log.e("PVN", "Error in _hUpgradeTowerSignClick2: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    // This is the same as slot 1, but it applies option index 2.
    _hUpgradeTowerSignClick3 = new Runnable() {
        public void run()
        {
            try {
                int iSelectedIndex = -1;
                synchronized (_oMap)
                {
                    for (int j = 0; j < _oMap._oTowerList.size(); j++) {
                        if (_oMap._oTowerList.get(j)._bSelected) {
                            iSelectedIndex = j;
                            break;
                        }
                    }
                    Tower.UpgradeTower(_oThis, 2, iSelectedIndex);
                }
            } catch (Exception ex) {
                Log.e("PVN", "Error in _hUpgradeTowerSignClick3: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    // This is the same as slot 1, but it applies option index 3.
    _hUpgradeTowerSignClick4 = new Runnable() {
        public void run()
        {
            try {
                int iSelectedIndex = -1;
                synchronized (_oMap)
                {
                    for (int j = 0; j < _oMap._oTowerList.size(); j++) {
                        if (_oMap._oTowerList.get(j)._bSelected) {
                            iSelectedIndex = j;
                            break;
                        }
                    }
                    Tower.UpgradeTower(_oThis, 3, iSelectedIndex);
                }
            } catch (Exception ex) {
                Log.e("PVN", "Error in _hUpgradeTowerSignClick4: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    // The map sprite is scaled by 2 × zoom, so the shift here is bitmap size × zoom × 0.1. For
    // example, a 1000 px wide bitmap at zoom 0.5 moves x left by 50, then zoom becomes 0.6.
    _hZoomIn = new Runnable() {
        public void run()
        {
            try {
                synchronized (_oMap)
                {
                    double dCacheX = _oMap._oMapSprite._x;
                    double dCacheY = _oMap._oMapSprite._y;
                    _oMap._oMapSprite._x -= (_oMap._oMapSprite._oBitmap.getWidth() * 2 * _oMap._dZoomLevel * CST_MAP_ZOOM_INCR / 2);
                    _oMap._oMapSprite._y -= (_oMap._oMapSprite._oBitmap.getHeight() * 2 * _oMap._dZoomLevel * CST_MAP_ZOOM_INCR / 2);
                    _oMap._dZoomLevel += CST_MAP_ZOOM_INCR;

                    // When the new level passes 1.0, it is clamped and the cached position is
                    // restored, so a press at maximum zoom leaves the map where it was.
                    if (_oMap._dZoomLevel > 1.0)
                    {
                        _oMap._dZoomLevel = 1.0;
                        _oMap._oMapSprite._x = dCacheX;
                        _oMap._oMapSprite._y = dCacheY;
                    }

                    // The map scale is kept at twice the zoom level, the same rule BuildRedrawList
                    // applies, before ConstrainMap runs.
                    _oMap._oMapSprite._dScaleX = 2 * _oMap._dZoomLevel;
                    _oMap._oMapSprite._dScaleY = 2 * _oMap._dZoomLevel;
                    _oMap.ConstrainMap();
                }
            } catch (Exception ex) {
                Log.e("PVN", "Error in _hZoomIn: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    // Zooming out mirrors zooming in: it shifts the map right and down by bitmap size × zoom × 0.1
    // and lowers the level by 0.1. CheckScale and ConstrainMap then run on the result.
    _hZoomOut = new Runnable() {
        public void run()
        {
            try {
                synchronized(_oMap)
                {
                    _oMap._oMapSprite._x += (_oMap._oMapSprite._oBitmap.getWidth() * 2 * _oMap._dZoomLevel * CST_MAP_ZOOM_INCR / 2);
                    _oMap._oMapSprite._y += (_oMap._oMapSprite._oBitmap.getHeight() * 2 * _oMap._dZoomLevel * CST_MAP_ZOOM_INCR / 2);
                    _oMap._dZoomLevel -= CST_MAP_ZOOM_INCR;
                    _oMap.CheckScale();
                    _oMap.ConstrainMap();
                }
            } catch (Exception ex) {
                Log.e("PVN", "Error in _hZoomOut: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    _hPause = new Runnable() {
        public void run()
        {
            try {
                // Pause goes through KeyDown so the menu key and the button share one path into
                // the pause state.
                KeyDown(KeyEvent.KEYCODE_MENU, null);
                // The options menu opens after KeyDown has already switched the app state to
                // pause.
                _oUI._oRunRef.openOptionsMenu();

            } catch (Exception ex) {
                Log.e("PVN", "Error in _hPause: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    };

    // Restarting only sets the app state to the menu. The UI controller acts on that state.
    _hRestartGame = new Runnable() {
        public void run()
        {
            _oUI._iAppState = UserInterfaceController.CST_APP_MENU_PVN;
        }
    };

    // For example, with 40 levels, wave 11 with units still alive is refused, while wave 12, or
    // wave 11 once the list is empty, sets _bNextWave.
    _hNextWave = new Runnable() {
        public void run()
        {
            //We don't hit next wave during the boss waves!!!
            if (_oMap._iWave <= _oUI._oVersion.GetTotalGameLevels() && ((_oMap._iWave % 10) != 1 || _oMap._oUnitList.size() == 0))
                _oMap._bNextWave = true;
        }
    };

    // Touch raises the speed and both click and untouch lower it, so fast-forward lasts only while
    // the button is held. BuildRedrawList also resets it to 1 when no units remain.
    _hFfwdDown = new Runnable() {
        public void run()
        {
            _iGameSpeed =  CST_FFWD_SPEED;
        }
    };

    _hFfwdUp = new Runnable() {
        public void run()
        {
            _iGameSpeed = 1;
        }
    };
    }

    /**
     * This copies the handler references that InitHandlers stores, so it has to run after
     * InitHandlers. If the handlers are rebuilt, for example after deserialization, this must run
     * again so the buttons point to the new objects.
     */
    public void InitButtonHandlers()
    {
        _oTowerSignButton._oTouchHandler = _hBasicTowerSignTouch;
        _oTowerUpgradeSignButton1._oTouchHandler = _hUpgradeTowerSignClick1;
        _oTowerUpgradeSignButton2._oTouchHandler = _hUpgradeTowerSignClick2;
        _oTowerUpgradeSignButton3._oTouchHandler = _hUpgradeTowerSignClick3;
        _oTowerUpgradeSignButton4._oTouchHandler = _hUpgradeTowerSignClick4;
        _oNextWaveButton._oClickHandler = _hNextWave;
        // The fast-forward button uses three events: touch speeds up, while both click and untouch
        // return to normal speed.
        _oFFWDButton._oTouchHandler = _hFfwdDown;
        _oFFWDButton._oClickHandler = _hFfwdUp;
        _oFFWDButton._oUntouchHandler = _hFfwdUp;
        _oZoomInButton._oClickHandler = _hZoomIn;
        _oZoomOutButton._oClickHandler = _hZoomOut;
        _oPauseButton._oClickHandler = _hPause;


    }

	/**
	 * Difficulty runs from easy to expert. Any other value is logged and gives 0 lives, which sends
	 * Iterate straight to the end-game branch.
	 */
	public int GetStartingLives()
    {
        // The value starts at 0, so the default branch returns 0 lives.
        int iLives = 0;
        switch(_iDifficulty)
        {
            case UserInterfaceController.CST_DIFF_EASY:
                iLives = 50;
                break;

            case UserInterfaceController.CST_DIFF_MEDIUM:
                iLives = 40;
                break;

            case UserInterfaceController.CST_DIFF_HARD:
                iLives = 30;
                break;

            case UserInterfaceController.CST_DIFF_EXPERT:
                iLives = 10;
                break;

            default:
                Log.e("PVN", "GameEngine.GetStartingLives().  Could not find difficulty");
        }

        return iLives;
    }

    /**
     * Difficulty runs from easy to expert. Any other value is logged and gives 0 gold.
     */
    public int GetStartingMoney()
    {
        // Hard and expert both start with 600 gold, so expert differs from hard only in starting
        // lives.
        int iMoney = 0;
        switch(_iDifficulty)
        {
            case UserInterfaceController.CST_DIFF_EASY:
                iMoney = 1200;
                break;

            case UserInterfaceController.CST_DIFF_MEDIUM:
                iMoney = 820;
                break;

            case UserInterfaceController.CST_DIFF_HARD:
                iMoney = 600;
                break;

            case UserInterfaceController.CST_DIFF_EXPERT:
                iMoney = 600;
                break;

            default:
                Log.e("PVN", "GameEngine.GetStartingMoney().  Could not find difficulty");
        }

        return iMoney;
    }

	/**
	 * This lays out the basic tower sign and the four upgrade slots from the bottom-right anchor.
	 * It reads bitmap widths through SetBitmap and BitmapManager's dictionary, so the images from
	 * LoadBitmaps must already be loaded.
	 */
	public void ClearData()
	{
		_oTowerSignButton._oSprite._x = 0;
		_oTowerSignButton._oSprite._y = 0;
		_oTowerSignButton._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerSignButton._oSprite._iAlpha = CST_FORGROUND_OPACITY;
		_oTowerSignButton._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerSignButton._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerSignButton.SetBitmap();
		_oTowerSignTowerSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetBasicTowerBitmapConst(this));
		// x is half the sign width and y is the sign height less the DPI-scaled padding. For
		// example, a 120 × 140 sign at ratio 1.5 gives x = 60 and y = 140 − 42 = 98.
		_oTowerSignTowerSprite._x = _oTowerSignButton._oSprite.GetWidth(_oUI) / 2;
		_oTowerSignTowerSprite._y = _oTowerSignButton._oSprite.GetHeight(_oUI) - (CST_TOWER_SIGN_TOP_PADDING * _oUI._dActualDpiRatio);
		_oTowerSignTowerSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerSignTowerSprite._bCenter = true;
		// The scale makes the tower half as wide as the sign. For example, a 120 px sign and a 60
		// px tower bitmap give 2 × 0.5 = 1.0, so the tower is drawn 60 px wide.
		_oTowerSignTowerSprite._dScaleX = (_oTowerSignButton._oSprite.GetWidth(_oUI) / _oTowerSignTowerSprite._oBitmap.getWidth()) * .5;
		_oTowerSignTowerSprite._dScaleY = _oTowerSignTowerSprite._dScaleX;
		
		_oTowerSignTowerSprite._x = _oTowerSignButton._oSprite.GetWidth(_oUI) / 2;
		_oTowerSignTowerSprite._y = _oTowerSignButton._oSprite.GetHeight(_oUI) - (CST_TOWER_SIGN_TOP_PADDING * _oUI._dActualDpiRatio);

		// Slot 1 sits at offset 0 from the anchor. Each later slot is placed from the x of the one
		// before it.
		_oTowerUpgradeSignButton1._oSprite._x = 0;
		_oTowerUpgradeSignButton1._oSprite._y = 0;

		_oTowerUpgradeSignButton1._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton1._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton1._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerUpgradeSignButton1._oSprite._iAlpha = CST_FORGROUND_OPACITY;
		_oTowerUpgradeSignButton1.SetBitmap();

		// The underlay uses the same sign bitmap at the same position. BuildRedrawList inserts it
		// at index 1, below the semi-transparent button sprite.
		_oTowerUpgradeSign1Underlay._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN);
		_oTowerUpgradeSign1Underlay._x = _oTowerUpgradeSignButton1._oSprite._x;
		_oTowerUpgradeSign1Underlay._y = _oTowerUpgradeSignButton1._oSprite._y;
		_oTowerUpgradeSign1Underlay._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);

		_oTowerUpgradeSignTowerSprite1._x = _oTowerUpgradeSignButton1._oSprite.GetWidth(_oUI) / 2;
		_oTowerUpgradeSignTowerSprite1._y = _oTowerUpgradeSignButton1._oSprite.GetHeight(_oUI) - (CST_TOWER_SIGN_TOP_PADDING * _oUI._dActualDpiRatio);
		_oTowerUpgradeSignTowerSprite1._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerUpgradeSignTowerSprite1._bCenter = true;
		
		// Captions are split at spaces, the way the HUD text is split at line breaks, and are
		// centred both ways on their x and y.
		_oTowerCaption1._sSplit = " ";
		_oTowerCaption1._bCenter = true;
		_oTowerCaption1._bCenterText = true;
		_oTowerCaption1._bCenterTextVert = true;
		
		_oTowerNoMoney1._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerNoMoney1._iAlpha = CST_FORGROUND_OPACITY;
		// The no-money overlay is centred on the slot's tower sprite. BuildRedrawList copies that
		// sprite's scale onto it.
		_oTowerNoMoney1._x = _oTowerUpgradeSignTowerSprite1._x;
		_oTowerNoMoney1._y = _oTowerUpgradeSignTowerSprite1._y;
		_oTowerNoMoney1._bCenter = true;
		_oTowerNoMoney1._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_TOWER_NO_MONEY);


		_oTowerUpgradeSignButton2._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton2._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		// SetBitmap runs before the position is computed, which relies on the width of slot 1.
		// Slot 1 was set up earlier in this method.
		_oTowerUpgradeSignButton2.SetBitmap();
		// Slot 2 x is the width of slot 1 plus the DPI-scaled spacing. For example, a 120 px sign
		// at ratio 1.5 gives 120 + 7.5 = 127.5.
		_oTowerUpgradeSignButton2._oSprite._x = (_oTowerUpgradeSignButton1._oSprite.GetWidth(_oUI) + (CST_TOWER_SIGN_SPACING * _oUI._dActualDpiRatio));
		_oTowerUpgradeSignButton2._oSprite._y = 0;
		_oTowerUpgradeSignButton2._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerUpgradeSignButton2._oSprite._iAlpha = CST_FORGROUND_OPACITY;

		_oTowerUpgradeSign2Underlay._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN);
		_oTowerUpgradeSign2Underlay._x = _oTowerUpgradeSignButton2._oSprite._x;
		_oTowerUpgradeSign2Underlay._y = _oTowerUpgradeSignButton2._oSprite._y;
		_oTowerUpgradeSign2Underlay._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);


		// The tower sprite sits at the slot's x plus half its width. For example, 127.5 + 60 =
		// 187.5.
		_oTowerUpgradeSignTowerSprite2._x = _oTowerUpgradeSignButton2._oSprite._x + (_oTowerUpgradeSignButton2._oSprite.GetWidth(_oUI) / 2);
		_oTowerUpgradeSignTowerSprite2._y = _oTowerUpgradeSignButton2._oSprite.GetHeight(_oUI) - (CST_TOWER_SIGN_TOP_PADDING * _oUI._dActualDpiRatio);
		_oTowerUpgradeSignTowerSprite2._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerUpgradeSignTowerSprite2._bCenter = true;

		_oTowerCaption2._sSplit = " ";
		_oTowerCaption2._bCenter = true;
		_oTowerCaption2._bCenterText = true;
		_oTowerCaption2._bCenterTextVert = true;

		_oTowerNoMoney2._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerNoMoney2._iAlpha = CST_FORGROUND_OPACITY;
		_oTowerNoMoney2._x = _oTowerUpgradeSignTowerSprite2._x;
		_oTowerNoMoney2._y = _oTowerUpgradeSignTowerSprite2._y;
		_oTowerNoMoney2._bCenter = true;
		_oTowerNoMoney2._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_TOWER_NO_MONEY);

		
		_oTowerUpgradeSignButton3._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton3._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton3.SetBitmap();
		// Slot 3 uses its own width, which SetBitmap has just made available. With equal 120 px
		// signs this gives 127.5 + 120 + 7.5 = 255.
		_oTowerUpgradeSignButton3._oSprite._x = _oTowerUpgradeSignButton2._oSprite._x + _oTowerUpgradeSignButton3._oSprite.GetWidth(_oUI) + (CST_TOWER_SIGN_SPACING * _oUI._dActualDpiRatio);
		_oTowerUpgradeSignButton3._oSprite._y = 0;
		_oTowerUpgradeSignButton3._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerUpgradeSignButton3._oSprite._iAlpha = CST_FORGROUND_OPACITY;

		_oTowerUpgradeSign3Underlay._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN);
		_oTowerUpgradeSign3Underlay._x = _oTowerUpgradeSignButton3._oSprite._x;
		_oTowerUpgradeSign3Underlay._y = _oTowerUpgradeSignButton3._oSprite._y;
		_oTowerUpgradeSign3Underlay._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);


		_oTowerUpgradeSignTowerSprite3._x = _oTowerUpgradeSignButton3._oSprite._x + (_oTowerUpgradeSignButton3._oSprite.GetWidth(_oUI) / 2);
		_oTowerUpgradeSignTowerSprite3._y = _oTowerUpgradeSignButton3._oSprite.GetHeight(_oUI) - (CST_TOWER_SIGN_TOP_PADDING * _oUI._dActualDpiRatio);
		_oTowerUpgradeSignTowerSprite3._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerUpgradeSignTowerSprite3._bCenter = true;

		_oTowerCaption3._sSplit = " ";
		_oTowerCaption3._bCenter = true;
		_oTowerCaption3._bCenterText = true;
		_oTowerCaption3._bCenterTextVert = true;

		_oTowerNoMoney3._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerNoMoney3._iAlpha = CST_FORGROUND_OPACITY;
		_oTowerNoMoney3._x = _oTowerUpgradeSignTowerSprite3._x;
		_oTowerNoMoney3._y = _oTowerUpgradeSignTowerSprite3._y;
		_oTowerNoMoney3._bCenter = true;
		_oTowerNoMoney3._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_TOWER_NO_MONEY);

		
		_oTowerUpgradeSignButton4._iDownBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton4._iUpBitmap = UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN;
		_oTowerUpgradeSignButton4.SetBitmap();
		// Slot 4 follows the same rule. With equal 120 px signs this gives 255 + 120 + 7.5 =
		// 382.5.
		_oTowerUpgradeSignButton4._oSprite._x = _oTowerUpgradeSignButton3._oSprite._x + _oTowerUpgradeSignButton4._oSprite.GetWidth(_oUI) + (CST_TOWER_SIGN_SPACING * _oUI._dActualDpiRatio);
		_oTowerUpgradeSignButton4._oSprite._y = 0;
		_oTowerUpgradeSignButton4._oSprite._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerUpgradeSignButton4._oSprite._iAlpha = CST_FORGROUND_OPACITY;

		_oTowerUpgradeSign4Underlay._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN);
		_oTowerUpgradeSign4Underlay._x = _oTowerUpgradeSignButton4._oSprite._x;
		_oTowerUpgradeSign4Underlay._y = _oTowerUpgradeSignButton4._oSprite._y;
		_oTowerUpgradeSign4Underlay._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);


		_oTowerUpgradeSignTowerSprite4._x = _oTowerUpgradeSignButton4._oSprite._x + (_oTowerUpgradeSignButton4._oSprite.GetWidth(_oUI) / 2);
		_oTowerUpgradeSignTowerSprite4._y = _oTowerUpgradeSignButton4._oSprite.GetHeight(_oUI) - (CST_TOWER_SIGN_TOP_PADDING * _oUI._dActualDpiRatio);
		_oTowerUpgradeSignTowerSprite4._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerUpgradeSignTowerSprite4._bCenter = true;

		_oTowerCaption4._sSplit = " ";
		_oTowerCaption4._bCenter = true;
		_oTowerCaption4._bCenterText = true;
		_oTowerCaption4._bCenterTextVert = true;

		_oTowerNoMoney4._iAnchor = (Sprite.CST_ANCHOR_BOTTOM | Sprite.CST_ANCHOR_RIGHT);
		_oTowerNoMoney4._iAlpha = CST_FORGROUND_OPACITY;
		_oTowerNoMoney4._x = _oTowerUpgradeSignTowerSprite4._x;
		_oTowerNoMoney4._y = _oTowerUpgradeSignTowerSprite4._y;
		_oTowerNoMoney4._bCenter = true;
		_oTowerNoMoney4._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_TOWER_NO_MONEY);

	}
	
	/**
	 * This collects every image the game screen needs into one request list and loads the whole
	 * list with a single BitmapManager call. The side-specific HUD images and the map's own images
	 * are appended first.
	 */
	public void LoadBitmaps()
	{
		ArrayList<ImageRequestPair> oImageList = new ArrayList<ImageRequestPair>();

		oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_PAUSE_FOREGROUND, R.drawable.paused_foreground, false));

        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_ZOOM_IN, R.drawable.game_zoom_in, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_ZOOM_OUT, R.drawable.game_zoom_out, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_WON, R.drawable.win, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_DIED, R.drawable.died, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PAUSE, R.drawable.game_pause, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_RESTART, R.drawable.game_restart, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_SELECT, R.drawable.game_tower_select, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NO_MONEY, R.drawable.game_tower_no_money, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_CANT_PLACE, R.drawable.game_tower_cant_place, true));

        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HEALTH_BORDER, R.drawable.health_border, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HEALTH_FILL, R.drawable.health_fill, true));

        // Both sides load their HUD art under the same ids, so the rest of the engine
        // does not depend on the side. Playing as the ninjas selects the ninja set; any other value
        // selects the pirate set.
        if (_iPlayingAs == UserInterfaceController.CST_PLAYER_NINJAS)
		    oImageList = LoadNinjaBitmaps(oImageList);
        else
            oImageList = LoadPirateBitmaps(oImageList);

        // When no map exists yet, only the engine's own images are requested.
        if (_oMap != null)
            oImageList = _oMap.LoadBitmaps(oImageList);

		BitmapManager.LoadBitmapList(_oUI._oContext, oImageList, true);
	}


    /**
     * This appends the four ninja HUD images to the given list and returns that same list.
     */
    private ArrayList<ImageRequestPair> LoadNinjaBitmaps(ArrayList<ImageRequestPair> oImageList)
    {
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HUD, R.drawable.game_ninja_hud, true));

        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HUD_FFWD, R.drawable.game_ninja_hud_ffwd, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HUD_NEXT, R.drawable.game_ninja_hud_next, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN, R.drawable.game_ninja_hud_sign, true));

        return oImageList;
    }

    /**
     * This appends the four pirate HUD images under the same ids as the ninja set and returns that
     * same list.
     */
    private ArrayList<ImageRequestPair> LoadPirateBitmaps(ArrayList<ImageRequestPair> oImageList)
    {
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HUD, R.drawable.game_pirate_hud, true));

        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HUD_FFWD, R.drawable.game_pirate_hud_ffwd, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HUD_NEXT, R.drawable.game_pirate_hud_next, true));
        oImageList.add(new ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_HUD_SIGN, R.drawable.game_pirate_hud_sign, true));

        return oImageList;
    }

	/**
	 * This is one frame of game logic. It offers the tutorial on the first call and attaches the
	 * map bitmap if it is missing. Then it either runs the simulation, counts down the pause
	 * cooldown, or counts up time after the game has ended.
	 */
	public void Iterate()
	{
        //Offer the tutorial on the first frame of the game
        if (bFirstRun)
        {
            // The offer appears only when the user setting _bViewTutorial is still true.
            if (_oUI._bViewTutorial)
            {
                Context mContext = _oUI._oContext;
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The tutorial layout holds a checkbox that both dialog buttons read.
                View layout = inflater.inflate(R.layout.tutorial,
                        (ViewGroup) _oUI._oRunRef.findViewById(R.id.tutorial_root));

                final CheckBox cb = (CheckBox) layout.findViewById(R.id.tutorial_checkbox);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("View the Tutorial?");
                builder.setView(layout);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A ticked checkbox turns _bViewTutorial off and stores it under the
                        // "tutorial" key in the preferences file. commit writes the preference
                        // before the handler continues.
                        if (cb.isChecked())
                        {
                            _oUI._bViewTutorial = false;
                            SharedPreferences settings = _oUI._oRunRef.getSharedPreferences(UserInterfaceController.CST_PREFS_FILE_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("tutorial", _oUI._bViewTutorial);
                            editor.commit();
                        }
                        // Help remembers the current state so it can return there, then the help
                        // state switches to it.
                        _oUI._oHelp = new Help(_oUI._oContext, _oUI);
                        _oUI._oHelp._iLastAppState = _oUI._iAppState;
                        _oUI._iAppState = UserInterfaceController.CST_APP_HELP;
                    }
                });
                // Choosing "No" only records the checkbox choice. The game carries on without
                // help.
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (cb.isChecked())
                        {
                            _oUI._bViewTutorial = false;
                            SharedPreferences settings = _oUI._oRunRef.getSharedPreferences(UserInterfaceController.CST_PREFS_FILE_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("tutorial", _oUI._bViewTutorial);
                            editor.commit();
                        }
                    }
                });

                AlertDialog alert = builder.create();
                // show returns at once, so Iterate finishes this frame while the dialog is open.
                alert.show();
            }
        }

        // The flag is cleared whether or not the dialog was shown, so later frames skip the offer.
        bFirstRun = false;

		// The map bitmap is attached lazily on the first frame, then centred horizontally.
		// With an 800 px canvas and a 1000 px map, x = -100.
		if (_oMap._oMapSprite._oBitmap == null)
		{
			_oMap._oMapSprite._oBitmap  = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_MAP);
			_oMap.CheckScale();
			_oMap._oMapSprite._x = (_oUI._iCanvasWidth - _oMap._oMapSprite.GetWidth(_oUI)) / 2;
		}

		// Play continues while lives remain and there is a wave left or a unit still on the map.
		// For example, with 40 levels, wave 41 keeps running until its last unit is gone.
		if (_iLives > 0 && (_oMap._iWave <= _oUI._oVersion.GetTotalGameLevels() || _oMap._oUnitList.size() != 0))
		{

			// While paused, no simulation runs and only the pause cooldown counts down.
			if (_oUI._iAppState != UserInterfaceController.CST_APP_PAUSE)
			{
				synchronized (_oMap)
				{
					// BumpMap runs only while a tower drag is active. SlideMap runs every
					// simulated frame.
					if (_oTowerPlaceButton != null && _oTowerPlaceButton._bSelected)
						_oMap.BumpMap();

					_oMap.SlideMap();

					// The loop walks backwards so that removing index i does not skip the next
					// unit. A dead unit pays its kill prize and its wave prize, then is removed.
					for (int i = _oMap._oUnitList.size() - 1; i >= 0; i--) {
						if (_oMap._oUnitList.get(i).IsDead()) {
							_iMoney += Unit.GetUnitKillPrize(_oMap._oUnitList.get(i)._iType, _oThis);
                            _oMap._oUnitList.get(i).GiveWavePrize();
							_oMap._oUnitList.remove(i);
						}
					}

                    // The real frame time is saved here because the steps below overwrite
                    // _oUI._iLastInterval with the per-step share.
                    long iCacheLastInterval = _oUI._iLastInterval;
                    // The elapsed frame time is split into steps of about CST_GAME_INTERVAL ms.
                    // For example, a 130 ms frame gives round(2.6) = 3 steps, and each step runs
                    // with _iLastInterval set to 130 / 3 = 43 (integer division). A frame under
                    // 25 ms still runs one step.
                    int iIterations = Math.max(1, (int)Math.round(1.0 * iCacheLastInterval / CST_GAME_INTERVAL));

					// Each speed cycle runs the full set of steps plus one spawn call, so
					// fast-forward at 5 simulates five frames' worth of time per frame.
					for (int iCycle = 0; iCycle < _iGameSpeed; iCycle++) 
					{
                        // The division uses the value restored at the end of the previous cycle,
                        // so every cycle gets the same per-step interval.
                        _oUI._iLastInterval = _oUI._iLastInterval / iIterations;
                        for (int q = 0; q < iIterations; q++)
                        {
                            // A projectile is removed when IterateProjectile returns false. The
                            // backward loop keeps the indices valid as items are removed.
                            for (int i = _oMap._oProjectileList.size() - 1; i >= 0; i--)
                                if (!_oMap._oProjectileList.get(i).IterateProjectile(_oUI))
                                    _oMap._oProjectileList.remove(i);

                            for (int i = 0; i < _oMap._oTowerList.size(); i++)
                                _oMap._oTowerList.get(i).IterateTower();

                            // The units are reordered with their own compareTo before they are
                            // stepped, so every step processes them in that order.
                            Collections.sort(_oMap._oUnitList);

                            for (int i = _oMap._oUnitList.size() - 1; i >= 0; i--) {
                                // A unit whose IterateUnit returns false gives its wave prize but
                                // no kill prize. Kill prizes are paid only in the dead-unit pass
                                // above.
                                if (!_oMap._oUnitList.get(i).IterateUnit()) {
                                    _oMap._oUnitList.get(i).GiveWavePrize();
                                    _oMap._oUnitList.remove(i);
                                }
                            }

                        }
                        _oUI._iLastInterval = iCacheLastInterval;

                        // Spawning happens once per speed cycle, after the real frame time is
                        // restored.
                        Unit.SpawnUnit(this);
					}
				}
			}
			else
			{
				// While paused, only the cooldown moves, and it stops at 0 instead of going
				// negative.
				_iPauseCooldown -= _oUI._iLastInterval;
				if (_iPauseCooldown <  0)
					_iPauseCooldown = 0;
			}
		}
		else
        {
            // After a win or loss, only this counter advances. No units, towers or projectiles
            // move.
            _iEndGameCountUp += _oUI._iLastInterval;
        }
	}
	
	/**
	 * This positions the sprites for one frame and returns the same list it was given. The map is
	 * appended first and underlays are inserted at index 1, so they land right after the map only
	 * when the list arrives empty.
	 */
	public ArrayList<Sprite> BuildRedrawList(ArrayList<Sprite> i_oRedrawList)
	{		
		// The map is drawn at twice the zoom level, while units, projectiles and towers use the
		// zoom level itself. For example, zoom 0.5 draws the map at scale 1.0 and units at 0.5.
		_oMap._oMapSprite._dScaleX = (2 * _oMap._dZoomLevel);
		_oMap._oMapSprite._dScaleY = (2 * _oMap._dZoomLevel);
		i_oRedrawList.add(_oMap._oMapSprite);	

		// The selected type is reset before the tower pass. A selected tower sets it again, and a
		// placeable drag sets it further down.
		_iSelectedTowerType = Tower.CST_NONE;
		
		synchronized (_oMap)
		{
			for (int i = 0; i < _oMap._oUnitList.size(); i++) 
			{
				_oMap._oUnitList.get(i).SetBitmap();
				_oMap._oUnitList.get(i)._oSprite._dScaleX = _oMap._dZoomLevel;
				_oMap._oUnitList.get(i)._oSprite._dScaleY = _oMap._dZoomLevel;
				// Map to screen is mapX × zoom + map sprite x, the inverse of the tower drop
				// conversion.
				_oMap._oUnitList.get(i)._oSprite._x = (_oMap._oUnitList.get(i)._dMapX * _oMap._dZoomLevel) + _oMap._oMapSprite._x;
				_oMap._oUnitList.get(i)._oSprite._y = (_oMap._oUnitList.get(i)._dMapY * _oMap._dZoomLevel) + _oMap._oMapSprite._y;
				i_oRedrawList.add(_oMap._oUnitList.get(i)._oSprite);

				// Health bars are drawn only for units with HP above 0.
				if (_oMap._oUnitList.get(i)._iHP > 0)
				{
					_oMap._oUnitList.get(i)._oSpriteHealthFill._dScaleX = _oMap._oUnitList.get(i)._oSpriteHealthBorder._dScaleX = _oMap._dZoomLevel;
					_oMap._oUnitList.get(i)._oSpriteHealthFill._dScaleY = _oMap._oUnitList.get(i)._oSpriteHealthBorder._dScaleY = _oMap._dZoomLevel;
					// The fill and the border share one position, centred on the unit and one
					// border height above its sprite.
					_oMap._oUnitList.get(i)._oSpriteHealthFill._x = _oMap._oUnitList.get(i)._oSpriteHealthBorder._x = _oMap._oUnitList.get(i)._oSprite._x;
					_oMap._oUnitList.get(i)._oSpriteHealthFill._y = _oMap._oUnitList.get(i)._oSpriteHealthBorder._y = _oMap._oUnitList.get(i)._oSprite.GetY(_oUI) - _oMap._oUnitList.get(i)._oSpriteHealthBorder.GetHeight(_oUI);
					_oMap._oUnitList.get(i)._oSpriteHealthFill._bCenter = _oMap._oUnitList.get(i)._oSpriteHealthBorder._bCenter = true;
					// GetX is read while centring is on and stored as x, then centring is turned
					// off. The fill's scale below is narrowed from that x.
					_oMap._oUnitList.get(i)._oSpriteHealthFill._x = _oMap._oUnitList.get(i)._oSpriteHealthBorder._x = _oMap._oUnitList.get(i)._oSpriteHealthFill.GetX(_oUI);
					_oMap._oUnitList.get(i)._oSpriteHealthFill._bCenter = _oMap._oUnitList.get(i)._oSpriteHealthBorder._bCenter = false;

					// The fill width is scaled by the HP fraction. For example, 30 of 120 HP at
					// zoom 0.5 gives a scale of 0.125.
					_oMap._oUnitList.get(i)._oSpriteHealthFill._dScaleX *= (_oMap._oUnitList.get(i)._iHP * 1.0) / (_oMap._oUnitList.get(i)._iMaxHP * 1.0);
					i_oRedrawList.add(_oMap._oUnitList.get(i)._oSpriteHealthFill);
                    // At low video quality only the fill is drawn, without the border.
                    if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
					    i_oRedrawList.add(_oMap._oUnitList.get(i)._oSpriteHealthBorder);
				}
			}
			
			for (int i = 0; i < _oMap._oProjectileList.size(); i++) 
			{
				_oMap._oProjectileList.get(i).SetBitmap();
			
				_oMap._oProjectileList.get(i)._oSprite._dScaleX = _oMap._dZoomLevel;
				_oMap._oProjectileList.get(i)._oSprite._dScaleY = _oMap._dZoomLevel;
				_oMap._oProjectileList.get(i)._oSprite._x = (_oMap._oProjectileList.get(i)._dMapX * _oMap._dZoomLevel) + _oMap._oMapSprite._x;
				_oMap._oProjectileList.get(i)._oSprite._y = (_oMap._oProjectileList.get(i)._dMapY * _oMap._dZoomLevel) + _oMap._oMapSprite._y;
				
				i_oRedrawList.add(_oMap._oProjectileList.get(i)._oSprite);
			}
			
			for (int i = 0; i < _oMap._oTowerList.size(); i++) 
			{				
				_oMap._oTowerList.get(i).SetBitmap();

				_oMap._oTowerList.get(i)._oTowerButton._oSprite._dScaleX = _oMap._dZoomLevel;		
				_oMap._oTowerList.get(i)._oTowerButton._oSprite._dScaleY = _oMap._dZoomLevel;		
				_oMap._oTowerList.get(i)._oTowerButton._oSprite._x = (_oMap._oTowerList.get(i)._dMapX * _oMap._dZoomLevel) + _oMap._oMapSprite._x;
				_oMap._oTowerList.get(i)._oTowerButton._oSprite._y = (_oMap._oTowerList.get(i)._dMapY * _oMap._dZoomLevel) + _oMap._oMapSprite._y;
				
				if (_oMap._oTowerList.get(i)._bSelected)
				{
					_iSelectedTowerType = _oMap._oTowerList.get(i)._iType;
                    // At low video quality the ring stays at angle 0 instead of spinning.
                    if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
					    _oTowerSelectSprite._dRotateAng += (CST_TOWER_SELECT_ROTATE_VEL * _oUI._iLastInterval);
                    else
                        _oTowerSelectSprite._dRotateAng = 0;

					_oTowerSelectSprite._x = _oMap._oTowerList.get(i)._oTowerButton._oSprite._x;
					_oTowerSelectSprite._y = _oMap._oTowerList.get(i)._oTowerButton._oSprite._y;
					_oTowerSelectSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_TOWER_SELECT);
					// The ring spans twice the tower range in DPI-scaled pixels, times the zoom.
					// For example, range 100, ratio 1.5, a 300 px bitmap and zoom 0.5 give 300/300
					// × 0.5 = 0.5.
					_oTowerSelectSprite._dScaleX = (((2 * Tower.GetTowerRange(_oMap._oTowerList.get(i)._iType, _oThis) * _oUI._dUsedDpiRatio) / _oTowerSelectSprite._oBitmap.getWidth())) * _oMap._dZoomLevel;
					_oTowerSelectSprite._dScaleY = (((2 * Tower.GetTowerRange(_oMap._oTowerList.get(i)._iType, _oThis) * _oUI._dUsedDpiRatio) / _oTowerSelectSprite._oBitmap.getWidth())) * _oMap._dZoomLevel;
			
					// The ring is appended before the tower sprite, so the tower is drawn over its
					// ring.
					i_oRedrawList.add(_oTowerSelectSprite);
				}
				i_oRedrawList.add(_oMap._oTowerList.get(i)._oTowerButton._oSprite);
			}
		}

		if (_iSelectedTowerType == Tower.CST_NONE)
		{
			// With nothing selected, the basic tower sign takes the place of upgrade slot 1 and
			// reuses that slot's underlay, caption and no-money overlay.
			_oTowerSignButton.SetBitmap();

            if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
			    i_oRedrawList.add(_oTowerSignButton._oSprite);

			// Inserting at index 1 puts underlays directly after the map sprite (index 0), ahead
			// of units, towers and other sprites. At low video quality, the foreground sign sprites
			// are left out and only the underlays are added.
			i_oRedrawList.add(1, _oTowerUpgradeSign1Underlay);
			
			//Add Basic Tower
			_oTowerSignTowerSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetBasicTowerBitmapConst(this));
			i_oRedrawList.add(_oTowerSignTowerSprite);
			// The caption reads the tower name, then " $" and the cost. It is centred under the
			// tower sprite at 1.45 times the sprite height below its top.
			_oTowerCaption1._sText = Tower.GetTowerName(Tower.GetBasicTowerConst(this), this) + " $" + Tower.GetTowerCost(Tower.GetBasicTowerConst(this), this);
			_oTowerCaption1._x = _oTowerSignTowerSprite.GetX(_oUI) + (_oTowerSignTowerSprite.GetWidth(_oUI)) / 2; 
			_oTowerCaption1._y = _oTowerSignTowerSprite.GetY(_oUI) + (_oTowerSignTowerSprite.GetHeight(_oUI) * 1.45);   
			i_oRedrawList.add(_oTowerCaption1);

			// The no-money overlay takes the sign tower's scale, so it covers the same area.
			if (Tower.GetTowerCost(Tower.GetBasicTowerConst(this), this) > _iMoney)
			{
				_oTowerNoMoney1._dScaleX = _oTowerSignTowerSprite._dScaleX;
				_oTowerNoMoney1._dScaleY = _oTowerSignTowerSprite._dScaleY;
				i_oRedrawList.add(_oTowerNoMoney1);
			}
		}
		else 
		{
			// Up to four options are shown, one per slot. Options past the fourth are not drawn.
			int[] iTowerUpgradeOptions = _oUI._oVersion.GetTowerUpgradeOptions(_iSelectedTowerType, this);
			if (iTowerUpgradeOptions.length > 0)
			{
				if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
				    i_oRedrawList.add(_oTowerUpgradeSignButton1._oSprite);
				i_oRedrawList.add(1, _oTowerUpgradeSign1Underlay);
                _oTowerUpgradeSignTowerSprite1._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetTowerBitmapConst(iTowerUpgradeOptions[0], 0, 100, this));
                // The option's tower is scaled to half the slot width, for example 120 / 60 × 0.5
                // = 1.0 for a 60 px bitmap.
                _oTowerUpgradeSignTowerSprite1._dScaleX = _oTowerUpgradeSignButton1._oSprite.GetWidth(_oUI) / _oTowerUpgradeSignTowerSprite1._oBitmap.getWidth() * .5;
                _oTowerUpgradeSignTowerSprite1._dScaleY = _oTowerUpgradeSignTowerSprite1._dScaleX;
				i_oRedrawList.add(_oTowerUpgradeSignTowerSprite1);

				_oTowerCaption1._sText = Tower.GetTowerName(iTowerUpgradeOptions[0], this) + " $" + Tower.GetTowerCost(iTowerUpgradeOptions[0], this);
				_oTowerCaption1._x = _oTowerUpgradeSignTowerSprite1.GetX(_oUI) + (_oTowerUpgradeSignTowerSprite1.GetWidth(_oUI)) / 2; 
				_oTowerCaption1._y = _oTowerUpgradeSignTowerSprite1.GetY(_oUI) + (_oTowerUpgradeSignTowerSprite1.GetHeight(_oUI) * 1.45);
				i_oRedrawList.add(_oTowerCaption1);

				// The no-money overlay is shown when the option costs more than the current gold.
				// The sell-back option never gets it.
				if (Tower.GetTowerCost(iTowerUpgradeOptions[0], this) > _iMoney && iTowerUpgradeOptions[0] != Tower.CST_TOWER_SELL_BACK)
				{
					_oTowerNoMoney1._dScaleX = _oTowerUpgradeSignTowerSprite1._dScaleX;
					_oTowerNoMoney1._dScaleY = _oTowerUpgradeSignTowerSprite1._dScaleY;
					i_oRedrawList.add(_oTowerNoMoney1);
				}
			}

			if (iTowerUpgradeOptions.length > 1)
			{
                if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
				    i_oRedrawList.add(_oTowerUpgradeSignButton2._oSprite);
				// Each slot's underlay is inserted at index 1, so a later slot's underlay lands
				// before the earlier ones in the list.
				i_oRedrawList.add(1, _oTowerUpgradeSign2Underlay);
				_oTowerUpgradeSignTowerSprite2._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetTowerBitmapConst(iTowerUpgradeOptions[1], 0, 100, this));
				_oTowerUpgradeSignTowerSprite2._dScaleX = _oTowerUpgradeSignButton2._oSprite.GetWidth(_oUI) / _oTowerUpgradeSignTowerSprite2._oBitmap.getWidth() * .5;
				_oTowerUpgradeSignTowerSprite2._dScaleY = _oTowerUpgradeSignTowerSprite2._dScaleX;
				i_oRedrawList.add(_oTowerUpgradeSignTowerSprite2);

				_oTowerCaption2._sText = Tower.GetTowerName(iTowerUpgradeOptions[1], this) + " $" + Tower.GetTowerCost(iTowerUpgradeOptions[1], this);
				_oTowerCaption2._x = _oTowerUpgradeSignTowerSprite2.GetX(_oUI) + (_oTowerUpgradeSignTowerSprite2.GetWidth(_oUI)) / 2; 
				_oTowerCaption2._y = _oTowerUpgradeSignTowerSprite2.GetY(_oUI) + (_oTowerUpgradeSignTowerSprite2.GetHeight(_oUI) * 1.45);
				i_oRedrawList.add(_oTowerCaption2);

				if (Tower.GetTowerCost(iTowerUpgradeOptions[1], this) > _iMoney && iTowerUpgradeOptions[1] != Tower.CST_TOWER_SELL_BACK)
				{
					_oTowerNoMoney2._dScaleX = _oTowerUpgradeSignTowerSprite2._dScaleX;
					_oTowerNoMoney2._dScaleY = _oTowerUpgradeSignTowerSprite2._dScaleY;
					i_oRedrawList.add(_oTowerNoMoney2);
				}
			}
			
			if (iTowerUpgradeOptions.length > 2)
			{
                if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
				    i_oRedrawList.add(_oTowerUpgradeSignButton3._oSprite);
				i_oRedrawList.add(1, _oTowerUpgradeSign3Underlay);
				_oTowerUpgradeSignTowerSprite3._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetTowerBitmapConst(iTowerUpgradeOptions[2], 0, 100, this));
				_oTowerUpgradeSignTowerSprite3._dScaleX = _oTowerUpgradeSignButton3._oSprite.GetWidth(_oUI) / _oTowerUpgradeSignTowerSprite3._oBitmap.getWidth() * .5;
				_oTowerUpgradeSignTowerSprite3._dScaleY = _oTowerUpgradeSignTowerSprite3._dScaleX;
				i_oRedrawList.add(_oTowerUpgradeSignTowerSprite3);

				_oTowerCaption3._sText = Tower.GetTowerName(iTowerUpgradeOptions[2], this) + " $" + Tower.GetTowerCost(iTowerUpgradeOptions[2], this);
				_oTowerCaption3._x = _oTowerUpgradeSignTowerSprite3.GetX(_oUI) + (_oTowerUpgradeSignTowerSprite3.GetWidth(_oUI)) / 2; 
				_oTowerCaption3._y = _oTowerUpgradeSignTowerSprite3.GetY(_oUI) + (_oTowerUpgradeSignTowerSprite3.GetHeight(_oUI) * 1.45);
				i_oRedrawList.add(_oTowerCaption3);

				if (Tower.GetTowerCost(iTowerUpgradeOptions[2], this) > _iMoney && iTowerUpgradeOptions[2] != Tower.CST_TOWER_SELL_BACK)
				{
					_oTowerNoMoney3._dScaleX = _oTowerUpgradeSignTowerSprite3._dScaleX;
					_oTowerNoMoney3._dScaleY = _oTowerUpgradeSignTowerSprite3._dScaleY;
					i_oRedrawList.add(_oTowerNoMoney3);
				}
			}
			
			if (iTowerUpgradeOptions.length > 3)
			{
                if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
				    i_oRedrawList.add(_oTowerUpgradeSignButton4._oSprite);
				i_oRedrawList.add(1, _oTowerUpgradeSign4Underlay);
				_oTowerUpgradeSignTowerSprite4._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetTowerBitmapConst(iTowerUpgradeOptions[3], 0, 100, this));
				_oTowerUpgradeSignTowerSprite4._dScaleX = _oTowerUpgradeSignButton4._oSprite.GetWidth(_oUI) / _oTowerUpgradeSignTowerSprite4._oBitmap.getWidth() * .5;
				_oTowerUpgradeSignTowerSprite4._dScaleY = _oTowerUpgradeSignTowerSprite4._dScaleX;
				i_oRedrawList.add(_oTowerUpgradeSignTowerSprite4);

				_oTowerCaption4._sText = Tower.GetTowerName(iTowerUpgradeOptions[3], this) + " $" + Tower.GetTowerCost(iTowerUpgradeOptions[3], this);
				_oTowerCaption4._x = _oTowerUpgradeSignTowerSprite4.GetX(_oUI) + (_oTowerUpgradeSignTowerSprite4.GetWidth(_oUI)) / 2; 
				_oTowerCaption4._y = _oTowerUpgradeSignTowerSprite4.GetY(_oUI) + (_oTowerUpgradeSignTowerSprite4.GetHeight(_oUI) * 1.45);
				i_oRedrawList.add(_oTowerCaption4);

				if (Tower.GetTowerCost(iTowerUpgradeOptions[3], this) > _iMoney && iTowerUpgradeOptions[3] != Tower.CST_TOWER_SELL_BACK)
				{
					_oTowerNoMoney4._dScaleX = _oTowerUpgradeSignTowerSprite4._dScaleX;
					_oTowerNoMoney4._dScaleY = _oTowerUpgradeSignTowerSprite4._dScaleY;
					i_oRedrawList.add(_oTowerNoMoney4);
				}
			}
		}

        // Zoom buttons appear only under the button zoom setting. Zoom in sits at the horizontal
        // centre and 52 DPI-scaled px down, and zoom out sits 10 px to its right.
        if (_oUI._iZoomSetting == UserInterfaceController.CST_ZOOM_BUTTON)
        {
            //Add zoom buttons
            _oZoomInButton.SetBitmap();
            _oZoomInButton._oSprite._x = (_oUI._iCanvasWidth / 2);
            _oZoomInButton._oSprite._y = 52 * _oUI._dUsedDpiRatio;
            i_oRedrawList.add(_oZoomInButton._oSprite);

            _oZoomOutButton.SetBitmap();
            _oZoomOutButton._oSprite._x = (_oZoomInButton._oSprite._x + _oZoomInButton._oSprite.GetWidth(_oUI) + 10);
            _oZoomOutButton._oSprite._y = 52 * _oUI._dUsedDpiRatio;
            i_oRedrawList.add(_oZoomOutButton._oSprite);
        }

		// This uses the same condition as _hNextWave, plus !_bNextWave, so the sign is hidden once
		// a wave start is pending.
		if (!_oMap._bNextWave && _oMap._iWave <= _oUI._oVersion.GetTotalGameLevels() && ((_oMap._iWave % 10) != 1 || _oMap._oUnitList.size() == 0))
		{
			//Draw the next wave sign
			_oNextWaveUnderlay._y = _oUI._oVersion.GetAdHeight(_oUI) * _oUI._dActualDpiRatio;
			_oNextWaveButton._oSprite._y = _oUI._oVersion.GetAdHeight(_oUI) * _oUI._dActualDpiRatio;
			_oNextWaveButton.SetBitmap();
            if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
			    i_oRedrawList.add(_oNextWaveButton._oSprite);
			
			_oNextWaveUnderlay._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HUD_NEXT);
			i_oRedrawList.add(1, _oNextWaveUnderlay);
		}
		
		// Fast-forward is shown only while units are on the map. With none left, the speed drops
		// back to 1 even if the button is still held.
		if (_oMap._oUnitList.size() > 0)
		{
			_oFFWDButton.SetBitmap();
            if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
			    i_oRedrawList.add(_oFFWDButton._oSprite);
			
			_oFFWDUnderlay._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HUD_FFWD);
			i_oRedrawList.add(1, _oFFWDUnderlay);
		}
		else
			_iGameSpeed = 1;	
		
		if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
        {
            _oHUDSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HUD);
            i_oRedrawList.add(_oHUDSprite);
        }
        // The HUD underlay is added at every quality level, while the semi-transparent HUD sprite
        // over it is left out at low quality.
        _oHUDUnderlay._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HUD);
        i_oRedrawList.add(1, _oHUDUnderlay);
        
        // Lives are clamped at 0 so the HUD never shows a negative count.
        if (_iLives < 0)
			_iLives = 0;
			
		_oHudTextSprite._x = _oHUDSprite._x + (10 * _oUI._dUsedDpiRatio);
		_oHudTextSprite._y = _oHUDSprite._y + (20 * _oUI._dUsedDpiRatio);
		_oHudTextSprite._iAnchor = (Sprite.CST_ANCHOR_TOP | Sprite.CST_ANCHOR_RIGHT);
		_oHudTextSprite._sSplit = "\n";
		// The wave shown is one less than _iWave unless a wave start is pending. For example, 12
		// lives, 340 gold and wave 5 with nothing pending give "12 Lives", "340 Gold", "4 Wave".
		_oHudTextSprite._sText = _iLives + " Lives\n" + _iMoney + " Gold" + "\n" + (_oMap._iWave - (_oMap._bNextWave ? 0 : 1)) + " Wave";
		i_oRedrawList.add(_oHudTextSprite);

        _oPauseButton.SetBitmap();
        // The pause button sits 10 DPI-scaled px to the right of the next-wave button and at its
        // y. It takes that position even when the next-wave sign is not drawn.
        _oPauseButton._oSprite._x = _oNextWaveButton._oSprite._x + _oNextWaveButton._oSprite.GetWidth(_oUI) + (10 * _oUI._dUsedDpiRatio);
        _oPauseButton._oSprite._y = _oNextWaveButton._oSprite._y;
        i_oRedrawList.add(_oPauseButton._oSprite);
		
		if (_oTowerPlaceButton != null)
		{
			// The drag preview is snapped and tested every frame, so its bitmap shows at once
			// whether the current cell accepts a tower.
			_oTowerPlaceButton.LockToGrid(_oUI);
			boolean bPlace = Tower.IsPlaceable(_oMap, (int)_oTowerPlaceButton._oSprite._x, (int)_oTowerPlaceButton._oSprite._y);
			if (bPlace)
            {
                // A placeable drag shows the tower with its range ring and counts as selecting a
                // basic tower, so the upgrade signs follow it. Otherwise the "can't place" bitmap
                // is shown.
                _oTowerPlaceButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(Tower.GetBasicTowerBitmapConst(this));
                // onTouch reads this type, so during a placeable drag it checks the upgrade slots
                // of the basic tower rather than the tower sign.
                _iSelectedTowerType = Tower.GetBasicTowerConst(this);
                if (_oUI._iVideoQuality != UserInterfaceController.CST_VIDEO_LOW)
                    _oTowerSelectSprite._dRotateAng += (CST_TOWER_SELECT_ROTATE_VEL * _oUI._iLastInterval);
                else
                    _oTowerSelectSprite._dRotateAng = 0;

                _oTowerSelectSprite._x = _oTowerPlaceButton._oSprite._x;
                _oTowerSelectSprite._y = _oTowerPlaceButton._oSprite._y;
                _oTowerSelectSprite._bCenter = true;
                _oTowerSelectSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_TOWER_SELECT);
                _oTowerSelectSprite._dScaleX = (((2 * Tower.GetTowerRange(_iSelectedTowerType, _oThis) * _oUI._dUsedDpiRatio) / _oTowerSelectSprite._oBitmap.getWidth())) * _oMap._dZoomLevel;
                _oTowerSelectSprite._dScaleY = (((2 * Tower.GetTowerRange(_iSelectedTowerType, _oThis) * _oUI._dUsedDpiRatio) / _oTowerSelectSprite._oBitmap.getWidth())) * _oMap._dZoomLevel;

                i_oRedrawList.add(_oTowerSelectSprite);
            }
            else
                _oTowerPlaceButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_TOWER_CANT_PLACE);

			// The drag sprite is appended after the HUD, so it is drawn over everything except the
			// end-game overlays below.
			i_oRedrawList.add(_oTowerPlaceButton._oSprite);
		}

        // The lose branch is tested before the win branch, so losing the last life while clearing
        // the last wave counts as a loss.
        if (_iLives <= 0)
        {
            //Game Over
            if (!_bLose)
            {
                // The difficulty falls back to "easy" for any value not listed. For example, hard
                // at wave 17 records "diff_hard_wave_17".
                String sDiff = "easy";
                switch(_iDifficulty)
                {
                    case UserInterfaceController.CST_DIFF_MEDIUM:
                        sDiff = "medium";
                        break;

                    case UserInterfaceController.CST_DIFF_HARD:
                        sDiff = "hard";
                        break;

                    case UserInterfaceController.CST_DIFF_EXPERT:
                        sDiff = "expert";
                        break;
                }
                _oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_LOSE, "diff_" + sDiff + "_wave_" + _oMap._iWave);
                //Make sure old save is deleted.
                File oOldSave = new File(_oUI._oRunRef.getFilesDir() + "/" + UserInterfaceController.CST_SAVE_GAME_FILE);
                if (oOldSave.exists())
                {
                    try
                    {
                        oOldSave.delete();
                    }
                    catch(Exception ex)
                    {
                        Log.e("PVN", "Error trying to delete old save");
                        ex.printStackTrace();
                    }
                }

                _bLose = true;
            }

            // The "died" image is centred at half the width and a third of the height. The restart
            // button goes 10 px below it, centred by half its own height.
            _oOverlayText._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_DIED);
            _oOverlayText._x = _oUI._iCanvasWidth / 2;
            _oOverlayText._y = _oUI._iCanvasHeight / 3;
            _oOverlayText._bCenter = true;
            i_oRedrawList.add(_oOverlayText);

            _oRestartButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_RESTART);
            _oRestartButton._oSprite._x = _oUI._iCanvasWidth / 2;
            _oRestartButton._oSprite._y = _oOverlayText.GetY(_oUI) + _oOverlayText.GetHeight(_oUI) + (_oRestartButton._oSprite.GetHeight(_oUI) / 2) + 10;
            _oRestartButton._oSprite._bCenter = true;
            // onTouch checks the restart button only once the game has ended, and its touch
            // handler sends the app back to the menu.
            _oRestartButton._oTouchHandler = _hRestartGame;
            i_oRedrawList.add(_oRestartButton._oSprite);
        }
        else if (_oMap._iWave > _oUI._oVersion.GetTotalGameLevels() && _oMap._oUnitList.size() == 0)
		{
			//Win
			if (!_bWon)
			{
                // A win is reached when _iWave is past the total and no units remain. It is
                // recorded by difficulty only, with no wave number.
                String sDiff = "easy";
                switch(_iDifficulty)
                {
                    case UserInterfaceController.CST_DIFF_MEDIUM:
                        sDiff = "medium";
                        break;

                    case UserInterfaceController.CST_DIFF_HARD:
                        sDiff = "hard";
                        break;

                    case UserInterfaceController.CST_DIFF_EXPERT:
                        sDiff = "expert";
                        break;
                }
				_oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_WON, "diff_" + sDiff);
				//Make sure old save is deleted.
		        File oOldSave = new File(_oUI._oRunRef.getFilesDir() + "/" + UserInterfaceController.CST_SAVE_GAME_FILE);
		        if (oOldSave.exists())
		        {
		        	try
		        	{
		        		oOldSave.delete();
		        	}
		        	catch(Exception ex)
		        	{
		        		Log.e("PVN", "Error trying to delete old save");
		        		ex.printStackTrace();
		        	}
		        }

				_bWon = true;
			}
			
			_oOverlayText._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_WON);
			_oOverlayText._x = _oUI._iCanvasWidth / 2;
			_oOverlayText._y = _oUI._iCanvasHeight / 3;
			_oOverlayText._bCenter = true;
			i_oRedrawList.add(_oOverlayText);
			
			_oRestartButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_RESTART);
			_oRestartButton._oSprite._x = _oUI._iCanvasWidth / 2;
			_oRestartButton._oSprite._y = _oOverlayText.GetY(_oUI) + _oOverlayText.GetHeight(_oUI) + (_oRestartButton._oSprite.GetHeight(_oUI) / 2) + 10;
			_oRestartButton._oSprite._bCenter = true;
            _oRestartButton._oTouchHandler = _hRestartGame;
			i_oRedrawList.add(_oRestartButton._oSprite);
		}
		else if (_oUI._iAppState == UserInterfaceController.CST_APP_PAUSE)
		{
			// The pause overlay is drawn only when the game has neither been won nor lost, and is
			// centred on the canvas.
			_oOverlayText._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_PAUSE_FOREGROUND);
			_oOverlayText._x = _oUI._iCanvasWidth / 2;
			_oOverlayText._y = _oUI._iCanvasHeight / 2;
			_oOverlayText._bCenter = true;
			i_oRedrawList.add(_oOverlayText);
		}

		return i_oRedrawList;
	}
	
	/**
	 * Each touch goes through the HUD buttons in a fixed order, then the upgrade slots, then tower
	 * selection, then pinch zoom, and finally the map. A paused game and an ended game each handle
	 * touches by themselves.
	 */
	public void onTouch(View view, MotionEvent event) 
	{	
		// While paused, touches only resume the game: a finger lift after the cooldown reaches 0
		// returns to play.
		if (_oUI._iAppState == UserInterfaceController.CST_APP_PAUSE)
        {
            // A touch that lifts before the cooldown reaches 0 is ignored, so the game stays
            // paused.
            if (_iPauseCooldown <= 0 && event.getAction() == MotionEvent.ACTION_UP)
			    _oUI._iAppState = UserInterfaceController.CST_APP_PLAY;
        }
		else
		{
            // Any event other than a lift counts as pressed and records its position. A lift
            // clears the pressed flag.
            if (event.getAction() != MotionEvent.ACTION_UP)
            {
                _bMouseDown = true;
                _iMouseX = (int) event.getX();
                _iMouseY = (int) event.getY();
            }
            else
                _bMouseDown = false;

			// bCaptured is passed to each later CheckClick, so each button learns whether an
			// earlier one has already taken the touch.
			boolean bCaptured = false;
	
			if (_iLives > 0 && (_oMap._iWave <= _oUI._oVersion.GetTotalGameLevels() || _oMap._oUnitList.size() != 0))
			{
				//Deal with click events
				boolean bResult;

				if (_oTowerPlaceButton != null)
				{
					// The drag button is checked first, so a drop is seen before the HUD buttons.
					bResult = _oTowerPlaceButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
					if (bResult)
						bCaptured = true;
				}
				
				// The tower sign reacts only when the last draw had no tower selected.
				if (_iSelectedTowerType == Tower.CST_NONE)
				{
					bResult = _oTowerSignButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
					if (bResult)
						bCaptured = true;
				}

                if (_oUI._iZoomSetting == UserInterfaceController.CST_ZOOM_BUTTON)
                {
                    //Zoom in
                    bResult = _oZoomInButton.CheckClick((int) event.getX(), (int) event.getY(), event.getAction(), _oUI, bCaptured);
                    if (bResult)
                        bCaptured = true;

                    //Zoom out
                    bResult = _oZoomOutButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
                    if (bResult)
                        bCaptured = true;
                }

				//Next Wave
				bResult = _oNextWaveButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
				if (bResult)
					bCaptured = true;
				
				//Ffwd
				bResult = _oFFWDButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
				if (bResult)
					bCaptured = true;

                //Pause
                bResult = _oPauseButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
                if (bResult)
                    bCaptured = true;

				// When an upgrade slot takes the touch, the selection pass below is skipped, so
				// the tower just upgraded stays selected.
				boolean bUpgradeSelected = false;
		
				int[] iTowerUpgradeOptions = _oUI._oVersion.GetTowerUpgradeOptions(_iSelectedTowerType, this);		
				//Upgrade Towers
				if (iTowerUpgradeOptions.length > 0)
				{
					bResult = _oTowerUpgradeSignButton1.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
					if (bResult)
					{
						bCaptured = true;
						bUpgradeSelected = true;
					}
				}
				if (iTowerUpgradeOptions.length > 1)
				{
					bResult = _oTowerUpgradeSignButton2.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
					if (bResult)
					{
						bCaptured = true;
						bUpgradeSelected = true;					
					}
				}						
				if (iTowerUpgradeOptions.length > 2)
				{
					bResult = _oTowerUpgradeSignButton3.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
					if (bResult)
					{
						bCaptured = true;
						bUpgradeSelected = true;
					}
				}
				if (iTowerUpgradeOptions.length > 3)
				{
					bResult = _oTowerUpgradeSignButton4.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
					if (bResult)
					{
						bCaptured = true;
						bUpgradeSelected = true;
					}
				}
				
				
				if (!bUpgradeSelected)
                {
                    synchronized(_oMap)
                    {
                        // Any press or move clears every selection before the towers are tested,
                        // so touching empty ground deselects all towers.
                        if (event.getAction() != MotionEvent.ACTION_UP)
                        {
                            for (int j = 0; j < _oMap._oTowerList.size(); j++)
                                _oMap._oTowerList.get(j)._bSelected = false;
                        }

                        for (int i = 0; i < _oMap._oTowerList.size(); i++)
                        {
                            bResult = _oMap._oTowerList.get(i)._oTowerButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, bCaptured);
                            if (bResult)
                            {
                                // The hit tower becomes the only selected one. If several tower
                                // buttons report a hit, the last one in the list stays selected.
                                for (int j = 0; j < _oMap._oTowerList.size(); j++) 
                                {
                                    if (j != i)
                                        _oMap._oTowerList.get(j)._bSelected = false;
                                    else
                                        _oMap._oTowerList.get(j)._bSelected = true;
                                }
                            }
                        }
                    }
                }

				// Pinch zoom is used only with the pinch zoom setting. The button setting uses the
				// on-screen zoom buttons instead.
				if (_oUI._iZoomSetting == UserInterfaceController.CST_ZOOM_PINCH)
				{
                    //Check the device version to see if multitouch is supported
                    boolean hasMultiTouch = false;

                    // Pointer counts are read only on API level 5 or later, where MotionEvent
                    // supports several pointers. Older devices are treated as single touch.
                    if(Integer.parseInt(Build.VERSION.SDK) >= 5)
                    {
                        hasMultiTouch = true;
                    }

                    int iPointerCount = 1;
                    if (hasMultiTouch)
                        iPointerCount = TouchHelper.getPointerCount(event);

					if (iPointerCount == 2)
					{
						// The first two-finger event only records positions. Zooming starts from
						// the second one.
						if (_iMultiTouch1x != -1)
						{
							int iOldDX = _iMultiTouch1x - _iMultiTouch2x;
							int iOldDY = _iMultiTouch1y - _iMultiTouch2y;
							int iNewDX = (int)(TouchHelper.getX(event, 0) - TouchHelper.getX(event, 1));
							int iNewDY = (int)(TouchHelper.getY(event, 0) - TouchHelper.getY(event, 1));
							
							double dOldDist = Math.sqrt(Math.pow(iOldDX, 2) + Math.pow(iOldDY, 2));
							double dNewDist = Math.sqrt(Math.pow(iNewDX, 2) + Math.pow(iNewDY, 2));
							// The zoom changes by the relative change in finger distance. For
							// example, fingers moving from 100 px to 120 px apart give +20%, so
							// zoom 0.5 becomes 0.6.
							double dPercentChange = (dNewDist - dOldDist) / dOldDist;
							
							int iOldWidth = (int)_oMap._oMapSprite.GetWidth(_oUI);
							int iOldHeight = (int)_oMap._oMapSprite.GetHeight(_oUI);
							_oMap._dZoomLevel *= (1 + dPercentChange);
							_oMap.CheckScale();
							_oMap._oMapSprite._dScaleX = (2 * _oMap._dZoomLevel);
							_oMap._oMapSprite._dScaleY = (2 * _oMap._dZoomLevel);
							int iNewWidth = (int)_oMap._oMapSprite.GetWidth(_oUI);
							int iNewHeight = (int)_oMap._oMapSprite.GetHeight(_oUI);
							// The map moves back by half its growth so it stays centred. For
							// example, a width change from 1000 to 1200 moves x left by 100.
							_oMap._oMapSprite._x -= ((iNewWidth - iOldWidth) / 2);
							_oMap._oMapSprite._y -= ((iNewHeight - iOldHeight) / 2);
							_oMap.ConstrainMap();
						}
						
						_iMultiTouch1x = (int)TouchHelper.getX(event, 0);
						_iMultiTouch1y = (int)TouchHelper.getY(event, 0);
						_iMultiTouch2x = (int)TouchHelper.getX(event, 1);
						_iMultiTouch2y = (int)TouchHelper.getY(event, 1);						
					}
					
					// A lift ends the pinch by resetting the stored positions to -1.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						_iMultiTouch1x = -1;
						_iMultiTouch1y = -1;
						_iMultiTouch2x = -1;
						_iMultiTouch2y = -1;									
					}
				}

				// The map gets the touch only when no pinch is being tracked and no button took
				// it.
				if (_iMultiTouch1x == -1 && !bCaptured)
					_oMap.onTouch(view, event);
			}
			else
			{
                // After a win or loss, only the restart button reacts, with nothing captured
                // before it.
                _oRestartButton.CheckClick((int)event.getX(), (int)event.getY(), event.getAction(), _oUI, false);
			}
		}
	}
	
	/**
	 * Back is always consumed so it does not leave the game screen. Menu switches to the paused
	 * state. msg is never read, so null is accepted.
	 */
	public boolean KeyDown(int keyCode, KeyEvent msg)
	{
        boolean bHandled = false;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            bHandled = true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Menu leaves bHandled false, so the key is reported as not handled even though the
            // state has changed to pause.
            _oUI._iAppState = UserInterfaceController.CST_APP_PAUSE;
        }

		return bHandled;
	}
	
	/**
	 * No key release is consumed on the game screen.
	 */
	public boolean KeyUp(int keyCode, KeyEvent msg)
	{
		return false;
	}
}
