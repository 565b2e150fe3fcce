/*
 * Checks the options menu and the three settings dialogs. OpenMenu rebuilds the menu on each call,
 * so each lookup sees the items Run offers in the current state. The settings test then reads what
 * each choice wrote to the PiratesVsNinjas preferences, and what a newly built Player loads from
 * them.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.Menu;

import com.android.internal.view.menu.MenuBuilder;
import com.syvovel.pvn.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

// J14 options menu, J15 settings.
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	// The menu as Run prepares it each time it opens.
	private static Menu OpenMenu(Player i_oPlayer) {
		// A new MenuBuilder each time, so items from an earlier state never linger.
		Menu oMenu = new MenuBuilder(i_oPlayer._oRun);
		i_oPlayer._oRun.onPrepareOptionsMenu(oMenu);
		return oMenu;
	}

	@Test
	public void theMenuFitsTheScreenAndHelpReturnsWhereItCameFrom() {
		Player oPlayer = new Player();
		oPlayer.ToSideMenu();
		assertNull(OpenMenu(oPlayer).findItem(R.id.menu_new));
		assertNotNull(OpenMenu(oPlayer).findItem(R.id.menu_help));

		oPlayer.ToPlay();
		oPlayer.Tap(oPlayer.Game()._oPauseButton._oSprite);
		assertNotNull(OpenMenu(oPlayer).findItem(R.id.menu_new));
		oPlayer.MenuItem(R.id.menu_help);
		// Help opened from the paused game, in state 7, moves to state 8.
		assertEquals(8, oPlayer._oUI._iAppState);
		oPlayer.Frame();
		// Help asked for again while in help keeps where to go back to.
		oPlayer.MenuItem(R.id.menu_help);
		oPlayer.Frame();
		oPlayer.Tap(oPlayer.HelpSprite("_oClose"));
		// Close goes back to 7, the state help was first opened from, and not to help's own 8,
		// even though help was asked for a second time while it was showing.
		assertEquals(7, oPlayer._oUI._iAppState);

		oPlayer.MenuItem(R.id.menu_quit);
		assertTrue(oPlayer._oRun.isFinishing());
	}

	@Test
	public void eachSettingShowsItsChoiceAppliesAtOnceAndIsStoredOnDone() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		SharedPreferences oSettings = oPlayer._oRun.getSharedPreferences("PiratesVsNinjas", 0);

		oPlayer.MenuItem(R.id.menu_settings_zoom);
		// Each dialog opens with the current setting checked: zoom at item 1, video at 1 and sound
		// at 0. ChooseInDialog then picks another item and presses Done.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		oPlayer.ChooseInDialog(0);
		assertEquals(UserInterfaceController.CST_ZOOM_BUTTON, oPlayer._oUI._iZoomSetting);
		assertEquals(UserInterfaceController.CST_ZOOM_BUTTON, oSettings.getInt("zoom", 0));

		oPlayer.MenuItem(R.id.menu_settings_video);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		oPlayer.ChooseInDialog(0);
		assertEquals(UserInterfaceController.CST_VIDEO_LOW, oSettings.getInt("video", 0));
		oPlayer.Frame();
		GameEngine oGame = oPlayer.Game();
		// With low video the HUD underlay is drawn, while the HUD sprite and the next wave button
		// are not.
		ArrayList<Sprite> oDrawn = oGame.BuildRedrawList(new ArrayList<Sprite>());
		assertTrue(oDrawn.contains(oGame._oHUDUnderlay));
		assertFalse(oDrawn.contains(oGame._oHUDSprite));
		assertFalse(oDrawn.contains(oGame._oNextWaveButton._oSprite));

		oPlayer.MenuItem(R.id.menu_settings_sound);
		assertEquals(0, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
		oPlayer.ChooseInDialog(1);
		assertTrue(oSettings.getBoolean("sound", false));

		// A new Player builds another Run within the same test, so the settings it shows can only
		// come from the stored preferences.
		UserInterfaceController oNewStart = new Player()._oUI;
		assertEquals(UserInterfaceController.CST_ZOOM_BUTTON, oNewStart._iZoomSetting);
		assertEquals(UserInterfaceController.CST_VIDEO_LOW, oNewStart._iVideoQuality);
		assertTrue(oNewStart._bSoundOn);
	}
}
