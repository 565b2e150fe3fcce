/*
 * Drives the app through a Player and checks, by reading SoundManager's private static looping
 * player through reflection, which song loops as sound is switched on and off and as play starts
 * and pauses. A null field counts as no song looping. A renamed field fails only at run time, with
 * NoSuchFieldException.
 */
package com.syvovel.pvn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.syvovel.pvn.beta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

// J17 sound.
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	private static MediaPlayer Looping() throws Exception {
		Field oField = SoundManager.class.getDeclaredField("_oLoopingMediaPlayer");
		oField.setAccessible(true);
		return (MediaPlayer)oField.get(null);
	}

	private static void AssertLooping(int i_iSong) throws Exception {
		MediaPlayer oLooping = Looping();
		assertTrue(oLooping.isPlaying());
		assertTrue(oLooping.isLooping());
		assertEquals(i_iSong, shadowOf(oLooping).getSourceResId());
	}

	@Test
	public void withSoundOnTheIntroLoopsInMenusAndTheSidesSongInPlayUntilSoundOffOrLeaving() throws Exception {
		// From here on, every source set on a shadow player gets a 1000 ms length and no
		// preparation delay, so the players can start.
		ShadowMediaPlayer.setMediaInfoProvider(oSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Player oPlayer = new Player();
		oPlayer.ToSideMenu();
		assertNull(Looping());

		oPlayer.MenuItem(R.id.menu_settings_sound);
		oPlayer.ChooseInDialog(1);
		oPlayer.Frame();
		AssertLooping(R.raw.intro);

		oPlayer.ToPlay();
		AssertLooping(R.raw.pirate);
		// Opening the menu during play keeps the side's song rather than going back to the intro.
		oPlayer.Key(KeyEvent.KEYCODE_MENU);
		oPlayer.Frame();
		AssertLooping(R.raw.pirate);

		oPlayer.MenuItem(R.id.menu_settings_sound);
		oPlayer.ChooseInDialog(0);
		oPlayer.Frame();
		assertNull(Looping());

		oPlayer.MenuItem(R.id.menu_settings_sound);
		oPlayer.ChooseInDialog(1);
		oPlayer.Frame();
		AssertLooping(R.raw.pirate);
		// Pausing the controller leaves no looping player at all.
		oPlayer._oController.pause();
		assertNull(Looping());
	}
}
