package com.ixdatia.gui.activities.base;

import com.ixdatia.common.AppActivityTypes;

/**
 * Common face of every screen of the app; the implementers are Activity subclasses with different
 * framework parents, so AppGui casts an AppActivity to Activity.
 */
public interface AppActivity {
	/**
	 * Its code picks the ACTIVITY_SHOWN tooltip for the screen.
	 */
	AppActivityTypes getActivityType();

	String getActivityTitle();

	/**
	 * May be null; BaseActivity returns null unless a subclass overrides it.
	 */
	String getActivitySubtitle();

	/**
	 * True while the activity is resumed.
	 */
	boolean isActive();

	/**
	 * True when the activity was created from a saved instance state.
	 */
	boolean isRestoredInstanceState();

	/**
	 * event is a TooltipService condition code (ACTIVITY_SHOWN, LINKS_LOADED, HUNT_TABLE_LOADED).
	 */
	void queryAndShowTooltip(int event);
}
