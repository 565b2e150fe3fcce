/*
 * Checks how the map's zoom and position answer input during play: the zoom buttons once the zoom
 * setting is switched to buttons, a two-finger spread, a one-finger drag and the slide after it,
 * and a tower dragged near the screen edge. The clamp checks rely on an 800 by 480 screen, the
 * size Player.Frame draws into.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.syvovel.pvn.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

// J9 zoom and pan.
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * The zoom at which the map sprite is 480 px high, as the first test asserts, so the map is
	 * 660 px high at zoom 1; the value is about 0.727.
	 */
	private static final double CST_MIN_ZOOM = 480.0 / 660.0;

	@Test
	public void theZoomButtonsStepTheZoomWithinItsBounds() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		oPlayer.MenuItem(R.id.menu_settings_zoom);
		oPlayer.ChooseInDialog(0);
		oPlayer.Frame();
		GameEngine oGame = oPlayer.Game();
		Map oMap = oGame._oMap;
		assertEquals(CST_MIN_ZOOM, oMap._dZoomLevel, 1e-6);

		oPlayer.Tap(oGame._oZoomInButton._oSprite);
		assertEquals(CST_MIN_ZOOM + 0.1, oMap._dZoomLevel, 1e-6);
		// Steps are 0.1 and stop at 1.0: 0.727 + 0.1 = 0.827, and four more taps would give 1.227,
		// so the last of them are held at 1.0.
		for (int i = 0; i < 4; i++) {
			oPlayer.Tap(oGame._oZoomInButton._oSprite);
		}
		assertEquals(1.0, oMap._dZoomLevel, 1e-6);
		oPlayer.Tap(oGame._oZoomOutButton._oSprite);
		assertEquals(0.9, oMap._dZoomLevel, 1e-6);
		// Four steps of 0.1 down from 0.9 would reach 0.5, below the minimum, so the zoom stops at
		// 0.727 again.
		for (int i = 0; i < 4; i++) {
			oPlayer.Tap(oGame._oZoomOutButton._oSprite);
		}
		assertEquals(CST_MIN_ZOOM, oMap._dZoomLevel, 1e-6);
		assertEquals(oMap._oMapSprite.GetHeight(oPlayer._oUI), 480, 1);
	}

	/**
	 * Sends one two-pointer event with both fingers at y 240 and the given x values, then idles
	 * the looper as Player.Touch does.
	 */
	private static void TwoFingers(Player i_oPlayer, int i_iAction, float i_dX1, float i_dX2) {
		MotionEvent.PointerProperties[] oProperties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] oCoords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			oProperties[i].id = i;
			oCoords[i].y = 240;
		}
		oCoords[0].x = i_dX1;
		oCoords[1].x = i_dX2;
		i_oPlayer._oUI.onTouch(i_oPlayer._oUI, MotionEvent.obtain(0, 0, i_iAction, 2, oProperties, oCoords, 0, 0, 1, 1, 0, 0, 0, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aSpreadPinchZoomsInAndADragMovesTheMapWithinTheScreen() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		Map oMap = oPlayer.Game()._oMap;
		TwoFingers(oPlayer, MotionEvent.ACTION_MOVE, 350, 450);
		// The fingers go from 100 to 110 px apart, so the zoom is scaled by 110 / 100 = 1.1 from
		// the minimum.
		TwoFingers(oPlayer, MotionEvent.ACTION_MOVE, 345, 455);
		assertEquals(CST_MIN_ZOOM * 1.1, oMap._dZoomLevel, 1e-6);
		oPlayer.Touch(MotionEvent.ACTION_UP, 350, 240);
		oPlayer.Frame();

		double dX = oMap._oMapSprite._x;
		oPlayer.Touch(MotionEvent.ACTION_DOWN, 400, 200);
		oPlayer.Touch(MotionEvent.ACTION_MOVE, 380, 200);
		assertEquals(dX - 20, oMap._oMapSprite._x, 1e-6);
		// Pulled far beyond its edge, the map stops at it, and so does the slide after the lift.
		oPlayer.Touch(MotionEvent.ACTION_MOVE, 2000, 200);
		assertEquals(0, oMap._oMapSprite._x, 1e-6);
		oPlayer.Touch(MotionEvent.ACTION_MOVE, -2000, -2000);
		oPlayer.Touch(MotionEvent.ACTION_UP, -2000, -2000);
		oPlayer.Frames(5);
		// Once the slide has settled, the right and bottom edges sit at the 800 by 480 screen
		// edges.
		assertEquals(800, oMap._oMapSprite._x + oMap._oMapSprite.GetWidth(oPlayer._oUI), 1e-6);
		assertEquals(480, oMap._oMapSprite._y + oMap._oMapSprite.GetHeight(oPlayer._oUI), 1e-6);
	}

	@Test
	public void draggingATowerNearAnEdgeBumpsTheMap() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		double dX = oGame._oMap._oMapSprite._x;
		Sprite oSign = oGame._oTowerSignButton._oSprite;
		oPlayer.Touch(MotionEvent.ACTION_DOWN, oSign.GetX(oPlayer._oUI) + 5, oSign.GetY(oPlayer._oUI) + 5);
		oPlayer.Touch(MotionEvent.ACTION_MOVE, 10, 240);
		oPlayer.Frames(2);
		// A finger held at x 10, near the left edge, moves the map right, so its x grows.
		assertTrue(oGame._oMap._oMapSprite._x > dX);
	}
}
