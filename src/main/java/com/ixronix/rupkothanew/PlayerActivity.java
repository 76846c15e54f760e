/*
 * Plays one story from a fixed list, chosen by an index in the launching intent, with play/pause,
 * skip, restart and a seek bar that is refreshed every 100 ms. Index 0 plays a bundled raw
 * resource. Other indexes play a local copy under the Rupkotha folder if it exists; otherwise they
 * stream from BASE_URL while DownloadService saves the file. All handlers share the static player
 * mp, and a story switch stops and releases it before building the next one; onPrepared then
 * starts any player that has this activity as its prepared listener. An image slider lets the user
 * browse stories, and the play-from-slider button switches playback to the browsed page. Back and
 * destroy stop the player, and if the download service is still running and unfinished they stop
 * it and delete the partial file.
 */
package com.ixronix.rupkothanew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ixronix.admob.GooglePlayAdmob;

import java.io.File;
import java.io.IOException;

public class PlayerActivity extends Activity 
			implements MediaPlayer.OnCompletionListener, 
			SeekBar.OnSeekBarChangeListener,
			MediaPlayer.OnPreparedListener{

    /**
     * Static, so one field holds the player for the class; every control handler, the update task
     * and onDestroy act on whatever player it currently points to.
     */
    static MediaPlayer mp = null;
    private Handler mHandler = new Handler();
    private Utilities utils;
    /**
     * Replaced in onCreate by the name string array and indexed by position1, so each story index
     * used must have a matching entry.
     */
    private static String[] name = {""};
    private LinearLayout all_holder ;
    private SeekBar songProgressBar;
    private TextView songTitleLabel;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private ImageView playFromSliding;
    /**
     * Set and cleared by the interstitial listener; checkForAdLoaded reads it so it won't show an
     * ad while one is already open.
     */
    boolean isAdShowing = false;

  //slider imageviewPager
    private ViewPager imageSliderViewPager;
	private GalleryPagerAdapter galleryPagerAdapter;
    /**
     * One image per story; the slider page index is used directly as the story index into url and
     * name.
     */
    private int[] sliderimages = {R.drawable.first,R.drawable.second,
    					R.drawable.third,R.drawable.fourth,
    					R.drawable.fifth,R.drawable.sixth,
    					R.drawable.seventh,R.drawable.eightth,
    					R.drawable.nineth,R.drawable.tenth,
    					R.drawable.eleventh,R.drawable.twelveth};
    
    
    //For full ad
    private InterstitialAd mInterstitial;
    
    // Media Player
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;
	private ImageButton btnRepeat;
	private boolean isRepeat = false;
	
	/**
	 * Added to the current position by the forward button and clamped to the track duration there.
	 */
	private int seekForwardTime = 5000; // 5000 milliseconds
	private int seekBackwardTime = 5000; // 5000 milliseconds
	
    /**
     * Extras of the launching intent; only the "value" key is read.
     */
    private Bundle b = null;
    int currenposition;
    
    
    /**
     * Index of the story currently loaded into mp; it differs from currentPosition while the user
     * browses the slider without tapping play.
     */
    int position1;
    /**
     * Static so the stop calls in setSliderPlayMedia, onDestroy and onBackPressed reuse the intent
     * that last started DownloadService.
     */
    static Intent downloadservice;
    
    //Streaming bar
	private ProgressBar streamloadProgressBar;
	/**
	 * Local copy path for the current story; it is set only on the paths for nonzero indexes.
	 */
	private File file;
	File file1;
	
	
	//Download link
	String url[] = { "","hiramon.mp3",
			"kolaboti_rajkonna.mp3",
			"kujoburi.mp3",
			"ramdas.mp3",
			"lalnil.mp3",
			"patalkonna_monimala.mp3",
			"ranikonkaboti.mp3",
			"selai_buri.mp3",
			"sat_bhai_chompa.mp3",
			"kakonmala.mp3",
			"dalim_kumar.mp3",
			
			};
	
	/**
	 * A url entry is appended to this to form the stream and download address; url entry 0 is
	 * empty because story 0 comes from R.raw.pantaburi.
	 */
	private String BASE_URL ="http://audio.example/files/";
	/**
	 * Relative path used for the File.exists check and deletion, while local playback builds its
	 * URI from the external storage directory plus "/Rupkotha/".
	 */
	private String BASE_SAVING_PATH = "mnt/sdcard/Rupkotha/";
	/**
	 * Page currently shown in the slider, updated in onPageSelected.
	 */
	private int currentPosition = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.playernew);
		 
		 //Only for full ad
		 lodInterstitialAds(); 
		 // Attached only to the InterstitialAd object that lodInterstitialAds just built; each
		 // later lodInterstitialAds call replaces mInterstitial with a new object.
		 mInterstitial.setAdListener(new AdListener() {
		        @Override
		        public void onAdOpened() {
		            super.onAdOpened();
		            isAdShowing = true;
		        }
		        @Override
		        public void onAdClosed() {
		        	super.onAdClosed();
		        	isAdShowing = false;
		        }
		    });
		
		streamloadProgressBar=(ProgressBar) findViewById(R.id.streamloadProgressBar);
		galleryPagerAdapter = new GalleryPagerAdapter(this, sliderimages);
		
		mp= new MediaPlayer();
		new GooglePlayAdmob(this,(LinearLayout) findViewById(R.id.admobLinearLayout));
		b = getIntent().getExtras();
		name = getResources().getStringArray(R.array.name);
		if(b!=null){
			// A missing extra or key falls back to 0, the bundled story.
			position1 = b.getInt("value",0);
		}
		
		// Slider and playing story start out the same, which is why the play-from-slider button
		// starts hidden.
		currentPosition=position1;
		songTitleLabel = (TextView) findViewById(R.id.songTitle);
       
        imageSliderViewPager = (ViewPager) this.findViewById(R.id.imageSliderViewPager);
        imageSliderViewPager.setAdapter(galleryPagerAdapter);
        imageSliderViewPager.setCurrentItem(position1, true);
        imageSliderViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				 Log.e("POSITION", String.valueOf(position));
				 // Pages 4 and 11 show the loaded interstitial, and a fresh one is requested right
				 // away for the next showing.
				 if( (position==4 || position==11) && mInterstitial.isLoaded()){
					 mInterstitial.show();
					 lodInterstitialAds();
				}
				currentPosition= position;
				// The button is shown only while the browsed page differs from the story that is
				// playing.
				if(position1==currentPosition){
					playFromSliding.setVisibility(ImageView.GONE);
				}else{
					playFromSliding.setVisibility(ImageView.VISIBLE);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

        MainActivity.flag = 1;
        utils = new Utilities();
        
        // One font from assets is applied to the title and both time labels.
        Typeface tf = Typeface.createFromAsset(getAssets(),"font/SUTOM.TTF");
        
        all_holder = (LinearLayout)findViewById(R.id.all_holder);
        
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnForward = (ImageButton) findViewById(R.id.btnForward);
		btnBackward = (ImageButton) findViewById(R.id.btnBackward);
		btnRepeat = (ImageButton) findViewById(R.id.btnRepeat);
		songProgressBar = (SeekBar) findViewById(R.id.songProgressBar);
		playFromSliding= (ImageView) findViewById(R.id.play_from_sliding);
		songCurrentDurationLabel = (TextView) findViewById(R.id.songCurrentDurationLabel);
		songTotalDurationLabel = (TextView) findViewById(R.id.songTotalDurationLabel);
		songTitleLabel.setTypeface(tf);
		songCurrentDurationLabel.setTypeface(tf);
		songTotalDurationLabel.setTypeface(tf);
		
		songProgressBar.setOnSeekBarChangeListener(this);
		// Attached to the player built above, which is then released. The branches below replace mp,
		// and a later line sets a different completion listener on the replacement.
		mp.setOnCompletionListener(this);
		mp.release();
		
		// Picks the source. For example, position1 = 3 checks mnt/sdcard/Rupkotha/kujoburi.mp3 and
		// plays it locally if present, otherwise it streams and downloads.
		if(position1 == 0){
			playFromSliding.setVisibility(ImageView.GONE);
			mp = MediaPlayer.create(getApplicationContext(),R.raw.pantaburi);
			mp.setOnPreparedListener(this);
		}
		else{
	    	playFromSliding.setVisibility(ImageView.GONE);
	    	file = new File(BASE_SAVING_PATH+url[position1]);
	    	if(file.exists()){
		    	// MediaPlayer.create returns an already prepared player, or null if creation
		    	// fails.
		    	mp = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory().getPath() +"/Rupkotha/" + url[position1]));     
				mp.setOnPreparedListener(this);
	    	}
	    	else{
	    		setStreamMediaPlayer();
	    	}
	    }
		
		
		playFromSliding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only when the browsed page differs; that page becomes position1 and the
				// player is rebuilt for it.
				if(currentPosition!=position1){
					position1= currentPosition;
					setSliderPlayMedia();
					playFromSliding.setVisibility(ImageView.GONE);
				}
			}
		});

		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
					// Toggles between pause and start, and the button image follows the new state.
					if(mp != null && mp.isPlaying()){
											if(mp!=null){
							mp.pause();
							// Changing button image to play button
							btnPlay.setImageResource(R.drawable.btn_play);
							
						}
					}else{
						// Resume song
						if(mp!=null){
							mp.start();
							// Changing button image to pause button
							btnPlay.setImageResource(R.drawable.btn_pause);
							
						}
					}
			}
		});
		
		// For example, at 12000 ms of a 15000 ms track, 12000 + 5000 exceeds the duration, so
		// playback seeks to 15000.
		btnForward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// get current song position				 
				int currentPosition = mp.getCurrentPosition();
				// check if seekForward time is lesser than song duration
				if(currentPosition + seekForwardTime <= mp.getDuration()){
					// forward song
					mp.seekTo(currentPosition + seekForwardTime);
				}else{
					// forward to end position
					mp.seekTo(mp.getDuration());
				}
			}
		});
		
		// For example, at 3000 ms, 3000 − 5000 is below zero, so playback seeks to 0.
		btnBackward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// get current song position
				int currentPosition = mp.getCurrentPosition();
				// check if seekBackward time is greater than 0 sec
				if(currentPosition - seekBackwardTime >= 0){
					// backward song
					mp.seekTo(currentPosition - seekBackwardTime);
				}else{
					// backward to starting position
					mp.seekTo(0);
				}
			}
		});
		
		btnRepeat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// restart the current story from the beginning
				mp.stop();
				mp.release();
				// Rebuilds from the same source rule as onCreate, using the file last set for
				// position1.
				if(position1 == 0){
					mp = MediaPlayer.create(getApplicationContext(),R.raw.pantaburi);
				}
				else if(file.exists()){
					mp = MediaPlayer.create(PlayerActivity.this, Uri.parse(Environment.getExternalStorageDirectory().getPath() +"/Rupkotha/" + url[position1]));
				}
				else{
					// No local copy yet: the story is streamed again, and onPrepared starts it.
					setStreamMediaPlayer();
					return;
				}
				songTitleLabel.setText(name[position1]);
				mp.start();
				// set Progress bar values
				songProgressBar.setProgress(0);
				// Max is 100 because the update task sets progress as a percentage from
				// getProgressPercentage.
				songProgressBar.setMax(100);
					
				// Updating progress bar
				updateProgressBar();
			}
		});
		// Set on whichever player mp holds at this point, replacing any completion listener on it;
		// it only resets the play icon.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) {
				btnPlay.setImageResource(R.drawable.btn_play);	
			}
		});
  }
	
	/**
	 * Posts to the UI thread because ad display must happen there; after showing, it requests the
	 * next ad.
	 */
	private void checkForAdLoaded() {
	    runOnUiThread(new Runnable() {
	      @Override
	      public void run() {
	    	  if(mInterstitial.isLoaded() && !isAdShowing){
	    		  mInterstitial.show();
	    		  lodInterstitialAds();
	    	  }
	      }
	    });
	}
	
	/**
	 * Each call builds a new InterstitialAd and starts loading it; isLoaded stays false until that
	 * load finishes.
	 */
	private void lodInterstitialAds(){
		// Create the interstitial.
		mInterstitial = new InterstitialAd(PlayerActivity.this);
		mInterstitial.setAdUnitId(getResources().getString(R.string.full_ad_id));

	    // Create ad request.
	    AdRequest adRequest = new AdRequest.Builder().build();
	    // Begin loading your interstitial.
	    mInterstitial.loadAd(adRequest);
	}
	
	/**
	 * The download check runs before position1's file is looked up, so file still points to the
	 * previous story's partial copy when it is deleted.
	 */
	private  void setSliderPlayMedia(){
		if(DownloadService.serviceRunning && !DownloadService.isDownloaded)
		{
			stopService(downloadservice);
			if(file.exists()){
				file.delete();
				Log.e("DELET", "File Deletd");
			}
		}
		
		songTitleLabel.setText(name[position1]);
		songTotalDurationLabel.setText("00:00");
		songCurrentDurationLabel.setText("00:00");
		songProgressBar.setProgress(0);
		// The old player is stopped and released before a new one is built for position1.
		if(mp!=null && mp.isPlaying()){
				mp.stop();
			}
		if(mp != null){
				mp.release();
				mp = null;
			}
		pageViewSelection();
	}
	
	/**
	 * Builds the player for position1. The bounds check lets indexes 0 through 11 through with the
	 * 12 url entries; a larger index leaves mp null.
	 */
	private void pageViewSelection() {
		if(position1 == 0){
			mp = MediaPlayer.create(getApplicationContext(),R.raw.pantaburi);
			mp.setOnPreparedListener(this);
		}
		else if (url.length > position1){
			file = new File(BASE_SAVING_PATH+url[position1]);
			if(file.exists()){
				mp = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory().getPath() +"/Rupkotha/" + url[position1]));     
				mp.setOnPreparedListener(this);
			}
			else{
				setStreamMediaPlayer();
			}
		}
	}

	//Streaming
    private void setStreamMediaPlayer()
    {
	   // Without a connection the user is told and the activity closes, so no player is built.
	   if(MainActivity.hasConnection(this))
	   {
		   streamloadProgressBar.setVisibility(ProgressBar.VISIBLE);
			mp = new MediaPlayer();
			
			 try{
		  		   // Example: index 1 streams BASE_URL followed by hiramon.mp3.
		  		   Uri myUri = Uri.parse(BASE_URL+url[position1]);
		  		   mp.setDataSource(PlayerActivity.this, myUri);
		  		   mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		  		   // Preparing starts one second after the data source is set and goes on in the
		  		   // background. The prepared listener registered below is already in place when it
		  		   // fires, so onPrepared starts playback.
		  		   new Handler().postDelayed(new Runnable() {
		  			    @Override
		  			    public void run() {
		  			    	try {
		  			    		mp.prepareAsync();
		  						 
		  					} catch (IllegalStateException e) {
		  						e.printStackTrace();
		  					}
		  			    }
		  			}, 1000);
		  		   mp.setOnPreparedListener(this);
		  		   mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
		  			    @Override
		  			    public boolean onError(MediaPlayer player, int what, int extra) {
		  			    	streamloadProgressBar.setVisibility(ProgressBar.GONE);
		  			    	Toast.makeText(PlayerActivity.this, "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
		  			    	return true;
		  			    }
		  			});
		  		      }
		  		      catch (IOException e) {
		  		   Log.v("AUDIOHTTPPLAYER", e.getMessage());
		  		   }
			 
			 // The download starts alongside the stream, and the service gets the full address,
			 // the story index and an empty type.
			 downloadservice= new Intent(PlayerActivity.this, DownloadService.class);
			 downloadservice.putExtra("DOWNLOAD_URL",BASE_URL+url[position1]);
			 downloadservice.putExtra("FILEPOSITION", position1);
			 downloadservice.putExtra("TYPE", "");
			 startService(downloadservice);
	   }
	   else
	   {
		   Toast.makeText(PlayerActivity.this, "Please Check your Internet Connection", Toast.LENGTH_LONG).show();
		   PlayerActivity.this.finish();
	   }
    }
     
    @Override
    protected void onResume() {
    	super.onResume();
    	// Logs an app-activation event through the Facebook SDK on every resume.
    	AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");	
    }
    
    @Override
    protected void onDestroy() {
       // The update loop is removed first so it stops reading the player that is released below.
       if(mHandler!= null){
    	   mHandler.removeCallbacks(mUpdateTimeTask);
       }
      
       try {
    	   if(mp != null && mp.isPlaying()){
    		   mp.stop();
    	   }
    	   if(mp != null){
    		   mp.release();
    	   }
       }catch(IllegalStateException e) {
    	       e.printStackTrace();
    	   }
       // An unfinished download is stopped and its partial file removed, so a later visit
       // downloads it again.
       if(DownloadService.serviceRunning && !DownloadService.isDownloaded)
   		{
   			stopService(downloadservice);
   			if(file.exists()){
   				file.delete();
   			}
   		}
       super.onDestroy();
    }
 
    
    @Override
    protected void onStart() {
       super.onStart();
       // Title and the progress loop are set here, after onCreate has loaded name and position1.
       songTitleLabel.setText(name[position1]);
       updateProgressBar();
    }
    /**
     * Update timer on seekbar
     * */
    public void  updateProgressBar(){
       // The first run comes after 100 ms; mUpdateTimeTask then reposts itself every 100 ms.
       mHandler.postDelayed(mUpdateTimeTask,100);        
    }
    /**
     * Background Runnable thread
     * */
    private Runnable mUpdateTimeTask = new Runnable() {
       @Override
       public void run() {
           long totalDuration = 0;
           long currentDuration = 0;
           // Labels and the bar change only while playing. For example, 30000 of 120000 ms shows
           // 00:30 / 02:00 and a progress value of 25.
           if(mp != null && mp.isPlaying()){
        	   try{	   
              	totalDuration = mp.getDuration();
              	currentDuration = mp.getCurrentPosition();
              }
           catch(IllegalStateException e){
        	   e.printStackTrace();
           }
       	  
        	   // Displaying Total Duration time
        	   songTotalDurationLabel.setText(""+utils.milliSecondsToTimer(totalDuration));
           	songCurrentDurationLabel.setText(""+utils.milliSecondsToTimer(currentDuration));
            
              // Updating progress bar
              int progress = (int)(utils.getProgressPercentage(currentDuration, totalDuration));
              songProgressBar.setProgress(progress);
       }
           // Running this thread after 100 milliseconds
           mHandler.postDelayed(this, 100);
       }       
    };
     
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {        
       
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
       // Pausing the loop while dragging keeps it from moving the thumb under the finger.
       mHandler.removeCallbacks(mUpdateTimeTask);
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
       mHandler.removeCallbacks(mUpdateTimeTask);
       int totalDuration = mp.getDuration();
       // The bar's percentage is converted to a position in the track by utils.progressToTimer,
       // then the loop resumes.
       int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
       
       mp.seekTo(currentPosition);
       
       updateProgressBar();
    }
    /**
     * On Song Playing completed
     * */
    @Override
    public void onCompletion(MediaPlayer mp) {
       // The parameter shadows the static field, so the finished player itself is restarted, and
       // only while isRepeat is set.
       if(isRepeat){
    	  mp.start();
       }
    }
    
    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    	// The player is stopped and released here only if it is playing at the moment of pressing
    	// back.
    	if(mp != null && mp.isPlaying()){
    			mp.stop();
    			mp.release();
    			mp =null;
    			}
    	
    	 if(DownloadService.serviceRunning && !DownloadService.isDownloaded)
  		{
  			stopService(downloadservice);
  			if(file.exists()){
  				file.delete();
  				Log.e("DELET", "File Deletd");
  				Toast.makeText(getApplicationContext(),
  			              "You have pressed back before file downloading task is completed. It will start downloading this file again when you come back and listen this story",
  			                 Toast.LENGTH_LONG).show();
  			}
  		}
    	// Returns to MainActivity with the current story index under the "position" key, then
    	// closes this screen.
    	final Intent in = new Intent(PlayerActivity.this, MainActivity.class);
    	in.putExtra("position",position1);

		PlayerActivity.this.startActivity(in);
		PlayerActivity.this.finish();
	}
    //call back
	@Override
	public void onPrepared(MediaPlayer mp) {
		// A looping player is stopped instead of started; otherwise the streaming spinner is
		// hidden and the player passed in, not the static field, is started.
		if(mp.isLooping()){
			mp.stop();
		}
		else{
			if(streamloadProgressBar.getVisibility()==ProgressBar.VISIBLE){
				streamloadProgressBar.setVisibility(ProgressBar.GONE);
			}
			mp.start();
		}
	}
}
