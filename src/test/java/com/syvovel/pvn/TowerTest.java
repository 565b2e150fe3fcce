/*
 * Checks tower placement, refused drops and the upgrade and sell menu by dragging and tapping
 * through a Player in a game in play. The money figures trace one economy: the game starts with
 * 820 gold, and a pistol costs 600, leaving 220. A cannon upgrade costs 2500. A sale refunds 90%
 * of the current type's price only, so earlier purchases are not counted.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// J5 build a tower, J6 upgrade and sell.
@RunWith(RobolectricTestRunner.class)
public class TowerTest {

	// A grid cell's centre beside the medium path, and one on it.
	static final double CST_OPEN_X = 637.5, CST_OPEN_Y = 412.5;
	/**
	 * Both spots are map coordinates. ScreenX and ScreenY turn them into touch positions.
	 */
	static final double CST_PATH_X = 487.5, CST_PATH_Y = 487.5;

	@Test
	public void aTowerDraggedOntoOpenGroundIsPlacedOnTheGridAndPaid() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		Map oMap = oPlayer.Game()._oMap;

		// Dropped a little off the cell's centre, it snaps to it.
		oPlayer.DragTower(CST_OPEN_X + 10, CST_OPEN_Y - 10);
		assertEquals(1, oMap._oTowerList.size());
		assertEquals(Tower.CST_PIRATE_PISTOL, oMap._oTowerList.get(0)._iType);
		assertEquals(CST_OPEN_X, oMap._oTowerList.get(0)._dMapX, 0.5);
		assertEquals(CST_OPEN_Y, oMap._oTowerList.get(0)._dMapY, 0.5);
		// The pistol's 600 comes out of the 820 starting gold, and the dragged placement button is
		// gone once the drop ends.
		assertEquals(820 - 600, oPlayer.Game()._iMoney);
		assertNull(oPlayer.Game()._oTowerPlaceButton);
	}

	@Test
	public void onThePathOrOnATowerItCantBePlacedAndWithoutGoldNoDragStarts() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		oPlayer.DragTower(CST_OPEN_X, CST_OPEN_Y);

		// With ample gold, only the spot can refuse the drop. The first spot is on the path, and
		// the second already holds the pistol placed above.
		oGame._iMoney = 5000;
		for (double[] dSpot : new double[][]{{CST_PATH_X, CST_PATH_Y}, {CST_OPEN_X, CST_OPEN_Y}}) {
			Sprite oSign = oGame._oTowerSignButton._oSprite;
			oPlayer.Touch(MotionEvent.ACTION_DOWN, oSign.GetX(oPlayer._oUI) + 5, oSign.GetY(oPlayer._oUI) + 5);
			// The touch is CST_DRAG_OFFSET below the target, because the dragged tower is held
			// that far from the finger.
			oPlayer.Touch(MotionEvent.ACTION_MOVE, oPlayer.ScreenX(dSpot[0]), oPlayer.ScreenY(dSpot[1]) + Button.CST_DRAG_OFFSET);
			oPlayer.Frame();
			// Over either refused spot, the placement sprite shows the bitmap cached under key
			// 101.
			assertSame(BitmapManager.__oBitmapDictionary.get(101), oGame._oTowerPlaceButton._oSprite._oBitmap);
			oPlayer.Touch(MotionEvent.ACTION_UP, oPlayer.ScreenX(dSpot[0]), oPlayer.ScreenY(dSpot[1]) + Button.CST_DRAG_OFFSET);
			// The refused drop adds no tower and takes no money.
			assertEquals(1, oGame._oMap._oTowerList.size());
			assertEquals(5000, oGame._iMoney);
		}

		// With 599, one gold short of a pistol, touching the sign creates no placement button, so
		// no drag can start.
		oGame._iMoney = 599;
		Sprite oSign = oGame._oTowerSignButton._oSprite;
		oPlayer.Touch(MotionEvent.ACTION_DOWN, oSign.GetX(oPlayer._oUI) + 5, oSign.GetY(oPlayer._oUI) + 5);
		assertNull(oGame._oTowerPlaceButton);
	}

	@Test
	public void aSelectedPistolOffersItsUpgradesAndSellRefundsNinetyPercent() {
		Player oPlayer = new Player();
		oPlayer.ToPlay();
		GameEngine oGame = oPlayer.Game();
		oPlayer.DragTower(CST_OPEN_X, CST_OPEN_Y);
		Tower oTower = oGame._oMap._oTowerList.get(0);
		oPlayer.Frame();

		oPlayer.Tap(oTower._oTowerButton._oSprite);
		oPlayer.Frame();
		assertEquals(Tower.CST_PIRATE_PISTOL, oGame._iSelectedTowerType);
		assertEquals("Cannon $2500", oGame._oTowerCaption1._sText);
		assertEquals("Harpoon $2500", oGame._oTowerCaption2._sText);
		assertEquals("Dual Pistol $2500", oGame._oTowerCaption3._sText);
		// The pistol sells for 90% of 600, which is 540.
		assertEquals("Sell Tower: $540", oGame._oTowerCaption4._sText);

		// 220 gold can't pay for a cannon.
		oPlayer.Tap(oGame._oTowerUpgradeSignButton1._oSprite);
		assertEquals(Tower.CST_PIRATE_PISTOL, oTower._iType);
		assertEquals(220, oGame._iMoney);

		// 3000 covers the cannon's 2500 and leaves 500.
		oGame._iMoney = 3000;
		oPlayer.Tap(oGame._oTowerUpgradeSignButton1._oSprite);
		assertEquals(Tower.CST_PIRATE_CANNON, oTower._iType);
		assertEquals(500, oGame._iMoney);

		oPlayer.Frame();
		// The cannon's menu holds only the sale, now in the first caption: 90% of 2500 is 2250, so
		// the pistol's 600 adds nothing.
		assertEquals("Sell Tower: $2250", oGame._oTowerCaption1._sText);
		oPlayer.Tap(oGame._oTowerUpgradeSignButton1._oSprite);
		// Selling gives 500 + 2250 = 2750 and removes the tower at once. The selection clears to
		// -1 only on the next frame.
		assertEquals(2750, oGame._iMoney);
		assertEquals(0, oGame._oMap._oTowerList.size());
		oPlayer.Frame();
		assertEquals(-1, oGame._iSelectedTowerType);
	}
}
