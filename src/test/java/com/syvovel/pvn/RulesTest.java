/*
 * Tests game rules directly on a started Medium game, without running waves. AddUnit places units
 * at chosen map points with a chosen progress. The tests then call IterateTower,
 * IterateProjectile, IterateUnit or GameEngine.Iterate themselves, or run frames, and read hit
 * points, targets, positions and gold.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// The rules under J5 to J7: targeting, hits with splash, poison and paralysis, and prizes.
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The unit joins the map's unit list, where towers, projectiles and frames find it;
	 * _iTotalDistanceTraveled is the progress that furthest along refers to.
	 */
	private static Unit AddUnit(GameEngine i_oGame, int i_iType, int i_iWave, double i_dX, double i_dY, int i_iTravelled) {
		Unit oUnit = new Unit(i_iType, i_iWave, i_oGame);
		oUnit._dMapX = i_dX;
		oUnit._dMapY = i_dY;
		oUnit._iTotalDistanceTraveled = i_iTravelled;
		i_oGame._oMap._oUnitList.add(oUnit);
		return oUnit;
	}

	@Test
	public void aTowerShootsTheLivingUnitInRangeThatIsFurthestAlong() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		Tower oTower = new Tower(oGame);
		oTower._dMapX = 600;
		oTower._dMapY = 400;
		// With the tower at (600, 400), this unit is 100 px away and has travelled 100, and the
		// next is 100 px away with 200. The dead one has 300, and the last is 131 px away with
		// 400. The chosen target shows that 100 px is in range, 131 px is not, and dead units are
		// skipped however far along they are.
		AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 1, 600, 500, 100);
		Unit oFurthestAlive = AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 1, 700, 400, 200);
		AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 1, 650, 400, 300)._iHP = 0;
		AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 1, 600, 531, 400);

		oTower.IterateTower();
		assertSame(oFurthestAlive, oTower._oTarget);
		assertEquals(1, oGame._oMap._oProjectileList.size());
		Projectile oShot = oGame._oMap._oProjectileList.get(0);
		assertSame(oFurthestAlive, oShot._oTargUnit);
		assertEquals(Tower.GetTowerDamage(Tower.CST_PIRATE_PISTOL, oGame), oShot._iDammage);

		oGame._oMap._oUnitList.remove(oFurthestAlive);
		// Removing the target and index 0 leaves only the dead unit and the one out of range, so
		// there is no target and no cooldown starts.
		oGame._oMap._oUnitList.remove(0);
		oTower.IterateTower();
		assertNull(oTower._oTarget);
		assertEquals(0, oTower._dCooldown, 0);
	}

	@Test
	public void aHitDamagesItsTargetSplashesNeighboursAndPoisonsAndParalyses() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		// On the first stretch of the path, heading for x 1312.
		Unit oTarget = AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 1, 1400, 262, 10);
		Unit oNear = AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 1, 1450, 262, 20);
		Unit oFar = AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 1, 1700, 262, 30);
		// Starts 3 px short of the target, and the asserts below pin the arguments' effects. 1000
		// damage takes the target from 1500 to 500 HP, the unit 50 px away loses 300, and the one
		// 300 px away loses nothing. The target also gets 2000 of poison and 1000 of paralysis.
		Projectile oShot = new Projectile(1400, 265, 1400, 262, oTarget, 1000, 250, 2000, 1000, 0, Tower.CST_PIRATE_CANNON, oGame);

		assertEquals(false, oShot.IterateProjectile(oPlayer._oUI));
		assertEquals(500, oTarget._iHP);
		assertEquals(1500 - 300, oNear._iHP);
		assertEquals(1500, oFar._iHP);
		assertEquals(2000, oTarget._iPoisonDuration);
		assertEquals(1000, oTarget._iParalizeDuration);

		// Paralysed, it neither moves nor suffers the poison; after that the poison takes 2 HP a ms.
		oPlayer._oUI._iLastInterval = 100;
		oTarget.IterateUnit();
		assertEquals(1400, oTarget._dMapX, 0);
		assertEquals(500, oTarget._iHP);
		oTarget._iParalizeDuration = 0;
		oTarget.IterateUnit();
		assertEquals(500 - 200, oTarget._iHP);
		// 100 ms at 2 HP a ms is 200, and the unit moves left towards x 1312 by its speed times
		// the 100 ms interval.
		assertEquals(1400 - Unit.CST_UNIT_SPEED * 100, oTarget._dMapX, 1e-6);
	}

	@Test
	public void aFrameShorterThanAGameStepStillRunsAndAShotOfUnderAPixelAStepStillLands() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		Unit oTarget = AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 1, 1400, 262, 10);
		// Aimed on the diagonal, so a 1 px step moves neither axis by a whole pixel.
		oGame._oMap._oProjectileList.add(new Projectile(1380, 242, 1400, 262, oTarget, 100, 0, 0, 0, 0, Tower.CST_PIRATE_PISTOL, oGame));

		oPlayer._oUI._iLastInterval = 2;
		// Capped at 100 iterations, so a shot that never lands fails the size check instead of
		// looping forever.
		for (int i = 0; i < 100 && oGame._oMap._oProjectileList.size() > 0; i++) {
			oGame.Iterate();
		}
		assertEquals(0, oGame._oMap._oProjectileList.size());
		assertEquals(1500 - 100, oTarget._iHP);
	}

	@Test
	public void onlyTheLastOfANormalWavePaysTheBonusOnTopOfTheKillPrize() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		Unit oFirst = AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 3, 187, 500, 0);
		Unit oLast = AddUnit(oGame, Unit.CST_BASIC_UNIT_1, 3, 187, 450, 0);
		Unit oBoss = AddUnit(oGame, Unit.CST_BOSS_UNIT_10, 10, 187, 400, 0);
		int iMoney = oGame._iMoney;

		oFirst._iHP = 0;
		oPlayer.Frames(4);
		assertEquals(iMoney + 10, oGame._iMoney);
		assertNull(ShadowToast.getLatestToast());

		oLast._iHP = 0;
		oPlayer.Frames(4);
		// 10 for the first kill, then 10 plus the 50 wave bonus for the last unit of wave 3.
		assertEquals(iMoney + 10 + 10 + 50, oGame._iMoney);
		assertEquals("Wave Bonus! (50 gold)", ShadowToast.getTextOfLatestToast());

		oBoss._iHP = 0;
		oPlayer.Frames(4);
		// The boss then adds 670, giving 70 + 670 over the starting gold.
		assertEquals(iMoney + 70 + 670, oGame._iMoney);
		assertEquals(0, oGame._oMap._oUnitList.size());
	}
}
