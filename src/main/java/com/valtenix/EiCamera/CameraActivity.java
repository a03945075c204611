/*
 * Shows a live camera preview with face detection and saves pictures, taken with a button, as JPEG
 * files in a folder under DCIM. onCreate creates that folder and registers for the preview
 * surface, whose callbacks drive the camera. surfaceCreated opens the camera, surfaceChanged picks
 * preview and picture sizes, resizes the preview view and starts preview and face detection, and
 * surfaceDestroyed stops and releases the camera. A tap calls takePicture, and onPictureTaken
 * writes the bytes, asks the media scanner to index the file and restarts the preview. Helper
 * methods save a Bitmap, copy files and query volume and connectivity.
 */
package com.valtenix.EiCamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

public class CameraActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener,
		Camera.FaceDetectionListener, Camera.PictureCallback,
		Camera.ShutterCallback, Camera.AutoFocusCallback
{
	protected String m_directoryCameraRoll;
	/**
	 * Holds the camera opened in surfaceCreated; surfaceDestroyed releases it and sets it back to
	 * null.
	 */
	protected Camera m_usedCamera;
	/**
	 * True only while face detection is running, so stopFaceDetection is called only after it was
	 * started.
	 */
	protected Boolean m_isFaceDetection;
	/**
	 * Set true after each preview restart, then set to the result of the last auto-focus.
	 */
	protected boolean m_autoFocus;
	protected SurfaceView m_previewScreen;
	/**
	 * Time in milliseconds of the last successful auto-focus.
	 */
	protected long m_focusTime;
	protected ImageButton m_takePicture;
	protected AnimationSurfaceView m_surfaceView;

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("EiCamera", "PreviewScreen Called surfaceCreated");
		m_isFaceDetection = false;
		m_usedCamera = Camera.open();
		// Only setPreviewDisplay is inside the try; an error there is printed and the camera stays
		// open.
		try {
			m_usedCamera.setPreviewDisplay(holder);

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("EiCamera", "Called preview surfaceDestroyed");
		if (m_usedCamera != null) {
			if (m_isFaceDetection) {
				Log.d("EiCamera", "Stop face Detection");
				m_usedCamera.stopFaceDetection();
			}
			// Teardown goes in the order face detection, preview, listener, then release, and the
			// field is cleared once the camera is released.
			m_usedCamera.stopPreview();
			m_usedCamera.setFaceDetectionListener(null);
			m_usedCamera.release();
			m_usedCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		Log.d("EiCamera", "Called CP surfaceChanged Start");
		// Preview and face detection are stopped before the parameters change, and both restart at
		// the end.
		if (m_isFaceDetection) {
			Log.d("EiCamera", "Stop face Detection");
			m_usedCamera.stopFaceDetection();
		}
		m_usedCamera.stopPreview();
		Camera.Parameters ps = m_usedCamera.getParameters();
		float hw;
		// Preview・写真サイズを取得
		int widestWidth = 0;
		int wPreview = w;
		int hPreview = h;
		List<Camera.Size> supported = ps.getSupportedPreviewSizes();
		// Picks the widest supported preview that fits in w by h and has a width/height ratio
		// between 1.2 and 1.4 or below 0.4; if none fits, the surface size is kept. On a 1280x720
		// surface, 640x480 (1.333) qualifies but 1280x720 (1.778) does not.
		for (Camera.Size preview : supported) {
			if (w >= preview.width && h >= preview.height) {
				hw = (float) preview.width / (float) preview.height;
				if ((hw > 1.2f && hw < 1.4f) || hw < 0.4f) {
					if (widestWidth < preview.width) {
						widestWidth = preview.width;
						wPreview = preview.width;
						hPreview = preview.height;
					}
				}
			}
		}

		// Takes the first listed picture size under 3,000,000 pixels that passes the same ratio
		// rule; if none does, the picture size is left as it was. So 2048x1536 (3,145,728 px) is
		// skipped and 1600x1200 (1.333) is accepted.
		for (Camera.Size picture : ps.getSupportedPictureSizes()) {
			if ((picture.width * picture.height) >= 3000000)
				continue;

			hw = (float) picture.width / (float) picture.height;
			if ((hw > 1.2f && hw < 1.4f) || hw < 0.4f) {
				ps.setPictureSize(picture.width, picture.height);
				break;
			}
		}

		// 調整
		float scaleX = (float) w / wPreview;
		float scaleY = (float) h / hPreview;

		// The preview view is sized to fit the surface with its aspect ratio kept: 640x480 in
		// 1280x720 gives scaleX 2 and scaleY 1.5, so the view becomes 960x720.
		float scale = scaleX < scaleY ? scaleX : scaleY;

		// 子Viewのサイズの変更はスケールでなく、サイズ変更によって行う.
		ViewGroup.LayoutParams lp = m_previewScreen.getLayoutParams();
		lp.width = (int) (wPreview * scale);
		lp.height = (int) (hPreview * scale);
		m_previewScreen.setLayoutParams(lp);

		ps.setPreviewSize(wPreview, hPreview);
		// This one setParameters call applies both the chosen preview size and the picture size
		// set on ps above.
		m_usedCamera.setParameters(ps);

		// The listener is set and detection started only when the hardware can detect at least
		// one face.
		int nCount = m_usedCamera.getParameters().getMaxNumDetectedFaces();
		m_usedCamera.startPreview();
		if (nCount >= 1) {
			m_usedCamera.setFaceDetectionListener(this);
			m_usedCamera.startFaceDetection();
			m_isFaceDetection = true;
		}
		m_autoFocus = true;

	}

	/**
	 * Records whether focusing succeeded and, on success, stores the time in m_focusTime.
	 */
	public void onAutoFocus(boolean success, Camera camera) {
		m_autoFocus = success;
		if (success)
			m_focusTime = System.currentTimeMillis();

	}

	@Override
	public void onShutter() {
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		// data holds the JPEG bytes, because onClick passes this object as the JPEG callback; when
		// data is null, both saving and the preview restart are skipped.
		if (data != null) {

			try {
				File directoryDCIM = Environment
						.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				// The file is named by the current time in milliseconds inside the folder made by
				// createCameraroll; if that folder is missing, FileOutputStream throws and the
				// error is only printed.
				String file = directoryDCIM.getPath()
						+ "/" + "EiCamera" + "/" + System.currentTimeMillis()
						+ ".jpg";

				FileOutputStream myFOS = new FileOutputStream(file);
				try {
					myFOS.write(data);
				} finally {
					myFOS.close();
				}

				// Tell the media scanner about the new file so that it is
				// immediately available to the user.
				String[] path = { file };
				String[] mimeType = { "image/jpeg" };
				MediaScannerConnection.OnScanCompletedListener mediaScannerConnectionClient = new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String validatePath, Uri uri) {
						Log.d("Camera Activity", "Scanned: " + validatePath
								+ ":");
						Log.d("Camera Activity", ">> uri=" + uri);
					}
				};

				MediaScannerConnection.scanFile(getApplicationContext(), path,
						mimeType, mediaScannerConnectionClient);

			} catch (Exception exp) {
				exp.printStackTrace();
			}

			// takePicture stops the preview, so it is restarted here even when saving failed.
			m_usedCamera.startPreview();
		}

	}

	@Override
	public void onClick(View v) {
		// The raw callback is null, so only the shutter and JPEG callbacks fire.
		m_usedCamera.takePicture(this, null, this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Makes sure the save folder exists before any picture can be taken.
		createCameraroll();

		super.onCreate(savedInstanceState);

		setContentView(R.layout.copy_activity_camera);

		m_previewScreen = (SurfaceView) findViewById(R.id.preview_screen);
		// The camera lifecycle is tied to this preview surface through the callbacks, not to
		// onResume or onPause.
		m_previewScreen.getHolder().addCallback(this);

		m_takePicture = (ImageButton) findViewById(R.id.take_picture);
		m_takePicture.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("EiCamera", "called onDestory Camera");
		// Clears the button's drawable and listener so the button no longer refers to this
		// activity.
		m_takePicture.setImageDrawable(null);
		m_takePicture.setOnClickListener(null);
		m_takePicture = null;
	}

	@Override
	public void onFaceDetection(Camera.Face[] faces, Camera camera) {
		// Only logs how many faces each detection callback reports.
		Log.d("EiCamera", "Faces:" + Integer.toString(faces.length));
	}

	private void createCameraroll() {
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File directoryDCIM = new File(path.getPath() + File.separator
				+ "EiCamera");
		try {
			// Runs only when the folder is absent: mkdir creates it, and an empty marker file is
			// added inside.
			if (!directoryDCIM.exists()) {
				directoryDCIM.mkdir();
				File nomediaFile = new File(directoryDCIM.getPath(),
						".temporary");

				try {
					nomediaFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (SecurityException se) {
			se.printStackTrace();
		}
		return;
	}

	protected int getSystemVolume() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Returns the current music stream volume on the device's own index scale.
		return am.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 
	 * Check Network Connectivity
	 * 
	 */
	protected boolean isConnectivity() {
		// Sequence of definitions for judging network connectivity
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = false;
		/*
		 * 
		 * For the call before connection, it determine is null by first.
		 */
		if (activeNetwork != null) {
			// Reads the active network again and returns its isConnected state.
			isConnected = connectivityManager.getActiveNetworkInfo().isConnected();
		}
		return isConnected;
	}

	/**
	 * 
	 * Saves the photograph as a JPEG into the pictures directory and
	 * registers it with the media scanner.
	 * 
	 */
	protected String savedDCIM(Bitmap bitmap) {
		createCameraroll();
		File path = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// The file goes to the public Pictures folder and not to the DCIM folder made by
		// createCameraroll, and it is named by the time in milliseconds.
		File file = new File(path.getPath() + File.separator
				+ System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream myFOS = new FileOutputStream(file);
			// The bitmap is compressed as a JPEG at quality 70 out of 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, myFOS);
			myFOS.flush();
			myFOS.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		// we have to update database
		String[] paths = new String[] { file.getPath() };
		String[] mimeTypes = new String[] { "image/jpeg" };
		MediaScannerConnection
				.OnScanCompletedListener mediaScannerConnectionClient = new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.d("Camera Activity", "Scanned: " + path + ":");
						Log.d("Camera Activity", ">> uri=" + uri);
					}
				};

		// The path is scanned and returned even when writing failed, because the errors above are
		// only printed.
		MediaScannerConnection.scanFile(getApplicationContext(), paths,
				mimeTypes, mediaScannerConnectionClient);
		return file.getPath();
	}

	/*
	 * Copies the file contents from src to dst through file channels.
	 */
	public void copyFile(File src, File dst) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;

		try {
			inChannel = new FileInputStream(src).getChannel();
			outChannel = new FileOutputStream(dst).getChannel();
			// transferTo copies from position 0 for the full size of the source, and
			// FileOutputStream creates dst or truncates it.
			inChannel.transferTo(0, inChannel.size(), outChannel);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Each channel is closed on its own, so a failure closing one does not skip the other,
			// and close errors are ignored.
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException e) {
				}
			}
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
