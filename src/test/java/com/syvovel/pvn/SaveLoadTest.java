/*
 * Covers the save file PVN_Save in Run's files dir. A save is written when Run stops or New Game
 * is chosen. It is loaded from the side menu into a new GameEngine, also after a new process has
 * cleared the cached path. A broken file is rejected and deleted.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.syvovel.pvn.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

// J12 save, J13 load.
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

	@Test
	public void leavingTheAppSavesAndLoadBringsTheGameBackToPlayOn() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		oPlayer.DragTower(TowerTest.CST_OPEN_X, TowerTest.CST_OPEN_Y);
		oPlayer.Tap(oGame._oNextWaveButton._oSprite);
		// A tower is placed and twelve frames of a wave run, so the saved game has money spent, a
		// tower and units on the path.
		oPlayer.Frames(12);
		File oSave = new File(oPlayer._oRun.getFilesDir(), "PVN_Save");

		// Stopping Run saves, moves to state 7 and shows a toast; restart and resume then bring
		// the same game back.
		oPlayer._oController.pause().stop();
		assertEquals(7, oPlayer._oUI._iAppState);
		assertTrue(oSave.exists());
		assertEquals("Game Saved", ShadowToast.getTextOfLatestToast());
		oPlayer._oController.restart().resume();

		// New Game saves too, then goes to the side menu, which now offers Load.
		oPlayer.MenuItem(R.id.menu_new);
		assertEquals(3, oPlayer._oUI._iAppState);
		oPlayer.Frames(6);
		MenuPVN oMenu = oPlayer._oUI._oMenuPVN;
		assertTrue(oMenu.BuildRedrawList(new ArrayList<Sprite>()).contains(oMenu._oLoadButton._oSprite));

		oPlayer.Tap(oMenu._oLoadButton._oSprite);
		GameEngine oLoaded = oPlayer.Game();
		assertNotSame(oGame, oLoaded);
		assertEquals(6, oPlayer._oUI._iAppState);
		assertEquals("Game Loaded", ShadowToast.getTextOfLatestToast());
		// The loaded engine is a new object, so these checks compare the values saved from the old
		// game.
		assertEquals(oGame._iMoney, oLoaded._iMoney);
		assertEquals(oGame._iLives, oLoaded._iLives);
		assertEquals(oGame._oMap._iWave, oLoaded._oMap._iWave);
		assertEquals(1, oLoaded._oMap._oTowerList.size());
		assertEquals(oGame._oMap._oTowerList.get(0)._dMapX, oLoaded._oMap._oTowerList.get(0)._dMapX, 0);
		assertEquals(oGame._oMap._oUnitList.size(), oLoaded._oMap._oUnitList.size());

		int iWalked = oLoaded._oMap._oUnitList.get(0)._iTotalDistanceTraveled;
		oPlayer.Frames(3);
		// Units keep walking after the load, so the loaded game plays on rather than staying
		// paused.
		assertTrue(oLoaded._oMap._oUnitList.get(0)._iTotalDistanceTraveled > iWalked);
		oPlayer.Tap(oLoaded._oPauseButton._oSprite);
		assertEquals(7, oPlayer._oUI._iAppState);
	}

	@Test
	public void aGameLoadedAfterAFreshStartKeepsTowersOffThePath() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		oPlayer._oController.pause().stop().destroy();

		// A freshly started app has no path cached yet.
		Unit.__oWaypointCache = new ArrayList<Map.Waypoint>();
		Player oRestarted = new Player();
		oRestarted.ToSideMenu();
		oRestarted.Tap(oRestarted._oUI._oMenuPVN._oLoadButton._oSprite);
		assertEquals("Game Loaded", ShadowToast.getTextOfLatestToast());
		GameEngine oLoaded = oRestarted.Game();
		oRestarted.Frame();

		oRestarted.DragTower(TowerTest.CST_PATH_X, TowerTest.CST_PATH_Y);
		// The spot on the path is refused and costs nothing, while the open spot is accepted for
		// 600 gold.
		assertEquals(0, oLoaded._oMap._oTowerList.size());
		assertEquals(820, oLoaded._iMoney);
		oRestarted.DragTower(TowerTest.CST_OPEN_X, TowerTest.CST_OPEN_Y);
		assertEquals(1, oLoaded._oMap._oTowerList.size());
		assertEquals(820 - 600, oLoaded._iMoney);
	}

	@Test
	public void aBrokenSaveIsReportedAndDeleted() throws Exception {
		Player oPlayer = new Player();
		File oSave = new File(oPlayer._oRun.getFilesDir(), "PVN_Save");
		FileOutputStream oOut = new FileOutputStream(oSave);
		oOut.write("not a game".getBytes());
		oOut.close();
		oPlayer.ToSideMenu();

		oPlayer.Tap(oPlayer._oUI._oMenuPVN._oLoadButton._oSprite);
		// The load fails in place: the state stays 3, the error toast shows and the broken file is
		// gone.
		assertEquals(3, oPlayer._oUI._iAppState);
		assertEquals("ERROR!  Game could not be loaded", ShadowToast.getTextOfLatestToast());
		assertFalse(oSave.exists());
	}
}
