/*
 * Robolectric tests of PlayerActivity, of DownloadService and of Utilities. The player is opened
 * the way a user would open it, by tapping a title on MainActivity. The player and the service
 * keep state in statics, so setUp resets them and empties the story folder before every test. The
 * main looper runs posted work only when a test idles it, and the media shadow decides how long
 * each source lasts and how long it takes to prepare. Network tests route the app's HTTP through
 * the JVM proxy properties, to a local StoryServer or to a raw server socket, and wait in real
 * time for the download thread.
 */
package com.ixronix.rupkothanew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import storyserver.StoryServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private MainActivity main;
	private String[] name;
	/**
	 * This is the same relative path DownloadService writes to, so files the service saves land
	 * here, and a file put here is the saved copy the player finds.
	 */
	private final File folder = new File("mnt/sdcard/Rupkotha");

	@Before
	public void setUp() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Reset so that every test starts with no player and neither download flag set, whatever
		// an earlier test left behind.
		PlayerActivity.mp = null;
		DownloadService.serviceRunning = false;
		DownloadService.isDownloaded = false;
		// mkdirs creates the folder on the first run, so listFiles has a directory to read. The
		// folder is emptied so that a leftover copy cannot turn a streaming story into a local
		// one.
		folder.mkdirs();
		for (File file : folder.listFiles()) {
			file.delete();
		}
	}

	/** Taps a title on the main screen and opens the player with the intent that it sends. */
	private PlayerActivity openStory(int titleId) {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		name = main.getResources().getStringArray(R.array.name);
		main.findViewById(titleId).performClick();
		// The player is built from the intent that the title click produced, so it gets the same
		// extras, such as value, the zero-based story index.
		return Robolectric.buildActivity(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private int iconOf(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstStoryPlaysTheBundledTune() {
		PlayerActivity player = openStory(R.id.story1_l);
		assertFalse(MainActivity.back_music.isPlaying());
		assertEquals(0, player.getIntent().getIntExtra("value", -1));
		assertEquals(name[0], ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
		// The first story plays from a raw resource instead of the network, so it is already
		// playing when setup returns.
		assertEquals(R.raw.pantaburi, shadowOf(PlayerActivity.mp).getSourceResId());
		assertTrue(PlayerActivity.mp.isPlaying());
		View play = player.findViewById(R.id.btnPlay);
		// The play button toggles: pausing shows the play icon, and resuming shows the pause icon
		// again.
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
		// Seeks and idles first, so the starting position is in place before the tap; tap then
		// idles again to run the control's own seek.
		PlayerActivity.mp.seekTo(from);
		shadowOf(Looper.getMainLooper()).idle();
		tap(player, id);
		return PlayerActivity.mp.getCurrentPosition();
	}

	@Test
	public void controlsMoveWithinTheTrackAndTheTaskShowsTheTime() {
		PlayerActivity player = openStory(R.id.story1_l);
		// Pauses the story, so the simulated clock cannot move the position between the seeks
		// below.
		tap(player, R.id.btnPlay);
		// Forward and backward move by 5000 ms and are clamped to the track. From 3000 back gives
		// 0, and from 58000 forward gives 60000, the length set in setUp.
		assertEquals(15000, positionAfterTap(player, 10000, R.id.btnForward));
		assertEquals(5000, positionAfterTap(player, 10000, R.id.btnBackward));
		assertEquals(0, positionAfterTap(player, 3000, R.id.btnBackward));
		assertEquals(60000, positionAfterTap(player, 58000, R.id.btnForward));

		// Repeat restarts from 0 and plays, even though the story was paused.
		tap(player, R.id.btnRepeat);
		assertTrue(PlayerActivity.mp.isPlaying());
		assertEquals(0, PlayerActivity.mp.getCurrentPosition());

		SeekBar bar = player.findViewById(R.id.songProgressBar);
		// setProgress alone never reports a finished touch, so the listener is called directly. 50
		// percent of 60000 gives a seek to 30000.
		bar.setProgress(50);
		player.onStopTrackingTouch(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, PlayerActivity.mp.getCurrentPosition());
		// Advancing the clock 100 ms lets the player's posted update run. It shows 30000 ms as
		// 00:30 and 60000 ms as 01:00, and puts the bar back at 50.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals("00:30", ((TextView) player.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
		assertEquals("01:00", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
		assertEquals(50, bar.getProgress());
	}

	@Test
	public void sliderSwitchesToAnotherStory() {
		PlayerActivity player = openStory(R.id.story1_l);
		ViewPager slider = player.findViewById(R.id.imageSliderViewPager);
		View playFromSlider = player.findViewById(R.id.play_from_sliding);
		// The slider pages all 12 stories and starts on the open story; page 0 shows its picture.
		assertEquals(12, slider.getAdapter().getCount());
		assertEquals(0, slider.getCurrentItem());
		assertEquals(R.drawable.first, iconOf(slider.getChildAt(0)));
		// The play-from-slider button stays hidden while the page shown is the story that is
		// playing, and appears once another page is chosen.
		assertEquals(View.GONE, playFromSlider.getVisibility());
		slider.setCurrentItem(5);
		assertEquals(View.VISIBLE, playFromSlider.getVisibility());
		playFromSlider.performClick();
		assertEquals(name[5], ((TextView) player.findViewById(R.id.songTitle)).getText().toString());
		assertEquals(View.GONE, playFromSlider.getVisibility());
		// Switching to a network story also starts DownloadService, with the full file URL in
		// DOWNLOAD_URL.
		assertEquals("http://audio.example/files/lalnil.mp3",
				shadowOf(player).getNextStartedService().getStringExtra("DOWNLOAD_URL"));

		// Paused, the story is switched too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The second of idling above lets story 5 finish preparing before it is paused. Its player
		// is kept so the test can check that it is released (END) when story 0 replaces it.
		MediaPlayer paused = PlayerActivity.mp;
		tap(player, R.id.btnPlay);
		slider.setCurrentItem(0);
		playFromSlider.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
		assertEquals(R.raw.pantaburi, shadowOf(PlayerActivity.mp).getSourceResId());
	}

	@Test
	public void backStopsPlaybackAndReturnsToTheList() {
		PlayerActivity player = openStory(R.id.story1_l);
		// Back must release the player and null the static, finish, and start MainActivity again.
		player.onBackPressed();
		assertNull(PlayerActivity.mp);
		assertTrue(player.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms for up to 10 s of real time, because the download runs on its own
		// thread and not on the looper.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/** Runs the download service with the intent that the player started it with, as the device would. */
	private DownloadService runDownload(Intent intent) {
		// Robolectric only records a started service, so it is run here by hand. startCommand
		// gives start id 1, and onStartCommand returns at once while the copy goes on in the
		// background.
		return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1).get();
	}

	@Test
	public void otherStoriesStreamWhileTheServiceSavesThem() throws Exception {
		// Serves the files of stubs/stories under the project folder, and points the JVM's HTTP
		// proxy at itself.
		StoryServer server = new StoryServer(new File(System.getProperty("basedir"), "stubs/stories"));
		try {
			PlayerActivity player = openStory(R.id.story3_l);
			// The main screen now shows the chosen title as playing; the third story has index 2.
			assertEquals(name[2], ((TextView) main.findViewById(R.id.playing_song)).getText().toString());
			assertEquals(2, player.getIntent().getIntExtra("value", -1));
			View spinner = player.findViewById(R.id.streamloadProgressBar);
			// The spinner shows while the stream prepares and is gone once one simulated second
			// has delivered the zero-delay preparation.
			assertEquals(View.VISIBLE, spinner.getVisibility());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(View.GONE, spinner.getVisibility());
			assertTrue(PlayerActivity.mp.isPlaying());

			DownloadService download = runDownload(shadowOf(player).getNextStartedService());
			waitFor(() -> shadowOf(download).isStoppedBySelf());
			assertTrue(DownloadService.isDownloaded);
			// The saved copy must match the served file byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(System.getProperty("basedir"), "stubs/stories/kolaboti_rajkonna.mp3").toPath()),
					Files.readAllBytes(new File(folder, "kolaboti_rajkonna.mp3").toPath()));
		} finally {
			server.stop();
		}
	}

	@Test
	public void streamingKeepsTheScreenFreeReportsAFailureAndRepeats() {
		// The story takes 5 s to get ready over the network.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 5000));
		PlayerActivity player = openStory(R.id.story3_l);
		View spinner = player.findViewById(R.id.streamloadProgressBar);
		long start = SystemClock.uptimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The simulated clock moved exactly one second, so the main thread is not held while the
		// 5000 ms preparation is pending, and the spinner still shows.
		assertEquals(start + 1000, SystemClock.uptimeMillis());
		assertEquals(View.VISIBLE, spinner.getVisibility());

		// A stream I/O error must hide the spinner and show the connection toast.
		shadowOf(PlayerActivity.mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());

		// Not saved, so repeat streams the story again.
		tap(player, R.id.btnRepeat);
		// Repeat starts preparing again, so the spinner returns; six seconds is enough to cover
		// the 5000 ms delay.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(PlayerActivity.mp.isPlaying());
	}

	private static void removeNetworks() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info set, the app sees the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void withoutConnectionTheStreamingPlayerCloses() {
		removeNetworks();
		PlayerActivity player = openStory(R.id.story5_l);
		assertEquals("Please Check your Internet Connection", ShadowToast.getTextOfLatestToast());
		// A story with no saved copy and no network shows the toast and closes the player.
		assertTrue(player.isFinishing());
	}

	@Test
	public void savedCopyPlaysWithoutNetwork() throws Exception {
		// 100 zero bytes are enough, because the shadow supplies playback; the file only has to
		// exist under the story's name.
		Files.write(new File(folder, "hiramon.mp3").toPath(), new byte[100]);
		removeNetworks();
		PlayerActivity player = openStory(R.id.story2_l);
		assertTrue(PlayerActivity.mp.isPlaying());
		assertFalse(player.isFinishing());
		// With a saved copy, no download is started.
		assertNull(shadowOf(player).getNextStartedService());
	}

	/** Makes a server socket of this machine the app's HTTP proxy. */
	private static ServerSocket proxy() throws IOException {
		// Port 0 takes any free port, and a backlog of 1 covers the single connection each test
		// makes. Setting these properties also replaces any proxy a StoryServer set earlier in the
		// same JVM.
		ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
		return proxy;
	}

	/** Takes the app's request and answers a file of length bytes with only the first of them. */
	private static Socket answerPartly(ServerSocket proxy, int length, int first) throws IOException {
		Socket socket = proxy.accept();
		BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		// Reads header lines up to the blank line that ends them; the request itself is ignored.
		while (!request.readLine().isEmpty()) {
		}
		OutputStream out = socket.getOutputStream();
		// Declares length bytes but sends only first zero bytes, and leaves the socket open so the
		// caller can send the rest or close it.
		out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + length + "\r\n\r\n").getBytes());
		out.write(new byte[first]);
		out.flush();
		return socket;
	}

	@Test
	public void backBeforeTheDownloadEndsDeletesThePartialFile() throws Exception {
		File partial = new File(folder, "kujoburi.mp3");
		try (ServerSocket proxy = proxy()) {
			PlayerActivity player = openStory(R.id.story4_l);
			runDownload(shadowOf(player).getNextStartedService());
			try (Socket socket = answerPartly(proxy, 2000, 1000)) {
				// Waits until 1000 bytes are on disk, so that back is pressed in the middle of the
				// download.
				waitFor(() -> partial.length() == 1000);
				player.onBackPressed();
			}
			// Back must stop DownloadService, delete the short file and tell the user in a toast.
			assertEquals(DownloadService.class.getName(), shadowOf(player).getNextStoppedService().getComponent().getClassName());
			assertFalse(partial.exists());
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have pressed back"));
		}
	}

	@Test
	public void onlyAWholeFileCountsAsDownloaded() throws Exception {
		File saved = new File(folder, "ramdas.mp3");
		Intent intent = new Intent().putExtra("DOWNLOAD_URL", "http://audio.example/files/ramdas.mp3");
		try (ServerSocket proxy = proxy()) {
			// Stopped halfway: the rest still arrives, but the download has ended.
			ServiceController<DownloadService> stopped = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
			try (Socket socket = answerPartly(proxy, 2000, 1000)) {
				waitFor(() -> saved.length() == 1000);
				// destroy sets stopped while read is blocked. Sending the other 1000 bytes lets
				// that read return, so the loop writes them (saved 2000 of 2000) and then sees the
				// flag. isDownloaded must still be false.
				stopped.destroy();
				socket.getOutputStream().write(new byte[1000]);
				waitFor(() -> shadowOf(stopped.get()).isStoppedBySelf());
			}
			assertFalse(DownloadService.isDownloaded);
			assertFalse(DownloadService.serviceRunning);

			// The connection ends before the whole file has come.
			DownloadService cut = runDownload(intent);
			// Closing after 1000 of 2000 bytes ends the copy early; whether that gives a short
			// count or a read error, isDownloaded stays false.
			answerPartly(proxy, 2000, 1000).close();
			waitFor(() -> shadowOf(cut).isStoppedBySelf());
			assertFalse(DownloadService.isDownloaded);
		}
	}

	@Test
	public void utilitiesFormatTimesAndConvertPercents() {
		Utilities utils = new Utilities();
		assertEquals("00:00", utils.milliSecondsToTimer(0));
		// 65999 ms truncates to 65 s, which gives 01:05; 3725000 ms passes an hour and gains the
		// 1: prefix.
		assertEquals("01:05", utils.milliSecondsToTimer(65999));
		assertEquals("1:02:05", utils.milliSecondsToTimer(3725000));
		assertEquals(25, (int) utils.getProgressPercentage(15000, 60000));
		assertEquals(15000, utils.progressToTimer(25, 60000));
	}
}
