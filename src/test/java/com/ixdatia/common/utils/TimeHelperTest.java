/*
 * Checks TimeHelper's database text under the Asia/Tokyo default zone. It round-trips a UtcDate
 * and a Date, checks null handling and checks that the text sorts in the same order as the
 * instants. It then sends a TagInfo's three dates through ServerProtocol's JSON and back.
 */
package com.ixdatia.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.protocol.ServerProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

public class TimeHelperTest {

	private TimeZone default_zone;

	@Before
	public void setUp() {
		// a zone away from UTC, so local and UTC text differ
		default_zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(default_zone);
	}

	@Test
	public void databaseTextKeepsTheInstantAndSortsLikeIt() throws Exception {
		UtcDate date = new UtcDate(1700000000123L);
		String text = TimeHelper.formatDate(date);
		// 1700000000123 ms is 22:13:20.123 UTC. Tokyo local time would be 07:13 on the 15th, so
		// the text is in UTC.
		assertEquals("2023-11-14 22:13:20.123", text);
		assertEquals(date, TimeHelper.dbStringToUtcDate(text));
		assertEquals(date, TimeHelper.stringToUtcDate(text));
		assertNull(TimeHelper.stringToUtcDate(null));
		assertNull(TimeHelper.formatDate((UtcDate) null));

		Date local = new Date(1700000000123L);
		assertEquals(local, TimeHelper.dbStringToDate(TimeHelper.dbDateToString(local)));

		// SQL compares these columns as text: a millisecond later, and a later day, sort later
		long[] instants = { 999999999999L, 1000000000000L, 1000000000001L, 1700000000123L, 1700086400000L };
		for (int i = 1; i < instants.length; i++) {
			assertTrue(TimeHelper.formatDate(new UtcDate(instants[i - 1])).compareTo(
					TimeHelper.formatDate(new UtcDate(instants[i]))) < 0);
			assertTrue(TimeHelper.dbDateToString(new Date(instants[i - 1])).compareTo(
					TimeHelper.dbDateToString(new Date(instants[i]))) < 0);
		}
	}

	@Test
	public void tagDatesSurviveTheJsonOfTheSync() {
		TagInfo tag = new TagInfo();
		tag.time = new Date(1700000000123L);
		tag.expire_date = new UtcDate(1700086400456L);
		tag.modified_date = new UtcDate(1700000000789L);

		String json = ServerProtocol.entityToJson(tag);
		// Expire date 1700086400456 ms is written in UTC text, 2023-11-15 22:13:20.456.
		assertTrue(json, json.contains("\"ExpireDate\":\"2023-11-15 22:13:20.456\""));

		TagInfo back = ServerProtocol.jsonToEntity(TagInfo.class, json);
		assertEquals(tag.id, back.id);
		assertEquals(tag.time, back.time);
		assertEquals(tag.expire_date, back.expire_date);
		assertEquals(tag.modified_date, back.modified_date);
	}
}
