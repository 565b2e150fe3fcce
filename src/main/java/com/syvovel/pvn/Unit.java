/*
 * Models each enemy that walks the map path, and runs the wave spawner that creates them.
 * SpawnUnit is called while the map flags a pending wave; it picks types with GetNextBasicUnit or
 * GetNextBossUnit, builds each Unit, whose constructor takes HP from the difficulty tables and
 * places it on the first cached waypoint, and appends it to the map's unit list. Each frame
 * IterateUnit lets paralysis, poison and slow reshape the elapsed time, then walks the unit along
 * axis-aligned waypoints and takes lives when it passes the last one. SetBitmap picks the sprite,
 * switching to smoke images once HP reaches zero, and IsDead reports when that smoke is over. The
 * spawn timer, per-wave spawn count and waypoint list are static and shared by every unit.
 */
package com.syvovel.pvn;

import android.util.Log;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;

public class Unit implements Comparable, Serializable
{
	/**
	 * Basic type codes; the same values key the HP tables, the kill prizes and the bitmap switch,
	 * so a new type needs a case in each of those switches.
	 */
	public final static int CST_BASIC_UNIT_9 = 9;  
	public final static int CST_BASIC_UNIT_7 = 7;  
	public final static int CST_BASIC_UNIT_5 = 5;  
	public final static int CST_BASIC_UNIT_3 = 3;  
	public final static int CST_BASIC_UNIT_1 = 1;
	
	/**
	 * Boss type codes; GetNextBossUnit maps wave 10 to 101, wave 20 to 102 and so on up to wave
	 * 100.
	 */
	public final static int CST_BOSS_UNIT_10 = 101;
	public final static int CST_BOSS_UNIT_20 = 102;
	public final static int CST_BOSS_UNIT_30 = 103;
	public final static int CST_BOSS_UNIT_40 = 104;
	public final static int CST_BOSS_UNIT_50 = 105;
	public final static int CST_BOSS_UNIT_60 = 106;
	public final static int CST_BOSS_UNIT_70 = 107;
	public final static int CST_BOSS_UNIT_80 = 108;
	public final static int CST_BOSS_UNIT_90 = 109;
	public final static int CST_BOSS_UNIT_100 = 110;
	
	/**
	 * Milliseconds between basic spawns; SpawnUnit adds it to __dTimer once for each unit it
	 * creates.
	 */
	public final static double CST_SPAWN_RATE = 1 * 1000;
	public final static double CST_UNIT_SPEED = 0.06; //Per miliseconds (dp-per-miliseconds).. eg. 60 dp per second
	/**
	 * Poison damage is the poisoned milliseconds of the frame times this rate, e.g. 16 ms costs 32
	 * HP.
	 */
	public final static double CST_POISON_HP_PER_MS = 2.0; //HP per miliseconds
	/**
	 * Fraction of normal speed kept while slowed; IterateUnit scales the slowed milliseconds by
	 * it.
	 */
	public final static double CST_SLOW_FACTOR = 0.30;
	
	/**
	 * Milliseconds left before the next basic spawn, shared by all units; SpawnUnit drains it by
	 * the frame interval and resets it to 0 when a wave ends.
	 */
	public static double __dTimer = 0;	
	/**
	 * Waypoints shared by all units; it is loaded from the map only while empty, so it keeps the
	 * first list it got until something empties it.
	 */
	public static ArrayList<Map.Waypoint> __oWaypointCache =  new ArrayList<Map.Waypoint>();
	/**
	 * Basic units created so far in the current wave; boss waves leave it untouched.
	 */
	public static int __iUnitsSpawned = 0;
	
	public GameEngine _oGE;
	public Sprite _oSprite;

	/**
	 * Running sum of each frame's range; the int += double truncates the fractional part of the
	 * result every frame.
	 */
	public int _iTotalDistanceTraveled = 0;
	/**
	 * Index of the next smoke image; SetBitmap advances it once per call after death, and IsDead
	 * treats reaching CST_TOTAL_SMOKE_FRAMES as the end of the smoke.
	 */
	public int _iSmokeFrame = 0;
	public int _iSmokeCounter = 0; //Holds the time elapsed since the unit died.
	
//OTHER SPRITES
	public Sprite _oSpriteHealthBorder;
	public Sprite _oSpriteHealthFill;

//CONSTANTS
//Difficulty Easy
	public static int DEV_UNIT_1_HP_EASY = 1500;
	public static int DEV_UNIT_3_HP_EASY = 11000;
	public static int DEV_UNIT_5_HP_EASY = 27000;
	public static int DEV_UNIT_7_HP_EASY = 150000;
	public static int DEV_UNIT_9_HP_EASY = 250000;
//Difficulty Medium
	public static int DEV_UNIT_1_HP_MEDIUM = 1500;
	public static int DEV_UNIT_3_HP_MEDIUM = 11000;
	public static int DEV_UNIT_5_HP_MEDIUM = 27000;
	public static int DEV_UNIT_7_HP_MEDIUM = 150000;
	public static int DEV_UNIT_9_HP_MEDIUM = 250000;
//Difficulty Hard
	public static int DEV_UNIT_1_HP_HARD = 1700;
	public static int DEV_UNIT_3_HP_HARD = 13200;
	public static int DEV_UNIT_5_HP_HARD = 25000;
	public static int DEV_UNIT_7_HP_HARD = 130000;
	public static int DEV_UNIT_9_HP_HARD = 200000;

//Boss Difficulty Easy 
	public static int DEV_BOSS_10_HP_EASY = 18000;
	public static int DEV_BOSS_20_HP_EASY = 60000;
	public static int DEV_BOSS_30_HP_EASY = 100000;
	public static int DEV_BOSS_40_HP_EASY = 180000;
	public static int DEV_BOSS_50_HP_EASY = 300000;
	public static int DEV_BOSS_60_HP_EASY = 400000;
	public static int DEV_BOSS_70_HP_EASY = 500000;
	public static int DEV_BOSS_80_HP_EASY = 1200000;
	public static int DEV_BOSS_90_HP_EASY = 1800000;
	public static int DEV_BOSS_100_HP_EASY = 2100000;
//Boss Difficulty Medium
	public static int DEV_BOSS_10_HP_MEDIUM = 18000;
	public static int DEV_BOSS_20_HP_MEDIUM = 60000;
	public static int DEV_BOSS_30_HP_MEDIUM = 100000;
	public static int DEV_BOSS_40_HP_MEDIUM = 180000;
	public static int DEV_BOSS_50_HP_MEDIUM = 300000;
	public static int DEV_BOSS_60_HP_MEDIUM = 400000;
	public static int DEV_BOSS_70_HP_MEDIUM = 500000;
	public static int DEV_BOSS_80_HP_MEDIUM = 1200000;
	public static int DEV_BOSS_90_HP_MEDIUM = 1800000;
	public static int DEV_BOSS_100_HP_MEDIUM = 2100000;
//Boss Difficulty Hard
	public static int DEV_BOSS_10_HP_HARD = 20720;
	public static int DEV_BOSS_20_HP_HARD = 50400;
	public static int DEV_BOSS_30_HP_HARD = 100000;
	public static int DEV_BOSS_40_HP_HARD = 175000;
	public static int DEV_BOSS_50_HP_HARD = 360000;
	public static int DEV_BOSS_60_HP_HARD = 600000;
	public static int DEV_BOSS_70_HP_HARD = 1100000;
	public static int DEV_BOSS_80_HP_HARD = 1300000;
	public static int DEV_BOSS_90_HP_HARD = 1500000;
	public static int DEV_BOSS_100_HP_HARD = 1700000;
	
    /**
     * Smoke ends when both images have been chosen or when more than CST_SMOKE_DURATION
     * milliseconds have passed since death, whichever comes first.
     */
    public static final int CST_TOTAL_SMOKE_FRAMES = 2;
	public static final int CST_SMOKE_DURATION = 200;
	
	//PUBLIC FIELDS
	public int _iHP;
	public int _iType;
	/**
	 * Copy of the HP given at construction; _iHP only falls from it.
	 */
	public int _iMaxHP;
	/**
	 * Position in the same space as the waypoints' MapX and MapY; WalkTowardsWaypoint changes only
	 * one axis at a time.
	 */
	public double _dMapX;
	public double _dMapY;
	/**
	 * Wave the unit spawned in; GiveWavePrize and the leak penalty test it, with multiples of ten
	 * marking a boss.
	 */
	public int _iWave; 

//POWERS
	public int _iPoisonDuration = 0;
	public int _iParalizeDuration = 0;
	public int _iSlowDuration = 0;

	/**
	 * Index into __oWaypointCache of the current target; it starts at 1 because the constructor
	 * places the unit on waypoint 0.
	 */
	public int _iNextWaypoint = 1;
		
	//-----------------CONSTRUCTION--------------------	
	public Unit(int i_iType, int i_iWave, GameEngine i_oGE)
	{
		_oGE = i_oGE;
		_oSprite = new Sprite();
		_oSprite._bCenter = true;
		
		_oSpriteHealthBorder = new Sprite();
		_oSpriteHealthFill = new Sprite();
		
		//Type
		_iType = i_iType;
		
		//HP
		_iHP = Unit.GetUnitHP(_iType, _oGE);
		// Both HP fields take the table value; an unknown type makes both 0.
		_iMaxHP = _iHP;
			
		//Waypoint Cache
		if(__oWaypointCache.size() == 0)
		    __oWaypointCache = _oGE._oMap.GetWaypointList();
		// Every unit starts on waypoint 0; the cache needs one entry here and at least two once
		// IterateUnit reads index 1.
		_dMapX = __oWaypointCache.get(0).MapX;
		_dMapY = __oWaypointCache.get(0).MapY;
			
		//Wave
		_iWave = i_iWave;
	}
	
	//-----------------STATIC METHODS-------------------
	//1 - Called from the context of a new_wave, spawns as many units as the timer allows, or none
	public static void SpawnUnit(GameEngine i_oGE)
	{
		// Nothing spawns until the map raises _bNextWave; each wave clears it when it ends, so one
		// raise yields one wave.
		if (i_oGE._oMap._bNextWave == false)
			return;
		
		//Check if it's a boss wave.
		if (i_oGE._oMap._iWave % 10 == 0)
		{
			// Waves 10, 20 and so on spawn a single boss in one call and end at once, with no
			// timer delay.
			Unit oUnit = new Unit(GetNextBossUnit(i_oGE._oMap._iWave), i_oGE._oMap._iWave, i_oGE);
			i_oGE._oMap._oUnitList.add(oUnit);
			i_oGE._oMap._bNextWave = false;
			i_oGE._oMap._iWave++;
			__dTimer = 0;
			return;
		}
				
		// The frame interval drains the timer; since every wave ends with the timer at 0, the
		// first call of a new wave goes negative and spawns at once.
		__dTimer -= i_oGE._oUI._iLastInterval;
				
		// A long frame spawns several units: timer 200 with interval 2500 drops to -2300, and
		// three passes add 1000 each, spawning three units and leaving 700.
		while (__dTimer <= 0)
		{
			//Add a new Unit to the List.
			//wave number, units spawned, spawn rate and UI to intervals
			__dTimer += CST_SPAWN_RATE;
			// The type uses the count before it is incremented, so alternating waves start with
			// the lower type at count 0.
			Unit oBasicUnit = new  Unit(GetNextBasicUnit(i_oGE._oMap._iWave, __iUnitsSpawned), i_oGE._oMap._iWave, i_oGE);
			i_oGE._oMap._oUnitList.add(oBasicUnit);
			__iUnitsSpawned++;
			
			// The wave ends once the count reaches GetUnitsPerWave, so wave 3 (limit 8) spawns 8
			// units. Ending resets the count and timer and advances the wave.
			if (__iUnitsSpawned >= GetUnitsPerWave(i_oGE._oMap._iWave, i_oGE))
			{
				__iUnitsSpawned = 0;
				i_oGE._oMap._bNextWave = false;
				i_oGE._oMap._iWave++;
				__dTimer = 0;
				return;
			}
		}
	}
		
	//2 - Basic
	public static int GetNextBasicUnit(int i_iWave, int i_iSpawnedUnits)
	{
		// Bands of ten waves: 0-9, 20-29, 40-49 and 60-69 use one type, the odd bands up to 79
		// alternate two types by spawn count parity, e.g. wave 15 gives types 1, 3, 1, 3; waves 80
		// to 99 all give type 9.
		int iType = 0;
		if (i_iWave < 10)
			iType = Unit.CST_BASIC_UNIT_1;
		else if (i_iWave < 20)
			iType = (i_iSpawnedUnits % 2 == 0) ? Unit.CST_BASIC_UNIT_1 : Unit.CST_BASIC_UNIT_3;
		else if (i_iWave < 30)
			iType = Unit.CST_BASIC_UNIT_3;
		else if (i_iWave < 40)
			iType = (i_iSpawnedUnits % 2 == 0) ? Unit.CST_BASIC_UNIT_3 : Unit.CST_BASIC_UNIT_5;
		else if (i_iWave < 50)
			iType = Unit.CST_BASIC_UNIT_5;
		else if (i_iWave < 60)
			iType = (i_iSpawnedUnits % 2 == 0) ? Unit.CST_BASIC_UNIT_5 : Unit.CST_BASIC_UNIT_7;
		else if (i_iWave < 70)
			iType = Unit.CST_BASIC_UNIT_7;
		else if (i_iWave < 80)
			iType = (i_iSpawnedUnits % 2 == 0) ? Unit.CST_BASIC_UNIT_7 : Unit.CST_BASIC_UNIT_9;
		else if (i_iWave < 90)
			iType = Unit.CST_BASIC_UNIT_9;
		else if (i_iWave < 100)
			iType = Unit.CST_BASIC_UNIT_9;
		else
		{
			// Waves of 100 and above get type 0, which the HP, prize and bitmap switches treat as
			// unknown.
			iType = 0;
			Log.e("PVN", "Unit.GetNextBasicUnit().  Cannot find wave");
		}
		
		return iType;
	}
		
	//3 - Boss
	public static int GetNextBossUnit(int i_iWave)
	{
		// Only exact multiples of ten up to 100 map to a boss; any other wave gives 0 and an error
		// log.
		int iType = 0;
		switch (i_iWave)
		{
			case 10: iType = Unit.CST_BOSS_UNIT_10; break;
			case 20: iType = Unit.CST_BOSS_UNIT_20; break;
			case 30: iType = Unit.CST_BOSS_UNIT_30; break;
			case 40: iType = Unit.CST_BOSS_UNIT_40; break;
			case 50: iType = Unit.CST_BOSS_UNIT_50; break;
			case 60: iType = Unit.CST_BOSS_UNIT_60; break;
			case 70: iType = Unit.CST_BOSS_UNIT_70; break;
			case 80: iType = Unit.CST_BOSS_UNIT_80; break;
			case 90: iType = Unit.CST_BOSS_UNIT_90; break;
			case 100: iType = Unit.CST_BOSS_UNIT_100; break;
			default:
			{
				iType = 0;
				Log.e("PVN", "Unit.GetNextBossUnit().  Cannot find wave");
			}
		}
		return iType;
	}
		
	//4. HP
	public static int GetUnitHP(int i_iType, GameEngine i_oGE)
	{
		// Sole path from the constructor to the HP tables.
		return GetUnitHP_DEV(i_iType, i_oGE);
	}
	
	/**
	 * Easy, medium or hard difficulty picks the table. An unknown difficulty or type logs and
	 * returns 0 HP, and a unit built with 0 HP is treated as already dying.
	 */
	public static int GetUnitHP_DEV(int i_iType, GameEngine i_oGE)
	{
		// Stays 0 when the difficulty matches none of the three cases.
		int iHP = 0;
        switch(i_oGE._iDifficulty)
        {
        	// Easy and medium tables hold identical values; hard lowers some, e.g. unit 9 at
        	// 200000 instead of 250000, and raises others, e.g. boss 60 at 600000 instead of
        	// 400000.
        	case UserInterfaceController.CST_DIFF_EASY:
        	{
        		switch (i_iType)
        		{
        			//NORMAL
        			case Unit.CST_BASIC_UNIT_1: iHP = Unit.DEV_UNIT_1_HP_EASY; break;
        			case Unit.CST_BASIC_UNIT_3: iHP =  Unit.DEV_UNIT_3_HP_EASY; break;
        			case Unit.CST_BASIC_UNIT_5: iHP =  Unit.DEV_UNIT_5_HP_EASY; break;
        			case Unit.CST_BASIC_UNIT_7: iHP =  Unit.DEV_UNIT_7_HP_EASY; break;
        			case Unit.CST_BASIC_UNIT_9: iHP =  Unit.DEV_UNIT_9_HP_EASY; break;
        			
        			//BOSSES
        			case Unit.CST_BOSS_UNIT_10: iHP = Unit.DEV_BOSS_10_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_20: iHP = Unit.DEV_BOSS_20_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_30: iHP = Unit.DEV_BOSS_30_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_40: iHP = Unit.DEV_BOSS_40_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_50: iHP = Unit.DEV_BOSS_50_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_60: iHP = Unit.DEV_BOSS_60_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_70: iHP = Unit.DEV_BOSS_70_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_80: iHP = Unit.DEV_BOSS_80_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_90: iHP = Unit.DEV_BOSS_90_HP_EASY; break;
        			case Unit.CST_BOSS_UNIT_100: iHP = Unit.DEV_BOSS_100_HP_EASY; break;
        			
        			default: iHP = 0; Log.e("PVN", "Unit.GetUnitHP().  Cannot find unit");
        		}
        		
        		break;
        	}
        	case UserInterfaceController.CST_DIFF_MEDIUM:
        	{
        		switch (i_iType)
        		{
        			//NORMAL
					case Unit.CST_BASIC_UNIT_1: iHP = Unit.DEV_UNIT_1_HP_MEDIUM; break;
        			case Unit.CST_BASIC_UNIT_3: iHP =  Unit.DEV_UNIT_3_HP_MEDIUM; break;
        			case Unit.CST_BASIC_UNIT_5: iHP =  Unit.DEV_UNIT_5_HP_MEDIUM; break;
        			case Unit.CST_BASIC_UNIT_7: iHP =  Unit.DEV_UNIT_7_HP_MEDIUM; break;
        			case Unit.CST_BASIC_UNIT_9: iHP =  Unit.DEV_UNIT_9_HP_MEDIUM; break;

        			
        			//BOSSES
        			case Unit.CST_BOSS_UNIT_10: iHP = Unit.DEV_BOSS_10_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_20: iHP = Unit.DEV_BOSS_20_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_30: iHP = Unit.DEV_BOSS_30_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_40: iHP = Unit.DEV_BOSS_40_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_50: iHP = Unit.DEV_BOSS_50_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_60: iHP = Unit.DEV_BOSS_60_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_70: iHP = Unit.DEV_BOSS_70_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_80: iHP = Unit.DEV_BOSS_80_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_90: iHP = Unit.DEV_BOSS_90_HP_MEDIUM; break;
        			case Unit.CST_BOSS_UNIT_100: iHP = Unit.DEV_BOSS_100_HP_MEDIUM; break;
        			
        			default: iHP = 0; Log.e("PVN", "Unit.GetUnitHP().  Cannot find unit");
        		}
        		
        		break;
        	}
        	case UserInterfaceController.CST_DIFF_HARD:
        	{
        		switch (i_iType)
        		{
        			//NORMAL
					case Unit.CST_BASIC_UNIT_1: iHP = Unit.DEV_UNIT_1_HP_HARD; break;
        			case Unit.CST_BASIC_UNIT_3: iHP =  Unit.DEV_UNIT_3_HP_HARD; break;
        			case Unit.CST_BASIC_UNIT_5: iHP =  Unit.DEV_UNIT_5_HP_HARD; break;
        			case Unit.CST_BASIC_UNIT_7: iHP =  Unit.DEV_UNIT_7_HP_HARD; break;
        			case Unit.CST_BASIC_UNIT_9: iHP =  Unit.DEV_UNIT_9_HP_HARD; break;
        			
        			//BOSSES
        			case Unit.CST_BOSS_UNIT_10: iHP = Unit.DEV_BOSS_10_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_20: iHP = Unit.DEV_BOSS_20_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_30: iHP = Unit.DEV_BOSS_30_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_40: iHP = Unit.DEV_BOSS_40_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_50: iHP = Unit.DEV_BOSS_50_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_60: iHP = Unit.DEV_BOSS_60_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_70: iHP = Unit.DEV_BOSS_70_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_80: iHP = Unit.DEV_BOSS_80_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_90: iHP = Unit.DEV_BOSS_90_HP_HARD; break;
        			case Unit.CST_BOSS_UNIT_100: iHP = Unit.DEV_BOSS_100_HP_HARD; break;
        			
        			default: iHP = 0; Log.e("PVN", "Unit.GetUnitHP().  Cannot find unit");
        		}
        		
        		break;
        	}
        	
        	default: Log.e("PVN", "Unit.GetUnitHP().  Cannot find difficulty");
        }
        
        return iHP;
	}
			
	//5. Prize
	public static int GetUnitKillPrize(int i_iType, GameEngine i_oGE)
	{
		// Each listed type overwrites this start value and unknown types set 0, so killing an
		// unknown type pays nothing.
		int iPrize = 20;
		
		switch (i_iType)
		{
			case Unit.CST_BASIC_UNIT_1: iPrize = 10; break;
			case Unit.CST_BASIC_UNIT_3: iPrize =  10; break;
			case Unit.CST_BASIC_UNIT_5: iPrize =  20; break;
			case Unit.CST_BASIC_UNIT_7: iPrize =  20; break;
			case Unit.CST_BASIC_UNIT_9: iPrize =  20; break;
			
			//BOSSES
			case Unit.CST_BOSS_UNIT_10: iPrize =  670; break;
			case Unit.CST_BOSS_UNIT_20: iPrize =  1000; break;
			case Unit.CST_BOSS_UNIT_30: iPrize =  1500; break;
			case Unit.CST_BOSS_UNIT_40: iPrize =  1800; break;
			case Unit.CST_BOSS_UNIT_50: iPrize =  8000; break;
			case Unit.CST_BOSS_UNIT_60: iPrize =  4000; break;
			case Unit.CST_BOSS_UNIT_70: iPrize =  5000; break;
			case Unit.CST_BOSS_UNIT_80: iPrize =  6000; break;
			case Unit.CST_BOSS_UNIT_90: iPrize =  7000; break;
			case Unit.CST_BOSS_UNIT_100: iPrize =  8000; break;
			
			default: iPrize = 0; Log.e("PVN", "Unit.GetUnitKillPrize().  Cannot find unit");
		}
		return iPrize;
	}
	
	//6. Units per Wave getter
	public static int GetUnitsPerWave(int i_iWave, GameEngine i_oGE)
	{
		// Adds the wave's last digit to 5: wave 3 gives 8, wave 19 gives 14. Waves ending in 0
		// would give 5, but SpawnUnit treats them as single-boss waves before asking.
		return 5 + (i_iWave % 10);
	}
	
	//7. Wave Bonus Prizes
	public static int GetWavePrize(int i_iWave)
	{
		// Ten-wave bands from 50 up to 550 gold; wave 100 or more logs and returns 0.
		int iPrize = 0;
		if (i_iWave < 10)
			iPrize = 50;
		else if (i_iWave < 20)
			iPrize = 170;
		else if (i_iWave < 30)
			iPrize = 210;
		else if (i_iWave < 40)
			iPrize = 250;
		else if (i_iWave < 50)
			iPrize = 300;
		else if (i_iWave < 60)
			iPrize = 350;
		else if (i_iWave < 70)
			iPrize = 400;
		else if (i_iWave < 80)
			iPrize = 450;
		else if (i_iWave < 90)
			iPrize = 500;
		else if (i_iWave < 100)
			iPrize = 550;
		else
		{
			iPrize = 0;
			Log.e("PVN", "Unit.GetWavePrize().  Cannot find wave");
		}
		
		return iPrize;
	}
	
	//-----------------INSTANCE METHODS-------------------	
	public void SetBitmap()
	{
		// Health bar bitmaps are looked up again on every call, alive or dead.
		_oSpriteHealthBorder._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HEALTH_BORDER);
		_oSpriteHealthFill._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_HEALTH_FILL);

		// A dead unit shows one smoke image per call: frame 0 shows the first image and moves to
		// 1, frame 1 shows the second and moves to 2, after which IsDead reports true.
		if (_iHP <= 0)
		{
			// Clamp keeps the lookup on the last smoke image if SetBitmap runs again after the
			// frames are used up.
			if (_iSmokeFrame > CST_TOTAL_SMOKE_FRAMES - 1)
				_iSmokeFrame = CST_TOTAL_SMOKE_FRAMES - 1;

			//Smoke frames are stored consecutively starting at CST_BITMAP_GAME_SMOKE_1
			_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_SMOKE_1 + _iSmokeFrame);
			
			_iSmokeFrame++;
		}
		else
		{		
			// The living image is looked up only while the sprite has none, so changing _iType
			// later does not change the picture.
			if (_oSprite._oBitmap == null)
			{
				switch (_iType)
				{
					case Unit.CST_BASIC_UNIT_1: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_1); 
						break;
						
					case Unit.CST_BASIC_UNIT_3: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_3); 
						break;
					case Unit.CST_BASIC_UNIT_5: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_5); 
						break;
					case Unit.CST_BASIC_UNIT_7: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_7); 
						break;
					case Unit.CST_BASIC_UNIT_9: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BASIC_9); 
						break;
					case Unit.CST_BOSS_UNIT_10: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_10); 
						break;
					case Unit.CST_BOSS_UNIT_20: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_20); 
						break;
					case Unit.CST_BOSS_UNIT_30: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_30); 
						break;
					case Unit.CST_BOSS_UNIT_40: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_40); 
						break;
					case Unit.CST_BOSS_UNIT_50: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_50); 
						break;
					case Unit.CST_BOSS_UNIT_60: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_60); 
						break;
					case Unit.CST_BOSS_UNIT_70: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_70); 
						break;
					case Unit.CST_BOSS_UNIT_80: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_80); 
						break;
					case Unit.CST_BOSS_UNIT_90: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_90); 
						break;
					case Unit.CST_BOSS_UNIT_100: 
						_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_UNIT_BOSS_100); 
						break;
					
					// An unknown type leaves the bitmap null, so the lookup and this log repeat on
					// each later call.
					default: Log.e("PVN", "Unit.SetBitmap(). Could not find type: " + this._iType);
				}
			}
		}
	}

	public Boolean IsDead()
	{	
		// Needs HP at or below 0 plus either all smoke images shown or more than
		// CST_SMOKE_DURATION ms counted by IterateUnit; a unit with positive HP is never dead.
		if (_iHP <= 0 && (_iSmokeFrame >= CST_TOTAL_SMOKE_FRAMES || _iSmokeCounter > CST_SMOKE_DURATION))
			return true;
		else
			return false;
	}
	
	public void GiveWavePrize()
	{
		// Boss waves pay no wave bonus here.
		if (_iWave % 10 == 0)
			return;
		
		//Check if I'm last to die in the wave
		boolean bBonus = true;
		// The bonus goes only to the last unit of its wave in the map list; any other entry with
		// the same wave blocks it, whatever its HP.
		for (int iUnit = 0; iUnit < _oGE._oMap._oUnitList.size(); iUnit++)
		{
			//Turn off check if there is another unit from the wave still alive 
			if (_oGE._oMap._oUnitList.get(iUnit) != this)
			{
				if (_iWave == _oGE._oMap._oUnitList.get(iUnit)._iWave)
				{
					bBonus = false;
					break;
				}
			}
		}
		
		//Give prize and say what prize
		if (bBonus)
		{
			// Adds the band prize to money and shows the same amount in a short Android toast
			// built from the UI's context.
			_oGE._iMoney += GetWavePrize(_iWave);
			Toast.makeText(_oGE._oUI.getContext(), "Wave Bonus! (" + GetWavePrize(_iWave) + " gold)", Toast.LENGTH_SHORT).show();
		}
	}
	
	//1. Move
	public Boolean IterateUnit()
	{
		// Smoke time accrues while HP is at or below 0; the rest of the method still runs.
		if (_iHP <= 0)
			_iSmokeCounter += _oGE._oUI._iLastInterval;
		
		// Reloads the shared cache if it has been emptied since construction.
		if(__oWaypointCache.size() == 0)
		    __oWaypointCache = _oGE._oMap.GetWaypointList();
		
		// Working copy of the frame time; each effect below can shrink it before movement uses it.
		long iTime = this._oGE._oUI._iLastInterval;
	
	//TIME-BASED POWERS
		//Check Paralize
		if (this._iParalizeDuration > 0)
		{
			if (iTime > this._iParalizeDuration)
			{
				iTime -= this._iParalizeDuration;
				this._iParalizeDuration = 0;
			}
			// the lastTime is less then parral time
			else
			{
				this._iParalizeDuration -= iTime;
				iTime = 0;
			}
		}

		//Check Poison
		if (this._iPoisonDuration > 0)
		{
			if (iTime > this._iPoisonDuration)
			{
				this._iHP -= (this._iPoisonDuration * CST_POISON_HP_PER_MS);
				this._iPoisonDuration = 0;
			}
			// the lastTime is less then poison time
			else
			{
				this._iHP -= (iTime * CST_POISON_HP_PER_MS);
				this._iPoisonDuration -= iTime;
			}
		}

		//Check Slow
		if (this._iSlowDuration > 0)
		{
			if (iTime > this._iSlowDuration)
			{
				iTime -= (this._iSlowDuration * (1 - CST_SLOW_FACTOR));
				this._iSlowDuration = 0;
			}
			// the lastTime is less then slow time
			else
			{
				this._iSlowDuration -= iTime;
				iTime *= CST_SLOW_FACTOR;
			}
		}

		//-------------------------------------------------
		double dRange = CST_UNIT_SPEED * _oGE._oUI._dUsedDpiRatio * iTime;
		_iTotalDistanceTraveled += dRange;

		// Spends the range across waypoints; leftover range after reaching one carries into the
		// next within the same frame.
		while (dRange > 0) 
		{
            //Get next waypoint
            Map.Waypoint oWaypoint = __oWaypointCache.get(_iNextWaypoint);

            // A positive return means the waypoint was reached with range to spare; exactly 0
            // keeps the index, and next frame the walk finds the unit already there, returns the
            // full range and the index advances.
            dRange = this.WalkTowardsWaypoint(oWaypoint, dRange);
			
            //Check if we've reached our waypoint, if so, move onto the next
            if (dRange > 0)
            	_iNextWaypoint++;
				
			//Check if we've reached the end of the waypoints
			if (_iNextWaypoint == __oWaypointCache.size())
            {
                //Check if we're in Boss Wave
                if (_iWave % 10 == 0)
                {
                	// A leaked boss costs five lives and records difficulty and wave, e.g.
                	// diff_hard_wave_40; any other unit costs one life.
                	_oGE._iLives -= 5;
                	
                	//Log Analytics
                	String sDiff = "easy";
                	// Difficulties other than medium and hard are recorded as easy.
                	switch (_oGE._iDifficulty)
                	{
	                	case UserInterfaceController.CST_DIFF_MEDIUM: sDiff = "medium"; break;
	                	case UserInterfaceController.CST_DIFF_HARD: sDiff = "hard"; break;
                	}
                	
                	_oGE._oUI._oVersion.RecordPage(AbstractVersion.CST_RECORD_PAGE_LEAK_BOSS, "diff_" + sDiff + "_wave_" + _iWave);
                	
                }
                else
	                _oGE._iLives--;
                
                // false tells the caller the unit left the path; true below means it is still
                // walking.
                return false;
            }
		}
		
		return true;
	}
	
	/**
	 * Moves along one axis toward the waypoint and returns unused range; the waypoint must share X
	 * or Y with the position, otherwise the unit stays put and the range is dropped.
	 */
	private double WalkTowardsWaypoint(Map.Waypoint i_oWaypoint, double i_dRange)
	{
		double dRange = i_dRange;
        double dWayPointWorldX = i_oWaypoint.MapX;
        double dWayPointWorldY = i_oWaypoint.MapY;

        // Already on the waypoint: the whole range comes back, which lets IterateUnit advance the
        // index.
        if (_dMapX != dWayPointWorldX || _dMapY != dWayPointWorldY)
        {
            if (_dMapX != dWayPointWorldX && _dMapY == dWayPointWorldY)
            {
                double dDistToWP = Math.abs(dWayPointWorldX - _dMapX);
                double dDirX = Math.signum(dWayPointWorldX - _dMapX);

                // If the waypoint is farther than the range, move the full range; otherwise snap
                // onto it, e.g. 3.0 away with range 5.0 returns 2.0.
                if (dDistToWP > dRange)
                {
                    this._dMapX += dRange * dDirX;
                    dRange = 0;
                }
                else
                {
                	dRange -= Math.abs(this._dMapX - dWayPointWorldX);
                    _dMapX = dWayPointWorldX;
                }
            }
            else if (_dMapX == dWayPointWorldX && _dMapY != dWayPointWorldY)
            {
                double dDistToWP = Math.abs(dWayPointWorldY - _dMapY);
                double dDirY = Math.signum(dWayPointWorldY - _dMapY);

                if (dDistToWP > dRange)
                {
                    this._dMapY += dRange * dDirY;
                    dRange = 0;
                }
                else
                {
                	dRange -= Math.abs(this._dMapY - dWayPointWorldY);
                    _dMapY = dWayPointWorldY;
                }
            }
            else
            {
            	 Log.e("PVN", "Unit.WalkTowardsWaypoint() Did not move.");
            	 dRange = 0;
            }
        }

        return dRange;
	}
        
	@Override
	public int compareTo(Object o) {
		// Orders by map Y ascending; the difference is truncated to int, so units less than 1
		// apart compare equal, e.g. 10.7 and 10.2 give 0. A non-Unit argument throws
		// ClassCastException.
		Unit oUnit = (Unit)o;
		return (int)(_dMapY - oUnit._dMapY);
	}
}
