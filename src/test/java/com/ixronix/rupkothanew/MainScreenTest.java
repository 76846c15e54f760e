/*
 * Robolectric tests of the screen MainActivity builds: its two title columns, the animation and
 * looping background tune, the mute button, the share and about buttons, and the two sliding
 * drawers. setUp gives every media source a fixed one-minute length before the activity exists,
 * because the activity starts its tune during setup. The tests reach the tune through the static
 * MainActivity.back_music. The ActivityController is kept so the tests can pause, stop and restart
 * the screen.
 */
package com.ixronix.rupkothanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		// The media shadow reports every source as 60000 ms long and ready with no preparation
		// delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/**
	 * Gives the drawable resource id an ImageView was last set to, read through its shadow, so
	 * icons can be compared by id.
	 */
	private int iconOf(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mainScreenShowsTitlesAnimationAndMusic() {
		String[] name = main.getResources().getStringArray(R.array.name);
		ViewGroup left = main.findViewById(R.id.content1);
		ViewGroup right = main.findViewById(R.id.content2);
		// The 12 names are split six per column, in order: index i goes on the left and i + 6 on
		// the right.
		assertEquals(6, left.getChildCount());
		assertEquals(6, right.getChildCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(name[i], ((TextView) left.getChildAt(i)).getText().toString());
			assertEquals(name[i + 6], ((TextView) right.getChildAt(i)).getText().toString());
		}
		// Checks only that some font other than the default was set on the now-playing label.
		assertNotSame(Typeface.DEFAULT, ((TextView) main.findViewById(R.id.playing_song)).getTypeface());
		assertTrue(((AnimationDrawable) ((ImageView) main.findViewById(R.id.animation)).getDrawable()).isRunning());
		assertTrue(MainActivity.back_music.isPlaying());
		assertTrue(MainActivity.back_music.isLooping());
	}

	@Test
	public void muteButtonAndLeavingTheScreenStopTheMusic() {
		main.findViewById(R.id.mute_button).performClick();
		assertFalse(MainActivity.back_music.isPlaying());
		assertEquals(R.drawable.mute, iconOf(R.id.mute_button));
		main.findViewById(R.id.mute_button).performClick();
		assertTrue(MainActivity.back_music.isPlaying());
		assertEquals(R.drawable.play_back, iconOf(R.id.mute_button));

		// The tune in use before leaving is kept. Coming back must create a new player, and this
		// old one must end up released, in the END state.
		MediaPlayer left = MainActivity.back_music;
		controller.pause().stop();
		assertFalse(MainActivity.back_music.isPlaying());
		controller.restart().resume();
		assertTrue(MainActivity.back_music.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(left).getState());

		// Muted, the music stays off when the screen comes back.
		main.findViewById(R.id.mute_button).performClick();
		controller.pause().stop().restart().resume();
		assertFalse(MainActivity.back_music.isPlaying());
	}

	@Test
	public void shareOffersTheStoreLink() {
		main.findViewById(R.id.share).performClick();
		// The chooser intent is taken without being launched. It must wrap a plain-text
		// ACTION_SEND whose text contains the store link.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
				.contains("https://play.google.com/store/apps/details?id=com.ixronix.rupkothanew"));
	}

	@Test
	public void aboutButtonOpensAbout() {
		main.findViewById(R.id.about).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(About.class.getName(), intent.getComponent().getClassName());
		// The same intent is then used to build About, which checks that its layout inflates.
		assertTrue(Robolectric.buildActivity(About.class, intent).setup().get().findViewById(android.R.id.content) != null);
	}

	/**
	 * Opening one drawer must hide the other drawer and its handle, and closing it must show both
	 * again. The test calls this once for each side.
	 */
	private void assertOpeningHidesTheOther(int drawerId, int otherId, int otherHandleId) {
		SlidingDrawer drawer = main.findViewById(drawerId);
		drawer.open();
		assertEquals(View.INVISIBLE, main.findViewById(otherId).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(otherHandleId).getVisibility());
		drawer.close();
		assertEquals(View.VISIBLE, main.findViewById(otherId).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(otherHandleId).getVisibility());
	}

	@Test
	public void openDrawerHidesTheOther() {
		assertOpeningHidesTheOther(R.id.SlidingDrawer1, R.id.SlidingDrawer2, R.id.slideHandleButton2);
		assertOpeningHidesTheOther(R.id.SlidingDrawer2, R.id.SlidingDrawer1, R.id.slideHandleButton1);
	}
}
