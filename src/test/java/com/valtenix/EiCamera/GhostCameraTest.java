/*
 * Tests the ghost camera screen on an 800 by 600 dp configuration with an accelerometer and a
 * music volume of 5. It covers how the preview is sized, how shakes and detected faces start the
 * footstep effect, and which numbered ghost picture the shutter writes to the album. The picture
 * the camera takes is the JPEG named in the camera.picture property, and camera.faces set to 0
 * turns face detection off; tearDown clears both. shoot removes earlier photos, sets the scene and
 * the connection, presses the shutter and reads the three-digit number of the one p file left.
 */
package com.valtenix.EiCamera;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h600dp")
public class GhostCameraTest {
	/**
	 * Mid grey, a plain scene that is neither the white nor the black the scenes also use.
	 */
	private static final int GREY = Color.rgb(80, 80, 80);
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the sensor manager, used to add the accelerometer and to send readings to every
	 * listener the cameras register.
	 */
	private final ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
	/**
	 * The app's Albums directory, where each shot leaves a p photo and a t thumbnail.
	 */
	private File album;

	@Before
	public void setUp() {
		// The camera listens on this accelerometer for shakes.
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// Volume 5 is the usual music volume; the scenes table lowers it to 0 for one row.
		app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		album = new File(Robolectric.setupActivity(MainActivity.class).getApplicationInfo().dataDir, "Albums");
	}

	@After
	public void tearDown() {
		// System properties are shared across the whole process, so each test clears them for the
		// next one.
		System.clearProperty("camera.picture");
		System.clearProperty("camera.faces");
	}

	@Test
	public void previewOpensTheCameraFitsItsSizesAndFocusesOnTouch() {
		CopyOfEiCameraActivity camera = openCamera();
		Camera device = camera.m_usedCamera;
		Camera.Parameters parameters = device.getParameters();
		assertTrue(shadowOf(device).isPreviewing());
		// The preview and picture sizes the camera settles on.
		assertEquals(device.new Size(640, 480), parameters.getPreviewSize());
		assertEquals(device.new Size(320, 240), parameters.getPictureSize());
		View preview = camera.findViewById(R.id.preview_screen);
		// The preview keeps its 4:3 shape and fits inside the view. For example, a 1600 by 900
		// view gives a scale of min(2.5, 1.875) = 1.875, so 1200 by 900.
		float scale = Math.min(preview.getWidth() / 640f, preview.getHeight() / 480f);
		assertEquals((int) (640 * scale), preview.getLayoutParams().width);
		assertEquals((int) (480 * scale), preview.getLayoutParams().height);

		// A lone finger lift asks for autofocus.
		camera.onTouchEvent(touchUp());
		assertTrue(shadowOf(device).hasRequestedAutoFocus());
		shadowOf(device).invokeAutoFocusCallback(false, device);
		// Once the callback has reported, a second touch asks for no further autofocus.
		camera.onTouchEvent(touchUp());
		assertFalse(shadowOf(device).hasRequestedAutoFocus());

		// A camera without face detection previews without it.
		System.setProperty("camera.faces", "0");
		assertTrue(shadowOf(openCamera().m_usedCamera).isPreviewing());
	}

	@Test
	public void smallShakesAreIgnoredAndALargeOneStartsTheEffectOnce() throws Exception {
		CopyOfEiCameraActivity camera = openCamera();
		// Marking the footsteps loaded lets the effect's sound play, so its volumes can be read.
		shadowOf(camera.m_usingSoundPool).notifyResourceLoaded(R.raw.footsteps, true);
		// 3000 readings that alternate between 0 and 0.03 on each axis must never count as a
		// shake, so nothing vibrates.
		for (int i = 0; i < 3000; i++) {
			sensors.sendSensorEventToListeners(reading(i % 2 * 0.03f));
		}
		assertEquals(0, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

		// A shake vibrates for 500 ms, unregisters the camera from the sensor and swaps the
		// shutter's image.
		shake();
		assertEquals(500, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
		assertFalse(sensors.hasListener(camera));
		assertEquals(R.drawable.shutter_pituperception,
				shadowOf(camera.m_takePicture.getDrawable()).getCreatedFromResId());
		// A face seen after the shake must not start a second run, which would add another play to
		// the list.
		camera.onFaceDetection(new Camera.Face[] { small(0) }, camera.m_usedCamera);
		// The first step ticks at once, the second two seconds later.
		Thread.sleep(1000);
		Host.idle();
		assertEquals(Arrays.asList(0.1f), Host.volumes(shadowOf(camera.m_usingSoundPool)));
	}

	@Test
	public void shutterDevelopsTheGhostPictureAndTheButtonsFollow() throws Exception {
		CopyOfEiCameraActivity camera = openCamera();
		View preview = camera.findViewById(R.id.preview_screen);
		View back = camera.findViewById(R.id.touch_return);
		View gallery = camera.findViewById(R.id.send_gallery);
		// Back is disabled until a picture has been taken.
		assertFalse(back.isEnabled());
		// No effect has started, so the shutter writes picture 000.
		assertEquals("000", shoot(camera, Color.RED, true));

		// The saved photo is 1024 pixels wide, and its corner is a grey rather than the red the
		// camera saw.
		Bitmap photo = BitmapFactory.decodeFile(new File(album, "p000.jpg").getPath());
		assertEquals(1024, photo.getWidth());
		assertTrue(Host.near(Color.rgb(85, 85, 85), photo.getPixel(10, 10)));
		// The thumbnail is a 180-pixel square, which the collection's buttons show.
		Bitmap thumbnail = BitmapFactory.decodeFile(new File(album, "t000.jpg").getPath());
		assertEquals(180, thumbnail.getWidth());
		assertEquals(180, thumbnail.getHeight());
		// A copy also goes to the public Pictures directory and is handed to the media scanner.
		File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
		assertTrue(saved.isFile());
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), saved.getParentFile());
		// The picture now shows on the second surface, and the preview is gone.
		assertNotNull(((AnimationSurfaceView) camera.findViewById(R.id.surface_view)).bgBitmap);
		assertEquals(View.GONE, preview.getVisibility());
		assertTrue(back.isEnabled());
		assertTrue(gallery.isEnabled());

		// Gallery starts a view intent for any image type.
		gallery.performClick();
		Intent view = shadowOf(camera).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());

		// The photo's surface goes away while the photo shows; the shutter still goes back.
		AnimationSurfaceView photoView = camera.findViewById(R.id.surface_view);
		photoView.surfaceDestroyed(photoView.getHolder());
		// Pressing the shutter again returns to the preview, disables both buttons and listens for
		// shakes once more.
		camera.m_takePicture.performClick();
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertFalse(back.isEnabled());
		assertFalse(gallery.isEnabled());
		assertTrue(sensors.hasListener(camera));

		back.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void galleryStaysDisabledOnTheListedModels() throws Exception {
		// On a listed model, back still becomes enabled after a shot, but gallery stays disabled.
		ShadowBuild.setModel("SH-F-06E");
		CopyOfEiCameraActivity camera = openCamera();
		shoot(camera, Color.RED, true);
		assertTrue(camera.findViewById(R.id.touch_return).isEnabled());
		assertFalse(camera.findViewById(R.id.send_gallery).isEnabled());
	}

	@Test
	public void treatmentFollowsTheFootstepsTheSceneAndTheConnection() throws Exception {
		int white = Color.WHITE;
		int black = Color.BLACK;
		// Faces in the detector's coordinates: a small one is 200 by 400 and a large one 400 by
		// 1000, placed by centre x.
		Camera.Face[] oneSmall = { small(0) };
		Camera.Face[] oneLarge = { large(0) };
		Camera.Face[] twoSmall = { small(-500), small(500) };
		Camera.Face[] smallLarge = { small(-600), large(300) };
		Camera.Face[] threeSmall = { small(-600), small(0), small(600) };
		Camera.Face[] firstLarge = { large(-600), small(100), small(700) };
		Camera.Face[] twoLarge = { large(-600), large(100), small(700) };
		Camera.Face[] middleLarge = { small(-700), large(0), small(700) };
		Camera.Face[] four = { small(-750), small(-250), small(250), small(750) };
		// Each row gets its own camera, so all rows reach the same effect step before they are
		// shot.
		Object[][] scenes = {
				// album number, picture quarters, music volume, online, faces (none: a shake starts the effect)
				{ "003", new int[] { black }, 5, true, null },
				{ "004", new int[] { GREY }, 0, true, null },
				{ "005", new int[] { white, white, black, GREY }, 5, true, null },
				{ "006", new int[] { GREY, black, white, white }, 5, true, null },
				{ "007", new int[] { white }, 5, true, null },
				{ "008", new int[] { white }, 5, false, null },
				{ "009", new int[] { GREY }, 5, true, null },
				{ "010", new int[] { GREY }, 5, false, null },
				{ "011", new int[] { GREY }, 5, true, oneSmall },
				{ "012", new int[] { GREY }, 5, false, oneSmall },
				{ "013", new int[] { GREY }, 5, true, oneLarge },
				{ "014", new int[] { GREY }, 5, false, oneLarge },
				{ "015", new int[] { GREY }, 5, true, twoSmall },
				{ "016", new int[] { GREY }, 5, false, twoSmall },
				{ "017", new int[] { GREY }, 5, true, smallLarge },
				{ "018", new int[] { GREY }, 5, false, smallLarge },
				{ "019", new int[] { GREY }, 5, true, threeSmall },
				{ "020", new int[] { GREY }, 5, false, threeSmall },
				{ "021", new int[] { GREY }, 5, true, firstLarge },
				{ "022", new int[] { GREY }, 5, false, firstLarge },
				{ "023", new int[] { GREY }, 5, true, twoLarge },
				{ "024", new int[] { GREY }, 5, false, twoLarge },
				{ "025", new int[] { GREY }, 5, true, middleLarge },
				{ "026", new int[] { GREY }, 5, false, four },
		};
		// Shot straight after its face is seen, before any step has ticked.
		CopyOfEiCameraActivity first = openCamera();
		first.onFaceDetection(oneSmall, first.m_usedCamera);
		// Step 0, as from the eleventh tick to the next: no footstep, no ghost walking.
		assertEquals("000", shoot(first, GREY, true));

		// early is shot after one tick, late runs on and is shot after the rows, and tall is shot
		// on an upright picture with two faces.
		CopyOfEiCameraActivity early = openCamera();
		CopyOfEiCameraActivity late = openCamera();
		CopyOfEiCameraActivity tall = openCamera();
		List<CopyOfEiCameraActivity> cameras = new ArrayList<>();
		for (int i = 0; i < scenes.length; i++) {
			cameras.add(openCamera());
		}
		// Only late's footsteps are marked loaded, so its plays can be checked at the end.
		shadowOf(late.m_usingSoundPool).notifyResourceLoaded(R.raw.footsteps, true);
		// The footsteps of these two start four seconds before the others'; a face starts them.
		long start = System.currentTimeMillis();
		early.onFaceDetection(oneSmall, early.m_usedCamera);
		late.onFaceDetection(oneSmall, late.m_usedCamera);
		Thread.sleep(1000);
		Host.idle();
		// After one second early is at step 1, which makes picture 001.
		assertEquals("001", shoot(early, GREY, true));

		// Sleeps only what remains of the four seconds, since the shot above took time.
		Thread.sleep(Math.max(0, start + 4000 - System.currentTimeMillis()));
		tall.onFaceDetection(twoSmall, tall.m_usedCamera);
		// Rows with faces start on them; the shake below starts the rows without faces.
		for (int i = 0; i < scenes.length; i++) {
			if (scenes[i][4] != null) {
				cameras.get(i).onFaceDetection((Camera.Face[]) scenes[i][4], cameras.get(i).m_usedCamera);
			}
		}
		shake();
		// Step 5 or 6, in the timing, for the scenes; step 7 or 8 for the late one.
		Thread.sleep(10000);
		Host.idle();
		// Volume and connection are set for each row just before its shot. For example, 004
		// differs from 009 only by a volume of 0, and 007 from 008 only by being offline.
		for (int i = 0; i < scenes.length; i++) {
			app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, (Integer) scenes[i][2], 0);
			assertEquals(scenes[i][0], shoot(cameras.get(i), (int[]) scenes[i][1], (Boolean) scenes[i][3]));
		}
		// late, four seconds further on than the rows, makes 002.
		assertEquals("002", shoot(late, GREY, true));
		// Treatment 16 keeps its material's proportions: on a tall picture, its lower part shows
		// below the faces.
		assertEquals("016", shoot(tall, 480, 640, new int[] { GREY }, false));
		// A 480 by 640 picture saved 1024 wide is about 1365 tall, so y 1065 lies in its lower
		// quarter, below both faces.
		Bitmap photo = BitmapFactory.decodeFile(new File(album, "p016.jpg").getPath());
		assertFalse(Host.near(GREY, photo.getPixel(500, 1065)));
		// late's first six plays match the caution screen's rise to 0.5 and fall.
		assertEquals(Arrays.asList(0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.4f),
				Host.volumes(shadowOf(late.m_usingSoundPool)).subList(0, 6));
	}

	@Test
	public void treatment26PastesTheFacesBackOverItsMaterial() throws Exception {
		CopyOfEiCameraActivity camera = openCamera();
		// These are the middleLarge faces; shot offline, they make 026, as four faces offline do
		// in the table.
		camera.onFaceDetection(new Camera.Face[] { small(-700), large(0), small(700) }, camera.m_usedCamera);
		// Step 5 or 6, in the timing.
		Thread.sleep(10000);
		Host.idle();
		assertEquals("026", shoot(camera, GREY, false));

		Bitmap photo = BitmapFactory.decodeFile(new File(album, "p026.jpg").getPath());
		// The large face covers the middle of the material, which is stretched over the whole photo.
		assertTrue(Host.near(GREY, photo.getPixel(512, 384)));
		assertFalse(Host.near(GREY, photo.getPixel(330, 384)));
		assertTrue(Host.near(GREY, photo.getPixel(40, 40)));
	}

	/** Takes a picture of the scene and returns the number of the album file that it made. */
	private String shoot(CopyOfEiCameraActivity camera, int width, int height, int[] quarters, boolean online) throws IOException {
		// Earlier photos are removed, so the single p file left afterwards is this shot's;
		// thumbnails stay.
		for (File old : album.listFiles((dir, name) -> name.startsWith("p"))) {
			old.delete();
		}
		cameraSees(width, height, quarters);
		// Online sets a connected Wi-Fi network; offline leaves no active network at all.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(online
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
		camera.m_takePicture.performClick();
		String[] made = album.list((dir, name) -> name.startsWith("p"));
		assertEquals(1, made.length);
		// From p016.jpg this returns 016.
		return made[0].substring(1, 4);
	}

	private String shoot(CopyOfEiCameraActivity camera, int[] quarters, boolean online) throws IOException {
		// A 640 by 480 scene.
		return shoot(camera, 640, 480, quarters, online);
	}

	private String shoot(CopyOfEiCameraActivity camera, int colour, boolean online) throws IOException {
		return shoot(camera, new int[] { colour }, online);
	}

	/**
	 * Builds a new camera screen and fires the surface callbacks of both the preview and the
	 * picture surface.
	 */
	private CopyOfEiCameraActivity openCamera() {
		CopyOfEiCameraActivity camera = Robolectric.buildActivity(CopyOfEiCameraActivity.class,
				new Intent(app, CopyOfEiCameraActivity.class)).setup().get();
		Host.surfaceAppears(camera.findViewById(R.id.preview_screen));
		Host.surfaceAppears(camera.findViewById(R.id.surface_view));
		return camera;
	}

	/** Points the camera at a picture whose quarters have the given colours. */
	private static void cameraSees(int width, int height, int[] quarters) throws IOException {
		// The temporary file's path goes in camera.picture, which tearDown clears.
		File picture = Host.jpeg(File.createTempFile("camera", ".jpg"), width, height, quarters);
		System.setProperty("camera.picture", picture.getPath());
	}

	/** Readings that swing by 40 on each axis, as a shake does. */
	private void shake() {
		// Three readings on every axis: 0, then 40, then 0.
		for (int i = 0; i < 3; i++) {
			sensors.sendSensorEventToListeners(reading(i % 2 * 40));
		}
	}

	private static android.hardware.SensorEvent reading(float value) {
		// One accelerometer event with the same value on x, y and z.
		return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { value, value, value }).build();
	}

	/** A face a fifth of the preview's height, centred at x in the detector's -1000 to 1000. */
	private static Camera.Face small(int x) {
		Camera.Face face = new Camera.Face();
		// 200 wide and 400 tall in the 2000-unit range, with y from -200 to 200.
		face.rect = new Rect(x - 100, -200, x + 100, 200);
		return face;
	}

	/** A face half the preview's height. */
	private static Camera.Face large(int x) {
		Camera.Face face = new Camera.Face();
		// 400 wide and 1000 tall, with y from -500 to 500.
		face.rect = new Rect(x - 200, -500, x + 200, 500);
		return face;
	}

	private static MotionEvent touchUp() {
		long time = SystemClock.uptimeMillis();
		// A finger lift at (100, 100) with no down before it, which is enough for the camera to
		// ask for focus.
		return MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 100, 0);
	}
}
