/*
 * Tests the title screen. It creates an empty .nomedia file in the app's Albums directory, shows
 * its picture and animated buttons, drops their images when stopped, and opens the caution,
 * collection and how-to-play screens, finishing itself each time. With the camera.faces or
 * camera.inUse property set, it shows a dialog that cannot be cancelled and whose button finishes
 * the title. It also checks that the other-apps button opens a store page while the title stays,
 * and that how-to-play returns to the title.
 */
package com.valtenix.EiCamera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TitleTest {
	@After
	public void tearDown() {
		// Both properties are shared across the whole process; clearing them here keeps a failed
		// loop from leaving the camera unusable for later tests.
		System.clearProperty("camera.faces");
		System.clearProperty("camera.inUse");
	}

	@Test
	public void titleMakesTheAlbumShowsItsButtonsAndOpensEachScreen() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity title = controller.get();
		File nomedia = new File(title.getApplicationInfo().dataDir, "Albums/.nomedia");
		assertTrue(nomedia.isFile());
		assertEquals(0, nomedia.length());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ImageView screen = title.findViewById(R.id.title_screen);
		ImageButton start = title.findViewById(R.id.touch_start);
		assertNotNull(screen.getDrawable());
		assertNotNull(start.getDrawable());
		assertNotNull(start.getAnimation());
		assertNotNull(((ImageButton) title.findViewById(R.id.other_apps)).getAnimation());
		// Stopping the screen clears the drawables of its picture and start button.
		controller.pause().stop();
		assertNull(screen.getDrawable());
		assertNull(start.getDrawable());

		int[] buttons = { R.id.touch_start, R.id.collection, R.id.how_to_play };
		Class<?>[] screens = { CautionActivity.class, CollectionActivity.class, HowToPlayActivity.class };
		// A fresh title for each button, since every click finishes the title it was made on.
		for (int i = 0; i < buttons.length; i++) {
			title = Robolectric.setupActivity(MainActivity.class);
			title.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
			assertTrue(title.isFinishing());
		}
	}

	@Test
	public void cameraWithoutFaceDetectionOrInUseLeavesTheApp() {
		// Each property alone must bring up the dialog; it is cleared at the end of its pass, so
		// the second pass tests only the in-use case.
		for (String[] camera : new String[][] { { "camera.faces", "0" }, { "camera.inUse", "true" } }) {
			System.setProperty(camera[0], camera[1]);
			MainActivity title = Robolectric.setupActivity(MainActivity.class);

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertFalse(shadowOf(dialog).isCancelable());
			// The positive button is the only way out, and Host.idle runs what its click queued
			// before the title is checked.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.idle();
			assertTrue(title.isFinishing());
			System.clearProperty(camera[0]);
		}
	}

	@Test
	public void otherAppsOpensTheStoreAndTheTitleStays() {
		MainActivity title = Robolectric.setupActivity(MainActivity.class);
		title.findViewById(R.id.other_apps).performClick();

		Intent store = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store page is opened as a view intent on this address.
		assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), store.getData());
		assertFalse(title.isFinishing());
	}

	@Test
	public void howToPlayShowsItsPageAndReturnsToTheTitle() {
		HowToPlayActivity howToPlay = Robolectric.setupActivity(HowToPlayActivity.class);
		assertNotNull(((ImageView) howToPlay.findViewById(R.id.how_to_play_screen)).getDrawable());

		howToPlay.findViewById(R.id.touch_return).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(howToPlay).getNextStartedActivity().getComponent().getClassName());
		assertTrue(howToPlay.isFinishing());
	}
}
