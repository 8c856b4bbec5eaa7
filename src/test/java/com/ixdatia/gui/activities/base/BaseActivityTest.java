/*
 * Checks that the notes screen shows its help overlay on the first start and keeps it through its
 * own resume, and that a notes screen started later no longer shows it.
 */
package com.ixdatia.gui.activities.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdatia.gui.activities.NotesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void helpOverlayStaysUntilTheUserActsAndIsShownOnce() {
		ActivityController<NotesActivity> first = Robolectric.buildActivity(NotesActivity.class).setup();
		// onResume restores the page itself, which must not hide the overlay
		assertTrue(first.get().isHelpOverlayShowing());
		// The first screen is taken through pause, stop and destroy before the second is built, as
		// when the user leaves it.
		first.pause().stop().destroy();

		NotesActivity second = Robolectric.buildActivity(NotesActivity.class).setup().get();
		assertFalse(second.isHelpOverlayShowing());
	}
}
