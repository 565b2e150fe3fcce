/*
 * Exercises Run's surroundings rather than the game itself. It covers a recreate that keeps the
 * view and game, and the ad view's visibility in each state. It also checks the order of tracker
 * hits, the error screen reached through an unknown state, and the wake lock following resume and
 * pause.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.syvovel.pvn.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

// The app's shell: J18 rotate, J19 ads, J20 analytics, J21 error screen, J23 screen awake.
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Test
	public void aConfigurationChangeKeepsTheSameControllerAndGame() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		UserInterfaceController oUI = oPlayer._oUI;
		GameEngine oGame = oPlayer.Game();
		oPlayer.DragTower(TowerTest.CST_OPEN_X, TowerTest.CST_OPEN_Y);

		Object oOldRun = oPlayer._oRun;
		// Recreate builds a new Run, and Bind rereads it. The same controller and game must then
		// be found in it, with _oRunRef moved to the new Run.
		oPlayer._oController.recreate();
		oPlayer.Bind();
		assertNotSame(oOldRun, oPlayer._oRun);
		assertSame(oUI, oPlayer._oUI);
		assertSame(oGame, oPlayer.Game());
		assertSame(oPlayer._oRun, oUI._oRunRef);
		assertEquals(1, oGame._oMap._oTowerList.size());
		// The game was paused by the change; a tap plays on.
		oPlayer.Frame();
		oPlayer.Tap(400, 240);
		oPlayer.Frame();
		assertEquals(6, oUI._iAppState);
	}

	@Test
	public void theAdViewShowsOnlyInPlayAndPauseAndNoAdIsServed() {
		Player oPlayer = new Player();
		View oAd = oPlayer._oRun.findViewById(R.id.layout_ad);
		oPlayer.ToSideMenu();
		assertEquals(View.GONE, oAd.getVisibility());
		oPlayer.ToPlay();
		assertEquals(View.VISIBLE, oAd.getVisibility());
		// The ad view is visible, but the ad takes no height.
		assertEquals(0, oPlayer._oUI._oVersion.GetAdHeight(oPlayer._oUI));
		oPlayer._oController.pause();
		oPlayer.Frame();
		assertEquals(7, oPlayer._oUI._iAppState);
		assertEquals(View.VISIBLE, oAd.getVisibility());
		oPlayer.MenuItem(R.id.menu_help);
		oPlayer.Frame();
		assertEquals(View.GONE, oAd.getVisibility());
	}

	@Test
	public void pagesAndCaughtErrorsReachTheTracker() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		oPlayer.Tap(oPlayer.Game()._oPauseButton._oSprite);
		oPlayer.Frame();
		oPlayer.MenuItem(R.id.menu_help);
		oPlayer.Frame();

		List<String> oHits = Player.TrackerHits();
		int iLast = -1;
		// Each page must appear after the previous one. indexOf gives the first hit, and the -1 of
		// a missing page fails the check, since iLast starts at -1.
		for (String sPage : new String[]{"/menu", "/newGame_diff_medium", "/play", "/pause", "/help"}) {
			int iAt = oHits.indexOf("page " + sPage);
			assertTrue(sPage, iAt > iLast);
			iLast = iAt;
		}
		// The second hit must be the error event logged from Run.OnCreate().
		assertTrue(oHits.get(1).startsWith("event Error/Run.OnCreate()/java.lang.Exception: On Create Test"));
	}

	@Test
	public void anUnknownStateDrawsItsMessageInRowsAndStopsTheLoop() {
		Player oPlayer = new Player();
		oPlayer.Frame();
		// An unknown state turns into 9 on the next frame.
		oPlayer._oUI._iAppState = 42;
		oPlayer.Frame();
		assertEquals(9, oPlayer._oUI._iAppState);
		// Cleared after the switch to 9, so the check below covers only the frame that draws the
		// message.
		shadowOf(oPlayer._oUI).clearWasInvalidated();
		oPlayer._oUI._sErrorMessage = "App state not found: '42' and a second row of thirty characters";
		oPlayer.Frame();

		ShadowCanvas oCanvas = shadowOf(oPlayer._oCanvas);
		StringBuilder oDrawn = new StringBuilder();
		for (int i = 0; i < oCanvas.getTextHistoryCount(); i++) {
			String sRow = oCanvas.getDrawnTextEvent(i).text;
			assertTrue(sRow, sRow.length() <= 30);
			// Rows hold at most 30 characters, the first at y 10 and each next one 15 lower.
			// Joined, they must give the message exactly, so the wrapping neither drops nor adds
			// characters.
			assertEquals(10 + 15 * i, oCanvas.getDrawnTextEvent(i).y, 0.01);
			oDrawn.append(sRow);
		}
		assertEquals("App state not found: '42' and a second row of thirty characters", oDrawn.toString());
		// The drawing frame asks for no invalidate, so no further draw follows.
		assertFalse(shadowOf(oPlayer._oUI).wasInvalidated());
	}

	@Test
	public void theScreenStaysAwakeOnlyWhileRunIsResumed() {
		Player oPlayer = new Player();
		// setup already resumed Run, so the lock is held from the start.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		oPlayer._oController.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		oPlayer._oController.resume();
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
