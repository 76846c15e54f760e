package com.ixronix.rupkothanew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private String[] name;

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayerActivity.mp = null;
		DownloadService.serviceRunning = false;
		DownloadService.isDownloaded = false;
	}

	/** Opens the player for the first story, as the main screen's first title does. */
	private PlayerActivity openFirstStory() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		name = main.getResources().getStringArray(R.array.name);
		main.findViewById(R.id.story1_l).performClick();
		assertFalse(MainActivity.back_music.isPlaying());
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("value", -1));
		return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
	}

	private int iconOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStoryPlaysTheBundledTune() {
		PlayerActivity player = openFirstStory();
		assertEquals(name[0], ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
		assertEquals(R.raw.pantaburi, shadowOf(PlayerActivity.mp).getSourceResId());
		assertTrue(PlayerActivity.mp.isPlaying());
		View play = player.findViewById(R.id.btnPlay);
		play.performClick();
		assertFalse(PlayerActivity.mp.isPlaying());
		assertEquals(R.drawable.btn_play, iconOf(play));
		play.performClick();
		assertTrue(PlayerActivity.mp.isPlaying());
		assertEquals(R.drawable.btn_pause, iconOf(play));
	}

	/** Taps a control and lets the main looper run what it posted (the player's seeks). */
	private void tap(PlayerActivity player, int id) {
		player.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int positionAfterTap(PlayerActivity player, int from, int id) {
		PlayerActivity.mp.seekTo(from);
		shadowOf(Looper.getMainLooper()).idle();
		tap(player, id);
		return PlayerActivity.mp.getCurrentPosition();
	}

	@Test
	public void controlsMoveWithinTheTrackAndTheTaskShowsTheTime() {
		PlayerActivity player = openFirstStory();
		tap(player, R.id.btnPlay);
		assertEquals(15000, positionAfterTap(player, 10000, R.id.btnForward));
		assertEquals(5000, positionAfterTap(player, 10000, R.id.btnBackward));
		assertEquals(0, positionAfterTap(player, 3000, R.id.btnBackward));
		assertEquals(60000, positionAfterTap(player, 58000, R.id.btnForward));

		tap(player, R.id.btnRepeat);
		assertTrue(PlayerActivity.mp.isPlaying());
		assertEquals(0, PlayerActivity.mp.getCurrentPosition());

		SeekBar bar = player.findViewById(R.id.songProgressBar);
		bar.setProgress(50);
		player.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, PlayerActivity.mp.getCurrentPosition());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("00:30", ((TextView) player.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
		assertEquals("01:00", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
		assertEquals(50, bar.getProgress());
	}

	@Test
	public void sliderSwitchesToAnotherStory() {
		PlayerActivity player = openFirstStory();
		ViewPager slider = player.findViewById(R.id.imageSliderViewPager);
		View playFromSlider = player.findViewById(R.id.play_from_sliding);
		assertEquals(12, slider.getAdapter().getCount());
		assertEquals(0, slider.getCurrentItem());
		assertEquals(View.GONE, playFromSlider.getVisibility());
		slider.setCurrentItem(5);
		assertEquals(View.VISIBLE, playFromSlider.getVisibility());
		playFromSlider.performClick();
		assertEquals(name[5], ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
		assertEquals(View.GONE, playFromSlider.getVisibility());
		assertEquals("http://audio.example/files/lalnil.mp3",
				shadowOf(player).getNextStartedService().getStringExtra("DOWNLOAD_URL"));
	}

	@Test
	public void backStopsPlaybackAndReturnsToTheList() {
		PlayerActivity player = openFirstStory();
		player.onBackPressed();
		assertNull(PlayerActivity.mp);
		assertTrue(player.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void utilitiesFormatTimesAndConvertPercents() {
		Utilities utils = new Utilities();
		assertEquals("00:00", utils.milliSecondsToTimer(0));
		assertEquals("01:05", utils.milliSecondsToTimer(65999));
		assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
		assertEquals(25, (int) utils.getProgressPercentage(15000, 60000));
		assertEquals(15000, utils.progressToTimer(25, 60000));
	}
}
