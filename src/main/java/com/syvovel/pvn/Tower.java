/*
 * Models one placed tower and holds the lookup tables for every tower type. Each instance keeps a
 * button sprite, a map position, a cooldown and a current target. IterateTower picks the living
 * unit in range that has travelled farthest, then adds Projectiles to the map each time the
 * cooldown runs out; SetBitmap then updates the sprite's image and angle from the type, cooldown
 * and target. The cost, cooldown, damage, range and name tables branch on the engine's
 * _iPlayingAs, so a type from the other side gets the error value. UpgradeTower and SellTower
 * price the change from the engine's _iSelectedTowerType, so callers must set it to the tower
 * being changed.
 */
package com.syvovel.pvn;

import android.util.Log;

import java.io.Serializable;

/**
 * Serializable: _iBitmapConstCache is transient, so after deserialization it is 0 and the next
 * SetBitmap call reassigns the bitmap.
 */
public class Tower implements Serializable
{
	/**
	 * GetTowerCost prices this as 0.
	 */
	public static final int CST_NONE 			     = -1;
	/**
	 * Appears inside upgrade option arrays as a choice. Its cost is the resell price of the
	 * selected tower, its name is "Sell Tower:", and its bitmap is the selected tower's.
	 */
	public static final int CST_TOWER_SELL_BACK      = -100;

	/**
	 * Pirate types run 1 to 10 and ninja types 21 to 30. Every real type is positive, so the "> 0"
	 * test in GetTowerBitmapConst accepts them and rejects CST_NONE and CST_TOWER_SELL_BACK.
	 */
	public static final int CST_PIRATE_PISTOL         = 1;
	public static final int CST_PIRATE_CANNON		 = 2;
	public static final int CST_PIRATE_ECANNON		 = 3;
	public static final int CST_PIRATE_CCANNON     	 = 4;
	public static final int CST_PIRATE_HARPOON    	 = 5;
	public static final int CST_PIRATE_DHARPOON    	 = 6;
	public static final int CST_PIRATE_BALISTA     	 = 7;
	public static final int CST_PIRATE_DPISTOL    	 = 8;
	public static final int CST_PIRATE_BLUNDERBUS    = 9;
	public static final int CST_PIRATE_MUSKET 		 = 10;	
	
	public static final int CST_NINJA_SHURKEN  				 = 21;
	public static final int CST_NINJA_ARROW					 = 22;	
	public static final int CST_NINJA_LIGHTNING_ARROW	     = 23;
	public static final int CST_NINJA_STEEL_ARROW  			 = 24;
	public static final int CST_NINJA_NEEDLE 	   			 = 25;
	public static final int CST_NINJA_POISON_NEEDLE 	     = 26;
	public static final int CST_NINJA_PARALIZE_NEEDLE 	     = 27;
	public static final int CST_NINJA_LIGHTNING_SHURKEN 	 = 28;
	public static final int CST_NINJA_POISON_SHURKEN		 = 29;
	public static final int CST_NINJA_SPLITING_SHURKEN 		 = 30;
	
	/**
	 * The refund fraction, truncated to int: a 600 pistol sells for 540, and a 2500 cannon for
	 * 2250.
	 */
	public static final double CST_TOWER_RESELL_RATE = .90;

	public Button _oTowerButton;   // tower picture
	public GameEngine _oGE;
	/**
	 * Upgrades overwrite this in place, so cooldown, position and target carry over to the new
	 * type.
	 */
	public int _iType;
	public boolean _bSelected;
	/**
	 * Map coordinates, not screen pixels; IsPlaceable converts them with zoom level and map sprite
	 * offset.
	 */
	public double _dMapX;
	public double _dMapY;
	/**
	 * Time left before the next shot, in the same units as the UI's _iLastInterval and the
	 * GetTowerCooldown values. It may go negative inside IterateTower before being refilled.
	 */
	public double _dCooldown;
	/**
	 * Rewritten on every IterateTower call, and null when nothing is in range. SetBitmap reads it
	 * to aim the sprite.
	 */
	public Unit _oTarget;
	/**
	 * Bitmap key last applied to the sprite. It starts at 0, so a type whose key lookup falls to
	 * the default 0 never gets a bitmap assigned.
	 */
	private transient int _iBitmapConstCache;
	
	public Tower(GameEngine i_oGE) {		
		_oTowerButton = new Button();
		_dMapX = 0;
		_dMapY = 0;
		_dCooldown = 0;
		_bSelected = false;
		_oGE = i_oGE;
		_oTarget = null;		
		
		_oTowerButton._oSprite = new Sprite();
		_oTowerButton._oSprite._bCenter = true;
		_oTowerButton._oSprite._bCacheBitmaps = true;
		// Starts as the side's basic tower, pistol or shurken. The sprite has no bitmap until
		// SetBitmap runs.
		_iType = GetBasicTowerConst(_oGE);


	}
	
	/**
	 * i_iX and i_iY are screen coordinates. Path segments must be horizontal or vertical to block
	 * placement.
	 */
	public static boolean IsPlaceable(Map i_oMap, int i_iX,int i_iY) {
		// Walks each pair of consecutive waypoints; a cache with fewer than two waypoints skips
		// this loop.
		for (int i=0;i< Unit.__oWaypointCache.size()-1; i++) {
			// Horizontal segment: blocked if the point is within 37*zoom vertically and its x lies
			// on the segment stretched 18 map units past each end. Example, zoom 2 and map origin
			// (0,0): segment (100,50)-(300,50) gives row y=100 and x band 164..636. Point
			// (250,150) is 50 < 74 away and inside the band, so it returns false.
			if (Unit.__oWaypointCache.get(i).MapY == Unit.__oWaypointCache.get(i+1).MapY) {
				if (Math.abs((Unit.__oWaypointCache.get(i).MapY*i_oMap._dZoomLevel + i_oMap._oMapSprite._y) - i_iY) < i_oMap._dZoomLevel*37) {
					int iMin = Math.min(Unit.__oWaypointCache.get(i).MapX,Unit.__oWaypointCache.get(i+1).MapX) - 18;
					int iMax = Math.max(Unit.__oWaypointCache.get(i).MapX,Unit.__oWaypointCache.get(i+1).MapX) + 18;					
					if (iMin*i_oMap._dZoomLevel + i_oMap._oMapSprite._x <= i_iX && (iMax*i_oMap._dZoomLevel + i_oMap._oMapSprite._x >= i_iX)) {
						return false;
					}					
				}

			} else if (Unit.__oWaypointCache.get(i).MapX == Unit.__oWaypointCache.get(i+1).MapX) {
				if (Math.abs((Unit.__oWaypointCache.get(i).MapX*i_oMap._dZoomLevel + i_oMap._oMapSprite._x) - i_iX) < i_oMap._dZoomLevel*37) {
					int iMin = Math.min(Unit.__oWaypointCache.get(i).MapY,Unit.__oWaypointCache.get(i+1).MapY) - 18;
					int iMax = Math.max(Unit.__oWaypointCache.get(i).MapY,Unit.__oWaypointCache.get(i+1).MapY) + 18;					
					if (iMin*i_oMap._dZoomLevel + i_oMap._oMapSprite._y <= i_iY && iMax*i_oMap._dZoomLevel + i_oMap._oMapSprite._y >= i_iY) {
						return false;
					}
				}
			} else {
				// A diagonal segment is only logged and blocks nothing.
				Log.e("PVN","Tower.IsPlaceable().  Waypoints not properly formed");
			}
		}
		
		// Holds the map's monitor while reading the tower list, which excludes only changes made
		// by code that also locks the map.
		synchronized(i_oMap) {
	      for (int i=0;i<i_oMap._oTowerList.size(); i++) {
	    	  // Only an exact pixel match after int truncation rejects the point, so a spot one
	    	  // pixel away from a tower passes.
	    	  if ((int)(i_oMap._oTowerList.get(i)._dMapX*i_oMap._dZoomLevel + i_oMap._oMapSprite._x) == i_iX && ((int)(i_oMap._oTowerList.get(i)._dMapY*i_oMap._dZoomLevel + i_oMap._oMapSprite._y) == i_iY)) {
	    		  return false;
	    	  }
	      }
	      return true;
		}
	}

	/**
	 * The sprite bitmap is replaced only when the computed key changes, which saves a dictionary
	 * lookup and assignment every frame.
	 */
	public void SetBitmap() { //rotates the turret
		// The cooldown is truncated to int; only the balista's key depends on it.
		int iBitmapConst = GetTowerBitmapConst(_iType,(int)_dCooldown,GetTowerCooldown(),_oGE);
		if (iBitmapConst != _iBitmapConstCache) {
			_oTowerButton._oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(iBitmapConst);
			_iBitmapConstCache = iBitmapConst;
		}
		
		//rotate this tower to target
		if (_iType == CST_NINJA_ARROW || _iType == CST_NINJA_LIGHTNING_ARROW || _iType == CST_NINJA_STEEL_ARROW) {
			// Arrow towers are always drawn unrotated.
			_oTowerButton._oSprite._dRotateAng = 0;
		} else if (_oTarget != null) {
			double dDx = _dMapX - _oTarget._dMapX;
			// y is negated so dDy is positive when the target has a larger map y.
			double dDy = -1 * (_dMapY - _oTarget._dMapY);
			// dDy can be 0. Double division then gives an infinity, and atan maps that to plus or
			// minus PI/2 without throwing.
			double dTargAng = Math.atan(dDx/dDy);
			if (dDy < 0) {dTargAng += Math.PI;}
			// Converts to degrees and adds 180. A target straight at larger y gives 180 and one at
			// smaller y gives 360. Equal y with the target at larger x gives -infinity, then -90
			// plus 180, which is 90; at smaller x it gives 270.
			_oTowerButton._oSprite._dRotateAng = 180 + 180*dTargAng/Math.PI;
		}
	}
	
	public static void UpgradeTower(GameEngine i_oGE, int i_iUpgradeOption, int i_iTowerIndex) {
		// The options come from the engine's selected type, not from the indexed tower's type, and
		// i_iUpgradeOption indexes into that array.
		int[] iTowerUpgradeOptions = i_oGE._oUI._oVersion.GetTowerUpgradeOptions(i_oGE._iSelectedTowerType,i_oGE);
		if (iTowerUpgradeOptions[i_iUpgradeOption] == Tower.CST_TOWER_SELL_BACK) {
			Tower.SellTower(i_oGE,i_iTowerIndex);
		} else if (i_oGE._iMoney >= GetTowerCost(iTowerUpgradeOptions[i_iUpgradeOption],i_oGE)) {
			i_oGE._iMoney -= GetTowerCost(iTowerUpgradeOptions[i_iUpgradeOption],i_oGE);
			Log.d("PVN","Upgrade tower from: " + i_oGE._iSelectedTowerType);
			Log.d("PVN","Upgrade tower to: " + iTowerUpgradeOptions[i_iUpgradeOption]);
			// Changing _iType changes the bitmap key, so the new picture appears on the next
			// SetBitmap.
			i_oGE._oMap._oTowerList.get(i_iTowerIndex)._iType = iTowerUpgradeOptions[i_iUpgradeOption];								
		}			
	}
	
	public static void SellTower(GameEngine i_oGE,int i_iTowerIndex) {
		// The refund is 90% of the engine's selected type's cost, not of the tower at the index.
		// Removing it shifts later towers down one index.
		i_oGE._iMoney += GetTowerCost(CST_TOWER_SELL_BACK,i_oGE);
		Log.d("PVN","Selling tower of type: " + i_oGE._iSelectedTowerType);
		i_oGE._oMap._oTowerList.remove(i_iTowerIndex);
	}
	
	// returns the key of the tower's image in BitmapManager.__oBitmapDictionary
	public static int GetTowerBitmapConst(int i_iType, int i_iCooldown, int i_iTowerCooldown, GameEngine i_oGE) {
		int iBitmapConst;
		// Sell-back shows the selected tower's image. The recursion goes one level deep because a
		// selected type above 0 is never sell-back; with nothing selected the key is -1.
		if (i_iType == CST_TOWER_SELL_BACK) {
			if (i_oGE._iSelectedTowerType > 0) {
				iBitmapConst = GetTowerBitmapConst(i_oGE._iSelectedTowerType,i_iCooldown,i_iTowerCooldown,i_oGE);
			} else {
				iBitmapConst = -1;
			}
		} else {
			switch (i_iType) {
				case Tower.CST_PIRATE_PISTOL		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_PISTOL; break;				
				case Tower.CST_PIRATE_CANNON   		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_CANNON; break;				
				case Tower.CST_PIRATE_ECANNON		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_ECANNON; break;				
				case Tower.CST_PIRATE_CCANNON		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_CCANNON; break;				
				case Tower.CST_PIRATE_HARPOON		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_HARPOON; break;				
				case Tower.CST_PIRATE_DHARPOON		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_DHARPOON; break;				
				// Two balista frames: frame 1 once the remaining cooldown falls below half, frame
				// 2 otherwise. Integer division, so a cooldown of 1000 switches at 500. With 400
				// left it shows frame 1; right after a shot, near 1000, frame 2.
				case Tower.CST_PIRATE_BALISTA		: if (i_iCooldown < i_iTowerCooldown/2) {
						  						 	iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_BALISTA_1;
					  					  		  } else {
						  					  		iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_BALISTA_2;
					  					  		  }
					   					  		  break;
				case Tower.CST_PIRATE_DPISTOL		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_DPISTOL; break;				
				case Tower.CST_PIRATE_BLUNDERBUS	: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_BLUNDERBUS; break;				
				case Tower.CST_PIRATE_MUSKET 		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_MUSKET; break;								
				case Tower.CST_NINJA_SHURKEN		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_SHURKEN; break;				
				case Tower.CST_NINJA_ARROW   		: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_ARROW; break;				
				case Tower.CST_NINJA_LIGHTNING_ARROW: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_LIGHTNING_ARROW; break;				
				case Tower.CST_NINJA_STEEL_ARROW	: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_STEEL_ARROW; break;				
				case Tower.CST_NINJA_NEEDLE			: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_NEEDLES; break;				
				case Tower.CST_NINJA_POISON_NEEDLE	: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_POISON_NEEDLES; break;				
				case Tower.CST_NINJA_PARALIZE_NEEDLE : iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_PARALIZE_NEEDLES; break;				
				case Tower.CST_NINJA_LIGHTNING_SHURKEN : iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_LIGHTNING_SHURKEN; break;				
				case Tower.CST_NINJA_POISON_SHURKEN	: iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_POISON_SHURKEN; break;				
				case Tower.CST_NINJA_SPLITING_SHURKEN : iBitmapConst = UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_STEEL_SHURKEN; break;																									
				// Unknown types give key 0, which matches the initial cache, so SetBitmap leaves
				// the sprite's bitmap untouched.
				default:
					Log.e("PVN","Tower.SetBitmap().  Cannot find tower: " + i_iType);
					iBitmapConst = 0;
			}
		}
		return iBitmapConst;
	}
	
	public static int GetBasicTowerConst(GameEngine i_oGE) {
		// Any _iPlayingAs other than pirates counts as ninjas.
		if (i_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_PIRATES) {
			return CST_PIRATE_PISTOL;
		} else {
			return CST_NINJA_SHURKEN;
		}
	}
	
	/**
	 * Must match the keys GetTowerBitmapConst gives the basic towers.
	 */
	public static int GetBasicTowerBitmapConst(GameEngine i_oGE) {
		if (i_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_PIRATES) {
			return UserInterfaceController.CST_BITMAP_GAME_TOWER_PIRATE_PISTOL;
		} else {
			return UserInterfaceController.CST_BITMAP_GAME_TOWER_NINJA_SHURKEN;
		}
	}
	
	/**
	 * Reads this tower's own type. A type not in the current side's table logs an error and
	 * returns -1.
	 */
	public int GetTowerCooldown() {
		if (_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_PIRATES) {
			switch (_iType) {
				case Tower.CST_PIRATE_PISTOL		: return 250;
				case Tower.CST_PIRATE_CANNON   		: return 2000;				
				case Tower.CST_PIRATE_ECANNON		: return 1000;				
				case Tower.CST_PIRATE_CCANNON		: return 2000;				
				case Tower.CST_PIRATE_HARPOON		: return 1000;				
				case Tower.CST_PIRATE_DHARPOON		: return 500;				
				case Tower.CST_PIRATE_BALISTA		: return 1000;				
				case Tower.CST_PIRATE_DPISTOL		: return 125;				
				case Tower.CST_PIRATE_BLUNDERBUS	: return 330;				
				case Tower.CST_PIRATE_MUSKET 		: return 310;																								 
			}
		} else {
			switch (_iType) {
				case Tower.CST_NINJA_SHURKEN		: return 200;				
				case Tower.CST_NINJA_ARROW   		: return 300;				
				case Tower.CST_NINJA_LIGHTNING_ARROW: return 250;				
				case Tower.CST_NINJA_STEEL_ARROW	: return 250;				
				case Tower.CST_NINJA_NEEDLE			: return 150;				
				case Tower.CST_NINJA_POISON_NEEDLE	: return 150;				
				case Tower.CST_NINJA_PARALIZE_NEEDLE : return 150;				
				case Tower.CST_NINJA_LIGHTNING_SHURKEN : return 150;				
				case Tower.CST_NINJA_POISON_SHURKEN	: return 150;				
				case Tower.CST_NINJA_SPLITING_SHURKEN : return 175;																									
			}
		}
		Log.e("PVN","Tower.GetTowerCooldown().  Could not find tower: " + _iType);
		return -1;
	}
	
	public static int GetTowerCost(int i_iTowerType, GameEngine i_oGE) {
		int iCost = -1;
		// CST_NONE costs nothing, so an empty choice can always be afforded.
		if (i_iTowerType == CST_NONE) {
			iCost = 0;
		} else if (i_iTowerType == CST_TOWER_SELL_BACK) {
			// Recurses on the selected type: a selected 3500 arrow tower sells back for
			// (int)(3500*0.9) = 3150.
			iCost = (int)(Tower.GetTowerCost(i_oGE._iSelectedTowerType,i_oGE)*CST_TOWER_RESELL_RATE);
		} else if (i_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_PIRATES) {
			switch (i_iTowerType) {
				case Tower.CST_PIRATE_PISTOL		: return 600;
				case Tower.CST_PIRATE_CANNON   		: return 2500;				
				case Tower.CST_PIRATE_ECANNON		: return 6000;				
				case Tower.CST_PIRATE_CCANNON		: return 6000;				
				case Tower.CST_PIRATE_HARPOON		: return 2500;				
				case Tower.CST_PIRATE_DHARPOON		: return 6000;				
				case Tower.CST_PIRATE_BALISTA		: return 6000;				
				case Tower.CST_PIRATE_DPISTOL		: return 2500;				
				case Tower.CST_PIRATE_BLUNDERBUS	: return 6000;				
				case Tower.CST_PIRATE_MUSKET 		: return 6000;																								 
			}
		} else {
			switch (i_iTowerType) {
				case Tower.CST_NINJA_SHURKEN		: return 600;				
				case Tower.CST_NINJA_ARROW   		: return 2500;				
				case Tower.CST_NINJA_LIGHTNING_ARROW: return 3500;				
				case Tower.CST_NINJA_STEEL_ARROW	: return 3500;				
				case Tower.CST_NINJA_NEEDLE			: return 2500;				
				case Tower.CST_NINJA_POISON_NEEDLE	: return 3500;				
				case Tower.CST_NINJA_PARALIZE_NEEDLE : return 3500;				
				case Tower.CST_NINJA_LIGHTNING_SHURKEN : return 2500;				
				case Tower.CST_NINJA_POISON_SHURKEN	: return 3500;				
				case Tower.CST_NINJA_SPLITING_SHURKEN : return 3500;																									
			}
		}
		// The side tables return directly, so only the special cases above set iCost. Unknown or
		// other-side types leave -1, which is logged.
		if (iCost == -1) {
			Log.e("PVN","Tower.GetTowerCost().  Could not find tower: " + i_iTowerType);
		}
		return iCost;
	}
			

	/**
	 * Damage, range and name are looked up by side: the pirate side reads the pirate types, and any
	 * other value reads the ninja types.
	 */
	public static int GetTowerDamage(int i_iTowerType, GameEngine i_oGE) {
		if (i_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_PIRATES) {
			switch (i_iTowerType) {
			case Tower.CST_PIRATE_PISTOL		: return 300;
			case Tower.CST_PIRATE_CANNON   		: return 6200;				
			case Tower.CST_PIRATE_ECANNON		: return 8000;				
			case Tower.CST_PIRATE_CCANNON		: return 15000;				
			case Tower.CST_PIRATE_HARPOON		: return 4000;				
			case Tower.CST_PIRATE_DHARPOON		: return 10000;				
			case Tower.CST_PIRATE_BALISTA		: return 20500;				
			case Tower.CST_PIRATE_DPISTOL		: return 400;				
			case Tower.CST_PIRATE_BLUNDERBUS	: return 4400;				
			case Tower.CST_PIRATE_MUSKET 		: return 8000;																								 
			}		
		} else {
			switch (i_iTowerType) {
				case Tower.CST_NINJA_SHURKEN		: return 240;				
				case Tower.CST_NINJA_ARROW   		: return 600;				
				case Tower.CST_NINJA_LIGHTNING_ARROW: return 2500;				
				case Tower.CST_NINJA_STEEL_ARROW	: return 7000;				
				case Tower.CST_NINJA_NEEDLE			: return 500;				
				case Tower.CST_NINJA_POISON_NEEDLE	: return 800;				
				case Tower.CST_NINJA_PARALIZE_NEEDLE : return 400;				
				case Tower.CST_NINJA_LIGHTNING_SHURKEN : return 1800;				
				case Tower.CST_NINJA_POISON_SHURKEN	: return 1000;				
				case Tower.CST_NINJA_SPLITING_SHURKEN : return 700;																									
			}
		}
		// Unknown or other-side types log an error and return -1.
		Log.e("PVN","Tower.GetTowerDamage().  Could not find tower: " + i_iTowerType);
		return -1;		
	}
	
	/**
	 * Base range; IterateTower scales it by the UI's DPI ratio before comparing distances.
	 */
	public static int GetTowerRange(int i_iTowerType, GameEngine i_oGE) {
		if (i_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_PIRATES) {
			switch (i_iTowerType) {
				case Tower.CST_PIRATE_PISTOL		: return 130;
				case Tower.CST_PIRATE_CANNON   		: return 200;				
				case Tower.CST_PIRATE_ECANNON		: return 250;				
				case Tower.CST_PIRATE_CCANNON		: return 250;				
				case Tower.CST_PIRATE_HARPOON		: return 200;				
				case Tower.CST_PIRATE_DHARPOON		: return 250;				
				case Tower.CST_PIRATE_BALISTA		: return 250;				
				case Tower.CST_PIRATE_DPISTOL		: return 200;				
				case Tower.CST_PIRATE_BLUNDERBUS	: return 250;				
				case Tower.CST_PIRATE_MUSKET 		: return 250;																								 
			}
		} else {
			switch (i_iTowerType) {
				case Tower.CST_NINJA_SHURKEN		: return 130;				
				case Tower.CST_NINJA_ARROW   		: return 200;				
				case Tower.CST_NINJA_LIGHTNING_ARROW: return 250;				
				case Tower.CST_NINJA_STEEL_ARROW	: return 250;				
				case Tower.CST_NINJA_NEEDLE			: return 200;				
				case Tower.CST_NINJA_POISON_NEEDLE	: return 250;				
				case Tower.CST_NINJA_PARALIZE_NEEDLE : return 250;				
				case Tower.CST_NINJA_LIGHTNING_SHURKEN : return 250;				
				case Tower.CST_NINJA_POISON_SHURKEN	: return 250;				
				case Tower.CST_NINJA_SPLITING_SHURKEN : return 200;																									
			}
		}
		Log.e("PVN","Tower.GetTowerRange().  Could not find tower: " + i_iTowerType);
		return -1;
	}
	
	/**
	 * Paralysis, poison and splash ignore the side and give 0 for every type not named.
	 */
	public static int GetTowerParalize(int i_iTowerType) {
		if (i_iTowerType == CST_NINJA_PARALIZE_NEEDLE) {
			return 1000;
		} else {
			return 0;
		}
	}
	
	public static int GetTowerPoison(int i_iTowerType) {
		if (i_iTowerType == CST_NINJA_POISON_NEEDLE) {
			return 2000;
		} else if (i_iTowerType == CST_NINJA_POISON_SHURKEN){
			return 2000;
		} else {
			return 0;			
		}
	}
	
	public static int GetTowerSplashRadius(int i_iTowerType) {
		// Seven types share a 250 radius; all others deal single-target damage.
		if (i_iTowerType == CST_PIRATE_CANNON) {
			return 250;
		} else if (i_iTowerType == CST_PIRATE_CCANNON) {
			return 250;
		} else if (i_iTowerType == CST_PIRATE_ECANNON) {
			return 250;
		} else if (i_iTowerType == CST_PIRATE_BLUNDERBUS) {
			return 250;
		} else if (i_iTowerType == CST_NINJA_SPLITING_SHURKEN) {
			return 250;
		} else if (i_iTowerType == CST_NINJA_LIGHTNING_ARROW) {
			return 250;
		} else if (i_iTowerType == CST_NINJA_LIGHTNING_SHURKEN) {
			return 250;
		} else {
			return 0;
		}
	}
	
	public static String GetTowerName(int i_iTowerType, GameEngine i_oGE) {
		// Sell-back is checked before the side, so its label is the same for both sides.
		if (i_iTowerType == Tower.CST_TOWER_SELL_BACK) {
			return "Sell Tower:";
		} else if (i_oGE._iPlayingAs == UserInterfaceController.CST_PLAYER_PIRATES) {
			switch (i_iTowerType) {
				case Tower.CST_PIRATE_PISTOL		: return "Pistol";
				case Tower.CST_PIRATE_CANNON   		: return "Cannon";
				case Tower.CST_PIRATE_ECANNON		: return "Exploding Cannon";
				case Tower.CST_PIRATE_CCANNON		: return "Dual Cannon";
				case Tower.CST_PIRATE_HARPOON		: return "Harpoon";
				case Tower.CST_PIRATE_DHARPOON		: return "Dual Harpoon";
				case Tower.CST_PIRATE_BALISTA		: return "Balista";
				case Tower.CST_PIRATE_DPISTOL		: return "Dual Pistol";
				case Tower.CST_PIRATE_BLUNDERBUS	: return "Blunderbuss";
				case Tower.CST_PIRATE_MUSKET 		: return "Repeating Musket";																								 
			}
		} else {
			switch (i_iTowerType) {
				case Tower.CST_NINJA_SHURKEN		: return "Shurken";				
				case Tower.CST_NINJA_ARROW   		: return "Arrow";				
				case Tower.CST_NINJA_LIGHTNING_ARROW: return "Lightning Arrow";				
				case Tower.CST_NINJA_STEEL_ARROW	: return "Steel Arrow";				
				case Tower.CST_NINJA_NEEDLE			: return "Throwing Needles";				
				case Tower.CST_NINJA_POISON_NEEDLE	: return "Poison Needles";				
				case Tower.CST_NINJA_PARALIZE_NEEDLE : return "Paralitic Needles";				
				case Tower.CST_NINJA_LIGHTNING_SHURKEN : return "Lightning Shurken";				
				case Tower.CST_NINJA_POISON_SHURKEN	: return "Poison Shurken";				
				case Tower.CST_NINJA_SPLITING_SHURKEN : return "Splitting Shurken";																									
			}
		}
		// Unknown or other-side types log an error and get the literal "ERROR" as a name.
		Log.e("PVN","Tower.GetTowerName().  Could not find tower: " + i_iTowerType);
		return "ERROR";
	}

	public void IterateTower() {
		//pick target
		Unit oTempTarg = null;
		// Keeps the living unit with the largest _iTotalDistanceTraveled within range times the
		// DPI ratio. The comparison is strict, so a tie keeps the earlier unit in the list. With
		// range 130 and ratio 1.5, units up to 195 away count.
		for (int i=0;i<_oGE._oMap._oUnitList.size(); i++) {
			if (_oGE._oMap._oUnitList.get(i)._iHP > 0) {
				double dDX = _dMapX - _oGE._oMap._oUnitList.get(i)._dMapX;
				double dDY = _dMapY - _oGE._oMap._oUnitList.get(i)._dMapY;
				if (Math.sqrt(dDX*dDX + dDY*dDY) <= Tower.GetTowerRange(_iType,_oGE) * _oGE._oUI._dUsedDpiRatio) {
					if (oTempTarg == null) {
						oTempTarg = _oGE._oMap._oUnitList.get(i);
					} else if (oTempTarg._iTotalDistanceTraveled < _oGE._oMap._oUnitList.get(i)._iTotalDistanceTraveled) {
						oTempTarg = _oGE._oMap._oUnitList.get(i);
					}
				}
			}
		}
		_oTarget = oTempTarg;
				
		//do battle
		_dCooldown -= _oGE._oUI._iLastInterval;
		// Loops so that one long frame can fire several shots. Pistol with cooldown 250, interval
		// 600 and a start of 0: -600, -350 and -100 each fire, then 150 stops, giving three
		// projectiles.
		while (_dCooldown<=0 && _oTarget != null) {
			int iDamage = Tower.GetTowerDamage(_iType,_oGE);
			int iParalize = Tower.GetTowerParalize(_iType);
			int iSplash = Tower.GetTowerSplashRadius(_iType);
			int iPoison = Tower.GetTowerPoison(_iType);
			// Towers never apply slow.
			int iSlow = 0;
			// Aims at the target's current position, truncated to int, and passes the target
			// itself along.
			_oGE._oMap._oProjectileList.add(new Projectile((int)_dMapX,(int)_dMapY,(int)_oTarget._dMapX,(int)_oTarget._dMapY,_oTarget,iDamage,iSplash,iPoison,iParalize,iSlow,_iType,_oGE));
			_dCooldown += GetTowerCooldown(); 
		}
		// With no target the cooldown is zeroed instead of going further negative. Without this,
		// time spent idle would be released as a burst of shots when a unit enters range; with it,
		// the first shot comes on the next call.
		if (_oTarget == null) {_dCooldown = 0;}			

	}
}
