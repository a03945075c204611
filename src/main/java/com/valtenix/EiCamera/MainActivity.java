/*
 * Title screen that creates a private albums folder, wires four image buttons and probes the
 * camera when it is created. Three buttons start CautionActivity, CollectionActivity or
 * HowToPlayActivity and finish this activity. The fourth opens a web page and leaves this screen
 * running. checkCameraDevice opens the camera only to test it, shows a non-cancelable exit dialog
 * on failure, and releases the camera before it returns. Button images are loaded in onStart and
 * cleared in onStop.
 */
package com.valtenix.EiCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {
	private ImageView m_titleScreen;
	private ImageButton m_touchStart;
	private ImageButton m_collection;
	private ImageButton m_howToPlay;
	private ImageButton m_otherApps;

	/**
	 * Set by checkCameraDevice; every path that releases it also sets it to null, so the null
	 * checks in onDestroy and in the dialog buttons cannot release it twice.
	 */
	private Camera m_usedCamera;
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		createPhotoAlbums();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// start button onClick listener
		OnClickListener touch_start_listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this,
						CautionActivity.class);
				startActivity(intent);
				finish();
			}
		};

		m_touchStart = (ImageButton) findViewById(R.id.touch_start);
		// The drawable is cleared here; onStart supplies the real image each time the screen
		// becomes visible.
		m_touchStart.setImageDrawable(null);
		m_touchStart.setOnClickListener(touch_start_listener);

		// touch_start gets its own animation, while the other three buttons share the single
		// fade_in Animation instance started below.
		Animation touchStartAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.touch_start);
		m_touchStart.startAnimation(touchStartAnim);


		OnClickListener CollectionListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this,
						CollectionActivity.class);
				startActivity(intent);
				finish();
			}
		};
		// collection onClick listener
		Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		m_collection = (ImageButton) findViewById(R.id.collection);
		m_collection.setImageDrawable(null);
		m_collection.setOnClickListener(CollectionListener);
		m_collection.startAnimation(fadeInAnim);


		// how to play button
		OnClickListener how_to_play_listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MainActivity.this,
						HowToPlayActivity.class);
				startActivity(intent);
				finish();
			}
		};

		m_howToPlay = (ImageButton) findViewById(R.id.how_to_play);
		m_howToPlay.setImageDrawable(null);
		m_howToPlay.setOnClickListener(how_to_play_listener);
		m_howToPlay.startAnimation(fadeInAnim);


		// Google Play "other apps" button
		OnClickListener see_other_apps_listener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any app that handles ACTION_VIEW for this URI opens it; this button does not
				// call finish, so Back returns to this screen.
				Uri address = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer");
				Intent i = new Intent(Intent.ACTION_VIEW, address);
				startActivity(i);
			}
		};

		m_otherApps = (ImageButton) findViewById(R.id.other_apps);
		m_otherApps.setImageDrawable(null);
		m_otherApps.setOnClickListener(see_other_apps_listener);
		m_otherApps.startAnimation(fadeInAnim);


		m_titleScreen = (ImageView) findViewById(R.id.title_screen);
		
		checkCameraDevice();

	}

	@Override
	protected void onStart() {
		super.onStart();
		

		Resources res = getResources();
		m_titleScreen.setImageDrawable(res.getDrawable(R.drawable.title_screen));
		m_touchStart.setImageDrawable(res.getDrawable(R.drawable.touch_start));
		m_collection.setImageDrawable(res.getDrawable(R.drawable.collection));
		m_howToPlay.setImageDrawable(res.getDrawable(R.drawable.how_to_play));
		m_otherApps.setImageDrawable(res.getDrawable(R.drawable.see_other_apps));

		Log.d("EiCamera", "call main activity onStart");
		System.gc();
	}

	@Override
	protected void onStop() {
		Log.d("EiCamera", "call main activity onStop");
		super.onStop();

		m_titleScreen.setImageDrawable(null);
		m_touchStart.setImageDrawable(null);
		m_howToPlay.setImageDrawable(null);
		m_collection.setImageDrawable(null);
		m_otherApps.setImageDrawable(null);

		System.gc();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Log.d("EiCamera", "called MainAct onDestory");
		super.onDestroy();

		// This is normally already null, because checkCameraDevice releases the camera before
		// onCreate ends.
		if (m_usedCamera != null) {
			m_usedCamera.release();
			m_usedCamera = null;
		}
	}

	private void createPhotoAlbums() {
		// The path is dataDir/Albums/ in app-private storage; mkdir only has to create this last
		// level because dataDir already exists.
		File dir = new File(getApplicationInfo().dataDir + File.separator
				+ "Albums" + File.separator);

		try {
			if (!dir.exists()) {
				dir.mkdir();

				// The .nomedia marker tells media scanners to skip the folder; it is written only
				// on the run that creates the folder.
				File mediaFile = new File(dir.getPath() + File.separator
						+ ".nomedia");
				try {
					mediaFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void checkCameraDevice() {
		
		// camera open failed (it throws when, for example, another app holds the camera)
		try {
			// Camera.open opens the first back-facing camera and returns null if there is none, so
			// both a thrown error and a null result lead to the dialog below.
			m_usedCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (m_usedCamera == null) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// show() does not block, so the method continues to the face check and the release
			// while the dialog waits; setCancelable(false) makes Ok the only way to dismiss it.
			builder.setMessage(
							"カメラの起動に失敗しました。お手数ですが、設定からアプリを終了させてアプリを再起動してください。")
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									if (m_usedCamera != null) {
										m_usedCamera.release();
										m_usedCamera = null;
									}
									// moveTaskToBack(true) moves the whole task behind other tasks
									// before finish, so the app leaves the foreground as it
									// closes.
									moveTaskToBack(true);
									finish();
								}
							}).show();
		}

		// device does not support face detection
		if (m_usedCamera != null && m_usedCamera.getParameters().getMaxNumDetectedFaces() == 0) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
							"このアプリには顔認証機能が必要です。申し訳ありませんが、顔認証機能を認識できませんでしたのでアプリを終了させていただきます。")
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int id) {
									if (m_usedCamera != null) {
										m_usedCamera.release();
										m_usedCamera = null;
									}
									moveTaskToBack(true);
									finish();
								}
							}).show();
		}
		// Releasing here on every path means the camera is not held while the title screen stays
		// open.
		if (m_usedCamera != null) {

			m_usedCamera.release();
			m_usedCamera = null;
		}
	}
}
