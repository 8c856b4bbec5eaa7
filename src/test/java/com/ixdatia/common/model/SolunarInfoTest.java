package com.ixdatia.common.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixdatia.common.utils.TimeHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SolunarInfoTest {

	private TimeZone default_zone;

	@Before
	public void setUp() {
		default_zone = TimeZone.getDefault();
		// The calendars and the expected date text are both read in UTC, so the full-moon day
		// cannot shift with the machine's zone. tearDown restores the machine's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(default_zone);
	}

	@Test
	public void nextFullMoonSearchEndsOnTheNextFullMoon() throws InterruptedException {
		// 2024-01-26, the day after a full moon: the search jumps 14 days to an age of 29 days
		// (a lunation of 29.5), where a step of 29 - 29 = 0 days used to repeat the same date.
		// The next full moon is 2024-02-24 12:30 UTC.
		Calendar start = Calendar.getInstance();
		start.clear();
		start.set(2024, Calendar.JANUARY, 26, 12, 0, 0);
		Calendar full = Calendar.getInstance();
		full.clear();
		full.set(2024, Calendar.FEBRUARY, 24, 12, 0, 0);

		final SolunarInfo[] info = new SolunarInfo[1];
		final Date date = start.getTime();
		// on a thread of its own (the constructor searches from today), so that a search that
		// never ends fails the test instead of hanging the run
		Thread search = new Thread(new Runnable() {
			@Override
			public void run() {
				info[0] = new SolunarInfo();
				info[0].setDate(date);
			}
		});
		// A daemon thread cannot keep the JVM running if the search never returns.
		search.setDaemon(true);
		search.start();
		// Twenty seconds at most. A thread still alive after that means the search loops.
		search.join(20000);
		assertFalse("next full moon search did not end", search.isAlive());
		// join makes the thread's write to info[0] visible here.
		assertEquals(TimeHelper.dateToLongDateString(full.getTime()), info[0].getNextFullmoonDateText());
	}
}
