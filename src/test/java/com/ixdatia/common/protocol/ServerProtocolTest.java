/*
 * Each test runs against a new BackendStandIn server started here and drives the app's
 * ServerProtocol through the calls a user makes: registration and approval, login, groups,
 * position posts, elevation and entity sync. The static ServerUrl and ElevationUrl must point at
 * the server before the protocol is built, which is why startServer sets them first and stopServer
 * shuts the server down after each test. Two helpers keep the tests short: registerAnna creates an
 * approved account, and post sends a track segment and checks that the reply code is 0.
 */
package com.ixdatia.common.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.model.PartyInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TrackSegment;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.stubs.server.BackendStandIn;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own requests and reply parsing, against the backend stand-in of stubs/server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerProtocolTest {

	private BackendStandIn server;
	private ServerProtocol protocol;

	@Before
	public void startServer() throws Exception {
		server = new BackendStandIn();
		// The base URL is read back from the server after it starts, so the value passed to start
		// never has to be hard-coded in the URLs below.
		server.start(0);
		// ServerUrl is static, so it must be set before the ServerProtocol on the next lines is
		// built.
		ServerProtocol.ServerUrl = server.getBaseUrl() + "s1/";
		ServerProtocol.ElevationUrl = server.getBaseUrl() + BackendStandIn.ELEVATION_PATH;
		protocol = new ServerProtocol(new SettingsService());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void groupMembersSeeEachOthersPositions() throws Throwable {
		registerAnna();
		// The first login uses the account's login and password. The second gives only a nickname
		// and no credentials, so the test has one registered member and one member without an
		// account.
		LoginResponse anna = protocol.Login("dev-a", null, "anna", "pw", "#FF0000", true, false, null, null, null);
		LoginResponse carl = protocol.Login("dev-c", "Carl", null, null, "#00FF00", true, false, null, null, null);
		assertNotNull(anna.track_id);

		// The group is created at 56.0, 9.6. The search below runs from 0.01 degrees of latitude
		// further north, about 1.1 km away, and still finds it.
		assertTrue(protocol.CreateGroup(anna.token, "camp", "secret", 56.0, 9.6).created);
		assertEquals(Arrays.asList("camp"), protocol.Groups(carl.token, 56.01, 9.6).groups);
		// A code of 0 is the success code; post below checks for the same value.
		assertEquals(0, protocol.Join(carl.token, "camp", "secret").code);

		// This first post gives the other member a position to see on the next post.
		post(anna.token, 56.0, 9.6);
		// two points: the older one goes in the form body
		PartyInfo seen_by_carl = post(carl.token, 56.002, 9.602, 56.001, 9.601).parties.get(0);
		assertEquals("Anna", seen_by_carl.nickname);
		// The value seen is the latitude of the first member's single posted point.
		assertEquals(56.0, seen_by_carl.latitude, 1e-6);
		PartyInfo seen_by_anna = post(anna.token, 56.0, 9.6).parties.get(0);
		assertEquals("Carl", seen_by_anna.nickname);
		// The expected 9.602 is the newest point of the second member's post: the first pair,
		// since post takes its pairs newest first.
		assertEquals(9.602, seen_by_anna.longitude, 1e-6);

		// the poller asks the elevation of its position once in a group
		assertTrue(protocol.Elevation(56.0, 9.6).isOK());
	}

	@Test
	public void wrongPasswordsGiveTheirCodes() throws Throwable {
		registerAnna();
		assertEquals(AppCode.E_USER_INVALID_PASSWORD.getCode(),
			protocol.Login("dev-a", null, "anna", "bad", "#FF0000", true, false, null, null, null).code);

		LoginResponse anna = protocol.Login("dev-a", null, "anna", "pw", "#FF0000", true, false, null, null, null);
		protocol.CreateGroup(anna.token, "camp", "secret", 56.0, 9.6);
		// A wrong group password gives the same code as a group that does not exist, both on Join
		// and on CheckGroup.
		assertEquals(AppCode.E_GROUP_NOT_FOUND.getCode(), protocol.Join(anna.token, "camp", "bad").code);
		assertEquals(AppCode.E_GROUP_NOT_FOUND.getCode(), protocol.CheckGroup("camp", "bad").code);
	}

	@Test
	public void savedTagComesBackThroughSync() throws Throwable {
		registerAnna();
		TagInfo tag = new TagInfo();
		tag.name = "High seat";
		tag.latitude = 56.0;
		tag.longitude = 9.6;
		// The entity is saved with the account's login and password and the entity type "tag". The
		// reply carries the server's sync date, which later serves as the pull cursor.
		SaveEntityResponse saved = protocol.SaveEntity("anna", "pw", "tag", tag);
		assertNotNull(saved.server_sync_date);

		// With a null cursor, the server counts every saved tag, so the one just saved is pending.
		assertEquals(1, protocol.GetEntityInfo("anna", "pw", "tag", null).info.pending_count);
		TagInfo pulled = protocol.GetEntity("anna", "pw", TagInfo.class, "tag", null).entity;
		assertEquals(tag.id, pulled.id);
		assertEquals("High seat", pulled.name);
		// The pulled tag carries the same server sync date that the save returned.
		assertEquals(saved.server_sync_date, pulled.getServerSyncDate());

		// the pull cursor has passed it
		assertEquals(0, protocol.GetEntityInfo("anna", "pw", "tag", saved.server_sync_date).info.pending_count);
		// With nothing newer than the cursor, there is no entity to return.
		assertNull(protocol.GetEntity("anna", "pw", TagInfo.class, "tag", saved.server_sync_date).entity);
	}

	private void registerAnna() throws Throwable {
		RegisterResponse registered = protocol.Register("anna", "pw", "anna@example.com", null, null, "Anna");
		// Register returns the account token that Approve takes; the tests log in only after this
		// approval.
		assertEquals(0, protocol.Approve(registered.account_token).code);
	}

	/** Posts the points given as lat, lng pairs, newest first. */
	private PostResponse post(String token, double... lat_lng) throws Throwable {
		TrackSegment segment = new TrackSegment();
		// The loop steps two values at a time, one (lat, lng) pair per point, so an odd count
		// would read past the end of the array.
		for (int i = 0; i < lat_lng.length; i += 2) {
			GeoPoint point = new GeoPoint(lat_lng[i], lat_lng[i + 1]);
			point.setAccuracy(5);
			// Point i is stamped i * 5000 ms before now. For two points, the pair at i = 0 is now
			// and the pair at i = 2 is 10 s earlier, which makes the first pair the newest.
			point.setTime(System.currentTimeMillis() - i * 5000);
			segment.addAtEnd(point);
		}
		PostResponse response = protocol.Post(token, segment);
		assertEquals(0, response.code);
		return response;
	}
}
