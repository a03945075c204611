/*
 * Runs a camera screen whose stage, held in m_process, moves from photographing to developing to
 * printing and back. While photographing, a background loop draws face frames over the preview. An
 * effect can start in two ways: from a face detection, or from a large enough running total of
 * accelerometer change. Starting it vibrates, stops sensor updates, and runs a 2-second timer
 * whose ticks cycle m_stepCount and may play a footstep sound. When a picture arrives it is scaled
 * to 1024 wide and turned to grayscale with per-quadrant brightness. determineGhost then picks a
 * treatment from the step state, volume, brightness, faces and connectivity, and
 * compositePhotograph draws it. A full-size JPEG and a 180 by 180 thumbnail are written, and the
 * result goes to the surface view for printing. The activity lock guards m_faces, m_faceFrame and
 * face-frame drawing, which the UI callbacks and the loop thread share.
 */
package com.valtenix.EiCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.Face;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CopyOfEiCameraActivity extends CameraActivity implements  Runnable, SensorEventListener {
	// 処理段階の列挙型
	enum Process {
		PROCESS_PHOTOGRAPHY,		// 撮影時の処理
		PROCESS_DEVELOPMENT,		// 現像時の処理
		PROCESS_PRINTING			// プリント時の処理
	};

	/**
	 * Goes 1 to 10 on successive timer ticks, and the eleventh tick sets it back to 0.
	 * determineGhost and onComposite001/002 also read it to pick and place the drawn image.
	 */
	private int m_stepCount = 0;								// 足音の音量を上下させるために使うカウント変数
	/**
	 * Created with the activity's fields, so the Runnables each timer tick posts to it run on that
	 * thread rather than on the Timer thread.
	 */
	private Handler m_handler = new Handler() ;				// 足音のスレッドを制御するハンドル
	private Timer   m_timer;									// 足音のタイマ
	/**
	 * Set only in onGhostCamera. It is cleared on resume while photographing and by a click while
	 * printing. While true, face detection no longer starts an effect and accelerometer events in
	 * photographing are dropped.
	 */
	private boolean m_StepExec = false;							// 足音演出が実行中か否か
	/**
	 * True only after ticks 5 and 6 of the footstep cycle. determineGhost uses it to choose
	 * between the footstep images (1, 2) and the scene-based treatments.
	 */
	private boolean m_isTiming = false;							// 演出が発生するタイミングか否か

	private float m_AccX;										// 前回のX座標の加速度を保持する変数
	private float m_AccY;										// 前回のY座標の加速度を保持する変数
	private float m_AccZ;										// 前回のZ座標の加速度を保持する変数
	/**
	 * Running total of per-event changes larger than 0.1; once it passes 200 the effect starts.
	 */
	private float m_AccPow;										// 加速度の変化量
	private boolean m_DirCheckFirstFrame = true;				// 加速度の初回フレームか否か
	/**
	 * Replaced wholesale by onFaceDetection under the activity lock. The drawing loop and the
	 * composite methods read it.
	 */
	private Camera.Face[] m_faces;								// 顔検出結果
	/**
	 * One entry per face in m_faces order: the mapped face height divided by the preview height. A
	 * face 300 px tall in a 1200 px preview gives 0.25.
	 */
	private	float[] m_hScale;									// 顔の高さの画面比

	private  Thread  m_thread;									// マルチスレッド処理用のスレッド
	private  Process m_process;									// 処理段階を表した変数

	private  Vibrator       m_vibrator;							// 演出開始時のバイブ
	private  SensorManager  m_sensorManager;					// 加速度関連のセンサーマネージャ
	private  Sensor         m_accelerator;						// 加速度センサー

	/**
	 * Picture after decoding and compositing; the surface view shows it while printing. Recycled
	 * in onStop unless printing continues without the return button, and on a click while
	 * printing.
	 */
	private  Bitmap 		m_photograph;						// 被写体画像
	private  Bitmap 		m_faceFrame;						// 顔枠画像
	private  ImageButton 	m_touchReturn;						// メイン画面へ戻るボタン
	private  ImageButton 	m_sendGallery;						// ギャラリー連携

	/**
	 * Set by the return button so onStop recycles the photograph even in the printing stage.
	 */
	private  Boolean        m_title;
	/**
	 * Set true only by the load listener on success. Until then, timer ticks skip playing sounds.
	 */
	private  Boolean        m_isSound = false;
	/**
	 * Read only by checkGalleryTargetModel.
	 */
	private  String	        m_model;
	/**
	 * Three-digit treatment code set by compositePhotograph and used in the saved file names.
	 */
	private	 String			m_photographName = "";

	protected SoundPool 	m_usingSoundPool;					// サウンドプール
	private   int			m_soundIdFootStep;					// 効果音ID
	/**
	 * All five averages are filled by decodeGrayScale and lie between 0 and 255.
	 */
	private	  long			m_average;							// 全体の平均輝度
	private	  long			m_averageUpL;						// 左上の平均輝度
	private	  long			m_averageUpR;						// 右上の平均輝度
	private	  long			m_averageDownL;						// 左下の平均輝度
	private	  long			m_averageDownR;						// 右下の平均輝度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// フェードアウトアニメーション
		Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		// With a zero duration, the fade-out attached to both buttons below finishes at once.
		fadeOut.setDuration(0);


		// Setting m_title first makes the following onStop recycle the photograph even while
		// printing.
		View.OnClickListener touchReturnListener = new View.OnClickListener() {
			public void onClick(View v) {
				m_title = true;
				// メイン画面へ戻る
				Intent intent = new Intent(CopyOfEiCameraActivity.this, MainActivity.class);
				startActivity(intent);  // Activityを起動する。
				finish();
			}
		};

		// The overlay surface is given the preview's own layout params object. The sizes that
		// processPhotography and processDevelopment read are therefore the preview's.
		m_surfaceView = (AnimationSurfaceView)findViewById(R.id.surface_view);
		LayoutParams layoutParams = m_previewScreen.getLayoutParams();
		m_surfaceView.setLayoutParams(layoutParams);
		m_touchReturn = (ImageButton)findViewById(R.id.touch_return);
		m_touchReturn.setOnClickListener(touchReturnListener);
		m_touchReturn.setAnimation(fadeOut);
		// Both buttons stay disabled until onPictureTaken enables them.
		m_touchReturn.setEnabled(false);
		m_sendGallery = (ImageButton)findViewById(R.id.send_gallery);
		m_sendGallery.setOnClickListener(sendGalleryListener);
		m_sendGallery.setEnabled(false);
		m_sendGallery.setAnimation(fadeOut);

		// バイブセットアップ
		m_vibrator     = (Vibrator)     getSystemService(VIBRATOR_SERVICE);

		// センサ関連セットアップ
		m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		List<Sensor> sensors = m_sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// On a device with no accelerometer, m_accelerator stays null.
		if (0 < sensors.size()) {
			m_accelerator = sensors.get(0);
		}

		m_usingSoundPool = null;
		m_title = false;
		// Stored once here for checkGalleryTargetModel.
		m_model = Build.MODEL;

		// 初期の処理段階は撮影時
		m_process = Process.PROCESS_PHOTOGRAPHY;

	}

	// onPause()
	@Override
	protected void onPause() {
		Log.d("EiCamera", "coecAct onPause Start");
		super.onPause();
		
		// While printing, the animation is stopped and its image detached. Otherwise, dropping
		// m_thread makes run() leave its loop at its next check.
		if (m_process == Process.PROCESS_PRINTING) {						// アニメーションを停止
			m_surfaceView.stop();
			m_surfaceView.setImage(null);

		} else {															// スレッドを停止
			if (m_thread != null) {
				m_thread = null;
			}
		}
		
		// Cancelling here stops further footstep ticks while paused.
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}

		// 画像処理に関する変数の初期化
		m_DirCheckFirstFrame = true;

		// The footstep cycle and the face data are reset, so no earlier detection is drawn or fed
		// into determineGhost after resume.
		m_stepCount = 0;
		if (m_faces!=null) {
			for (int i=0; i<m_faces.length; i++) {
				m_faces[i] = null;
			}
			m_faces = null;
		}
		m_hScale = null;
		
		// センサーの停止
		if (m_sensorManager != null) {
			// onResume registers again, so motion is sampled only while the activity is in front.
			m_sensorManager.unregisterListener(this);				// 加速度センサー
		}
		Log.d("EiCamera", "coecAct onPause Ends");

		// The face frame is recycled here and decoded again in onResume, so it is not held while
		// paused. The lock keeps it from being recycled while processPhotography draws it.
		synchronized(this) {
			if (m_faceFrame != null) {
				m_faceFrame.recycle();
				m_faceFrame = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("EiCamera", "coecAct onResume Start");
		// センサーの再開
		m_sensorManager.registerListener(this, m_accelerator, SensorManager.SENSOR_DELAY_UI);	// 加速度センサ

		// The pool is rebuilt here after onStop released it. m_isSound stays false until the load
		// listener reports that the footstep sample loaded.
		if (m_usingSoundPool == null) {
			m_isSound = false;
			m_usingSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			m_usingSoundPool.setOnLoadCompleteListener(m_loadCompleteListener);
			m_soundIdFootStep = m_usingSoundPool.load(getApplicationContext(), R.raw.footsteps, 1);
		}

		if(m_faceFrame==null){	
			Log.d("EiCamera", "coecAct onResume load ff");
			// 顔の枠 (画像はonPauseでリサイクルするので再読み込みする。)
			m_faceFrame    = BitmapFactory.decodeResource(getResources(), R.drawable.faceframe);
		}

		// While printing, the kept photograph goes back onto the surface view. Otherwise a new
		// loop thread starts, and in photographing the motion baseline, effect flag, faces and
		// shutter image are reset first.
		if (m_process == Process.PROCESS_PRINTING) {
			m_surfaceView.setImage(m_photograph);
			m_surfaceView.start();
		}
		else {
			if (m_process == Process.PROCESS_PHOTOGRAPHY) {
				// 画像処理に関する変数の初期化
				m_AccPow = 0.0f;
				m_AccX = 0.0f;
				m_AccY = 0.0f;
				m_AccZ = 0.0f;
				m_DirCheckFirstFrame = true;
				m_StepExec = false;
				m_sensorManager.registerListener(this, m_accelerator, SensorManager.SENSOR_DELAY_UI);

				if (m_faces!=null) {
					for (int i=0; i<m_faces.length; i++) {
						m_faces[i] = null;
					}
					m_faces = null;
				}
				m_hScale = null;
				m_takePicture.setImageDrawable(null);
			    m_takePicture.setImageDrawable(getResources().getDrawable(R.drawable.shutter_normal));
			}
			// m_thread is assigned before start so the new loop's identity check in run() holds
			// from its first pass.
			m_thread = new Thread(this);
			m_thread.start();
		}
		Log.d("EiCamera", "coecAct onResume Ends");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// onStop()
	@Override
	protected void onStop() {
		Log.d("EiCamera", "coecAct onStop Start");
		super.onStop();

		// Released here and rebuilt in onResume.
		if (m_usingSoundPool!=null) {
			m_usingSoundPool.release();
			m_usingSoundPool = null;
		}

		// The photograph survives only when printing continues without the return button; onResume
		// then puts it back on the surface view.
		if (m_title == true || m_process != Process.PROCESS_PRINTING) {
			if (m_photograph != null) {
				m_photograph.recycle();
				m_photograph = null;
			}
			m_title = false;
		}

		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
		// Clearing m_thread makes any running loop exit at its next check.
		m_thread = null;
		Log.d("EiCamera", "coecAct onStop Ends");
	}

	// onDestroy
	@Override
	protected void onDestroy() {
		Log.d("EiCamera", "called OnDestory EiCamera");
		super.onDestroy();

		// Only runs when onStop has not already released the pool.
		if (m_usingSoundPool != null) {
			m_usingSoundPool.stop(m_soundIdFootStep);
			m_usingSoundPool.unload(m_soundIdFootStep);
			m_usingSoundPool.release();
			m_usingSoundPool = null;
		}

		// Clearing the listeners drops the anonymous listener objects, which refer back to this
		// activity.
		m_touchReturn.setImageDrawable(null);
		m_touchReturn.setOnClickListener(null);
		m_touchReturn = null;

		m_sendGallery.setImageDrawable(null);
		m_sendGallery.setOnClickListener(null);
		m_sendGallery = null;
	}

    // 画面タッチ時の処理
    public boolean onTouchEvent(MotionEvent event) {
    	Log.d("EiCamera", "called onTouchEvent coec");

    	// A finger lift starts autofocus only while photographing. m_autoFocus is cleared before
    	// autoFocus is called with this activity as callback, so taps during focusing do nothing.
    	if (m_process == Process.PROCESS_PHOTOGRAPHY) {
	    	synchronized (this) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (m_autoFocus == true) {
						m_autoFocus = false;			// フォーカス中は再実行しない
						m_usedCamera.autoFocus(this);		// オートフォーカス実行
						Log.d("EiCamera", "called onTouchEvent autoFocus");
					}
				}
	    	}
    	}
	  	// Every touch is reported as consumed, whatever the stage.
	  	return true;
	}
	
	// センサーの精度が変更されたイベント
	public void onAccuracyChanged(Sensor sensor,int accuracy){

	}
	// センサの値が変化したイベント
	public void onSensorChanged(SensorEvent event){

		// 撮影中に演出が実行中なら処理をスキップ
		if(m_StepExec == true && m_process == Process.PROCESS_PHOTOGRAPHY){
			return;
		}

		if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
			// Pow sums the absolute change on the three axes since the previous event. On the
			// first event after a reset it stays 0, because there is no baseline to compare with.
			float Pow = 0;
			if (!m_DirCheckFirstFrame) {
				Pow += Math.abs(m_AccX - event.values[SensorManager.DATA_X]);
				Pow += Math.abs(m_AccY - event.values[SensorManager.DATA_Y]);
				Pow += Math.abs(m_AccZ - event.values[SensorManager.DATA_Z]);
			}

			 // Changes of 0.1 or less are not added. A move from (0, 9.8, 0) to (1, 9.0, 0.5)
			 // gives 1 + 0.8 + 0.5 = 2.3, which is added.
			 if (0.1f < Pow) {
				 m_AccPow += Pow;
			 }
			 // 新しい加速度で上書き
			 m_AccX = event.values[SensorManager.DATA_X];
			 m_AccY = event.values[SensorManager.DATA_Y];
			 m_AccZ = event.values[SensorManager.DATA_Z];
			 // The next event is compared with the values just stored.
			 m_DirCheckFirstFrame = false;
				// 揺れ検出した場合は演出実行
				if (m_AccPow > 200.0f) {
					// Passing 200 takes about 87 events of the 2.3 size above. The total and
					// baseline are zeroed before onGhostCamera, so the next measured change is
					// taken from 0 on each axis.
					m_AccPow = 0.0f;
					m_AccX = 0.0f;
					m_AccY = 0.0f;
					m_AccZ = 0.0f;
					Log.d("EiCamera", "onGhostCamera With acc");
					onGhostCamera();
				}
		}
	}

	// 撮影ボタンを押した際
	@Override
	public void onClick(View v) {
		// The stage becomes developing before the parent's onClick, so the loop paints the white
		// screen until onPictureTaken ends it.
		if (m_process == Process.PROCESS_PHOTOGRAPHY) {

			m_takePicture.setEnabled(false);			// 撮影ボタンを無効化
			m_process = Process.PROCESS_DEVELOPMENT;	// 処理状態を現像中に移行

			if (m_timer != null) {						// 足音タイマは停止
				m_timer.cancel();
				m_timer = null;
			}

			super.onClick(v);							// ノーマルカメラで撮影

		}
		else if (m_process == Process.PROCESS_PRINTING) {
			// A click while printing discards the picture and restores the photographing state:
			// animation stopped, effect and motion reset, preview shown, shutter image back, faces
			// dropped, loop restarted.
			m_surfaceView.stop();
			m_surfaceView.setImage(null);
			// 撮影した写真を閉じる
			if (m_photograph != null) {
				m_photograph.recycle();
				m_photograph = null;
			}

			m_StepExec = false;							// 演出を停止
			m_DirCheckFirstFrame = true;				// 加速度の初回フレーム判定を初期化
			m_stepCount = 0;							// 足音の音量計算変数を初期化
			m_previewScreen.setVisibility(View.VISIBLE);// プレビューを再表示
			m_process = Process.PROCESS_PHOTOGRAPHY;	// 処理状態を撮影に移行
			m_takePicture.setImageDrawable(null);		// 撮影ボタンの状態を戻す
		    m_takePicture.setImageDrawable(getApplicationContext().getResources().getDrawable(R.drawable.shutter_normal));
		    if (m_faces!=null && m_faces.length!=0) {
		    	for (int i=0; i<m_faces.length; i++) {
		    		m_faces[i] = null;
		    	}
		    }
		    m_faces = null;

		    // onPictureTaken cleared m_thread, so a new loop normally starts here.
		    if (m_thread == null){						// スレッド再生
				m_thread = new Thread(this);
		    	m_thread.start();
		    }

			// Registered again because onGhostCamera unregistered the listener when the effect
			// started.
			m_sensorManager.registerListener(this, m_accelerator, SensorManager.SENSOR_DELAY_UI);

			Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
			m_touchReturn.setEnabled(false);
			m_touchReturn.startAnimation(fadeOut);
			// The gallery button is toggled only when checkGalleryTargetModel is false, so on
			// matching models it stays disabled from onCreate on.
			if(checkGalleryTargetModel() == false){
				m_sendGallery.setEnabled(false);
				m_sendGallery.startAnimation(fadeOut);
			}
			m_takePicture.setEnabled(true);
			m_process = Process.PROCESS_PHOTOGRAPHY;
		}
	}

	// 写真撮影完了
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		m_previewScreen.setVisibility(View.GONE);		// プレビュー画面を隠す

		// The picture is decoded to 1024 wide and then grayscaled in place. Grayscaling also fills
		// the brightness averages that determineGhost reads next.
		m_photograph = decodeBitmapPhotograph(data);			// 写真のデコード
		decodeGrayScale(m_photograph);
		System.gc();
		// The choice uses m_stepCount, m_isTiming and m_faces as they stand when the picture
		// arrives.
		int ghostCamera = determineGhost();						// 現在の演出確認
		compositePhotograph(m_photograph,ghostCamera);	// 演出画像を合成
		
		// 内部DCIMへの保存
		savedDCIM(m_photograph);
		// 大きい画像
		// アルバムの画像保存用ファイル名の設定 "p" = 大きい画像
		String dstFile = (getApplicationInfo().dataDir + File.separator + "Albums"+ File.separator + "p" + m_photographName+ ".jpg");

		// The file name holds only the treatment code, so each code maps to one file under Albums.
		// A write failure is printed and processing goes on.
		try {
			// 指定したファイルにストリームを作成.
			FileOutputStream myFOS = new FileOutputStream(dstFile);
			// 作成したファイルにビットマップデータを出力する。
			m_photograph.compress(Bitmap.CompressFormat.JPEG, 70, myFOS);
			// ファイルを閉じる.
			myFOS.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// 小の画像
		// アルバムの画像保存用ファイル名の設定 "t" = Thumbnail
		String file = (getApplicationInfo().dataDir + File.separator + "Albums"+ File.separator + "t" + m_photographName  + ".jpg");
		// The thumbnail is always a 180 by 180 square, whatever the photo's proportions.
		Bitmap bitmap_small = Bitmap.createBitmap(180, 180, Config.ARGB_8888);
		// 画像の作成
		Canvas canvas = new Canvas(bitmap_small);

		// 中央を正方形に切り出す
		int offset = (m_photograph.getWidth() - m_photograph.getHeight()) / 2;
		// The source square is centered across the width. For a 1024 by 768 photo the offset is
		// (1024 - 768) / 2 = 128, so columns 128 to 896 are scaled to 180 by 180.
		canvas.drawBitmap(m_photograph,							// 画像
							new Rect(offset, 0, offset + m_photograph.getHeight(), m_photograph.getHeight()),	// 切り出し範囲
							new Rect(0,   0, 180, 180),				// 描画サイズ
							null);
		try {
			// 指定したファイルにストリームを作成.
			FileOutputStream myFOS = new FileOutputStream(file);
			// 作成したファイルにビットマップデータを出力.
			bitmap_small.compress(Bitmap.CompressFormat.JPEG, 70, myFOS);
			// ファイルを閉じる.
			myFOS.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		bitmap_small.recycle();

		// Clearing m_thread ends the loop. While printing, the surface view's own start and stop
		// drive the display.
		m_thread = null;						// スレッド停止

		m_surfaceView.setImage(m_photograph);	// アニメーション画像を設定
		m_surfaceView.start();					// アニメーションを開始
		m_process = Process.PROCESS_PRINTING;		// アニメーション動作中に移行
		
		Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
		m_touchReturn.setEnabled(true);
		m_touchReturn.startAnimation(fadeIn);
		if(checkGalleryTargetModel() == false){
			m_sendGallery.setEnabled(true);
			m_sendGallery.startAnimation(fadeIn);
		}

		// Re-enabled so a click can end printing through onClick.
		m_takePicture.setEnabled(true);			// 写真再撮影許可
		Log.d("EiCamera", "photographName"+m_photographName);
	}

	// 足音スレッド
	private void setFootStepTimerTask() {

		// Ticks start at once and repeat every 2000 ms. Each tick posts its work to m_handler, so
		// the count, flags and sound pool are changed on the handler's thread.
		m_timer = new Timer();
		m_timer.schedule(new TimerTask() {
			public void run() {
				m_handler.post(new Runnable() {
					public void run() {

						float volume = 1.0f;
						// One cycle is 11 ticks, or 22 seconds. Counts 1 to 4 rise from 0.1 to
						// 0.4, 5 plays at 0.5, 6 is silent, and 7 to 10 fall from 0.4 to 0.1.
						// Counts 5 and 6 set timing on. On the eleventh tick the count returns to
						// 0 with no sound, and m_isTiming keeps the false value left by tick 10.
						m_stepCount++;

						if(11 <= m_stepCount) {
							m_stepCount = 0;
						}
						else{
							// 発動タイミングをリセット
							m_isTiming = false;

							// カウントによって音量を変える
							switch (m_stepCount) {
							case 1:
							case 2:
							case 3:
							case 4:
								// Count 3 plays at volume 0.3 on both channels.
								volume = 0.1f * m_stepCount;
								if(m_isSound) {
									m_usingSoundPool.play(m_soundIdFootStep, volume, volume, 0, 0, 1.0f);
								}
								break;

							// 発動タイミング
							case 5:
								m_isTiming = true;
								volume = 0.1f * m_stepCount;
								if(m_isSound) {
									m_usingSoundPool.play(m_soundIdFootStep, volume, volume, 0, 0, 1.0f);
								}
								break;

							// 足音を鳴らさない発動タイミング
							case 6:
								m_isTiming = true;
								break;

							case 7:
							case 8:
							case 9:
							case 10:
								volume = 0.1f * (11 - m_stepCount);
								if(m_isSound) {
									m_usingSoundPool.play(m_soundIdFootStep, volume, volume, 0, 0, 1.0f);
								}
								break;
							default:
								break;
							}

							Log.d("EiCameraActivity", "Timing:" + m_isTiming);
						}
					}
				});
			}
		}, 0, 2000);
	}

	// 撮影データを幅1024の画像にデコードする
	private    Bitmap decodeBitmapPhotograph(byte[] data)  {
		// The decoded bitmap is scaled by 1024 / width, keeping its aspect ratio. A 3264 by 2448
		// shot gives a scale of about 0.3137 and a 1024 by 768 result.
		final int WIDTH = 1024;
		Bitmap photograph;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
	    BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	    opts.inJustDecodeBounds = false;
	    opts.inMutable = true;
	    opts.inSampleSize = 1;
	    Bitmap temp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);

 		// 高解像度よりも縮小
 		int srcWidth  = temp.getWidth();
 		int srcHeight = temp.getHeight();
 		float scale = (float)WIDTH / srcWidth;
 		Matrix mr = new Matrix();
		mr.postScale(scale, scale);
		photograph = Bitmap.createBitmap(temp, 0, 0, srcWidth, srcHeight, mr, true);
		Log.d("EiCamera", "photograph width :"  +photograph.getWidth());
		Log.d("EiCamera", "photograph Height:" + photograph.getHeight());
		temp.recycle();	// 解像度の高いデータは不要なので解放

		return photograph;
	}
	
	// 画像解析を行う処理
	private void decodeGrayScale(Bitmap bitmap){
		// The bitmap is split into four width/2 by height/2 quadrants. Each pixel is replaced by
		// the plain mean of R, G and B at full alpha, and each quadrant's mean gray is recorded.
		m_average = 0;
		// 画像をグレースケール (アドレス参照で上書きします)
		int area_width  = bitmap.getWidth() / 2;
		int area_height = bitmap.getHeight() / 2;
		int area_size = area_width * area_height;
		// One buffer of area_size ints serves all four quadrants. With an odd width or height, the
		// last column or row falls outside every quadrant and is neither grayed nor averaged.
		int[] colors = new int[area_size];
		long calc_bright = 0;

		// 左上を画素を取得してグレースケール化
		m_averageUpL = 0;
		calc_bright = 0;
		// With stride area_width, the quadrant is packed row after row into colors.
		bitmap.getPixels(colors, 0, area_width, 0, 0, area_width, area_height);
		for(int i = 0; i < area_size; i++) {
			int red   = (colors[i] & 0x00FF0000) >> 16;
			int green = (colors[i] & 0x0000FF00) >>  8;
			int blue  = (colors[i] & 0x000000FF) >>  0;
			// A pixel with R=200, G=100, B=30 becomes gray 110, since 330 / 3 = 110.
			int 	ave = (red + green + blue) / 3;
			int 	c = Color.argb(255, ave, ave, ave);

			calc_bright += ave;
			m_average += ave;
			colors[i] = c;
		}
		// Integer division. For a 512 by 384 quadrant, a total of 1,000,000 over 196,608 pixels
		// gives 5.
		m_averageUpL = calc_bright / area_size;
		bitmap.setPixels(colors, 0, area_width, 0, 0, area_width, area_height);

		// 右上の画素を取得してグレースケール化
		m_averageUpR = 0;
		calc_bright = 0;
		// The upper-right quadrant starts at x = area_width on the same rows.
		bitmap.getPixels(colors, 0, area_width, area_width, 0, area_width, area_height);
		for(int i = 0; i < area_size; i++) {
			int red   = (colors[i] & 0x00FF0000) >> 16;
			int green = (colors[i] & 0x0000FF00) >>  8;
			int blue  = (colors[i] & 0x000000FF) >>  0;
			int 	ave = (red + green + blue) / 3;
			int 	c = Color.argb(255, ave, ave, ave);

			calc_bright += ave;
			m_average += ave;
			colors[i] = c;
		}
		m_averageUpR = calc_bright / area_size;
		bitmap.setPixels(colors, 0, area_width, area_width, 0, area_width, area_height);

		// 左下の画素を取得してグレースケール化
		m_averageDownL = 0;
		calc_bright = 0;
		bitmap.getPixels(colors, 0, area_width, 0, area_height, area_width, area_height);
		for(int i = 0; i < area_size; i++) {
			int red   = (colors[i] & 0x00FF0000) >> 16;
			int green = (colors[i] & 0x0000FF00) >>  8;
			int blue  = (colors[i] & 0x000000FF) >>  0;
			int 	ave = (red + green + blue) / 3;
			int 	c = Color.argb(255, ave, ave, ave);

			calc_bright += ave;
			m_average += ave;
			colors[i] = c;
		}
		m_averageDownL = calc_bright / area_size;
		bitmap.setPixels(colors, 0, area_width, 0, area_height, area_width, area_height);

		// 右下の画素を取得してグレースケール化
		m_averageDownR = 0;
		calc_bright = 0;
		bitmap.getPixels(colors, 0, area_width, area_width, area_height, area_width, area_height);
		for(int i = 0; i < area_size; i++) {
			int red   = (colors[i] & 0x00FF0000) >> 16;
			int green = (colors[i] & 0x0000FF00) >>  8;
			int blue  = (colors[i] & 0x000000FF) >>  0;
			int 	ave = (red + green + blue) / 3;
			int 	c = Color.argb(255, ave, ave, ave);

			calc_bright += ave;
			m_average += ave;
			colors[i] = c;
		}
		m_averageDownR = calc_bright / area_size;
		bitmap.setPixels(colors, 0, area_width, area_width, area_height, area_width, area_height);

		// The sum of all four quadrant totals is divided by the full pixel count. For 1024 by 768
		// the divisor is 786,432.
		m_average =  m_average / (bitmap.getWidth() * bitmap.getHeight());
		colors = null;
	}


	// 採用する演出の決定
	private int determineGhost() {
		// Outside the timing ticks, counts 1 to 4 give treatment 1 and 7 to 10 give 2. Counts 5
		// and 6 always have m_isTiming true, so they never reach that split.
		final int SECOND_HALF_STEP = 6;
		int   ghostNumber = 0;

		// With no effect running, or on step 0 (from tick 11 to the next tick, when no footstep
		// sounds and treatments 1 and 2 would draw nothing), treatment 0 is used.
		if(m_StepExec == false || m_stepCount == 0){
			// 演出実行中以外
			ghostNumber = 0;
		}
		else {
			// 演出実行中
			if(m_isTiming==false){
				// 発動タイミング外
				if(SECOND_HALF_STEP <= m_stepCount){
					// 足音の後半
					ghostNumber = 2;
				}
				else {
					// 足音の前半
					ghostNumber = 1;
				}
			}
			else {
				// 発動可能なタイミング
				if(getSystemVolume() == 0) {
					// 音量が0の場合
					ghostNumber = 4;
				}
				else if(m_average < 10){
					// 画像が真っ黒な場合
					ghostNumber = 3;
				}
				else {
					// Reached only in the timing window with nonzero volume and m_average of at
					// least 10. With no face array, or an empty one (case 0), quadrant means
					// decide. Both upper at 36 or more with a lower one under 36 gives 6, and the
					// reverse gives 5. Otherwise m_average above 104 gives 7 or 8, else 9 or 10,
					// taking the first of each pair when isConnectivity is true.
					if(m_faces == null){
						// 顔が見つからない
						if ((m_averageUpL >= 36 && m_averageUpR >= 36) 
								&& (m_averageDownL < 36 || m_averageDownR < 36)) {
							// Upper means 80 and 90 with lower means 20 and 50 give 6.
							ghostNumber = 6;  // 上半分は明るいが下半分が暗い
						}
						else if( (m_averageUpL < 36 || m_averageUpR < 36)
								&& (m_averageDownL >= 36 && m_averageDownR >= 36)){
							ghostNumber = 5;  // 上半分が暗く下半分は明るい
						}
						else {
							// All four quadrants at 120, so m_average 120, give 7 when
							// isConnectivity is true.
							if (m_average > 104) {		// 全体の平均輝度が104より明るい
								if (isConnectivity()) {
									ghostNumber = 7;	// オンライン
								}
								else {
									ghostNumber = 8;	// オフライン
								}
							} else {
								if (isConnectivity()) {
									ghostNumber = 9;	// オンライン
								}
								else {
									ghostNumber = 10;	// オフライン
								}
							}
						}
					}
					else {
						// m_hScale is set together with m_faces in onFaceDetection, so it has one
						// entry per face in the same order.
						int faceNum = m_faces.length;
						switch(faceNum) {
						case 0:
							if ((m_averageUpL >= 36 && m_averageUpR >= 36) 
									&& (m_averageDownL < 36 || m_averageDownR < 36)) {
								ghostNumber = 6;  // 上半分は明るいが下半分が暗い
							}
							else if( (m_averageUpL < 36 || m_averageUpR < 36)
									&& (m_averageDownL >= 36 && m_averageDownR >= 36)){
								ghostNumber = 5;  // 上半分が暗く下半分は明るい
							}
							else {
								if (m_average > 104) {		// 全体の平均輝度が104より明るい
									if (isConnectivity()) {
										ghostNumber = 7;	// オンライン
									}
									else {
										ghostNumber = 8;	// オフライン
									}
								} else {
									if (isConnectivity()) {
										ghostNumber = 9;	// オンライン
									}
									else {
										ghostNumber = 10;	// オフライン
									}
								}
							}
							break;

						// A ratio of 0.4 or less gives 11 or 12, and a larger one gives 13 or 14.
						// A ratio of 0.25 gives 11 when isConnectivity is true.
						case 1:
							// 顔が1人
							if(m_hScale[0] <= 0.4){
								// 顔が小さい場合
								if (isConnectivity()) {
									ghostNumber = 11;	// オンライン
								}
								else {
									ghostNumber = 12;	// オフライン
								}
							}
							else {
								// 顔が大きい場合
								if (isConnectivity()) {
									ghostNumber = 13;	// オンライン
								}
								else {
									ghostNumber = 14;	// オフライン
								}
							}
							break;

						// Both ratios at 0.4 or less give 15 or 16; if either is larger, 17 or 18.
						case 2:
							// 顔が2人
							if(m_hScale[0] <= 0.4 && m_hScale[1] <= 0.4){
								if (isConnectivity()) {
									ghostNumber = 15;
								}
								else {
									ghostNumber = 16;
								}
							}
							else {
								if (isConnectivity()) {
									ghostNumber = 17;
								}
								else {
									ghostNumber = 18;
								}
							}
							break;

						// All three small gives 19 or 20. Only the first large gives 21 or 22. Any
						// two or all three large gives 23 or 24. Only the second or only the third
						// large falls to 25 or 26. Ratios 0.5, 0.2, 0.3 give 21 or 22.
						case 3:
							// 顔が3人
							if(m_hScale[0] <= 0.4 && m_hScale[1] <= 0.4 && m_hScale[2] <= 0.4){
								if (isConnectivity()) {
									ghostNumber = 19;
								}
								else {
									ghostNumber = 20;
								}
							}
							else if(m_hScale[0] > 0.4 && m_hScale[1] <= 0.4 && m_hScale[2] <= 0.4){
								if (isConnectivity()) {
									ghostNumber = 21;
								}
								else {
									ghostNumber = 22;
								}
							}
							else if((m_hScale[0] > 0.4 && m_hScale[1] > 0.4)
									|| (m_hScale[1] > 0.4 && m_hScale[2] > 0.4)
									|| (m_hScale[0] > 0.4 && m_hScale[2] > 0.4)) {
								if (isConnectivity()) {
									ghostNumber = 23;
								}
								else {
									ghostNumber = 24;
								}
							}
							else {
								if (isConnectivity()) {
									ghostNumber = 25;
								}
								else {
									ghostNumber = 26;
								}
							}
							break;
						// Four or more faces go straight to 25 or 26, whatever their sizes.
						default:
							// 顔が4人以上
							if (isConnectivity()) {
								ghostNumber = 25;
							}
							else {
								ghostNumber = 26;
							}
							break;
						}
					}
				}
			}
		}
		return ghostNumber;
	}

	// 合成する画像の合成
	private  void compositePhotograph(Bitmap photograph, int ghostNumber)  {
		// Each case decodes its resource, draws it onto the photograph in place, recycles the
		// decoded image and records the code. A number outside 0 to 26 leaves both the photo and
		// m_photographName unchanged.
		switch(ghostNumber) {
		case 0:
			Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.g000);
			overlayMaterial(photograph,img);

			img.recycle();
			m_photographName = "000";
			break;

		case 1:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g001);
			onComposite001( photograph, img );
			img.recycle();

			m_photographName = "001";
			break;

		case 2:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g002);
			onComposite002(photograph,img);

			img.recycle();
			m_photographName = "002";
			break;

		case 3:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g003);
			overlayMaterial(photograph,img);
			img.recycle();
			m_photographName = "003";
			break;

		case 4:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g004);
			overlayMaterial(photograph,img);
			img.recycle();
			m_photographName = "004";
			break;

		case 5:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g005);
			onComposite005(photograph,img);
			img.recycle();

			// Treatments 5 and 6 store each other's code, so treatment 5 is saved as 006 and
			// treatment 6 as 005.
			m_photographName = "006";	// 入れ替え
			break;

		case 6:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g006);
			onComposite006(photograph,img);
			img.recycle();

			m_photographName = "005";	// 入れ替え
			break;

		case 7:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g007);
			overlayMaterial(photograph,img);
			img.recycle();
			m_photographName = "007";
			break;

		case 8:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g008);
			overlayMaterial(photograph,img);
			img.recycle();
			m_photographName = "008";
			break;

		case 9:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g009);
			onComposite009(photograph, img);
			img.recycle();

			m_photographName = "009";
			break;

		case 10:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g010);
			onComposite010(photograph, img);
			img.recycle();

			m_photographName = "010";
			break;

		case 11:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g011);
			onComposite011(photograph, img);
			img.recycle();

			m_photographName = "011";
			break;

		case 12:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g012);
			onComposite012(photograph, img);
			img.recycle();

			m_photographName = "012";
			break;

		case 13:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g013);
			onComposite013(photograph, img);
			img.recycle();

			m_photographName = "013";
			break;

		case 14:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g014);
			onComposite014(photograph, img);
			img.recycle();

			m_photographName = "014";
			break;

		case 15:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g015);
			onComposite015(photograph, img);
			img.recycle();

			m_photographName = "015";
			break;

		case 16:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g016);
			onComposite016(photograph, img);
			img.recycle();

			m_photographName = "016";
			break;

		case 17:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g017);
			onComposite017(photograph, img);
			img.recycle();

			m_photographName = "017";
			break;

		case 18:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g018);
			onComposite018(photograph, img);
			img.recycle();

			m_photographName = "018";
			break;

		case 19:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g019);
			overlayMaterial(photograph, img);
			img.recycle();

			m_photographName = "019";
			break;

		case 20:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g020);
			onComposite020(photograph, img);
			img.recycle();

			m_photographName = "020";
			break;

		case 21:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g021);
			onComposite021(photograph, img);
			img.recycle();

			m_photographName = "021";
			break;

		case 22:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g022_1);
			onComposite022(photograph, img);
			img.recycle();

			m_photographName = "022";
			break;

		case 23:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g023);
			onComposite023(photograph, img);
			img.recycle();

			m_photographName = "023";
			break;

		case 24:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g024);
			onComposite024(photograph, img);
			img.recycle();

			m_photographName = "024";
			break;

		// Draws the image on every face except one picked at random, through overlayFace with
		// isFaceHole true.
		case 25:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g025);
			Canvas canvas = new Canvas(photograph);
			float width = photograph.getWidth();
			float height = photograph.getHeight();
			overlayFace(canvas, width, height, img, true);
			img.recycle();
			
			m_photographName = "025";
			break;

		case 26:
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g026);
			onComposite026(photograph, img);
			img.recycle();

			m_photographName = "026";
			break;
		}
	}
	
	/**
	 * The material is stretched over the whole photograph in two steps. It is first scaled to the
	 * photograph's width, keeping its aspect ratio, then stretched to the full photograph size. A
	 * 512 by 512 material on a 1024 by 768 photo becomes 1024 by 1024 offscreen, then is squeezed
	 * to 1024 by 768.
	 */
	private void overlayMaterial(Bitmap photograph, Bitmap material) {
//		対象のWidthに合わせてサイズ調整
		float scale = (float)photograph.getWidth() / material.getWidth();
		int resWidth = (int)(material.getWidth() * scale);
		int resHeight = (int)(material.getHeight() * scale);
		Bitmap offscreenpict = Bitmap.createBitmap(resWidth,resHeight, Config.ARGB_8888);
		Canvas offscreencanvas = new Canvas(offscreenpict);
		Rect tmpRect = new Rect(0,0,material.getWidth(),material.getHeight());
		Rect dstRect = new Rect(0,0,offscreenpict.getWidth(),offscreenpict.getHeight());
		offscreencanvas.drawBitmap(material, tmpRect, dstRect, null);
		
//		写真全体に重ねて描画
		Canvas destCanvas = new Canvas(photograph);
		tmpRect = new Rect(0,0,offscreenpict.getWidth(),offscreenpict.getHeight());
		dstRect = new Rect(0,0,photograph.getWidth(),photograph.getHeight());
		destCanvas.drawBitmap(offscreenpict, tmpRect, dstRect, null);
		// The offscreen copy exists only for this draw.
		offscreenpict.recycle();
	}
	
	// 検出した顔の位置に画像を描画する (isFaceHoleが真ならランダムに1つ除く)
	private void overlayFace(Canvas faceCanvas, float width, float height, Bitmap img, boolean isFaceHole) {
		// The random index is drawn even when isFaceHole is false, and then it changes nothing.
		// m_faces must hold at least one face, since Random.nextInt(0) throws.
		int faceNo = new Random().nextInt(m_faces.length);
		Rect tmpRect = new Rect(0,0,img.getWidth(),img.getHeight());

		// Face rects are in camera face coordinates, so the canvas takes the mapping matrix and
		// each rect is drawn unchanged. restoreToCount removes the matrix afterwards.
		Matrix m = matrixFaceDetection(width, height);
		int save_mat = faceCanvas.save();

		faceCanvas.concat(m);			// facecanvasに座標補正の行列を連結
		for(int i=0; i < m_faces.length;i++) {
			// With three faces and faceNo 1, faces 0 and 2 get the image when isFaceHole is true.
			if (isFaceHole == false || (isFaceHole == true && faceNo != i)) {
				faceCanvas.drawBitmap(img, tmpRect, m_faces[i].rect, null);
			}
		}
		faceCanvas.restoreToCount(save_mat);		// 座標補正に使われたmatrixを戻す
	}

	private Matrix matrixFaceDetection(float width, float height) {

// ------ ↓検出結果のRectをCanvas座標系に変換↓ -------
		final	int size = 2000;		// -1000から1000の座標系に見える
		// Scales by width/2000 and height/2000, then shifts by half the size. For width 1024: x =
		// -1000 maps to -512 + 512 = 0, x = 0 maps to 512, and x = 1000 maps to 1024.
		final Matrix m = new Matrix();
		m.postScale(width/size, height/size);
		m.postTranslate(width/2f, height/2f);
		return m;
	}

	@Override
	public void run() {
		// The loop runs about every 16 ms until m_thread no longer holds this thread, so a loop
		// that onPause dropped ends even when onResume has started a new one. Exceptions are
		// logged and the loop carries on.
		while(m_thread == Thread.currentThread())
		{
			try
			{
				// The stage is read afresh on every pass, so a change made on another thread takes
				// effect within one 16 ms pass.
				switch (m_process) {
				// 撮影時処理
				case PROCESS_PHOTOGRAPHY:
					processPhotography();
					break;
				// 現像時処理
				case PROCESS_DEVELOPMENT:
					processDevelopment();
					break;
				// プリント時処理
				case PROCESS_PRINTING:
					processPrinting();
					break;
				}

				// 0.016秒スリープ
				Thread.sleep(16);
		}// マルチスレッドこここまで

		catch (InterruptedException ie) {

			ie.printStackTrace();
		} catch( Exception ex ) {

			ex.printStackTrace();
		}
		}
	}
	
	// 撮影処理
	private void processPhotography() {
		// The lock stops onFaceDetection from swapping m_faces, and onPause from recycling
		// m_faceFrame, in the middle of a frame.
		synchronized(this)
		{
			if (m_surfaceView.isCreated()) {
				Canvas canvas = m_surfaceView.getHolder().lockCanvas();
				if (null != canvas) {
					// The surface is cleared to transparent every frame, so only the current face
					// frames show over the preview.
					canvas.drawColor(0, PorterDuff.Mode.CLEAR);
					// 顔を検出したとき、顔枠を表示する
					if (m_faces != null && m_faces.length >= 1 && m_faceFrame != null) {
						// Canvas座標系の幅と高さを取得
						float width = m_surfaceView.getLayoutParams().width;
						// These params are the preview's, as onCreate gave the surface view the
						// same object.
						float height = m_surfaceView.getLayoutParams().height;
						overlayFace(canvas, width, height, m_faceFrame, false);
					}
					m_surfaceView.getHolder().unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	// 現像処理
	private void processDevelopment() {
		// While developing, every loop pass paints the whole surface white, until onPictureTaken
		// clears m_thread.
		if (m_surfaceView.isCreated()) {
			LayoutParams layoutParams = m_surfaceView.getLayoutParams();
			Rect	rect = new Rect(0, 0, layoutParams.width, layoutParams.height);
			Paint	paint = new Paint();
			paint.setColor(Color.WHITE);

			// フラッシュするように真っ白にする
			Canvas canvas = m_surfaceView.getHolder().lockCanvas();
			canvas.drawRect(rect, paint);
			m_surfaceView.getHolder().unlockCanvasAndPost(canvas);

		}
		return;
	}

	// プリント時処理
	private void processPrinting() {
		return;
	}

	// 顔検出イベント
	@Override
	public void onFaceDetection(Face[] faces, Camera camera) {
		synchronized(this)
		{
			// The whole update runs under the activity lock, so the loop never draws from a
			// half-replaced face set.
			super.onFaceDetection(faces, camera);
	
			int N = faces.length;

			// Canvas座標系の幅と高さを取得
			float width  = m_previewScreen.getLayoutParams().width;
			float height = m_previewScreen.getLayoutParams().height;
			// 矩形を補正する行列を取得
			Matrix m = matrixFaceDetection(width, height);

			if (m_faces != null) {
				for(Face face : m_faces) {
					face = null;
				}
				m_faces = null;
			}

			// The camera's array is stored as delivered. An empty array is stored too, and
			// determineGhost treats it as case 0.
			m_faces = faces;

			if(m_hScale != null) {
				for(float value : m_hScale) {
					value = 0.0f;
				}
				m_hScale = null;
			}

			m_hScale = new float[m_faces.length];

			// 顔の高さの画面比を算出
			for(int i=0; i < N;i++) {
				// Ratios come out independent of preview size. A rect from top -250 to 250 spans
				// 500 of 2000 units, so its mapped height over the preview height is 0.25.
				RectF rect = new RectF(m_faces[i].rect);
				m.mapRect(rect);

				// 縦サイズを基準とする
				m_hScale[i] = rect.height() / height;
			}

			// Any detection with at least one face starts the effect unless one is already
			// running; onGhostCamera also requires photographing.
			if (m_StepExec == false && m_faces.length >= 1) {
				onGhostCamera();
			}
		}
	}


	// 足音のカウントに応じた位置と大きさで描画
	private void onComposite001(Bitmap photograph, Bitmap img)
	{
		// 画面サイズの取得
		float AspH = (float)img.getHeight() / img.getWidth();
		// Both the image width and its left edge grow by 5% of the photo width per count, centered
		// vertically. On 1024 by 768 at count 3: left 102.4, width 153.6, right 256, centered on y
		// 384.
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		// 縦中央に画像を追加
		RectF frontFrame = new RectF();
			frontFrame.left   = width * 0.05f * (m_stepCount - 1);
			frontFrame.top    = height / 2 - (width * 0.05f * m_stepCount * AspH / 2);
			frontFrame.right  = frontFrame.left + (width * 0.05f * m_stepCount);
			frontFrame.bottom = frontFrame.top  + (width * 0.05f * m_stepCount * AspH);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 足音のカウントに応じた位置と大きさで描画
	private void onComposite002(Bitmap photograph, Bitmap img)
	{
		// 画面サイズの取得
		float AspH = (float)img.getHeight() / img.getWidth();
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		// 縦中央に画像を追加
		RectF frontFrame = new RectF();
		// Mirrors 001 from the right as the count rises from 7 to 10. With 11 - count = 3 on a
		// 1024 wide photo: left = 1024 × 0.76 = 778.24, width 153.6, right 931.84.
		frontFrame.left   = width * (1.0f - 0.08f * (11 - m_stepCount));
		frontFrame.top    = height / 2 - (width * 0.05f * (11 - m_stepCount) * AspH / 2);
		frontFrame.right  = frontFrame.left + (width * 0.05f * (11 - m_stepCount));
		frontFrame.bottom = frontFrame.top  + (width * 0.05f * (11 - m_stepCount) * AspH);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img,
						  new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						  frontFrame, 											// 描画サイズ
						  null);
	}

	// 上部の暗い位置に描画
	private void onComposite005(Bitmap photograph, Bitmap img)
	{
		// 画面サイズの取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		// 255 / 7 is 36 by integer division, the same 36 that determineGhost compares quadrant
		// means with.
		final long DarkThreshold = (255 / 7);	// 暗さのしきい値

// 3パターン
		float posX = 0.0f;
		// With both upper quadrants dark, the given image goes at 40% of width. Otherwise g005_r
		// is used: at 20% when only the left is dark, and at 70% in every other case.
		if(m_averageUpL < DarkThreshold && m_averageUpR < DarkThreshold) {
			// 真ん中
			posX = 0.4f * width;
		} else if(m_averageUpL < DarkThreshold) {
			// 左上だけ暗い
			img.recycle();
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g005_r);
			posX = 0.2f * width;
		} else {
			// 右上だけ暗い
			img.recycle();
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g005_r);
			posX = 0.7f * width;
		}

		// 画像キャンバスのスケールを設定
		float AspH = (float)img.getHeight() / img.getWidth();

		// The image is 20% of the photo width and hangs from the top edge. On a 1024 wide photo it
		// is 204.8 wide, with left 409.6 in the centered case.
		RectF frontFrame = new RectF();
		frontFrame.left   = posX;
			frontFrame.top    = 0.0f;
			frontFrame.right  = frontFrame.left + (width * 0.2f);
			frontFrame.bottom = frontFrame.top  + (width * 0.2f * AspH);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(), img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 下部の暗い位置に描画
	private void onComposite006(Bitmap photograph, Bitmap img)
	{
		// 画面サイズの取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		final long DarkThreshold = (255 / 7);	// 暗さのしきい値

// 3パターン
		float posX = 0.0f;
		// Same three placements as 005, using the lower quadrants and g006_r.
		if(m_averageDownL < DarkThreshold && m_averageDownR < DarkThreshold) {
		// 真ん中
		posX = 0.4f * width;
		} else if(m_averageDownL < DarkThreshold) {
			// 左下だけ暗い
			img.recycle();
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g006_r);
			posX = 0.2f * width;
		} else{
			// 右下だけ暗い
			img.recycle();
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g006_r);
			posX = 0.7f * width;
		}

		// 画像キャンバスのスケールを設定
		float AspH = (float)img.getHeight() / img.getWidth();	// 高さは自動

		RectF frontFrame = new RectF();
		frontFrame.left   = posX;
			// The frame rests on the bottom edge. A square image on 1024 by 768 gets top 768 -
			// 204.8 = 563.2.
			frontFrame.top    = height -(width * 0.2f * AspH);
			frontFrame.right  = frontFrame.left + (width * 0.2f);
			frontFrame.bottom = frontFrame.top  + (width * 0.2f * AspH);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(), img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 上部の左寄りに描画
	private void onComposite009(Bitmap photograph, Bitmap img)
	{
		// 画面サイズ取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		// 画像の縦横比を取得
		float AspW = (float)img.getWidth() / img.getHeight();

		RectF frontFrame = new RectF();
		// Height is fixed at 30% of the photo height, with width following the image's aspect
		// ratio, drawn on the top edge. On a 768 high photo the image is 230.4 high, with left
		// 204.8 on 1024 wide.
		frontFrame.left   = 0.2f * width;
		frontFrame.top    = 0.0f;
		frontFrame.right  = frontFrame.left + (0.3f * height * AspW);
		frontFrame.bottom = frontFrame.top  + (0.3f * height);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 上部の右寄りに描画
	private void onComposite010(Bitmap photograph, Bitmap img)
	{
		float width = photograph.getWidth();
		float height = photograph.getHeight();
		float AspW = (float)img.getWidth() / img.getHeight();

		RectF frontFrame = new RectF();
		// Same size rule as 009, with the left edge at 70% of width: 716.8 on a 1024 wide photo.
		frontFrame.left   = 0.7f * width;
		frontFrame.top    = 0.0f;
		frontFrame.right  = frontFrame.left + (0.3f * height * AspW);
		frontFrame.bottom = frontFrame.top  + (0.3f * height);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(), img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 顔の上に少し大きく描画
	private void onComposite011(Bitmap photograph, Bitmap img)
	{
		float width = photograph.getWidth();
		float height = photograph.getHeight();
		// 画面サイズの取得
		Matrix m = matrixFaceDetection(width, height);
		// 顔矩形の取得
		RectF frontFrame = new RectF(m_faces[0].rect);
		m.mapRect(frontFrame);

		RectF drawFrame = new RectF(frontFrame);
		drawFrame.left   -= frontFrame.width() * 0.1f;
		drawFrame.top     -= frontFrame.height() * 0.1f;
		drawFrame.right  = drawFrame.left + (frontFrame.width() * 1.2f);
		drawFrame.bottom = drawFrame.top  + (frontFrame.height() * 1.2f);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(), img.getHeight()),	// 画像の原寸
						   drawFrame, 											// 描画サイズ
						   null);
	}

	// 顔と反対側の下部に描画
	private void onComposite012(Bitmap photograph, Bitmap img)
	{
		float width = photograph.getWidth();
		float height = photograph.getHeight();
		// 画面サイズの取得
		Matrix m = matrixFaceDetection(width, height);
		RectF frontFrame;
		Canvas canvas = new Canvas(photograph);

		// Each face gets one image at 80% of height and 15% of width wide. It goes at 10% of width
		// when the face center is on the right half, or 70% when on the left. A face centered at x
		// 300 on 1024 by 768 gives left 716.8, top 614.4.
		for (Face f : m_faces) {
			float posX = 0.1f;

			frontFrame = new RectF(f.rect);
			m.mapRect(frontFrame);
			if(frontFrame.centerX() < (0.5f * width)) {
				// 顔が左側の場合は右側へ描画
				posX = 0.7f;
			}
// 高さは自動
			float frontAspH = (float)img.getHeight() / img.getWidth();
			RectF	drawFrame = new RectF();
				drawFrame.left   = width * posX;
				drawFrame.top    = height * 0.8f;	// 下部
				drawFrame.right  = drawFrame.left + (width * 0.15f);
				drawFrame.bottom = drawFrame.top  + (width * 0.15f * frontAspH);

			canvas.drawBitmap(img, 																// 画像
							   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
							   drawFrame, 									// 描画サイズ
							   null);
		}
	}

	// 顔の横に描画
	private void onComposite013(Bitmap photograph, Bitmap img)
	{
		Canvas canvas = new Canvas(photograph);
		float width = photograph.getWidth();
		float height = photograph.getHeight();
		// 画面サイズの取得
		Matrix m = matrixFaceDetection(width, height);
		// 顔矩形の取得
		RectF frontFrame = new RectF(m_faces[0].rect);
		m.mapRect(frontFrame);

		float frontAspW = (float)img.getWidth() / img.getHeight();

		// The image is 1.5 face heights tall with width by aspect ratio, and its top is raised by
		// a quarter face height. It sits right of the face unless the face's right edge passes 90%
		// of width. A right edge of 950 on 1024 wide exceeds 921.6, so g013_r is drawn ending at
		// the face's left edge.
		float frontPosX = frontFrame.right;	// 右側に設定
		float frontPosY = frontFrame.top - (frontFrame.height() * 0.25f);
		if ((width * 0.9f) < frontPosX) {
			// 画像の位置が画面右側に近い場合は左側へ変更
			img.recycle();
			img = BitmapFactory.decodeResource(getResources(), R.drawable.g013_r);

				frontPosX = frontFrame.left - (frontFrame.height() * 1.5f * frontAspW);

		}
			
		// 	画像サイズは顔の高さに合わせる。幅は画像の比率に合わせる
		RectF	drawFrame = new RectF();
			drawFrame.left   = frontPosX;
			drawFrame.top    = frontPosY;
			drawFrame.right = drawFrame.left + (frontFrame.height() * 1.5f * frontAspW);
			drawFrame.bottom = drawFrame.top + (frontFrame.height() * 1.5f);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   drawFrame, 											// 描画サイズ
						   null);
	}

	// 顔の上部に描画
	private void onComposite014(Bitmap photograph, Bitmap img)
	{

		float height = photograph.getHeight();
		float width = photograph.getWidth();

		// 画像の縦横比
		float frontAspW = (float)img.getWidth() / img.getHeight();

		// 画面サイズの取得
		Matrix m = matrixFaceDetection(width, height);
		// 顔矩形の取得
		RectF frontFrame = new RectF(m_faces[0].rect);
		m.mapRect(frontFrame);

		// The bottom is set first so that height() below already returns the shortened 30% height.
		// A 200 by 200 face at (400, 300) with a square image gives 60 tall, and left moves by
		// (200 - 60) / 2 = 70 to 470, right 530.
		frontFrame.bottom	= frontFrame.top + (frontFrame.height() * 0.3f);
		frontFrame.left		+= (frontFrame.width()-(frontFrame.height() * frontAspW)) / 2f;
		frontFrame.right	= frontFrame.left + (frontFrame.height() * frontAspW);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 左下に描画
	private void onComposite015(Bitmap photograph, Bitmap img)
	{
		// 画面サイズの取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		// 画像の縦横比
		float frontAspW = (float)img.getWidth() / img.getHeight();

		RectF frontFrame = new RectF();
		// A fixed spot at lower left that does not depend on faces. On 1024 by 768: left 51.2, top
		// 537.6, height 230.4, reaching the bottom edge.
		frontFrame.left    = 0.05f * width;		// フレームの左側
		frontFrame.top     = 0.7f * height;
		frontFrame.right   = frontFrame.left + (height * 0.3f * frontAspW);
		frontFrame.bottom  = frontFrame.top  + (height * 0.3f);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 顔の中心の下に描画
	private void onComposite016(Bitmap photograph, Bitmap img)
	{
		// 縦横比
		float frontAspH = (float)img.getHeight() / img.getWidth();
		float posX = 0.0f;
		float posY = 0.0f;
		// 画面サイズの取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		Matrix m = matrixFaceDetection(width, height);
		RectF frontFrame;
		for (Face f : m_faces) {
			frontFrame = new RectF(f.rect);
			m.mapRect(frontFrame);
			posX += frontFrame.centerX();
			posY += frontFrame.centerY();
		}
		// Face centers are averaged, then moved left by 10% and down by 20% of width. Centers
		// (300, 300) and (500, 400) average to (400, 350), giving left 297.6 and top 554.8 on 1024
		// wide.
		posX = posX / m_faces.length;
		posY = posY / m_faces.length;
		posX = posX - (width * 0.1f);
		posY = posY + (width * 0.2f);

		// 画像キャンバスのスケールを設定
		RectF frontFrame2 = new RectF();
			frontFrame2.left   = posX;
			frontFrame2.top    = posY;
			frontFrame2.right  = frontFrame2.left + (width * 0.2f);
			frontFrame2.bottom = frontFrame2.top + (width * 0.2f * frontAspH);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame2, 											// 描画サイズ
						   null);
	}

	// 2人の顔の間に描画
	private void onComposite017(Bitmap photograph, Bitmap img)
	{
		int   faceNo = 0;
		float cx = 0.0f;
		float cy = 0.0f;

		// 画面サイズの取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		float distW = 0.0f;
		Matrix m = matrixFaceDetection(width, height);
		RectF frontFrame;
		for (Face f : m_faces) {
			frontFrame = new RectF(f.rect);
			m.mapRect(frontFrame);
			cx += frontFrame.centerX();
			cy += frontFrame.centerY();

			// distW becomes the horizontal distance between the first two face centers; any later
			// faces only join the average. The image is distW wide, centered on the average.
			// Centers at x 300 and 700, both y 400, give distW 400 and a frame from left 300.
			if(faceNo == 0){
				distW = frontFrame.centerX();
			} else if(faceNo == 1) {
				// 2人目の場合は距離を算出する
				distW = Math.abs(distW - frontFrame.centerX());
			}
			faceNo++;
		}
		cx = cx / m_faces.length;
		cy = cy / m_faces.length;
		// 画像キャンバスのスケールを設定
		float frontAspH = (float)img.getHeight() / img.getWidth();
		RectF frontFrame2 = new RectF();
		frontFrame2.left   = cx - (distW * 0.5f);
		frontFrame2.top    = cy - (distW * frontAspH * 0.5f);
		frontFrame2.right  = frontFrame2.left + (distW);
		frontFrame2.bottom = frontFrame2.top  + (distW * frontAspH);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame2, 										// 描画サイズ
						   null);
	}

	// 2人の顔の間に少し小さく描画
	private void onComposite018(Bitmap photograph, Bitmap img)
	{
		int faceNo = 0;
		float cx = 0.0f;
		float cy = 0.0f;

		// 顔の距離を格納
		float distW = 0.0f;
		// 画面サイズの取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();

		// 矩形を補正する行列を取得
		Matrix m = matrixFaceDetection(width, height);
		RectF frontFrame;
		for (Face f : m_faces) {
			frontFrame = new RectF(f.rect);
			m.mapRect(frontFrame);
			cx += frontFrame.centerX();
			cy += frontFrame.centerY();
			if(faceNo == 0){
				distW = frontFrame.centerX();
			} else if(faceNo == 1) {
				// 2人目の場合は距離を算出する
				distW = Math.abs(distW - frontFrame.centerX());
			}
			faceNo++;
		}
		cx = cx / m_faces.length;
		cy = cy / m_faces.length;

		// 長さを少し短く設定
		distW = distW * 0.9f;

		// 画像キャンバスのスケールを設定
		float frontAspH = (float)img.getHeight() / img.getWidth();
		// Same as 017 with the width scaled by 0.9. A distW of 400 becomes 360, so the frame
		// starts at left 320 for center x 500.
		RectF frontFrame2 = new RectF();
		frontFrame2.left   = cx - (distW * 0.5f);
		frontFrame2.top    = cy - (distW * frontAspH * 0.5f);
		frontFrame2.right  = frontFrame2.left + (distW);
		frontFrame2.bottom = frontFrame2.top  + (distW * frontAspH);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame2, 											// 描画サイズ
						   null);
	}

	// 画面の高さに合わせて中央に描画
	private void onComposite020(Bitmap photograph, Bitmap img)
	{
		// 画像キャンバスのスケールを設定
		float AspW = (float)img.getWidth() / img.getHeight();
		float width = photograph.getWidth();
		float height = photograph.getHeight();
		RectF frontFrame = new RectF();
			// The image fills the photo height and is centered horizontally. A square image on
			// 1024 by 768 is 768 wide, with left 128.
			frontFrame.left    = (width * 0.5f) - (height * AspW * 0.5f);
			frontFrame.top     = 0.0f;
			frontFrame.right   = frontFrame.left + (height * AspW);
			frontFrame.bottom  = frontFrame.top  + height;

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 一番大きな顔の位置に描画
	private void onComposite021(Bitmap photograph, Bitmap img)
	{
		RectF largeRect = new RectF();
		int faceNo = 0;
		// Canvas座標系の幅と高さを取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();
		// 矩形を補正する行列を取得
		Matrix m = matrixFaceDetection(width, height);
		RectF rect;

		// 一番大きな顔を基準にする
		for (Face f : m_faces) {
			rect = new RectF(f.rect);
			m.mapRect(rect);

			// The face with the largest mapped area is kept, and the first wins ties. The image is
			// twice the face height tall, centered on its x, and starts 0.7 face heights above its
			// top. A 200 tall face at center x 500, top 300, with a square image gives 400 by 400
			// from (300, 160).
			if(faceNo == 0) {
				largeRect = rect;
			} else if((largeRect.width() * largeRect.height())
					< (rect.width() * rect.height())) {
				largeRect = rect;
			}
			faceNo++;
		}

		float cx = largeRect.centerX();
		// 素材の縦横比
		float frontAspW = (float)img.getWidth() / img.getHeight();

		RectF frontFrame = new RectF();
		frontFrame.left = cx - (largeRect.height() * frontAspW);
		frontFrame.top  = largeRect.top - (largeRect.height() * 0.7f);
		frontFrame.right = frontFrame.left + (largeRect.height() * frontAspW * 2.0f);
		frontFrame.bottom = frontFrame.top + (largeRect.height() * 2.0f);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img,
				           new Rect(0, 0, img.getWidth(),   img.getHeight()),
				           frontFrame,
				           null);
	}

	// 一番大きな顔以外の顔の上に描画
	private void onComposite022(Bitmap photograph, Bitmap img)
	{
		RectF largeRect = new RectF();
		int   faceNo = 0;
		// largeNo moves only when a later face is strictly larger, so the first face wins ties.
		int   largeNo = 0;
		// Canvas座標系の幅と高さを取得
		float width = photograph.getWidth();
		float height = photograph.getHeight();
		// 矩形を補正する行列を取得
		Matrix m = matrixFaceDetection(width, height);
		RectF rect;

		// 一番大きな顔を基準にする
		for (Face f : m_faces) {
			rect = new RectF(f.rect);
			m.mapRect(rect);

			if(faceNo == 0) {
				largeRect = rect;
			} else if((largeRect.width() * largeRect.height())
					< (rect.width() * rect.height())) {
				largeRect = rect;
				largeNo = faceNo;
			}
			faceNo++;
		}

		// Every face except the largest gets an image above it. The first drawn uses the given
		// image; on the second draw g022_2 is decoded once and used from then on.
		faceNo = 0;
		int drawnCount = 0;
		// キャンバスに直接貼付け
		Canvas canvas = new Canvas(photograph);
		// 一番大きな顔以外の顔の上に描画
		for (Face f : m_faces) {
			if (faceNo != largeNo) {
				// 2つ目は素材を変更する
				if(drawnCount == 1) {
					img.recycle();
					img = BitmapFactory.decodeResource(getResources(), R.drawable.g022_2);
				}

				RectF frontFrame = new RectF(f.rect);
				m.mapRect(frontFrame);

				// 素材の縦横比
				float AspH = (float)img.getHeight() / img.getWidth();
				// The frame starts 0.15 face widths left of the face. Its top is 1.3 face widths
				// times aspect above the face top, and its bottom one face width times aspect
				// below it. A 100 wide face at (400, 300) with a square image gives (385, 170) to
				// (530, 400).
				RectF drawFrame = new RectF();
				drawFrame.left   = frontFrame.left - (frontFrame.width() * 0.15f);
				drawFrame.top    = frontFrame.top - (frontFrame.width() * 1.3f * AspH);
				drawFrame.right  = frontFrame.left + (frontFrame.width() * 1.3f);
				drawFrame.bottom = frontFrame.top + (frontFrame.width() * AspH);
				canvas.drawBitmap(img, 															// 画像
								   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
								   drawFrame, 											// 描画サイズ
								   null);
				drawnCount++;
			}
			faceNo++;
		}

	}

	// 3人のうち2人の顔の間に描画
	private void onComposite023(Bitmap photograph, Bitmap img) {
		// 写真サイズを基準に顔座標を変換する
		Matrix m = matrixFaceDetection(photograph.getWidth(), photograph.getHeight());

	    RectF   BigRect  = new RectF();
	    int   faceNo = 0;
		float   cx, cy;
		cx = cy = 0.0f;
		// RectArr has room for three rects; determineGhost picks this treatment only with exactly
		// three faces.
		RectF   RectArr[] = new RectF[3];
		for (Face f : m_faces) {
			RectArr[faceNo] = new RectF(f.rect);
			m.mapRect(RectArr[faceNo]);

			if(faceNo == 0) {
				BigRect = RectArr[faceNo];
			} else if((BigRect.width() * BigRect.height())
					< (RectArr[faceNo].width() * RectArr[faceNo].height())) {
				BigRect = RectArr[faceNo];
			}
			faceNo++;
		}
		// 並び変える部分
		for (int i = 0; i < 2; i++) {
	        // Sorts the three rects by left edge, so indexes 0, 1, 2 run left to right. BigRect
	        // was picked before the sort, and its values are unaffected by it.
	        for (int j = i + 1; j < 3; j++) {	// Put in ascending order
 	            if (RectArr[j].left < RectArr[i].left) {
 	                RectF Buf    = new RectF(RectArr[i]);
  	                RectArr[i] = RectArr[j];
 	                RectArr[j] = Buf;
	            }
	        }
		}

	    // The pair starts as middle and right. If the middle face is shorter than 40% of photo
	    // height it is replaced by the left; else if the right one is, that is replaced by the
	    // left. Heights 350, 200, 320 on 768 high: 200 < 307.2, so the pair becomes left and
	    // right.
	    int a = 1, b = 2;
	    if (RectArr[a].height() < photograph.getHeight() * 0.4f) {
	    	a = 0;
		} else if (RectArr[b].height() < photograph.getHeight() * 0.4f) {
			b = 0;
		}

	    // The midpoint of the pair's centers is then turned into a top-left corner using half of
	    // the largest face's size.
	    cx = (RectArr[a].centerX() + RectArr[b].centerX()) * 0.5f;
	    cy = (RectArr[a].centerY() + RectArr[b].centerY()) * 0.5f;

		// 中心から左上の座標へ変換
		cx = cx - (BigRect.width() * 0.5f);
		cy = cy - (BigRect.height() * 0.5f);

		// 画像キャンバスのスケールを設定	
		float frontAspH = (float)img.getHeight() / img.getWidth();
		// The frame takes the largest face's width, with its height from the image's aspect ratio.
		RectF frontFrame = new RectF(

				 cx, 
				 cy, 
				 cx + BigRect.width(),
				 cy + BigRect.width() * frontAspH);

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
				   new Rect(0, 0, img.getWidth(),  img.getHeight()),					// 画像の原寸
						   frontFrame, 													// 描画サイズ
				   null);
	}

	// 3人の真ん中の顔の下に描画
	private void onComposite024(Bitmap photograph, Bitmap img)
	{
		// 写真サイズを基準に顔座標を変換する
		Matrix m = matrixFaceDetection(photograph.getWidth(), photograph.getHeight());

		int   faceNo = 0;
		RectF   RectArr[] = new RectF[3];
		RectF frontFrame;
		for (Face f : m_faces) {
			RectArr[faceNo] = new RectF(f.rect);
			m.mapRect(RectArr[faceNo]);
			faceNo++;
		}
		// 並び変える部分
		for (int i = 0; i < 2; i++) {
	        // Same left-to-right sort as 023, so index 1 is the middle face.
	        for (int j = i + 1; j < 3; j++) {	// Put in ascending order
 	            if (RectArr[j].left < RectArr[i].left) {
 	                RectF Buf    = new RectF(RectArr[i]);
 	                RectArr[i] = RectArr[j];
 	                RectArr[j] = Buf;
	            }
	        }
		}

		// 画像キャンバスのスケールを設定
		float frontAspH = (float)img.getHeight() / img.getWidth();
		// The image is 1.2 face widths wide and starts 0.1 widths left of the middle face; its top
		// is 1.2 widths times aspect below the face top. A 100 wide face at (400, 300) with a
		// square image gives (390, 420) to (510, 540).
		frontFrame = new RectF(
				RectArr[1].left - (RectArr[1].width() * 0.1f),		// フレームの左側
				RectArr[1].top + (RectArr[1].width() * 1.2f * frontAspH),
				RectArr[1].left - (RectArr[1].width() * 0.1f) + (RectArr[1].width() * 1.2f),
				RectArr[1].top + (RectArr[1].width() * 1.2f * frontAspH) + (RectArr[1].width() * 1.2f * frontAspH));

		Canvas canvas = new Canvas(photograph);
		canvas.drawBitmap(img, 																// 画像
						   new Rect(0, 0, img.getWidth(),  img.getHeight()),	// 画像の原寸
						   frontFrame, 											// 描画サイズ
						   null);
	}

	// 顔コピー機能(顔を切り取って上から貼り付ける)
	private void onComposite026(Bitmap photograph, Bitmap img) {
		// 写真サイズを基準に顔座標を変換する
		Matrix m = matrixFaceDetection(photograph.getWidth(), photograph.getHeight());

		// Each face region is copied out of the photograph, the overlay is drawn, then the copies
		// are pasted back in place, so the faces show through the overlay.
		Bitmap faceImage[] = new Bitmap[m_faces.length];
		for (int i=0; i< m_faces.length; i++) {
			RectF frontFrame = new RectF(m_faces[i].rect);
			m.mapRect(frontFrame);

			// 切り出し画像を作成
			int faceWidth = (int) frontFrame.width();
			// The casts truncate. A mapped width of 120.7 gives a 120 px copy, and the source rect
			// is truncated the same way.
			int faceHeight = (int) frontFrame.height();
			faceImage[i] = Bitmap.createBitmap(faceWidth, faceHeight, Config.ARGB_8888);
			Canvas faceCanvas = new Canvas(faceImage[i]);
			Rect source = new Rect();
			source.left   = (int) frontFrame.left;
			source.top	  = (int) frontFrame.top;
			source.right  = (int) frontFrame.right;
			source.bottom = (int) frontFrame.bottom;
			faceCanvas.drawBitmap(photograph, source, new Rect(0, 0, faceWidth, faceHeight), null);
		}
		
		// The overlay has to come after the copies are taken; otherwise the faces would be copied
		// from the already covered photo.
		overlayMaterial(photograph, img);
		Canvas canvas = new Canvas(photograph);
		for (int i=0; i< m_faces.length; i++) {
			RectF frontFrame = new RectF(m_faces[i].rect);
			m.mapRect(frontFrame);
			canvas.drawBitmap(faceImage[i], 
					new Rect(0, 0, faceImage[i].getWidth(), faceImage[i].getHeight()), 
					frontFrame, 
					null);
		}
    }

	// 演出開始
	private void onGhostCamera(){
		// 演出中でないかつフェーズが撮影時か調べる
		if(m_StepExec == false && m_process == Process.PROCESS_PHOTOGRAPHY){
			// Checking and setting m_StepExec here means face and motion triggers start the effect
			// at most once until it is cleared, and only while photographing.
			m_StepExec = true;
			// バイブを発動させる
			m_vibrator.vibrate(500);

			// 複数タイミングでこの処理がくるのでセンサーを停止する
			m_sensorManager.unregisterListener(this);

			// 演出開始
			setFootStepTimerTask();
			m_takePicture.setImageDrawable(null);
			// 撮影ボタンの状態を変更
		    m_takePicture.setImageDrawable(getResources().getDrawable(R.drawable.shutter_pituperception));

			// Motion totals are zeroed so that counting starts fresh when the listener is
			// registered again.
			m_AccPow = 0;
			m_AccX = 0;
			m_AccY = 0;
			m_AccZ = 0;
		}
	}

//ギャラリーに渡す
	View.OnClickListener sendGalleryListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Sends a view action with only an image type set and no data.
			Intent intent = new Intent();
			// action と type を設定
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_VIEW);
			startActivity(intent);
		}
    };

	// サウンドプールのロード完了通知リスナー
	SoundPool.OnLoadCompleteListener m_loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
		public void onLoadComplete(SoundPool soundPool,
				int sampleId, int status) {
			// Only a load reported for sample ID 1 with status 0 (success) enables sound; any
			// other ID is ignored.
			switch(sampleId){
			case 1:
				if(status == 0){
					m_isSound = true;
				}
				break;
			}
		}
	};
	
	private boolean checkGalleryTargetModel(){
		// True when the model name ends with either listed string. On such models the gallery
		// button is never enabled.
		return (m_model.endsWith("F-06E") || m_model.endsWith("101F"));
	}

}
