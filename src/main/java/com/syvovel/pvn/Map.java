/*
 * Holds the play board: lists of towers, units and projectiles, the background map sprite, the
 * wave counter, and the panning and zoom state of that sprite. Images are picked by difficulty and
 * playing side: LoadBitmaps queues image requests, and the constructor then reads the map image
 * from the bitmap dictionary. GetWaypointList builds the unit path from fixed coordinates scaled
 * by the UI dpi ratio, reversed for the pirate side. onTouch drags the map and builds a velocity,
 * SlideMap carries that velocity on after release, and BumpMap scrolls while the pointer is held
 * near a canvas edge. Each movement path ends in ConstrainMap, and CheckScale sets the sprite
 * scale from the zoom level.
 */
package com.syvovel.pvn;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class Map implements Serializable{
	public Map(Context i_oContext, GameEngine i_oGE) {
		_oGE = i_oGE; 
		// The sprite starts with default position and scale; CheckScale and ConstrainMap set its
		// size and placement later.
		_oMapSprite = new Sprite();
		// The sprite takes whatever bitmap is stored under the map key at construction.
		// LoadBitmaps registers the map image under that same key.
		_oMapSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_MAP);

}
	
	
	/**
	 * Shared engine that supplies difficulty, playing side, game speed, pointer state and, through
	 * its UI, the canvas size and last frame interval.
	 */
	public GameEngine _oGE;
	/**
	 * These lists are created here, but no code in this class adds to them or removes from them.
	 */
	public ArrayList<Tower> _oTowerList = new ArrayList<Tower>();
	public ArrayList<Unit> _oUnitList = new ArrayList<Unit>();
	public ArrayList<Projectile> _oProjectileList = new ArrayList<Projectile>();	
	public Sprite _oMapSprite;
	/**
	 * Waves are counted from 1.
	 */
	public int _iWave = 1;
	
	
	public final static int CST_TOWER_DISCRETIZATION = 75;
	public boolean _bNextWave = false;
	
	
	//Map Movement Settings
	final static public int CST_MAP_BUMP_SIZE = 40;
	/**
	 * Bump scroll distance per unit of frame interval before dividing by game speed; with an
	 * interval of 20 and speed 1 the map moves 20 * 0.1 / 1 = 2 pixels per frame.
	 */
	final static public double CST_MAP_BUMP_VEL = 0.1;

	/**
	 * Slide velocity is multiplied by (1 - interval * 0.005) each frame, so an interval of 20
	 * keeps 90% of it.
	 */
	final static public double CST_SLIDE_DAMP = 0.005;
	final static public double CST_CLICK_ZOOM_RATE = 0.1;
	/**
	 * Below this absolute velocity an axis counts as stopped and is set to zero.
	 */
	final static public double CST_SLIDE_MIN_VEL = 0.1;
	/**
	 * Share of the previous velocity kept on each drag step before the new step's delta is added.
	 */
	final static public double CST_SLIDE_MEMORY_RATE = 0.3;

	/**
	 * Last touch position, used to turn each MOVE event into a delta.
	 */
	private double _dLastMousePosX = 0;
	private double _dLastMousePosY = 0;
	
	
	/**
	 * Slide velocity in pixels per unit of frame interval, built by onTouch and spent by SlideMap.
	 */
	private double _dVelocityX = 0;
	private double _dVelocityY = 0;
	/**
	 * True only between a touch release and the moment the slide dies out or a new touch begins.
	 */
	private boolean _bSlide = false;
	/**
	 * Starts at 0 so the first CheckScale call always raises it to the smallest zoom that covers
	 * the canvas.
	 */
	public double _dZoomLevel = 0.0;

	
	
	
	/**
	 * Difficulty easy to expert picks the map image. Any other value is logged and 0 is
	 * returned.
	 */
	public int GetMapResID()
	{
		// Stays 0 when the difficulty matches no case.
		int iMapId = 0;
		
		switch(_oGE._iDifficulty)
		{
		case UserInterfaceController.CST_DIFF_EASY:
			iMapId = R.drawable.map_easy;
			break;
		case UserInterfaceController.CST_DIFF_MEDIUM:
			iMapId = R.drawable.map_medium; 
			break;
		case UserInterfaceController.CST_DIFF_HARD:
			iMapId = R.drawable.map_hard; 
			break;
		case UserInterfaceController.CST_DIFF_EXPERT:
			iMapId = R.drawable.map_expert; 
			break;	
			default:
				Log.e("PVN", "Map.GetMapResID() Could not find difficulty");
						
		}
		
		return iMapId;
	}
	
	/**
	 * Draws the bitmap at twice the zoom level and raises the zoom until the doubled bitmap is at
	 * least as wide and as tall as the canvas, then caps it at 1. The height check uses the zoom
	 * already raised by the width check, so the larger need wins. Example: bitmap 1000x600, canvas
	 * 1280x720: 2000 * 0 < 1280 gives zoom 0.64; 1200 * 0.64 = 768 is not below 720, so zoom stays
	 * 0.64 and the scale is 1.28.
	 */
	public void CheckScale()
	{
		if ((_oMapSprite._oBitmap.getWidth() * 2) * _dZoomLevel < _oGE._oUI._iCanvasWidth) 
		{
			_dZoomLevel = (1.0 * _oGE._oUI._iCanvasWidth)/(_oMapSprite._oBitmap.getWidth() * 2);
		}
		
		if ((_oMapSprite._oBitmap.getHeight() * 2) * _dZoomLevel < _oGE._oUI._iCanvasHeight) 
		{
			_dZoomLevel = (1.0 * _oGE._oUI._iCanvasHeight)/(_oMapSprite._oBitmap.getHeight() * 2);
		}
		
		
		// This cap is applied last, so it overrides the cover rule when covering the canvas would
		// need a zoom above 1.
		if (_dZoomLevel > 1.0)
		{
			_dZoomLevel = 1.0;
		}
		
		// Both axes share one factor, so the bitmap keeps its aspect ratio.
		_oMapSprite._dScaleX= 2.0 * _dZoomLevel;
		_oMapSprite._dScaleY = 2.0 * _dZoomLevel;
		
	}
	
 	/**
 	 * Returns a new list on each call, so callers may change it freely. Coordinates are written as
 	 * half of a larger grid, then scaled and truncated by Waypoint. Each consecutive pair of
 	 * points shares an x or a y, so every leg is horizontal or vertical. Every difficulty starts
 	 * at x = -10, left of the map, and ends at 3075/2 = 1537.5. An unknown difficulty logs an
 	 * error and returns an empty list, which stays empty after the reverse.
 	 */
 	public ArrayList<Map.Waypoint> GetWaypointList()
	{
		ArrayList<Map.Waypoint> oWaypointList = new ArrayList<Map.Waypoint>();
		
		
		switch(_oGE._iDifficulty)
		{
		case UserInterfaceController.CST_DIFF_EASY:
			// In this list, 1125/2.0 = 562.5 before dpi scaling; the .0 keeps the division in
			// floating point so halves are not dropped before scaling.
			oWaypointList.add(new Waypoint(-10, 1125/2.0));
			oWaypointList.add(new Waypoint(525/2.0, 1125/2.0));
			oWaypointList.add(new Waypoint(525/2.0, 525/2.0));
			oWaypointList.add(new Waypoint(825/2.0, 525/2.0));
			oWaypointList.add(new Waypoint(825/2.0, 1125/2.0));
			oWaypointList.add(new Waypoint(1575/2.0, 1125/2.0));
			oWaypointList.add(new Waypoint(1575/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(1125/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(1125/2.0, 375/2.0));
			oWaypointList.add(new Waypoint(1875/2.0, 375/2.0));
			oWaypointList.add(new Waypoint(1875/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(2175/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(2175/2.0, 1125/2.0));
			oWaypointList.add(new Waypoint(2625/2.0, 1125/2.0));
			oWaypointList.add(new Waypoint(2625/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(2475/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(2475/2.0, 525/2.0));
			oWaypointList.add(new Waypoint(3075/2.0, 525/2.0));

			break;
		case UserInterfaceController.CST_DIFF_MEDIUM:
			// Same start and end points as the easy path, with fewer turns in between.
			oWaypointList.add(new Waypoint(-10, 1125/2.0));
			oWaypointList.add(new Waypoint(375/2.0, 1125/2.0));
			oWaypointList.add(new Waypoint(375/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(825/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(825/2.0, 975/2.0));
			oWaypointList.add(new Waypoint(1575/2.0, 975/2.0));
			oWaypointList.add(new Waypoint(1575/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(1425/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(1425/2.0, 375/2.0));
			oWaypointList.add(new Waypoint(1875/2.0, 375/2.0));
			oWaypointList.add(new Waypoint(1875/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(2625/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(2625/2.0, 525/2.0));
			oWaypointList.add(new Waypoint(3075/2.0, 525/2.0));
			break;
		case UserInterfaceController.CST_DIFF_HARD:
			// Same start and end points as the other paths.
			oWaypointList.add(new Waypoint(-10, 1125/2.0));
			oWaypointList.add(new Waypoint(825/2.0, 1125/2.0));
			oWaypointList.add(new Waypoint(825/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(1425/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(1425/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(1875/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(1875/2.0, 525/2.0));
			oWaypointList.add(new Waypoint(2325/2.0, 525/2.0));
			oWaypointList.add(new Waypoint(2325/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(2625/2.0, 675/2.0));
			oWaypointList.add(new Waypoint(2625/2.0, 525/2.0));
			oWaypointList.add(new Waypoint(3075/2.0, 525/2.0));			
			break;
		case UserInterfaceController.CST_DIFF_EXPERT:
			// Shortest path, with two turns up toward the exit row.
			oWaypointList.add(new Waypoint(-10, 1125/2.0));
			oWaypointList.add(new Waypoint(1275/2.0, 1125/2.0));
			oWaypointList.add(new Waypoint(1275/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(2175/2.0, 825/2.0));
			oWaypointList.add(new Waypoint(2175/2.0, 525/2.0));
			oWaypointList.add(new Waypoint(3075/2.0, 525/2.0));			
			break;	
			default:
				Log.e("PVN", "Map.GetWaypointList() Could not find difficulty");
						
		}
		
		
		// When playing as the pirates, the path is reversed so units enter from the other end.
		if(_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_PIRATES)
		{
			// Reversal happens after scaling, so the points keep the same screen positions and
			// only the walking order changes.
			Collections.reverse(oWaypointList);	
		}
		

		return oWaypointList;
	}	
	
	/**
	 * Inner class, not static, so each Waypoint reads the dpi ratio through its enclosing Map's
	 * engine when it is built. Later ratio changes do not move points that already exist.
	 */
	class Waypoint implements Serializable
	{
		public int MapX;
		public int MapY;
		public Waypoint(double i_dMapX, double i_dMapY)
		{
			double dScale = _oGE._oUI._dUsedDpiRatio;
			// Cast to int truncates toward zero: with a ratio of 1.5, 525/2.0 = 262.5 becomes
			// 393.75 and then 393, and -10 becomes -15.
			MapX = (int)(i_dMapX * dScale);
			MapY = (int)(i_dMapY * dScale);
		}
		
	}


	/**
	 * Appends to the given list and returns that same list. The map key always holds the image for
	 * the current difficulty. The ninja side loads the ninja towers with pirate units. Any other
	 * value loads the pirate towers with ninja units.
	 */
	public ArrayList<BitmapManager.ImageRequestPair> LoadBitmaps(ArrayList<BitmapManager.ImageRequestPair> oImageList) {
				
		
		// On an unknown difficulty GetMapResID returns 0, so this request carries resource id 0.
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_MAP, GetMapResID(), true));
		if(_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_NINJAS)
		{
			return LoadNinjaBitmaps(oImageList);	
		}
		else
		{
			return LoadPirateBitmaps(oImageList);
		}
	}
	

	/**
	 * Ninja side: ninja towers and projectiles, pirate units and smoke. Unit and smoke keys are
	 * the same ones the pirate method uses, so code that draws by key works for either side. Only
	 * the odd basic unit keys 1, 3, 5, 7 and 9 get an image. The ten boss keys share two boss
	 * images. This adds ten tower and ten projectile requests.
	 */
	private ArrayList<BitmapManager.ImageRequestPair> LoadNinjaBitmaps(ArrayList<BitmapManager.ImageRequestPair> oImageList) {

		//Units
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_1, R.drawable.game_pirate_unit_basic, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_3, R.drawable.game_pirate_unit_basic_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_5, R.drawable.game_pirate_unit_basic_3, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_7, R.drawable.game_pirate_unit_basic_4, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_9, R.drawable.game_pirate_unit_basic_5, true));
		// Bosses 10 and 20 reuse one image, 30 uses the second, and the same two images alternate
		// up to 100.
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_10, R.drawable.game_pirate_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_20, R.drawable.game_pirate_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_30, R.drawable.game_pirate_unit_boss_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_40, R.drawable.game_pirate_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_50, R.drawable.game_pirate_unit_boss_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_60, R.drawable.game_pirate_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_70, R.drawable.game_pirate_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_80, R.drawable.game_pirate_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_90, R.drawable.game_pirate_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_100, R.drawable.game_pirate_unit_boss_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_SMOKE_1, R.drawable.pirate_smoke_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_SMOKE_2, R.drawable.pirate_smoke_2, true));
		
		//TOWERS
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_SHURKEN, R.drawable.game_ninja_tower_shurken, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_ARROW, R.drawable.game_ninja_tower_arrow, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_LIGHTNING_ARROW, R.drawable.game_ninja_tower_lightning_arrow, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_STEEL_ARROW, R.drawable.game_ninja_tower_steel_arrow, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_NEEDLES, R.drawable.game_ninja_tower_needles, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_PARALIZE_NEEDLES, R.drawable.game_ninja_tower_paralize_needles, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_POISON_NEEDLES, R.drawable.game_ninja_tower_poison_needles, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_LIGHTNING_SHURKEN, R.drawable.game_ninja_tower_lightning_shuriken, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_POISON_SHURKEN, R.drawable.game_ninja_tower_poison_shurken, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_STEEL_SHURKEN, R.drawable.game_ninja_tower_steel_shurken, true));
		
		
		
		//PROJECTILES
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN, R.drawable.game_ninja_projectile_shuriken, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_SPLITTING, R.drawable.game_ninja_projectile_shuriken_split, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_LIGHTNING, R.drawable.game_ninja_projectile_shuriken_lightning, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_POISON, R.drawable.game_ninja_projectile_shuriken_poison, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW, R.drawable.game_ninja_projectile_arrow, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW_STEEL, R.drawable.game_ninja_projectile_arrow_steel, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW_LIGHTNING, R.drawable.game_ninja_projectile_arrow_lightning, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES, R.drawable.game_ninja_projectile_needles, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES_PARALIZE, R.drawable.game_ninja_projectile_needles_paralyze, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES_POISON, R.drawable.game_ninja_projectile_needles_poison, true));
		
		
		return oImageList;		
	}



	/**
	 * Pirate side: pirate towers and projectiles, ninja units and smoke, filling the same unit,
	 * boss and smoke keys as the ninja method. This adds eleven tower requests and ten projectile
	 * requests; the two balista towers share one projectile key.
	 */
	private ArrayList<BitmapManager.ImageRequestPair> LoadPirateBitmaps(ArrayList<BitmapManager.ImageRequestPair> oImageList) {
		
		//Units
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_1, R.drawable.game_ninja_unit_basic, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_3, R.drawable.game_ninja_unit_basic_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_5, R.drawable.game_ninja_unit_basic_3, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_7, R.drawable.game_ninja_unit_basic_4, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_9, R.drawable.game_ninja_unit_basic_5, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_10, R.drawable.game_ninja_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_20, R.drawable.game_ninja_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_30, R.drawable.game_ninja_unit_boss_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_40, R.drawable.game_ninja_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_50, R.drawable.game_ninja_unit_boss_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_60, R.drawable.game_ninja_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_70, R.drawable.game_ninja_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_80, R.drawable.game_ninja_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_90, R.drawable.game_ninja_unit_boss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_100, R.drawable.game_ninja_unit_boss_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_SMOKE_1, R.drawable.ninja_smoke_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_SMOKE_2, R.drawable.ninja_smoke_2, true));
		
		//TOWERS
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_PISTOL, R.drawable.game_pirate_tower_pistol, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_CANNON, R.drawable.game_pirate_tower_cannon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_ECANNON, R.drawable.game_pirate_tower_ecannon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_CCANNON, R.drawable.game_pirate_tower_ccannon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_HARPOON, R.drawable.game_pirate_tower_harpoon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_DHARPOON, R.drawable.game_pirate_tower_dharpoon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_BALISTA_1, R.drawable.game_pirate_tower_balista_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_BALISTA_2, R.drawable.game_pirate_tower_balista_2, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_DPISTOL, R.drawable.game_pirate_tower_dpistol, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_BLUNDERBUS, R.drawable.game_pirate_tower_blunderbuss, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_MUSKET, R.drawable.game_pirate_tower_musket, true));
		
		
		
		//PROJECTILES
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_PISTOL, R.drawable.game_pirate_projectile_pistol, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_CANNON, R.drawable.game_pirate_projectile_cannon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_ECANNON, R.drawable.game_pirate_projectile_ecannon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_CCANNON, R.drawable.game_pirate_projectile_ccannon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_HARPOON, R.drawable.game_pirate_projectile_harpoon, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_DHARPOON, R.drawable.game_pirate_projectile_dharpoon, true));
		// One balista projectile image serves both balista tower images.
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_BALISTA, R.drawable.game_pirate_projectile_balista, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_DPISTOL, R.drawable.game_pirate_projectile_dpistol, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_BLUNDERBUS, R.drawable.game_pirate_projectile_blunderbuss_1, true));
		oImageList.add(new BitmapManager.ImageRequestPair(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_MUSKET, R.drawable.game_pirate_projectile_musket, true));
		
		return oImageList;
		
	}	
	

	/**
	 * Keeps the map sprite covering the canvas. The sprite's top-left must be at or left of and
	 * above the canvas origin, and its far edge at or beyond the canvas edge. On a 2000-pixel-wide
	 * map and a 1280-pixel canvas, x is held within -720 to 0. Hitting a bound zeroes that axis's
	 * velocity, so a slide stops on that axis. If the map is narrower than the canvas, the second
	 * check runs last and wins, placing the map's right edge on the canvas edge with a positive x.
	 */
	public void ConstrainMap()
	{
		//Constrain map motion
		if(_oMapSprite._x > 0)
		{
			_oMapSprite._x = 0;
			_dVelocityX = 0;
		}
		
		// Width is asked of the sprite with the UI, so the bound follows the current scale set by
		// CheckScale.
		if (_oMapSprite._x + _oMapSprite.GetWidth(_oGE._oUI) < _oGE._oUI._iCanvasWidth)
		{
			_oMapSprite._x = _oGE._oUI._iCanvasWidth - _oMapSprite.GetWidth(_oGE._oUI);
			_dVelocityX = 0;
		}
		
		if(_oMapSprite._y > 0)
		{
			_oMapSprite._y = 0;
			_dVelocityY = 0;
		}
		
		if (_oMapSprite._y + _oMapSprite.GetHeight(_oGE._oUI) < _oGE._oUI._iCanvasHeight)
		{
			_oMapSprite._y = _oGE._oUI._iCanvasHeight - _oMapSprite.GetHeight(_oGE._oUI);
			_dVelocityY = 0;
		}		
		
	}
	
	

	
	/**
	 * Runs only while the pointer is down. A pointer near the top or left edge raises _y or _x,
	 * which moves the map down or right to show more of its top or left side. Near the bottom or
	 * right edge it moves the other way. In a corner both axes move. Each step is interval * 0.1
	 * divided by game speed: interval 20 at speed 2 gives 1 pixel.
	 */
	public void BumpMap()
	{
		if(_oGE._bMouseDown )
		{
			if (_oGE._iMouseY < CST_MAP_BUMP_SIZE)
			{
				_oMapSprite._y = _oMapSprite._y + (_oGE._oUI._iLastInterval * CST_MAP_BUMP_VEL)/_oGE._iGameSpeed;
			}
			
			if (_oGE._iMouseY > _oGE._oUI._iCanvasHeight - CST_MAP_BUMP_SIZE)
			{
				_oMapSprite._y = _oMapSprite._y - (_oGE._oUI._iLastInterval * CST_MAP_BUMP_VEL)/_oGE._iGameSpeed;
			}			
		
			if (_oGE._iMouseX < CST_MAP_BUMP_SIZE)
			{
				_oMapSprite._x = _oMapSprite._x + (_oGE._oUI._iLastInterval * CST_MAP_BUMP_VEL)/_oGE._iGameSpeed;
			}
			
			if (_oGE._iMouseX > _oGE._oUI._iCanvasWidth - CST_MAP_BUMP_SIZE)
			{
				_oMapSprite._x = _oMapSprite._x - (_oGE._oUI._iLastInterval * CST_MAP_BUMP_VEL)/_oGE._iGameSpeed;
			}			
		
			
						
			// Clamp only after all four edges have been applied, so one frame's moves are checked
			// together.
			ConstrainMap();
			
			
		}
	}
	
	
	
	/**
	 * Only does work while a slide is active. Each call moves the map by velocity times frame
	 * interval, then decays the velocity. Example: velocity 2 and interval 20 move the map 40
	 * pixels, then velocity becomes 2 * 0.9 = 1.8.
	 */
	public void SlideMap()
	{
		if (_bSlide)
		{
			_oMapSprite._x = _oMapSprite._x + (_dVelocityX * _oGE._oUI._iLastInterval);
			_oMapSprite._y = _oMapSprite._y + (_dVelocityY * _oGE._oUI._iLastInterval);
			_dVelocityX = _dVelocityX * (1.0 - _oGE._oUI._iLastInterval * CST_SLIDE_DAMP);
			_dVelocityY = _dVelocityY * (1.0 - _oGE._oUI._iLastInterval * CST_SLIDE_DAMP);
			
			// Each axis stops on its own, so a slide can keep going on one axis after the other
			// has stopped.
			if (Math.abs(_dVelocityX) < CST_SLIDE_MIN_VEL)
			{
				_dVelocityX = 0;
			}
			
			if (Math.abs(_dVelocityY) < CST_SLIDE_MIN_VEL)
			{
				_dVelocityY = 0;
			}
			
			// Both axes have just been zeroed if below the threshold, so this ends the slide once
			// both are zero.
			if (Math.abs(_dVelocityX) < CST_SLIDE_MIN_VEL && Math.abs(_dVelocityY) < CST_SLIDE_MIN_VEL)
			{
				_bSlide = false;
			}
			
			// Clamping here also zeroes velocity at an edge, which then ends the slide on the next
			// call.
			ConstrainMap();
		}
	}
	
	
	/**
	 * DOWN stops a running slide and records the anchor, keeping the old velocity. MOVE drags the
	 * map by the finger's delta. UP hands the accumulated velocity to SlideMap.
	 */
	public void onTouch(View v, MotionEvent event)
	{
		// Release only switches sliding on; the velocity comes from the MOVE events that came
		// before it.
		if(event.getAction()== MotionEvent.ACTION_UP)
		{
			_bSlide = true;
		}
		
		if(event.getAction()== MotionEvent.ACTION_DOWN)
		{
			_bSlide = false;
			// Sets the anchor so the first MOVE measures its delta from the touch point, not from
			// an earlier gesture.
			_dLastMousePosX = event.getX();
			_dLastMousePosY = event.getY();
		}		
		
		if(event.getAction()== MotionEvent.ACTION_MOVE)
		{
			double dChangeX = event.getX() - _dLastMousePosX;
			double dChangeY = event.getY() - _dLastMousePosY;
			// Blends 30% of the old velocity with this step's delta over the last frame interval.
			// Example: old velocity 1.0, delta 10 and interval 20 give 0.3 + 0.5 = 0.8. Because
			// the frame interval is used, not event timestamps, several MOVE events in one frame
			// each divide by the same interval.
			_dVelocityX = (_dVelocityX * CST_SLIDE_MEMORY_RATE + dChangeX / _oGE._oUI._iLastInterval);
			_dVelocityY = (_dVelocityY * CST_SLIDE_MEMORY_RATE + dChangeY / _oGE._oUI._iLastInterval);
			_dLastMousePosX = event.getX();
			_dLastMousePosY = event.getY();
		
			// The map follows the finger one to one while dragging; velocity only affects motion
			// after release.
			_oMapSprite._x = _oMapSprite._x + dChangeX;
			_oMapSprite._y = _oMapSprite._y + dChangeY;		
			
			// Clamping during the drag also zeroes velocity on an axis that hits an edge, so a
			// release there does not slide on that axis.
			ConstrainMap();
		}
		
		
		
	}
	
	
}
