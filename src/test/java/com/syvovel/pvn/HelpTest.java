/*
 * Walks the help screen opened from the side menu. Its pages are stepped with the next button
 * until the last one, where that button leaves the redraw list. Close or the back key then returns
 * to state 3 without finishing Run. A second test checks that the credits sprite scrolls on its
 * own and follows a held finger.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.syvovel.pvn.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

// J16 help.
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void eightPagesWithNextHiddenOnTheLastAndCloseReturns() {
		Player oPlayer = new Player();
		oPlayer.ToSideMenu();
		oPlayer.MenuItem(R.id.menu_help);
		oPlayer.Frame();
		Help oHelp = oPlayer._oUI._oHelp;
		// Starting at 1, each pass checks that next is drawn on page i - 1 and then lands on page
		// i, so the loop ends on the last page, CST_HELP_COUNT - 1.
		for (int i = 1; i < Help.CST_HELP_COUNT; i++) {
			assertTrue(oHelp.BuildRedrawList(new ArrayList<Sprite>()).contains(oPlayer.HelpSprite("_oNext")));
			oPlayer.Tap(oPlayer.HelpSprite("_oNext"));
			oPlayer.Frame();
			assertEquals(i, oHelp._iCurHelp);
		}
		assertFalse(oHelp.BuildRedrawList(new ArrayList<Sprite>()).contains(oPlayer.HelpSprite("_oNext")));

		oPlayer.Tap(oPlayer.HelpSprite("_oClose"));
		assertEquals(3, oPlayer._oUI._iAppState);

		oPlayer.Frame();
		oPlayer.MenuItem(R.id.menu_help);
		oPlayer.Frame();
		// Reopened help starts again at page 0 rather than where it was closed.
		assertEquals(0, oPlayer._oUI._oHelp._iCurHelp);
		oPlayer.Key(KeyEvent.KEYCODE_BACK);
		assertEquals(3, oPlayer._oUI._iAppState);
		assertFalse(oPlayer._oRun.isFinishing());
	}

	@Test
	public void theCreditsScrollUpAndFollowADrag() {
		Player oPlayer = new Player();
		oPlayer.ToSideMenu();
		oPlayer.MenuItem(R.id.menu_help);
		oPlayer.Frames(3);
		Sprite oCredits = oPlayer.HelpSprite("_oCredits");
		double dY = oCredits._y;
		oPlayer.Frame();
		assertTrue(oCredits._y < dY);

		double dX = oCredits.GetX(oPlayer._oUI) + 50;
		oPlayer.Touch(MotionEvent.ACTION_DOWN, dX, 200);
		oPlayer.Touch(MotionEvent.ACTION_MOVE, dX, 230);
		// Taken after the move to 230, so only the later steps are measured: a frame while held
		// leaves y alone, and moving back up 30 px moves the credits up by exactly 30.
		dY = oCredits._y;
		oPlayer.Frame();
		assertEquals(dY, oCredits._y, 0);
		oPlayer.Touch(MotionEvent.ACTION_MOVE, dX, 200);
		assertEquals(dY - 30, oCredits._y, 0);
		oPlayer.Touch(MotionEvent.ACTION_UP, dX, 200);
		oPlayer.Frame();
		assertTrue(oCredits._y < dY - 30);
	}
}
