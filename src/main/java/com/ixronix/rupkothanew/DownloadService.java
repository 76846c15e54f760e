/*
 * Each start copies the body at a URL into a file on a worker thread, and that thread then stops
 * the service with its own start id. onDestroy raises the volatile stopped flag, and the copy loop
 * reads it before every chunk. A stop therefore ends the copy at the next read and leaves a short
 * file on disk.
 */
package com.ixronix.rupkothanew;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Saves the story at DOWNLOAD_URL into the story folder under its file name, so that the player
 * finds a local copy on the next visit. Stopping the service ends an unfinished download.
 */
public class DownloadService extends Service {
	/** True from the start of a download until the service is stopped. */
	static boolean serviceRunning = false;
	/** False while a download runs, true once the whole file is saved. */
	static boolean isDownloaded = false;
	private String BASE_SAVING_PATH = "mnt/sdcard/Rupkotha/";
	private volatile boolean stopped = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		serviceRunning = true;
		isDownloaded = false;
		final String fileUrl = intent.getStringExtra("DOWNLOAD_URL");
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(fileUrl);
				// stopSelf(startId) stops the service only if this is its latest start, so an
				// older thread that finishes late does not end a newer download.
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void download(String fileUrl) {
		File target = new File(BASE_SAVING_PATH + fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
		try {
			URLConnection connection = new URL(fileUrl).openConnection();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(target);
			long saved = 0;
			try {
				byte[] data = new byte[8192];
				int count;
				while (!stopped && (count = input.read(data)) != -1) {
					output.write(data, 0, count);
					saved += count;
				}
			} finally {
				output.close();
				input.close();
			}
			long length = connection.getContentLengthLong();
			// Both tests are needed. A stop while read is blocked can still let one last chunk in,
			// so saved can reach 2000 of 2000 and the copy still counts as stopped. A connection
			// that ends at 1000 of a declared 2000 fails the length test. A length of -1 (none
			// sent) accepts any ending.
			isDownloaded = !stopped && (length < 0 || saved == length);
		} catch (IOException e) {
			Log.e("DOWNLOAD", "Could not save " + fileUrl, e);
		}
	}

	@Override
	public void onDestroy() {
		stopped = true;
		serviceRunning = false;
		super.onDestroy();
	}
}
