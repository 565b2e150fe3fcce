/*
 * Checks the tutorial offer that a new game opens on its first frame, and how the answer and its
 * checkbox are kept in shared preferences under "tutorial". NewGameOffer taps through the pirate
 * and difficulty menus and returns Robolectric's latest alert dialog. When no new offer is built,
 * it therefore returns the earlier one.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.syvovel.pvn.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

// J4: the tutorial offer on a new game's first frame.
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	private AlertDialog NewGameOffer(Player i_oPlayer) {
		i_oPlayer.Tap(i_oPlayer._oUI._oMenuPVN._oPirateBtn._oSprite);
		i_oPlayer.Frames(6);
		i_oPlayer.Tap(i_oPlayer._oUI._oMenuDifficulty._oMediumBtn._oSprite);
		i_oPlayer.Frame();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void yesOpensHelpAndATickedBoxStopsLaterOffers() {
		Player oPlayer = new Player();
		oPlayer.ToSideMenu();
		AlertDialog oOffer = NewGameOffer(oPlayer);
		assertEquals("View the Tutorial?", shadowOf(oOffer).getTitle().toString());
		CheckBox oBox = (CheckBox)oOffer.findViewById(R.id.tutorial_checkbox);
		assertNotNull(oBox);
		oBox.setChecked(true);
		// Yes with the box ticked writes false under "tutorial", which later games read to skip
		// the offer.
		oPlayer.AnswerDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(8, oPlayer._oUI._iAppState);
		assertFalse(oPlayer._oRun.getSharedPreferences("PiratesVsNinjas", 0).getBoolean("tutorial", true));

		oPlayer.Frame();
		// Back from the state that yes opened returns to state 6, the same state a declined offer
		// leaves.
		oPlayer.Key(KeyEvent.KEYCODE_BACK);
		assertEquals(6, oPlayer._oUI._iAppState);

		// A later game asks no more.
		oPlayer.MenuItem(R.id.menu_new);
		oPlayer.Frames(6);
		// No new dialog was built, so the latest one is still the first offer.
		assertEquals(oOffer, NewGameOffer(oPlayer));
	}

	@Test
	public void noWithoutTheBoxKeepsPlayingAndAsksAgainNextGame() {
		Player oPlayer = new Player();
		oPlayer.ToSideMenu();
		AlertDialog oOffer = NewGameOffer(oPlayer);
		oPlayer.AnswerDialog(DialogInterface.BUTTON_NEGATIVE);
		oPlayer.Frame();
		assertEquals(6, oPlayer._oUI._iAppState);
		// Declining without the box writes nothing, so the key stays absent and later games ask
		// again.
		assertNull(oPlayer._oRun.getSharedPreferences("PiratesVsNinjas", 0).getAll().get("tutorial"));

		oPlayer.MenuItem(R.id.menu_new);
		oPlayer.Frames(6);
		AlertDialog oSecond = NewGameOffer(oPlayer);
		assertNotNull(oSecond);
		// A distinct dialog shows that a fresh offer was built.
		assertFalse(oOffer == oSecond);
	}
}
