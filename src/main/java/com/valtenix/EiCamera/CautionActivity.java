/*
 * Shows a caution screen with a pulsing start button and, once a footstep sound has loaded, plays
 * that sound on a repeating two-second timer whose volume rises and then falls. Tapping the button
 * opens CopyOfEiCameraActivity and finishes this screen. The timer exists only while the activity
 * is in the foreground: onPause, onStop and onDestroy cancel it, and onResume rebuilds it if the
 * sound has loaded. onDestroy also releases the sound pool.
 */
package com.valtenix.EiCamera;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class CautionActivity extends Activity {
	ImageView caution_screen;
	ImageButton touch_start;
	
	protected SoundPool m_usingSoundPool;
	private int m_soundIdFootStep;
	
	private Timer m_timer;
	/**
	 * Created with the activity on the main thread, so runnables that the timer thread posts to it
	 * run on the main thread.
	 */
	private Handler m_handler = new Handler();
	/**
	 * Set by the load listener, so onResume knows the sound can play and restarts the timer only
	 * after the first load.
	 */
	private boolean m_isLoaded;
	/**
	 * Position in the 11-step volume cycle. It is not reset on pause, so a resumed timer carries
	 * on from where it stopped.
	 */
	private int m_stepCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caution);

		caution_screen = (ImageView) findViewById(R.id.caution_screen);

		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(CautionActivity.this, CopyOfEiCameraActivity.class);
				startActivity(intent);
				finish();
			}

		};
		touch_start = (ImageButton) findViewById(R.id.touch_start);
		touch_start.setOnClickListener(listener);

		Animation touchStartAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.caution_touch_start);
		touch_start.startAnimation(touchStartAnim);
		
		// The pool has one stream, so at most one footstep plays at a time.
		m_usingSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		m_usingSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// The timer starts only when sample id 1 finishes loading with status 0, which
				// SoundPool uses for success.
				if(sampleId == 1 && status == 0) 			{
					m_isLoaded = true;
					setFootStepTimerTask();
				}// if
			}// onLoadComplete()
		});//setOnLoadCompleteListener()

		m_soundIdFootStep = m_usingSoundPool.load(getApplicationContext(), R.raw.footsteps, 0);
		m_isLoaded = false;

	}
	
	@Override	protected void onPause() 		{
		super.onPause();
		
		if(m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}// if
	}// onPause()
	
	@Override
	protected void onResume() 	{
		super.onResume();
		
		// The load listener starts the first timer, and this restarts one after onPause cancelled
		// it. The null check keeps a second timer from being created.
		if(m_isLoaded == true && m_timer == null) {
			setFootStepTimerTask();
		}//if
	}//onResume()
	
	@Override
	@SuppressWarnings("deprecation")
	protected void onStart() {
		super.onStart();
		
		// Drawables are set here and cleared in onStop, so the images are held only while the
		// screen is visible.
		caution_screen.setImageDrawable(getResources().getDrawable(R.drawable.caution_screen));
		touch_start.setImageDrawable(getResources().getDrawable(R.drawable.touch_start));
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		if(m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}// if		
		
		caution_screen.setImageDrawable(null);
		touch_start.setImageDrawable(null);
		if(m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}// if
		
	}
	
	@Override
	protected void onDestroy() 	{
		Log.d("EiCamera", "called onDestory Caution");
		super.onDestroy();
		
		if(m_timer != null)	{
			m_timer.cancel();
			m_timer = null;
		}// if
		
		m_usingSoundPool.stop(m_soundIdFootStep);
		m_usingSoundPool.release();
		// Nulled so that a runnable posted before destruction finds no pool and skips playing.
		m_usingSoundPool = null;
		
		caution_screen = null;
		touch_start.setOnClickListener(null);
		touch_start = null;

	}// onDestroy()
	
	private void setFootStepTimerTask()	{
		m_timer = new Timer();
		// The first tick comes after 2000 ms and then every 2000 ms, so one full cycle of 11 ticks
		// takes 22 seconds.
		m_timer.schedule(new TimerTask()	{
			public void run()	{
				// The TimerTask runs on the timer's own thread, and posting moves the counter
				// update and the sound calls onto the main thread.
				m_handler.post(new Runnable()	{
					public void run()	{
						m_stepCount++;
						// Step 11 resets the count to 0 and plays nothing, so each cycle has two
						// silent ticks, 6 and 11.
						if(11 <= m_stepCount)	{
							m_stepCount = 0;
							return;
						}
						
						// fade in over steps 1-5, silent at 6, fade out over 7-10
						float volume;
						switch(m_stepCount)	{
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
							// Step 3 gives 0.1 * 3 = 0.3 on both channels.
							volume = 0.1f * m_stepCount;
							// Guards against a runnable that was posted before onDestroy released
							// the pool.
							if(m_usingSoundPool != null)
								m_usingSoundPool.play(m_soundIdFootStep, volume, volume, 0, 0, 1);
							break;
						case 7:
						case 8:
						case 9:
						case 10:
							// Mirrors the fade-in: step 7 gives 0.1 * (11 - 7) = 0.4, and step 10
							// gives 0.1.
							volume = 0.1f * (11 - m_stepCount);
							if(m_usingSoundPool != null)
								m_usingSoundPool.play(m_soundIdFootStep, volume, volume, 0, 0, 1);
							break;
						default:
							break;
						}// switch
					}// run() of runnable class
				});// post()
			}// run() of TimerTask class
		}, 2000, 2000);// m_timer.schedule()		
	}// setFootStepTimerTask
}// class CautionActivity
