/*
 * Builds the Run activity, takes the UserInterfaceController that is the root layout's first
 * child, and draws it onto 800x480 bitmaps to walk the start screens. State 1 must last about 4000
 * ms and state 2 about 3000 ms before state 3. The frame drawn in state 3 must end with the app's
 * version name at x = 5.
 */
package com.syvovel.pvn.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.syvovel.pvn.UserInterfaceController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

// J1: the start, as `mvn -B test -Dtest=RunTest` shows it.
@RunWith(RobolectricTestRunner.class)
public class RunTest {

	@Test
	public void startShowsSplashThenLoadingThenTheSideMenuWithTheVersion() throws Exception {
		Run oRun = Robolectric.buildActivity(Run.class).setup().get();
		UserInterfaceController oUI = (UserInterfaceController)((RelativeLayout)oRun.findViewById(R.id.layout_root)).getChildAt(0);
		Canvas oCanvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		long iGameTime = 0;
		int[] iStates = {1, 2};
		long[] iLengths = {4000, 3000};
		for (int i = 0; i < iStates.length; i++) {
			assertEquals(iStates[i], oUI._iAppState);
			long iStart = iGameTime;
			while (oUI._iAppState == iStates[i]) {
				// Moving the last frame time back 100 ms lets each draw see time pass without real
				// waiting. _iLastInterval then gives the time the controller counted, and the loop
				// adds it up.
				oUI._iLastTime -= 100;
				oUI.draw(oCanvas);
				iGameTime += oUI._iLastInterval;
			}
			// Each screen lasts its time, give or take a frame.
			assertEquals(iLengths[i], iGameTime - iStart, 200);
		}
		assertEquals(3, oUI._iAppState);

		String sVersion = oRun.getPackageManager().getPackageInfo(oRun.getPackageName(), 0).versionName;
		assertNotNull(sVersion);
		Canvas oMenuCanvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		oUI._iLastTime -= 100;
		oUI.draw(oMenuCanvas);
		ShadowCanvas oShadow = shadowOf(oMenuCanvas);
		// The version name must be the last text drawn on the menu frame.
		ShadowCanvas.TextHistoryEvent oLast = oShadow.getDrawnTextEvent(oShadow.getTextHistoryCount() - 1);
		assertEquals(sVersion, oLast.text);
		assertEquals(5f, oLast.x, 0.01);
	}
}
