package com.ixdatia.hunting;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.os.Environment;

import com.ixdatia.common.App;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.gui.AppGui;
import com.ixdatia.stubs.server.BackendStandIn;

/**
 * Base of the job tests: the host's part, as StartApp does it. One backend stand-in on loopback
 * for the run, mounted external storage, and a fresh App and AppGui for each test: each keeps its instance in
 * a static field, which outlives the Application that Robolectric makes anew for every test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendStandIn server;

	@Before
	public void startApp() throws Exception {
		if (server == null) {
			server = new BackendStandIn();
			server.start(0);
		}
		ServerProtocol.ServerUrl = server.getBaseUrl() + "s1/";
		ServerProtocol.ElevationUrl = server.getBaseUrl() + BackendStandIn.ELEVATION_PATH;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (Class<?> single : new Class<?>[] { App.class, AppGui.class }) {
			Field instance = single.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		App.instance(RuntimeEnvironment.getApplication());
	}

	/** The poller's thread outlives the test: tracking is switched off so it stops. */
	@After
	public void stopTracking() {
		App.instance().getTrackControl().setTracking(false);
	}
}
