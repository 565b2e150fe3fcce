/*
 * Plays waves through a Player and checks where units enter, how lives and gold are counted, boss
 * waves, recorded analytics hits and fast-forward. The map's _bNextWave flag stays set while a
 * wave is still sending units. The tests loop frames until that flag drops or the unit list
 * empties, so code that keeps either from changing hangs a test instead of failing it.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// J7 waves and combat, J8 fast-forward.
@RunWith(RobolectricTestRunner.class)
public class WaveTest {

	@Test
	public void aWaveWalksThePathFromItsFarEndAndEachUnitThatGetsThroughCostsALife() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		Map oMap = oPlayer.Game()._oMap;
		oPlayer.Tap(oPlayer.Game()._oNextWaveButton._oSprite);
		// The tap only sets the flag. The first unit appears on the next frame at map point (1537,
		// 262).
		assertTrue(oMap._bNextWave);
		oPlayer.Frame();
		assertEquals(1537, oMap._oUnitList.get(0)._dMapX, 0.01);
		assertEquals(262, oMap._oUnitList.get(0)._dMapY, 0.01);

		while (oMap._bNextWave) {
			oPlayer.Frame();
		}
		assertEquals(Unit.GetUnitsPerWave(1, oPlayer.Game()), oMap._oUnitList.size());
		// Once the wave is out, the counter already reads 2, while the HUD still shows 1 Wave, 40
		// lives and 820 gold.
		assertEquals(2, oMap._iWave);
		assertEquals("40 Lives\n820 Gold\n1 Wave", oPlayer.Game()._oHudTextSprite._sText);

		while (oMap._oUnitList.size() > 0) {
			oPlayer.Frame();
		}
		// With no towers, all six units of wave 1 get through (40 - 34 = 6), and the 50 bonus
		// still lifts 820 to 870.
		assertEquals(34, oPlayer.Game()._iLives);
		assertEquals(870, oPlayer.Game()._iMoney);
		assertEquals("Wave Bonus! (50 gold)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void towersShootTheWaveDownAndKillsPayThePrizeAndTheBonus() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		Map oMap = oGame._oMap;
		// Pan to the far end of the path, where the pirates' enemies enter.
		oPlayer.Touch(MotionEvent.ACTION_DOWN, 500, 100);
		oPlayer.Touch(MotionEvent.ACTION_MOVE, 50, 100);
		oPlayer.Touch(MotionEvent.ACTION_UP, 50, 100);
		oPlayer.Frame();
		// 1200 gold pays for two 600-gold pistols and leaves 0, so the final money is only prizes
		// plus the 50 bonus.
		oGame._iMoney = 1200;
		oPlayer.DragTower(1387.5, 337.5);
		oPlayer.DragTower(1237.5, 337.5);
		assertEquals(2, oMap._oTowerList.size());
		oPlayer.Tap(oGame._oNextWaveButton._oSprite);

		boolean bFired = false;
		while (oMap._bNextWave || oMap._oUnitList.size() > 0) {
			oPlayer.Frame();
			// Projectiles are sampled on every frame, since the test only needs to see one in
			// flight at some point.
			bFired |= oMap._oProjectileList.size() > 0;
		}
		assertTrue(bFired);
		// No life lost means the pistols killed all six units, which gives 6 prizes.
		assertEquals(40, oGame._iLives);
		assertEquals(6 * Unit.GetUnitKillPrize(Unit.CST_BASIC_UNIT_1, oGame) + 50, oGame._iMoney);
		assertEquals("Wave Bonus! (50 gold)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void everyTenthWaveIsOneBossThatCostsFiveLivesAndIsRecorded() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		Map oMap = oGame._oMap;
		// Setting 10 makes the next wave the tenth: it sends one boss, and the counter then reads
		// 11.
		oMap._iWave = 10;
		oPlayer.Tap(oGame._oNextWaveButton._oSprite);
		oPlayer.Frame();
		assertEquals(1, oMap._oUnitList.size());
		assertEquals(Unit.CST_BOSS_UNIT_10, oMap._oUnitList.get(0)._iType);
		assertEquals(11, oMap._iWave);

		// No next wave while the boss is on the field.
		oPlayer.Tap(oGame._oNextWaveButton._oSprite);
		// While the boss is on the field, the tap leaves the flag clear.
		assertFalse(oMap._bNextWave);

		// Only the press is sent, so fast-forward stays held through the whole loop.
		oPlayer.Touch(MotionEvent.ACTION_DOWN, oGame._oFFWDButton._oSprite.GetX(oPlayer._oUI) + 5, oGame._oFFWDButton._oSprite.GetY(oPlayer._oUI) + 5);
		while (oMap._oUnitList.size() > 0) {
			oPlayer.Frame();
		}
		// The leaked boss costs five lives (40 - 5 = 35) and is recorded as a page naming the
		// difficulty and wave 10.
		assertEquals(35, oGame._iLives);
		assertTrue(Player.TrackerHits().contains("page /leakBoss_diff_medium_wave_10"));
	}

	@Test
	public void holdingFastForwardRunsFiveCyclesAFrame() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		oPlayer.Tap(oGame._oNextWaveButton._oSprite);
		// After two frames the first unit is on the field and can be measured.
		oPlayer.Frames(2);
		Unit oUnit = oGame._oMap._oUnitList.get(0);
		Sprite oFFWD = oGame._oFFWDButton._oSprite;
		double dX = oFFWD.GetX(oPlayer._oUI) + 5, dY = oFFWD.GetY(oPlayer._oUI) + 5;

		int iBefore = oUnit._iTotalDistanceTraveled;
		oPlayer.Frame();
		int iNormal = oUnit._iTotalDistanceTraveled - iBefore;

		oPlayer.Touch(MotionEvent.ACTION_DOWN, dX, dY);
		assertEquals(5, oGame._iGameSpeed);
		iBefore = oUnit._iTotalDistanceTraveled;
		oPlayer.Frame();
		// Speed 5 should cover five normal frames of distance, within 5 units for rounding of the
		// integer total.
		assertEquals(5 * iNormal, oUnit._iTotalDistanceTraveled - iBefore, 5);

		oPlayer.Touch(MotionEvent.ACTION_UP, dX, dY);
		assertEquals(1, oGame._iGameSpeed);
	}
}
