package com.valtenix.EiCamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the parts of the device that Robolectric lacks: the window system's surfaces, the main
 * thread's queue and the pictures that a camera or an album holds.
 */
final class Host {
	private Host() {
	}

	/** Fires the surface callbacks registered on the view's holder, with the view's size. */
	static void surfaceAppears(SurfaceView view) {
		SurfaceHolder holder = view.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
	}

	/** Runs what is queued on the main thread, such as the footstep timer's ticks. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a pixel, as a JPEG keeps it, shows the colour. */
	static boolean near(int colour, int pixel) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((colour >> shift & 0xff) - (pixel >> shift & 0xff)) > 24) {
				return false;
			}
		}
		return true;
	}

	/** Writes a JPEG whose upper left, upper right, lower left and lower right quarters have the given colours. */
	static File jpeg(File file, int width, int height, int... quarters) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		for (int i = 0; i < 4; i++) {
			paint.setColor(quarters[i % quarters.length]);
			canvas.drawRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** The volumes at which the pool played the footsteps, in order. */
	static List<Float> volumes(ShadowSoundPool pool) {
		List<Float> volumes = new ArrayList<>();
		for (ShadowSoundPool.Playback playback : pool.getResourcePlaybacks(R.raw.footsteps)) {
			volumes.add(playback.leftVolume);
		}
		return volumes;
	}
}
