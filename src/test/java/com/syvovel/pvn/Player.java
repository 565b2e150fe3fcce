/*
 * Drives a real Run activity under Robolectric the way a player would. Each Player builds its own
 * Run and binds _oRun and _oUI to it. Frame draws one 100 ms step onto a fresh 800 by 480 canvas.
 * The input methods send touches, keys, menu clicks and dialog answers, then idle the main looper
 * so that whatever the app posted runs before the test checks state. ToSideMenu and ToPlay chain
 * these into the usual path to a Medium game.
 */
package com.syvovel.pvn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.syvovel.pvn.beta.R;
import com.syvovel.pvn.beta.Run;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

// Drives Run as a player does: frames, taps, drags, keys and menu items.
public class Player {

	public ActivityController<Run> _oController;
	public Run _oRun;
	public UserInterfaceController _oUI;
	public Canvas _oCanvas;

	public Player() {
		// Bitmaps kept in the static dictionary belong to an earlier test's environment.
		BitmapManager.__oBitmapDictionary.clear();
		// setup() takes Run through create, start and resume before any test step runs.
		_oController = Robolectric.buildActivity(Run.class).setup();
		Bind();
	}

	public void Bind() {
		_oRun = _oController.get();
		// The game's view is the first child of layout_root. Bind must be called again after a
		// recreate, because the controller then holds a new Run.
		_oUI = (UserInterfaceController)((RelativeLayout)_oRun.findViewById(R.id.layout_root)).getChildAt(0);
	}

	// One frame of about 100 ms, without waiting for the real clock.
	public void Frame() {
		// A new canvas each frame, so a shadow canvas only records what the last frame drew.
		_oCanvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
		// Moving the last time 100 ms back makes the next draw see an interval of about 100 ms.
		_oUI._iLastTime = System.currentTimeMillis() - 100;
		_oUI.draw(_oCanvas);
	}

	public void Frames(int i_iCount) {
		for (int i = 0; i < i_iCount; i++) {
			Frame();
		}
	}

	public void FramesUntilState(int i_iState) {
		// Gives up after 500 frames without failing; the caller's later checks fail instead.
		for (int i = 0; i < 500 && _oUI._iAppState != i_iState; i++) {
			Frame();
		}
	}

	public void Touch(int i_iAction, double i_dX, double i_dY) {
		_oUI.onTouch(_oUI, MotionEvent.obtain(0, 0, i_iAction, (float)i_dX, (float)i_dY, 0));
		IdleMainLooper();
	}

	// Runs what the buttons posted. A handler that never returns would hang the whole run, which
	// Robolectric's looper can't be made to leave: after 20 s the run is stopped as failed.
	public static void IdleMainLooper() {
		final Thread oMain = Thread.currentThread();
		// The watchdog sleeps 20 s. If it wakes, it prints the main thread's stack and halts the
		// JVM with status 1, which a stuck main thread cannot prevent.
		Thread oWatchdog = new Thread(() -> {
			try {
				Thread.sleep(20000);
				PrintStream oErr = new PrintStream(new FileOutputStream(FileDescriptor.err), true);
				oErr.println("FAILED: a posted handler never returned, at");
				for (StackTraceElement oFrame : oMain.getStackTrace()) {
					oErr.println("\tat " + oFrame);
				}
				Runtime.getRuntime().halt(1);
			} catch (InterruptedException ex) {
			}
		});
		// A daemon thread, so a sleeping watchdog never keeps the JVM alive.
		oWatchdog.setDaemon(true);
		oWatchdog.start();
		try {
			ShadowLooper.idleMainLooper();
		} finally {
			// Interrupting cuts the sleep short and the empty catch ends the thread quietly. This
			// step runs even when a posted handler throws.
			oWatchdog.interrupt();
		}
	}

	public void Tap(double i_dX, double i_dY) {
		Touch(MotionEvent.ACTION_DOWN, i_dX, i_dY);
		Touch(MotionEvent.ACTION_UP, i_dX, i_dY);
	}

	public void Tap(Sprite i_oSprite) {
		Tap(i_oSprite.GetX(_oUI) + i_oSprite.GetWidth(_oUI) / 2, i_oSprite.GetY(_oUI) + i_oSprite.GetHeight(_oUI) / 2);
	}

	public void Key(int i_iKeyCode) {
		_oRun.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, i_iKeyCode));
		_oRun.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, i_iKeyCode));
		ShadowLooper.idleMainLooper();
	}

	public void MenuItem(int i_iId) {
		shadowOf(_oRun).clickMenuItem(i_iId);
		ShadowLooper.idleMainLooper();
	}

	// Splash and loading pass, then the side menu's buttons grow to full size.
	public void ToSideMenu() {
		FramesUntilState(UserInterfaceController.CST_APP_MENU_PVN);
		Frames(6);
	}

	// Pirates, then Medium, then "No" to the tutorial offer.
	public void ToPlay() {
		ToSideMenu();
		Tap(_oUI._oMenuPVN._oPirateBtn._oSprite);
		Frames(6);
		Tap(_oUI._oMenuDifficulty._oMediumBtn._oSprite);
		Frame();
		AnswerDialog(DialogInterface.BUTTON_NEGATIVE);
		Frame();
	}

	public void AnswerDialog(int i_iButton) {
		// Uses the most recent dialog, so the caller must have just opened the one it means to
		// answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(i_iButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	// The latest dialog's single-choice list: picks an item, then presses Done.
	public void ChooseInDialog(int i_iItem) {
		AlertDialog oDialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(oDialog).clickOnItem(i_iItem);
		AnswerDialog(DialogInterface.BUTTON_POSITIVE);
	}

	// Where a point of the map is on the screen.
	public double ScreenX(double i_dMapX) {
		// Map to screen: scale by the zoom, then shift by the map sprite's offset. At zoom 0.5 and
		// an offset of -100, map x 400 is screen x 100.
		return i_dMapX * Game()._oMap._dZoomLevel + Game()._oMap._oMapSprite._x;
	}

	public double ScreenY(double i_dMapY) {
		return i_dMapY * Game()._oMap._dZoomLevel + Game()._oMap._oMapSprite._y;
	}

	// Drags a tower from the sign so that it lands on the map point, drawing a frame before the lift.
	public void DragTower(double i_dMapX, double i_dMapY) {
		Sprite oSign = Game()._oTowerSignButton._oSprite;
		Touch(MotionEvent.ACTION_DOWN, oSign.GetX(_oUI) + oSign.GetWidth(_oUI) / 2, oSign.GetY(_oUI) + oSign.GetHeight(_oUI) / 2);
		// The finger is held below the target by Button.CST_DRAG_OFFSET scaled by _dUsedDpiRatio,
		// and only the y is shifted.
		double dFingerY = ScreenY(i_dMapY) + Button.CST_DRAG_OFFSET * _oUI._dUsedDpiRatio;
		Touch(MotionEvent.ACTION_MOVE, ScreenX(i_dMapX), dFingerY);
		Frame();
		Touch(MotionEvent.ACTION_UP, ScreenX(i_dMapX), dFingerY);
		Frame();
	}

	// Help keeps its buttons private: _oNext, _oClose or _oCredits.
	public Sprite HelpSprite(String i_sButton) {
		try {
			Field oField = Help.class.getDeclaredField(i_sButton);
			oField.setAccessible(true);
			// Any reflection failure becomes an AssertionError, so callers need no throws clause
			// and the test simply fails.
			return ((Button)oField.get(_oUI._oHelp))._oSprite;
		} catch (ReflectiveOperationException ex) {
			throw new AssertionError(ex);
		}
	}

	public GameEngine Game() {
		return _oUI._oGameEngine;
	}

	// What the analytics stand-in was given, in order.
	public static List<String> TrackerHits() {
		ArrayList<String> oHits = new ArrayList<String>();
		// Each call builds a new list from what ShadowLog holds for the tracker's tag. Tests match
		// entries such as "page /menu" or ones starting with "event ".
		for (ShadowLog.LogItem oItem : ShadowLog.getLogsForTag(GoogleAnalyticsTracker.CST_LOG_TAG)) {
			oHits.add(oItem.msg);
		}
		return oHits;
	}
}
