/*
 * Keeps counts of remaining trial uses in CustomValuesService under the key constants, with an
 * optional decrement on each read.
 */
package com.ixdatia.common.settings;

import com.ixdatia.common.App;
import com.ixdatia.common.services.CustomValuesService;

public class TrialsService
{
	public static final String JOIN_GROUP_TRIALS = "join_group_trials";
	public static final String TAG_SYNC_TRIALS = "tag_sync_trials";
	public static final String RECORD_SYNC_TRIALS = "record_sync_trials";
	public static final String WEATHER_TRIALS = "weather_trials";
	public static final String HUNT_TABLE_TRIALS = "hunt_table_trials";
	/**
	 * Returns the value before any decrement, which stops at 0. A stored 3 returns 3 and stores 2.
	 * A missing key returns the default and, with decrement, stores the default minus one.
	 */
	public int getTrialsCount(String collection_name, int default_value, boolean decrement)
	{
		CustomValuesService values = App.instance().getCustomValues();
		int trials = values.getInt(collection_name, default_value);
		if (decrement && trials > 0)
		{
			values.putInt(collection_name, trials - 1);
			values.commit();
		}
		return trials;
	}
	public int getJoinGroupTrialsCount(boolean decrement)
	{
		int rc = getTrialsCount(JOIN_GROUP_TRIALS, 5, decrement);
		return rc;
	}
}
