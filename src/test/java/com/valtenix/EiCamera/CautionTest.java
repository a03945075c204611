/*
 * Walks from the title to the caution screen and checks its picture, its footsteps and its start
 * button. Once the footstep sound is marked loaded, each tick plays it at a volume that climbs by
 * a tenth to 0.5 and then falls back. Pausing the screen holds the ticks back, and resuming starts
 * them again. Real time passes with Thread.sleep, and Host.idle then runs the queued ticks, so the
 * test takes about twenty seconds.
 */
package com.valtenix.EiCamera;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CautionTest {
	@Test
	public void footstepsRiseAndFallUntilTheButtonOpensTheGhostCamera() throws Exception {
		MainActivity title = Robolectric.setupActivity(MainActivity.class);
		title.findViewById(R.id.touch_start).performClick();
		// Built from the very intent that the title's button started.
		ActivityController<CautionActivity> controller =
				Robolectric.buildActivity(CautionActivity.class, shadowOf(title).getNextStartedActivity()).setup();
		CautionActivity caution = controller.get();
		assertNotNull(((ImageView) caution.findViewById(R.id.caution_screen)).getDrawable());

		ShadowSoundPool pool = shadowOf(caution.m_usingSoundPool);
		pool.notifyResourceLoaded(R.raw.footsteps, true);
		// Steps 1 to 7 tick at 2 to 14 s.
		Thread.sleep(15000);
		Host.idle();
		assertEquals(Arrays.asList(0.1f, 0.2f, 0.3f, 0.4f, 0.5f, 0.4f), Host.volumes(pool));

		controller.pause();
		Thread.sleep(2500);
		Host.idle();
		// Still six plays, so no step ticked while the screen was paused.
		assertEquals(6, Host.volumes(pool).size());
		controller.resume();
		Thread.sleep(2500);
		Host.idle();
		// Step 8, two seconds after the resume.
		assertEquals(0.3f, Host.volumes(pool).get(6), 1e-6f);

		caution.findViewById(R.id.touch_start).performClick();
		assertEquals(CopyOfEiCameraActivity.class.getName(),
				shadowOf(caution).getNextStartedActivity().getComponent().getClassName());
		assertTrue(caution.isFinishing());
	}
}
