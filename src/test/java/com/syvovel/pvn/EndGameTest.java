/*
 * Plays a Medium game to its end both ways and checks the shared aftermath through AssertEnded. A
 * defeat is forced by cutting lives to one and running frames until they are gone. A win is forced
 * by jumping to wave 30 and killing its only unit. Each test first creates an empty save file, so
 * that AssertEnded can prove the end deleted it.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

// J11: win or lose.
@RunWith(RobolectricTestRunner.class)
public class EndGameTest {

	private static int Pages(String i_sPage) {
		// Counts exact matches only, so a page logged twice gives 2 and a page whose name merely
		// starts the same gives 0.
		return Collections.frequency(Player.TrackerHits(), "page " + i_sPage);
	}

	private static File Save(Player i_oPlayer) throws Exception {
		File oSave = new File(i_oPlayer._oRun.getFilesDir(), "PVN_Save");
		// An empty file is enough, because the tests only check that it no longer exists
		// afterwards.
		oSave.createNewFile();
		return oSave;
	}

	// The end shows its overlay and the page once, the save is gone, and Restart leads to the side menu.
	private static void AssertEnded(Player i_oPlayer, File i_oSave, int i_iOverlay, String i_sPage, String i_sOtherPage) {
		i_oPlayer.Frames(3);
		GameEngine oGame = i_oPlayer.Game();
		assertSame(BitmapManager.__oBitmapDictionary.get(i_iOverlay), oGame._oOverlayText._oBitmap);
		assertEquals(1, Pages(i_sPage));
		assertEquals(0, Pages(i_sOtherPage));
		assertFalse(i_oSave.exists());
		i_oPlayer.Tap(oGame._oRestartButton._oSprite);
		assertEquals(3, i_oPlayer._oUI._iAppState);
	}

	@Test
	public void losingTheLastLifeShowsTheDiedOverlayOnceRecordedAndRestartGoesToTheSideMenu() throws Exception {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		File oSave = Save(oPlayer);
		oGame._iLives = 1;
		oPlayer.Tap(oGame._oNextWaveButton._oSprite);
		// There is no frame cap here, so if lives never reach zero the test runs on without end.
		while (oGame._iLives > 0) {
			oPlayer.Frame();
		}
		AssertEnded(oPlayer, oSave, UserInterfaceController.CST_BITMAP_GAME_DIED, "/loseGame_diff_medium_wave_2", "/winGame_diff_medium_wave_2");
	}

	@Test
	public void clearingTheLastWaveShowsTheWinOverlayOnce() throws Exception {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		File oSave = Save(oPlayer);
		// One short of the last wave, so the next wave tap below starts it.
		oGame._oMap._iWave = 30;
		oPlayer.Tap(oGame._oNextWaveButton._oSprite);
		oPlayer.Frame();
		// The last boss falls.
		oGame._oMap._oUnitList.get(0)._iHP = 0;
		oPlayer.Frames(5);
		assertEquals(0, oGame._oMap._oUnitList.size());
		AssertEnded(oPlayer, oSave, UserInterfaceController.CST_BITMAP_GAME_WON, "/winGame_diff_medium", "/loseGame_diff_medium");
	}
}
