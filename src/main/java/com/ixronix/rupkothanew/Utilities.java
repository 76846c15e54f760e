/*
 * Converts between track milliseconds, the time labels and the seek bar's percent scale.
 */
package com.ixronix.rupkothanew;

import java.util.Locale;

public class Utilities {

	/**
	 * Formats a time in milliseconds as mm:ss, with the hours in front (h:mm:ss) when there are any.
	 */
	public String milliSecondsToTimer(long milliseconds){
		long seconds = milliseconds / 1000;
		// Minutes wrap at 60 because the hours are added separately: 3725000 ms is 3725 s, which
		// gives 02:05 and then 1:02:05.
		String timer = String.format(Locale.US, "%02d:%02d", (seconds % 3600) / 60, seconds % 60);
		if(seconds >= 3600){
			timer = (seconds / 3600) + ":" + timer;
		}
		return timer;
	}

	/**
	 * The percent of the track that has played, on the seek bar's 0 to 100 scale.
	 */
	public double getProgressPercentage(long currentDuration, long totalDuration){
		// The division is done in double, so a totalDuration of 0 gives NaN or infinity rather
		// than an exception.
		return (double) currentDuration / totalDuration * 100;
	}

	/**
	 * The millisecond position that a seek bar percent stands for in a track of totalDuration.
	 */
	public int progressToTimer(int progress, int totalDuration){
		// Widening to long before the multiply keeps the product from overflowing int on long
		// tracks; 25 percent of 60000 gives 15000.
		return (int) ((long) progress * totalDuration / 100);
	}
}
