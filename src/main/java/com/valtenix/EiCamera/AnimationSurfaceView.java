/*
 * Shows a bitmap on a SurfaceView from a background drawing thread and lets the user pan it by
 * dragging and zoom it by pinching. setImage scales the bitmap to the view height and resets pan
 * and zoom. The gesture listeners update the shared offset (move_x, move_y) and the scale factor.
 * Each pass of run clamps that offset, clears the surface to black and draws the bitmap into a
 * scaled rectangle. The surface callbacks record the size and whether the surface exists, which
 * gates drawing, and start and stop launch and join the loop while switching touch handling on and
 * off.
 */
package com.valtenix.EiCamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class AnimationSurfaceView extends SurfaceView implements Runnable,
		SurfaceHolder.Callback {
	Resources resources;

	Thread thread;

	// control variable for animation thread
	private volatile Boolean m_isThread;

	SurfaceHolder surfaceHolder;

	/**
	 * Owned by this view as a scaled copy made in setImage, and recycled when it is replaced or
	 * when the surface is destroyed; setImage, run and surfaceDestroyed touch it while holding the
	 * object's monitor.
	 */
	Bitmap bgBitmap;

	// how many frames we present per second
	static final long FPS = 20;

	// time per frame in milliseconds
	static final long FRAME_TIME = (1000 / FPS);

	/**
	 * Surface size in pixels, set in surfaceChanged; the clamp in run and the focus correction in
	 * setScale both depend on it.
	 */
	int screen_width, screen_height;

	/**
	 * Zoom multiplier for the drawn size of the bitmap; setImage resets it to 1 and setScale keeps
	 * it at 1 or above.
	 */
	float _scaleFactor = 1.0f;

	/**
	 * Gates onTouchEvent, and is true only after start and before stop.
	 */
	boolean m_isGesture;

	/**
	 * True between surfaceCreated and surfaceDestroyed; run draws only while it is set, so no
	 * canvas is locked on a surface that does not exist.
	 */
	boolean m_isCreated;

	private ScaleGestureDetector _gestureDetector;

	private GestureDetector m_clGestureDetector;

	private ScaleGestureDetector.SimpleOnScaleGestureListener _simpleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// The focus point is stored for setScale, which uses it to shift the image as the zoom
			// changes.
			focus_x = detector.getFocusX();
			focus_y = detector.getFocusY();
			invalidate();
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// The factor from the final event is multiplied in here as well, after the per-event
			// updates made in onScale.
			setScale(detector.getScaleFactor());
			/* gestureの終点で、ピンチジェスチャーの拡大・縮小率を得る */
			invalidate();
			super.onScaleEnd(detector);
		}

		public boolean onScale(ScaleGestureDetector detector) {
			// getScaleFactor is the ratio since the previous event, so repeated calls accumulate:
			// steps of 1.1 then 1.2 give 1.32 overall.
			setScale(detector.getScaleFactor());
			invalidate(); /* 再描画要求 */
			return true;
		}

	};

	private final GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}

		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			return super.onFling(e1, e2, velocityX, velocityY);
		}

		public void onLongPress(MotionEvent e) {
			super.onLongPress(e);
		}

		/**
		 * スクロールイベント(ドラッグ)
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// distanceX is the old position minus the new one, so subtracting it moves the image
			// with the finger; the int cast drops the fraction, so a 3.7 px step moves it 3 px.
			move_x -= (int) distanceX;
			move_y -= (int) distanceY;

			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		public void onShowPress(MotionEvent e) {
			super.onShowPress(e);
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			return super.onSingleTapConfirmed(e);
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return super.onSingleTapUp(e);
		}
	};

	int cx = 30, cy = 30;
	/**
	 * Top-left position of the drawn image in surface pixels; run clamps it before every frame.
	 */
	int move_x, move_y;
	float focus_x, focus_y;

	static final int BALL_R = 30;

	/**
	 * Unlike the XML constructor, this one creates no gesture detectors and keeps the default
	 * pixel format; surfaceChanged creates the detectors later.
	 */
	public AnimationSurfaceView(Context con) {
		super(con);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		move_x = move_y = 0;
		_scaleFactor = 1;
		m_isThread = true;
		m_isGesture = false;
		m_isCreated = false;
	}

	/**
	 * XML向け<br>
	 * XML上で配置した場合に呼び出される
	 * 
	 * @param context
	 *            Context
	 * @param attrs
	 *            AttributeSet
	 */
	public AnimationSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		surfaceHolder = getHolder();
		surfaceHolder.setFormat(PixelFormat.TRANSLUCENT); // 透明色にしたい時に
		surfaceHolder.addCallback(this);

		// surfaceChanged recreates these detectors if surfaceDestroyed has cleared them.
		_gestureDetector = new ScaleGestureDetector(context, _simpleListener);
		m_clGestureDetector = new GestureDetector(context,
				simpleOnGestureListener);

		move_x = move_y = 0;
		m_isThread = true;
		m_isGesture = false;
		m_isCreated = false;
	}

	public Boolean isCreated() {
		return m_isCreated;
	}

	/**
	 * 子View内の場合は以下の手順でリサイズが必要
	 * 
	 * @param w
	 *            original width
	 * @param h
	 *            original height
	 */
	public void resize(int w, int h) {
		// Fits w by h into the current view while keeping the aspect ratio: with a 1080x1920 view
		// and w=640, h=480, scaleX is 1.6875 and scaleY is 4, so the smaller one gives 1080x810.
		float scaleX = (float) getWidth() / w;
		float scaleY = (float) getHeight() / h;

		float scale = scaleX < scaleY ? scaleX : scaleY;

		// 子Viewのサイズの変更はスケールでなく、サイズ変更によって行う.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = (int) (w * scale);
		lp.height = (int) (h * scale);
		setLayoutParams(lp);
	}

	public synchronized void setImage(Bitmap bp) {
		// The previous bitmap is recycled before it is replaced, never while a frame draws it. The
		// caller's bp is not recycled here.
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}

		if (bp != null) {
			// スケーリングする
			float scale = (float) getHeight() / bp.getHeight();

			// The image is scaled to the view height with its aspect ratio kept, so a 640x480
			// image in a 960 px high view becomes 1280x960.
			Matrix mat = new Matrix();
			mat.postScale(scale, scale);

			bgBitmap = Bitmap.createBitmap(bp, 0, 0, bp.getWidth(), //
					bp.getHeight(), mat, true);
		}

		// Pan and zoom are reset so that a new image starts unzoomed at the top-left corner.
		move_x = 0;
		move_y = 0;
		_scaleFactor = 1;
	}

	public void start() {
		// Gesture handling is enabled only between start and stop. The flag is set before the new
		// thread first reads it.
		m_isThread = true;
		thread = new Thread(this);
		thread.start();

		m_isGesture = true;

	}

	public void stop() {
		m_isGesture = false;

		stopThread();
	}

	public void stopThread() {
		synchronized (this) {
			// Setting the flag under the monitor waits for any frame being drawn, so the loop
			// exits at its next check.
			m_isThread = false;
		}

		try {
			// Blocks until the run loop sees m_isThread false and returns. After surfaceDestroyed
			// there is no thread to wait for.
			if (thread != null)
				thread.join();
		} catch (InterruptedException e) {
			// The interrupt status is restored for callers further up the stack.
			Thread.currentThread().interrupt();
		}
	}

	protected void setScale(float s) {
		// The offset moves by the change in size times the share of the screen that lies before
		// the focus point. For example, width 1280 zoomed from 1 to 2 with focus_x 540 on a 1080
		// px screen gives (1280-2560)/2, so move_x drops by 640.
		float before_w = bgBitmap.getWidth() * _scaleFactor;
		float before_h = bgBitmap.getHeight() * _scaleFactor;
		_scaleFactor *= s; // Scaleをかける
		if (_scaleFactor < 1.0f) // MinScaleは１倍
			_scaleFactor = 1.0f;
		float after_w = bgBitmap.getWidth() * _scaleFactor;
		float after_h = bgBitmap.getHeight() * _scaleFactor;

		// keep the pinch focus point in place
		move_x += ((before_w - after_w) / ((float) screen_width / focus_x));
		move_y += ((before_h - after_h) / ((float) screen_height / focus_y));
	}

	public void run() {
		// The paints are built once per thread and reused for every frame.
		Paint paint = new Paint();
		Paint bg = new Paint();
		bg.setStyle(Paint.Style.FILL);
		bg.setColor(0xffffffff);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLUE);

		while (m_isThread) {
			try {
				// The lock keeps setImage and surfaceDestroyed from recycling the bitmap while a
				// frame draws it.
				synchronized (this) {
					if (m_isCreated && bgBitmap != null) {
						int w = bgBitmap.getWidth();
						int h = bgBitmap.getHeight();
						if (move_x > 0)
							move_x = 0;
						if (move_y > 0)
							move_y = 0;
						// The lower bound keeps the right edge of the image from moving inside the
						// screen: on a 1080 px screen, a 1280 px image at scale 1 allows move_x
						// from -200 to 0.
						if (move_x < screen_width - (w * _scaleFactor)) {
							move_x = (int) (screen_width - (w * _scaleFactor));
							// At scale 1, an offset past the lower bound snaps to 0 instead. An
							// 800 px image on a 1080 px screen gets a bound of 280, so move_x goes
							// to 280 and then back to 0.
							if (_scaleFactor == 1)
								move_x = 0;

						}
						if (move_y < screen_height - (h * _scaleFactor)) {
							move_y = (int) (screen_height - (h * _scaleFactor));
							if (_scaleFactor == 1)
								move_y = 0;
						}

						int pos_X = 0 + move_x;
						int pos_Y = 0 + move_y;

						Canvas canvas = surfaceHolder.lockCanvas();
						if (canvas != null) {
							// A locked canvas is posted even when drawing fails.
							try {
								// The whole surface is filled black first, so any area the bitmap
								// leaves uncovered shows black and not an earlier frame.
								paint.setColor(Color.BLACK);
								canvas.drawRect(0, 0, screen_width, screen_height,
										paint);
								Rect srcRc = new Rect();
								srcRc.set(0, 0, bgBitmap.getWidth(), bgBitmap
										.getHeight());
								Rect destRc = new Rect();
								// The whole bitmap is stretched into a rectangle _scaleFactor
								// times its size, placed at the clamped offset.
								destRc.set(pos_X, pos_Y, (int) (pos_X
										+ bgBitmap.getWidth() * _scaleFactor),
										(int) (pos_Y + bgBitmap.getHeight()
												* _scaleFactor));
								canvas.drawBitmap(bgBitmap, srcRc, destRc, paint);
							} finally {
								surfaceHolder.unlockCanvasAndPost(canvas);
							}
						}
					}
				}
				// The loop sleeps between frames even when there is nothing to draw.
				Thread.sleep(16);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		screen_width = width;
		screen_height = height;
		// The detectors are recreated here because surfaceDestroyed clears them and the
		// one-argument constructor never creates them.
		if (_gestureDetector == null) {
			_gestureDetector = new ScaleGestureDetector(getContext(),
					_simpleListener);
		}
		if (m_clGestureDetector == null) {
			m_clGestureDetector = new GestureDetector(getContext(),
					simpleOnGestureListener);
		}

	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_isCreated = true;
	}

	/**
	 * Being synchronized, this waits for any frame in progress before it recycles the bitmap.
	 */
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		// With the reference cleared, a later stopThread has no thread to join.
		thread = null;

		if (_gestureDetector != null) {
			_gestureDetector = null;
		}

		if (m_clGestureDetector != null) {
			m_clGestureDetector = null;
		}

		if (surfaceHolder == null) {
			surfaceHolder.removeCallback(this);
			surfaceHolder = null;
		}

		m_isCreated = false;
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Log.d("EiCamera", "called onTouchEvent asv");
		boolean result = false;

		// Touches are consumed only while m_isGesture is set, and both detectors see every event,
		// so a pinch and a drag can run together.
		if (m_isGesture) {
			_gestureDetector.onTouchEvent(e);
			m_clGestureDetector.onTouchEvent(e);
			result = true;
		}

		return result;
	} // onTouchEvent

}
