/*
 * Builds AboutActivity through create, start and resume, then checks the shown version text and
 * that the back control finishes the screen. It first asserts that the test application is a
 * ContextApp, the type the other tests cast it to.
 */
package com.zalletia.belnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheVersionAndClosesWithBack() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ContextApp);
		ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
		AboutActivity activity = controller.get();
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
		activity.findViewById(R.id.about_back).performClick();
		// isFinishing turns true once finish() is called, before any destroy runs.
		assertTrue(activity.isFinishing());
	}
}
