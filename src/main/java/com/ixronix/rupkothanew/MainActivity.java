/*
 * Home screen of a children's story app. It shows twelve story titles in two sliding drawers,
 * plays looping background music and opens PlayerActivity for the chosen story. onCreate loads the
 * titles, binds the views and wires every click and drawer listener, and each title tap hands an
 * index into the static url table to PlayerActivity. The static back_music player starts on
 * creation and on restart, stops on pause and is toggled by the mute button, with check_mute
 * deciding whether a restart brings it back. The class also holds a connectivity check and a
 * background task that prepares PlayerActivity's shared player.
 */
package com.ixronix.rupkothanew;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ixronix.admob.GooglePlayAdmob;

import java.io.File;
import java.io.IOException;

/**
 * The animation listener callbacks are all empty, so no animation event changes state here.
 */
public class MainActivity extends Activity implements Animation.AnimationListener {
	static int flag = 0;
	static boolean streaming_on = false;
	// Progress Dialog
    private ProgressDialog pDialog;
     
    // Progress dialog type 
    public static final int progress_bar_type = 0;
    
    
	LinearLayout player_layout;
	static File file1;
	ImageView slideHandleButton1, slideHandleButton2, share, about, play_pause, mute_button, linr, animation;
	TextView playing_song;
	TranslateAnimation moveLefttoRight1;
	TranslateAnimation moveRighttoLeft1;
	SlidingDrawer slidingDrawer1, slidingDrawer2;
	AnimationDrawable myAnimationDrawable;
	TextView story1_l, story2_l, story3_l, story4_l, story5_l, story6_l, story1_r, story2_r, story3_r, story4_r, story5_r, story6_r;
	String[] file_number = {"0.mp3", "1.mp3", "2.mp3", "3.mp3", "4.mp3", "5.mp3", "6.mp3", "7.mp3", "8.mp3", "9.mp3", "10.mp3", "11.mp3"};
	/**
	 * Holds one empty entry until onCreate replaces it with the string-array resource. onCreate
	 * and startStreaming index it up to 11, so that resource needs at least twelve titles.
	 */
	static private String[] name = {""};
	/**
	 * Entry 0 is empty and entries 1 to 11 are story file names, matching the indices the title
	 * listeners pass. startStreaming hands the whole array on together with the index.
	 */
	static String[] url = {"", "hiramon.mp3", "kolaboti_rajkonna.mp3", "kujoburi.mp3", "ramdas.mp3", "lalnil.mp3", 
			"patalkonna_monimala.mp3", "ranikonkaboti.mp3", "selai_buri.mp3", "sat_bhai_chompa.mp3", "kakonmala.mp3", "dalim_kumar.mp3"};
	/**
	 * Last index chosen in startStreaming, read again by StreamingFromUrl when it opens the
	 * player.
	 */
	int position;
	/**
	 * Set by the mute button. While it is true, startBacgroundMusic does nothing, so onRestart
	 * leaves the music silent.
	 */
	boolean check_mute = false;
	private String BASE_URL = "http://files.storyhost.example/Rupkotha/";
	/**
	 * Local folder for story files; onCreate creates it with mkdirs if it is absent, and
	 * startStreaming builds file1 from it.
	 */
	String BASE_SAVING_PATH = "mnt/sdcard/Rupkotha/";
	/**
	 * Static, so one player is shared across instances; the mute button, onPause and
	 * startBacgroundMusic all act on it.
	 */
	static MediaPlayer back_music;
		
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(this);
		setContentView(R.layout.activity_main);
		// Must run before the setText calls below, which read indices 0 to 11 of this array.
		name = getResources().getStringArray(R.array.name);
		final Typeface tf = Typeface.createFromAsset(getAssets(), "font/SUTOM.TTF");
		
		new GooglePlayAdmob(this,(LinearLayout)findViewById( R.id.admobLinearLayout ));
		
		// Runs before the views are bound; the mute and title listeners later assume back_music is
		// non-null.
		startBacgroundMusic();

		slideHandleButton1 = (ImageView) this.findViewById(R.id.slideHandleButton1);
		slideHandleButton2 = (ImageView) this.findViewById(R.id.slideHandleButton2);
		share = (ImageView)this.findViewById(R.id.share);
		about = (ImageView)this.findViewById(R.id.about);
		player_layout = (LinearLayout)findViewById(R.id.player_layout);
		playing_song = (TextView)findViewById(R.id.playing_song);
		play_pause = (ImageView)findViewById(R.id.play_pause);
		mute_button = (ImageView)findViewById(R.id.mute_button);
		playing_song.setTypeface(tf);
		
		// Shifts the view 25 pixels right over one second, and setFillAfter keeps it at the end
		// position; moveRighttoLeft1 below is the exact reverse, so the two alternate without
		// jumps.
		moveLefttoRight1 = new TranslateAnimation(0, 25, 0, 0);
		moveLefttoRight1.setDuration(1000);
		moveLefttoRight1.setFillAfter(true);
		moveRighttoLeft1 = new TranslateAnimation(25, 0, 0, 0);
		moveRighttoLeft1.setDuration(1000);
		moveRighttoLeft1.setFillAfter(true);
		
		slidingDrawer1 = (SlidingDrawer) findViewById(R.id.SlidingDrawer1);
		slidingDrawer2 = (SlidingDrawer) findViewById(R.id.SlidingDrawer2);
		linr = (ImageView) findViewById(R.id.btn);
		animation = (ImageView)findViewById(R.id.animation);

		File file = new File(BASE_SAVING_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		

		story1_l = (TextView) this.findViewById(R.id.story1_l);
		story2_l = (TextView) this.findViewById(R.id.story2_l);
		story3_l = (TextView) this.findViewById(R.id.story3_l);
		story4_l = (TextView) this.findViewById(R.id.story4_l);
		story5_l = (TextView) this.findViewById(R.id.story5_l);
		story6_l = (TextView) this.findViewById(R.id.story6_l);

		story1_r = (TextView) this.findViewById(R.id.story1_r);
		story2_r = (TextView) this.findViewById(R.id.story2_r);
		story3_r = (TextView) this.findViewById(R.id.story3_r);
		story4_r = (TextView) this.findViewById(R.id.story4_r);
		story5_r = (TextView) this.findViewById(R.id.story5_r);
		story6_r = (TextView) this.findViewById(R.id.story6_r);

		story1_l.setText(name[0]);
		story2_l.setText(name[1]);
		story3_l.setText(name[2]);
		story4_l.setText(name[3]);
		story5_l.setText(name[4]);
		story6_l.setText(name[5]);

		story1_r.setText(name[6]);
		story2_r.setText(name[7]);
		story3_r.setText(name[8]);
		story4_r.setText(name[9]);
		story5_r.setText(name[10]);
		story6_r.setText(name[11]);
		
		// The image's drawable must be an AnimationDrawable in the layout, or this cast fails at
		// startup.
		myAnimationDrawable = (AnimationDrawable)animation.getDrawable();
		myAnimationDrawable.start();
		
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens a plain-text share chooser whose link is built from this app's own package
				// name.
				Intent si = new Intent(Intent.ACTION_SEND);
				si.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				si.setType("text/plain");
				si.putExtra(android.content.Intent.EXTRA_SUBJECT,
						"Roopkotha ");
				String sAux = "\nThis is a nice app for children\n\n";
				sAux += "https://play.google.com/store/apps/details?id="
						+ getPackageName();
				si.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
				startActivity(Intent.createChooser(si, "Share Via"));
			}
		});
		about.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, About.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// Only one drawer is usable at a time. Opening one hides the other drawer and its handle,
		// and closing it shows them again, while linr slides 25 pixels the opposite way each time.
		slidingDrawer1.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onDrawerOpened() {
				slideHandleButton2.setVisibility(View.INVISIBLE);
				slidingDrawer2.setVisibility(View.INVISIBLE);
				linr.startAnimation(moveRighttoLeft1);
			}
		});
		
		slidingDrawer1.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {//involve after close drawer
			public void onDrawerClosed() {						
				slideHandleButton2.setVisibility(View.VISIBLE);
				slidingDrawer2.setVisibility(View.VISIBLE);
				linr.startAnimation(moveLefttoRight1);
			}
		});
		
		slidingDrawer2.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onDrawerOpened() {
				slideHandleButton1.setVisibility(View.INVISIBLE);
				slidingDrawer1.setVisibility(View.INVISIBLE);
				linr.startAnimation(moveLefttoRight1);
			}
		});
		
		slidingDrawer2.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {//involve after close drawer
			public void onDrawerClosed() {						
				slideHandleButton1.setVisibility(View.VISIBLE);
				slidingDrawer1.setVisibility(View.VISIBLE);
				linr.startAnimation(moveRighttoLeft1);
			}
		});
		
		play_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		mute_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles the music. If it is playing, it is paused and check_mute is set;
				// otherwise it resumes looping and check_mute is cleared. Pausing rather than
				// stopping lets the same player resume here.
				if(back_music.isPlaying()){
					back_music.pause();
					mute_button.setImageResource(R.drawable.mute);
					check_mute = true;
				}
				else{
					mute_button.setImageResource(R.drawable.play_back);
					check_mute = false;
					back_music.start();
	    			back_music.setLooping(true);
				}				
			}
		});
		
		story1_l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the other titles, this one stops the music itself and sends only index 0
				// under "value", without the file-name array.
				if(back_music.isPlaying()){
	    			back_music.stop();
	    		}
				Intent i = new Intent(MainActivity.this, PlayerActivity.class);
				i.putExtra("value", 0);
				startActivity(i);
			}
		});
		// Each remaining title passes its own index, 1 to 11, to startStreaming, matching the url
		// entries.
		story2_l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(1);
			}
		});
		story3_l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(2);
			}
		});
		story4_l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(3);
			}
		});
		story5_l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(4);
			}
		});
		story6_l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(5);
			}
		});
		story1_r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(6);
			}
		});
		story2_r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(7);
			}
		});
		story3_r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(8);
			}
		});
		story4_r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(9);
			}
		});
		story5_r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(10);
			}
		});
		story6_r.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startStreaming(11);
			}
		});
	}
	
	/**
	 * Does nothing when muted. Otherwise the old player is released before a new one is created
	 * from the raw resource, so two background players never overlap.
	 */
	private void startBacgroundMusic(){
		if(!check_mute){
			// A new player replaces the static one each time this runs, and the old one is
			// released. The static field is shared by every instance of this activity.
			if(back_music != null){
				back_music.release();
			}
			back_music = MediaPlayer.create(getApplicationContext(), R.raw.rupkotha_back);
	                back_music.start();
	    			back_music.setLooping(true);
		}		
	}

	@Override
	public void onAnimationEnd(Animation arg0) {

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {

	}

	@Override
	public void onAnimationStart(Animation arg0) {

	}
	
	/** 
     * Showing Dialog 
     * */  
    @Override  
    protected Dialog onCreateDialog(int id) {  
        // Only id 0 (progress_bar_type) yields a dialog: a horizontal bar from 0 to 100 that
        // cannot be cancelled. Any other id returns null.
        switch (id) {  
        case progress_bar_type: // we set this to 0  
            pDialog = new ProgressDialog(this);  
            pDialog.setMessage("Downloading file. Please wait...");  
            pDialog.setIndeterminate(false);  
            pDialog.setMax(100);  
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
            pDialog.setCancelable(false);  
            pDialog.show();  
            return pDialog;  
        default:  
            return null;  
        }  
    } 
    
 // Starting new intent
    private void startStreaming(int pos){
    	// Records the index, shows its title in the player bar and opens PlayerActivity with the
    	// url array under "filename" and the index under "value". For pos 1, file1 becomes
    	// "mnt/sdcard/Rupkotha/hiramon.mp3".
    	position = pos;
    	playing_song.setText(name[pos]);
    	
    	file1 = new File(BASE_SAVING_PATH+url[pos]);
		Bundle bundle = new Bundle();
        Intent i = new Intent(getApplicationContext(), PlayerActivity.class);
        bundle.putStringArray("filename", url);
        bundle.putInt("value", position);
        i.putExtras(bundle);
        startActivity(i);
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	// Brings the music back after onPause stopped it, unless the user had muted it.
    	startBacgroundMusic();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Only a playing player is stopped; when the user has muted it, it is already paused and
    	// is left as it is.
    	if(back_music.isPlaying()){
			back_music.stop();
		}
    }
    
    @Override
	protected void onResume() {
	    super.onResume();
		AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");	    
	}
    
    /**
     * Runs off the main thread to give PlayerActivity's static mp a new player whose data source
     * is the first argument, then opens PlayerActivity on the main thread with the stored
     * position. On an IOException the new player has no data source, and the activity still opens.
     */
    class StreamingFromUrl extends AsyncTask<String, String, String> {
	    
		@Override
	    protected void onPreExecute() {	        
			super.onPreExecute();	 
	    }
	 
	    @Override
	    @SuppressLint("SdCardPath")
		protected String doInBackground(String... f_url) {
	        try {
		            PlayerActivity.mp = new MediaPlayer();
		            PlayerActivity.mp.setDataSource(f_url[0]);
	        }catch (IOException e){
			}
	        		        
	        return null;
	    }
	 
	    @Override
	    protected void onPostExecute(String file_url) {
	    	Intent i = new Intent(getApplicationContext(), PlayerActivity.class);
            i.putExtra("value", position);                
            startActivity(i);
	    }
	}
    
    /**
     * Returns true as soon as Wi-Fi, then mobile, then the active network reports a connection.
     * Each lookup may yield null, which counts as not connected, so false comes back only when all
     * three fail.
     */
    public static boolean hasConnection(Context context) {
    	boolean connected = false;
		ConnectivityManager connManager = (ConnectivityManager)(context.getSystemService(Context.CONNECTIVITY_SERVICE));
		
		NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if (netInfo != null && netInfo.isConnected()) {
            connected = true;
        }
    	else {
    		netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		if (netInfo != null && netInfo.isConnected()) {
    			connected = true;
    		}
    		else {
    			netInfo = connManager.getActiveNetworkInfo();
    			if (netInfo != null && netInfo.isConnected()) {
    				connected = true;
    			}
    		}
    	}
    	return connected;
    }
}
