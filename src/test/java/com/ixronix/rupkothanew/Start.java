/*
 * Finds the launcher activity through the package manager, builds it, and prints every non-empty
 * text on its screen by walking the view tree depth-first. Media lengths are fixed and StoryServer
 * is started before launch, so a story opened from the screen can be fetched over HTTP.
 */
package com.ixronix.rupkothanew;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import storyserver.StoryServer;

/**
 * Starts the app as a device would, with Robolectric as its host: the story server stand-in runs,
 * the manifest's launcher activity is launched, and the texts of its screen are printed. Not a
 * test; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// The host's decoder: every story and tune plays for a minute.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		StoryServer server = new StoryServer(new File(System.getProperty("basedir"), "stubs/stories"));
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private void print(View view) {
		// Empty texts are skipped. A TextView is never descended into, and other views that are
		// not groups print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
