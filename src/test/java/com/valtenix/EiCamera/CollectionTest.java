/*
 * Tests the album's collection pages and the photo viewer against files written straight into the
 * app's Albums directory. A t-prefixed JPEG there is a thumbnail and a p-prefixed one is a photo,
 * each numbered in three digits. The collection test pages with the arrows and checks which
 * thumbnail buttons are enabled or shown. The viewer tests feed the photo's surface view touch
 * events built by pinch, twoFingers and drag, and read its scale and offset after its own thread
 * has run.
 */
package com.valtenix.EiCamera;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	/**
	 * The Albums directory under the app's data directory; each test writes its pictures here
	 * before it opens a screen.
	 */
	private File album;

	@Before
	public void setUp() {
		// Starting the title first makes the Albums directory, as TitleTest shows, so it exists
		// before any picture is written into it.
		album = new File(Robolectric.setupActivity(MainActivity.class).getApplicationInfo().dataDir, "Albums");
	}

	@Test
	public void collectionPagesThroughTheThumbnailsAndOpensTheViewer() throws Exception {
		// Number 4 is the first button of page 2, so a page holds four numbers: page n starts at
		// (n - 1) * 4.
		Host.jpeg(new File(album, "t004.jpg"), 180, 180, Color.BLUE);
		// A thumbnail still being written is empty and leaves its button without an image.
		new File(album, "t006.jpg").createNewFile();
		// The pages extra chooses the page that opens, here the second of seven.
		CollectionActivity collection = Robolectric.buildActivity(CollectionActivity.class,
				new Intent().putExtra("pages", 2)).setup().windowFocusChanged(true).get();
		TextView page = collection.findViewById(R.id.currents);
		View left = collection.findViewById(R.id.arrow_left);
		View right = collection.findViewById(R.id.arrow_right);
		ImageButton first = collection.findViewById(R.id.t01);
		// Page 2 covers numbers 4 to 7, so t01 shows t004, t02 has no file and is disabled, and
		// t03 holds the empty t006.
		assertEquals("2/7", page.getText().toString());
		assertTrue(first.isEnabled());
		assertTrue(Host.near(Color.BLUE, ((BitmapDrawable) first.getDrawable()).getBitmap().getPixel(50, 50)));
		assertFalse(collection.findViewById(R.id.t02).isEnabled());
		assertNull(((BitmapDrawable) ((ImageButton) collection.findViewById(R.id.t03)).getDrawable()).getBitmap());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		// The second click comes on page 1, where the page must not drop any lower.
		left.performClick();
		left.performClick();
		assertEquals("1/7", page.getText().toString());
		assertEquals(View.INVISIBLE, left.getVisibility());
		// Page 1's first button is number 0, and no t000 file exists, so it is disabled.
		assertFalse(first.isEnabled());
		// Seven clicks from page 1 overshoot page 7 by one, which must leave the page at 7/7.
		for (int i = 0; i < 7; i++) {
			right.performClick();
		}
		assertEquals("7/7", page.getText().toString());
		assertEquals(View.INVISIBLE, right.getVisibility());
		// Page 7 spans numbers 24 to 27. The first three buttons show even without files, while
		// the fourth, number 27, and f04 beside it are hidden.
		assertEquals(View.VISIBLE, collection.findViewById(R.id.t03).getVisibility());
		assertEquals(View.INVISIBLE, collection.findViewById(R.id.t04).getVisibility());
		assertEquals(View.INVISIBLE, collection.findViewById(R.id.f04).getVisibility());

		// Five clicks back from page 7 land on page 2, whose first button is number 4 again.
		for (int i = 0; i < 5; i++) {
			left.performClick();
		}
		first.performClick();
		Intent viewer = shadowOf(collection).getNextStartedActivity();
		assertEquals(CopyOfViewActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer gets the clicked photo's number and the page, which it hands back when it
		// returns.
		assertEquals(4, viewer.getIntExtra("identifier", -1));
		assertEquals(2, viewer.getIntExtra("pages", -1));
		assertTrue(collection.isFinishing());

		// A collection started with no pages extra, used only to check that its return button
		// leads to the title.
		collection = Robolectric.setupActivity(CollectionActivity.class);
		collection.findViewById(R.id.touch_return).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(collection).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void viewerShowsThePhotoAndItsDescriptionThenReturnsToItsPage() throws Exception {
		// p004 is the photo for identifier 4, painted green all over so that any pixel can be
		// checked.
		Host.jpeg(new File(album, "p004.jpg"), 400, 300, Color.GREEN);
		ActivityController<CopyOfViewActivity> controller = Robolectric.buildActivity(CopyOfViewActivity.class,
				new Intent().putExtra("identifier", 4).putExtra("pages", 2)).setup();
		CopyOfViewActivity viewer = controller.get();
		AnimationSurfaceView photo = viewer.findViewById(R.id.preview_screen);
		// The window's surfaces exist before it gains focus, which starts the photo's thread.
		Host.surfaceAppears(photo);
		controller.windowFocusChanged(true);
		// The photo is decoded into bgBitmap, and (10, 10) falls in the green.
		assertTrue(Host.near(Color.GREEN, photo.bgBitmap.getPixel(10, 10)));
		assertNotNull(viewer.m_description);

		// Each click of the dictionary button toggles the overlay between invisible and visible.
		View overlay = viewer.findViewById(R.id.overlay);
		View dictionary = viewer.findViewById(R.id.dictionary);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		dictionary.performClick();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		dictionary.performClick();
		assertEquals(View.INVISIBLE, overlay.getVisibility());

		viewer.findViewById(R.id.touch_return).performClick();
		Intent collection = shadowOf(viewer).getNextStartedActivity();
		assertEquals(CollectionActivity.class.getName(), collection.getComponent().getClassName());
		// The page given on entry comes back, so the collection reopens on page 2.
		assertEquals(2, collection.getIntExtra("pages", -1));
		assertTrue(viewer.isFinishing());
		// Leaving the screen stops the photo's thread.
		controller.pause();
		assertFalse(photo.thread.isAlive());

		// A missing photo leaves the surface empty.
		controller = Robolectric.buildActivity(CopyOfViewActivity.class, new Intent().putExtra("identifier", 5)).setup();
		// Identifier 5 has no p005 file, and no pages extra is given.
		photo = controller.get().findViewById(R.id.preview_screen);
		Host.surfaceAppears(photo);
		controller.windowFocusChanged(true);
		assertNull(photo.bgBitmap);
	}

	@Test
	public void viewerZoomsNeverUnderOnceAndKeepsThePhotoOnScreen() throws Exception {
		Host.jpeg(new File(album, "p000.jpg"), 400, 300, Color.GREEN);
		ActivityController<CopyOfViewActivity> controller = Robolectric.buildActivity(CopyOfViewActivity.class).setup();
		AnimationSurfaceView photo = controller.get().findViewById(R.id.preview_screen);
		Host.surfaceAppears(photo);
		controller.windowFocusChanged(true);

		// Spreading the fingers from 100 to 150 pixels either side of the centre zooms in past 1.2
		// times.
		pinch(photo, 100, 150);
		assertTrue(photo._scaleFactor > 1.2f);
		// The photo's own thread keeps it on screen, a frame at a time.
		Thread.sleep(200);
		// move_x is the photo's left offset in pixels; a small drag shifts it by exactly the
		// drag's distance.
		int x = photo.move_x;
		drag(photo, 30);
		Thread.sleep(200);
		assertEquals(x + 30, photo.move_x);
		// A drag of 1000 would pull the left edge inside the screen, so the offset stops at 0.
		drag(photo, 1000);
		Thread.sleep(200);
		assertEquals(0, photo.move_x);
		// A drag of -5000 would pull the right edge inside, so the offset stops at the screen
		// width less the scaled photo width, a negative number.
		drag(photo, -5000);
		Thread.sleep(200);
		assertEquals((int) (photo.screen_width - photo.bgBitmap.getWidth() * photo._scaleFactor), photo.move_x);
		// Pinching in from 150 to 20 would shrink the photo below its own size, so the scale stops
		// at exactly 1.
		pinch(photo, 150, 20);
		assertEquals(1f, photo._scaleFactor, 0f);
	}

	/** Two fingers on a horizontal line through the view's centre, from the given distance to another. */
	private static void pinch(View view, int from, int to) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// The first finger goes down alone at pointer 0's spot, and then the second joins as
		// pointer index 1, the order a two-finger gesture needs.
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - from, y, 0));
		view.onTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from));
		for (int step = 1; step <= 10; step++) {
			// Ten moves step the gap evenly with integer division: from 100 to 150 they give 105,
			// 110 and so on up to 150.
			view.onTouchEvent(twoFingers(time, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * step / 10));
		}
		// The second finger lifts first, and then the first finger ends the gesture at the final
		// distance.
		view.onTouchEvent(twoFingers(time, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to));
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x - to, y, 0));
	}

	/**
	 * Places pointers 0 and 1 at distance to the left and right of (x, y), so the fingers are
	 * twice distance apart.
	 */
	private static MotionEvent twoFingers(long time, int action, float x, float y, int distance) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -distance : distance);
			coords[i].y = y;
		}
		// Two pointers with x and y precision 1, and the meta, button, device, edge, source and
		// flag fields all zero.
		return MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger moved across the view by dx. */
	private static void drag(View view, int dx) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Down at the centre, then a move and an up at dx to the right 10 ms apart, so the view
		// sees a single one-finger drag.
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		view.onTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
	}
}
