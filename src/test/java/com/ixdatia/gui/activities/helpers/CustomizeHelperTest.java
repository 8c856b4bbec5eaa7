package com.ixdatia.gui.activities.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdatia.common.App;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.stubs.server.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A customization id from the install referrer is kept until the server took it, then applied.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeHelperTest {

	private BackendStandIn server;

	@Before
	public void startServer() throws Exception {
		server = new BackendStandIn();
		server.start(0);
		ServerProtocol.ServerUrl = server.getBaseUrl() + "s1/";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void pendingCustomizationIsKeptUntilTheServerTookIt() {
		CustomizeHelper.addPendingCustomization("partner", "unknown");
		CustomizeHelper.checkCustomization(null);
		assertEquals("unknown", App.instance().getCustomValues().getString("pending_custom_id", null));

		CustomizeHelper.addPendingCustomization("partner", "demo");
		CustomizeHelper.checkCustomization(null);
		// An empty string, not null, marks the pending id as consumed; null would mean the key was
		// never written.
		assertEquals("", App.instance().getCustomValues().getString("pending_custom_id", null));
		assertTrue(App.instance().getCustomize().getRssUrl().endsWith("rss"));
	}
}
