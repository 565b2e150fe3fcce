/*
 * Carries one shot from a tower to a fixed target point and applies its effects on arrival. The
 * constructor turns the start and target into a heading and keeps its sine and cosine.
 * IterateProjectile moves the double map position along that heading each step, scaled by the
 * controller's interval and DPI ratio, until the remaining distance is under one step. At that
 * point it damages the target unit, keeps the larger of each status duration, and splashes part of
 * the damage onto nearby units in the engine's map list. SetBitmap picks the sprite image by
 * shooting tower type and sets the drawing rotation.
 */
package com.syvovel.pvn;

import android.util.Log;

import java.io.Serializable;

public class Projectile implements Serializable
{
	/**
	 * Distance per unit of interval before DPI scaling. An interval of 20 at ratio 1.0 moves the
	 * shot 10 map units.
	 */
	public static final double CST_PROJECTILE_SPEED = 0.5;
	public static final double CST_SPLASH_RATE = 0.3;
	public int _iTargX, _iTargY, _iShootingTowerType;
	public double _dMapX, _dMapY;
	public Sprite _oSprite = new Sprite();
	public GameEngine _oGE;
	public Unit _oTargUnit;
	public int _iDammage, _iSplash, _iParalize, _iPoison, _iSlow;
	private double _dTargAng, _dSinTargAng, _dCosTargAng;
	public Projectile(int i_iX, int i_iY, int i_iTargX, int i_iTargY, Unit i_oTargUnit, int i_iDammage, int i_iSplashRadius, int i_iPoision, int i_iParlize, int i_iSlow, int i_iShootingTowerType, GameEngine i_oGE)
	{
		_oSprite._bCenter = true;
		_oSprite._bCacheBitmaps = true;
		_iShootingTowerType = i_iShootingTowerType;
		_dMapX = i_iX;
		_dMapY = i_iY;
		_iTargX = i_iTargX;
		_iTargY = i_iTargY;
		_oGE = i_oGE;
		_oTargUnit = i_oTargUnit;
		_iDammage = i_iDammage;
		_iSplash = i_iSplashRadius;
		_iParalize = i_iParlize;
		_iPoison = i_iPoision;
		_iSlow = i_iSlow;
		// The y difference is negated so that a positive dDy means the target is above. The angle
		// is then measured from straight up, turning clockwise, and its sine and cosine give the x
		// and upward parts of a step. A target 10 right and 10 up gives atan(1) = π/4. A target
		// straight below gives atan(-0) plus π, which is π. When dDy is 0, the division gives
		// ±infinity and atan returns ±π/2.
		double dDx = (_iTargX - _dMapX);
		double dDy = ((_iTargY - _dMapY) * -1);
		_dTargAng = Math.atan(dDx / dDy);
		if (dDy < 0.0)
			_dTargAng += Math.PI;
		_dSinTargAng = Math.sin(_dTargAng);
		_dCosTargAng = Math.cos(_dTargAng);
	}
	public void SetBitmap()
	{
		//Calculate angle
		if((_iShootingTowerType == Tower.CST_PIRATE_PISTOL)||(_iShootingTowerType == Tower.CST_PIRATE_CANNON)||(_iShootingTowerType == Tower.CST_PIRATE_MUSKET))
		{
			// Pistol, cannon and musket shots are drawn unrotated.
			_oSprite._dRotateAng = 0.0;
		}
		else
		{
			// Using the reversed vector adds 180 degrees, and + 180.0 below adds another. A target
			// straight above comes out as 360, the same as 0.
			double dDx = (_dMapX - _iTargX);
			double dDy = ((_dMapY - _iTargY) * -1);
			double dTargAng = Math.atan(dDx / dDy);
			if (dDy < 0.0)
				dTargAng += Math.PI;
			// The angle is converted to degrees. A target directly to the right gives dDx negative
			// and dDy 0, so atan returns -π/2, which becomes -90 + 180 = 90 degrees.
			dTargAng = ((180.0 * dTargAng) / Math.PI) + 180.0;
			_oSprite._dRotateAng = dTargAng;
		}
		// The bitmap is looked up once and then kept. An unknown type leaves the bitmap null, so
		// the lookup repeats on every call.
		if(_oSprite._oBitmap == null)
		{
			switch(_iShootingTowerType)
			{
				case Tower.CST_PIRATE_PISTOL:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_PISTOL);break;
				case Tower.CST_PIRATE_CANNON:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_CANNON);break;
				case Tower.CST_PIRATE_ECANNON:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_ECANNON);break;
				case Tower.CST_PIRATE_CCANNON:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_CCANNON);break;
				case Tower.CST_PIRATE_HARPOON:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_HARPOON);break;
				case Tower.CST_PIRATE_DHARPOON:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_DHARPOON);break;
				case Tower.CST_PIRATE_BALISTA:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_BALISTA);break;
				case Tower.CST_PIRATE_DPISTOL:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_DPISTOL);break;
				case Tower.CST_PIRATE_BLUNDERBUS:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_BLUNDERBUS);break;
				case Tower.CST_PIRATE_MUSKET:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_PIRATE_MUSKET);break;
				case Tower.CST_NINJA_SHURKEN:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN);break;
				case Tower.CST_NINJA_ARROW:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW);break;
				case Tower.CST_NINJA_LIGHTNING_ARROW:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW_LIGHTNING);break;
				case Tower.CST_NINJA_STEEL_ARROW:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_ARROW_STEEL);break;
				case Tower.CST_NINJA_NEEDLE:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES);break;
				case Tower.CST_NINJA_POISON_NEEDLE:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES_POISON);break;
				case Tower.CST_NINJA_PARALIZE_NEEDLE:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_NEEDLES_PARALIZE);break;
				case Tower.CST_NINJA_LIGHTNING_SHURKEN:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_LIGHTNING);break;
				case Tower.CST_NINJA_POISON_SHURKEN:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_POISON);break;
				case Tower.CST_NINJA_SPLITING_SHURKEN:_oSprite._oBitmap = BitmapManager.__oBitmapDictionary.get(UserInterfaceController.CST_BITMAP_GAME_PROJECTILE_NINJA_SHURKEN_SPLITTING);break;
				default:
				{
					Log.e("PVN", "Projectile(). Could not find type: " + _iShootingTowerType);
				}
			}
		}
	}
	/**
	 * Returns false once the shot has arrived and applied its effects, and true while it is still
	 * flying.
	 */
	public boolean IterateProjectile(UserInterfaceController i_oUI)
	{
		double dDx = (_iTargX - _dMapX);
		double dDy = ((_iTargY - _dMapY) * -1);
		double dDistToTarg = Math.sqrt(Math.pow(dDx,2.0) + Math.pow(dDy,2.0));
		// Arrival means the target point is closer than one step at the current interval.
		// Otherwise the next step would overshoot. The hit is applied to _oTargUnit wherever that
		// unit now is, not to the fixed point.
		if(dDistToTarg < i_oUI._dUsedDpiRatio * CST_PROJECTILE_SPEED * i_oUI._iLastInterval)
		{
			_oTargUnit._iHP -= _iDammage;
			// Math.max means a weaker or shorter effect never cuts short a longer one that is
			// already running on the unit.
			_oTargUnit._iParalizeDuration = Math.max(_oTargUnit._iParalizeDuration, _iParalize);
			_oTargUnit._iSlowDuration = Math.max(_oTargUnit._iSlowDuration, _iSlow);
			_oTargUnit._iPoisonDuration = Math.max(_oTargUnit._iPoisonDuration, _iPoison);
			for(int i = 0;i < _oGE._oMap._oUnitList.size();i++)
			{
				// The target itself is left out of the splash.
				if(_oGE._oMap._oUnitList.get(i) != _oTargUnit)
				{
					double dX = _oTargUnit._dMapX - _oGE._oMap._oUnitList.get(i)._dMapX;
					double dY = _oTargUnit._dMapY - _oGE._oMap._oUnitList.get(i)._dMapY;
					double distSquared = (dX * dX) + (dY * dY);
					// Squared distances are compared, so no square root is needed. The distance is
					// measured from the target unit, not the shot. A radius of 0 hits nothing.
					// With damage 25, each neighbour loses 25 × 0.3 = 7.5, and the int cast turns
					// 100 HP into 92.
					if(distSquared < (_iSplash * _iSplash))
					{
						_oGE._oMap._oUnitList.get(i)._iHP = (int) (_oGE._oMap._oUnitList.get(i)._iHP - (_iDammage * CST_SPLASH_RATE));
					}
				}
			}
			return false;
		}
		// The position is kept in doubles, so steps of less than a pixel still add up.
		_dMapX += _dSinTargAng * CST_PROJECTILE_SPEED * i_oUI._dUsedDpiRatio * i_oUI._iLastInterval;
		// y grows downward on screen, so the upward cosine part is subtracted.
		_dMapY -= _dCosTargAng * CST_PROJECTILE_SPEED * i_oUI._dUsedDpiRatio * i_oUI._iLastInterval;
		return true;
	}
}
