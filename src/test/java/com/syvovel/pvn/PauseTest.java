/*
 * Follows a pause during a running wave. The pause button sets state 7, offers New Game in the
 * options menu and stops units walking. A finger lifted on the screen goes back to 6, and the menu
 * key pauses again.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.syvovel.pvn.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J10 pause.
@RunWith(RobolectricTestRunner.class)
public class PauseTest {

	@Test
	public void thePauseButtonPausesWithTheOverlayAndMenuAndAReleaseResumes() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		oPlayer.Tap(oGame._oNextWaveButton._oSprite);
		// Three frames after the wave starts, so that a unit is on the map for the walk check
		// below.
		oPlayer.Frames(3);

		oPlayer.Tap(oGame._oPauseButton._oSprite);
		assertEquals(7, oPlayer._oUI._iAppState);
		assertNotNull(shadowOf(oPlayer._oRun).getOptionsMenu().findItem(R.id.menu_new));
		oPlayer.Frame();
		assertSame(BitmapManager.__oBitmapDictionary.get(51), oGame._oOverlayText._oBitmap);
		// Nothing moves while paused.
		int iWalked = oGame._oMap._oUnitList.get(0)._iTotalDistanceTraveled;
		oPlayer.Frames(3);
		assertEquals(iWalked, oGame._oMap._oUnitList.get(0)._iTotalDistanceTraveled);

		oPlayer.Touch(MotionEvent.ACTION_DOWN, 400, 240);
		// The press alone does not resume; only the lift does.
		assertEquals(7, oPlayer._oUI._iAppState);
		oPlayer.Touch(MotionEvent.ACTION_UP, 400, 240);
		assertEquals(6, oPlayer._oUI._iAppState);

		oPlayer.Key(KeyEvent.KEYCODE_MENU);
		assertEquals(7, oPlayer._oUI._iAppState);
	}
}
