/*
 * Drives the side and difficulty menus from a freshly started Run. Only the pirate button and the
 * Medium button act. The back key steps back from the difficulty menu to state 3. Once a game is
 * playing, the back key neither leaves state 6 nor finishes Run.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J2 choose a side, J3 choose a difficulty, J22 the back key.
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void piratesLeadToTheDifficultyMenuWhileNinjasAreUnavailable() {
		Player oPlayer = new Player();
		oPlayer.ToSideMenu();
		MenuPVN oMenu = oPlayer._oUI._oMenuPVN;

		oPlayer.Tap(oMenu._oNinjaBtn._oSprite);
		oPlayer.Frame();
		assertEquals(3, oPlayer._oUI._iAppState);

		oPlayer.Tap(oMenu._oPirateBtn._oSprite);
		oPlayer.Frame();
		assertEquals(4, oPlayer._oUI._iAppState);
		assertEquals(UserInterfaceController.CST_PLAYER_PIRATES, oPlayer._oUI._iNewGamePlayingAs);
	}

	@Test
	public void onlyMediumStartsAGameAndBackReturnsToTheSideMenu() {
		Player oPlayer = new Player();
		oPlayer.ToSideMenu();
		oPlayer.Tap(oPlayer._oUI._oMenuPVN._oPirateBtn._oSprite);
		// Six frames, as in Player.ToPlay, before the difficulty buttons are tapped.
		oPlayer.Frames(6);
		MenuDifficulty oMenu = oPlayer._oUI._oMenuDifficulty;

		for (Button oUnavailable : new Button[]{oMenu._oEasyBtn, oMenu._oHardBtn, oMenu._oExpertBtn}) {
			oPlayer.Tap(oUnavailable._oSprite);
			oPlayer.Frame();
			assertEquals(4, oPlayer._oUI._iAppState);
			// Game() gives null while no game has been started, so null here shows the tap created
			// none.
			assertNull(oPlayer.Game());
		}

		oPlayer.Key(KeyEvent.KEYCODE_BACK);
		assertEquals(3, oPlayer._oUI._iAppState);
		oPlayer.Frames(6);
		oPlayer.Tap(oPlayer._oUI._oMenuPVN._oPirateBtn._oSprite);
		oPlayer.Frames(6);

		oPlayer.Tap(oMenu._oMediumBtn._oSprite);
		assertEquals(6, oPlayer._oUI._iAppState);
		assertEquals(2, oPlayer.Game()._iDifficulty);
		// Medium's starting values as the test expects them: difficulty 2, 40 lives and 820 gold.
		assertEquals(40, oPlayer.Game()._iLives);
		assertEquals(820, oPlayer.Game()._iMoney);
		assertTrue(Player.TrackerHits().contains("page /newGame_diff_medium"));

		// In play the back key is kept by the game.
		oPlayer.Frame();
		// Dismisses the dialog opened on start with its negative button, as Player.ToPlay does.
		oPlayer.AnswerDialog(DialogInterface.BUTTON_NEGATIVE);
		oPlayer.Key(KeyEvent.KEYCODE_BACK);
		oPlayer.Frame();
		assertEquals(6, oPlayer._oUI._iAppState);
		assertFalse(oPlayer._oRun.isFinishing());
	}
}
