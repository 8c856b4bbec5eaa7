package com.ixdatia.hunting;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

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
		// One server per run, on a free port, shared by every subclass through the static field.
		if (server == null) {
			server = new BackendStandIn();
			server.start(0);
		}
		// URLs are set again for each test, since other tests point ServerUrl at servers of their
		// own.
		ServerProtocol.ServerUrl = server.getBaseUrl() + "s1/";
		ServerProtocol.ElevationUrl = server.getBaseUrl() + BackendStandIn.ELEVATION_PATH;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clearing the static _instance fields lets App.instance build a new App on this test's
		// Application instead of reusing the previous test's.
		for (Class<?> single : new Class<?>[] { App.class, AppGui.class }) {
			Field instance = single.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		App.instance(RuntimeEnvironment.getApplication());
	}

	/** A fix from the device's location provider, as the location manager hands it on. */
	protected static void feedLocation(String provider, float accuracy, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).simulateLocation(location);
		// Listeners fed on the main looper get the fix only once it has run.
		ShadowLooper.idleMainLooper();
	}

	/** The intent as the system hands it to the screen it starts: through a parcel. */
	protected static Intent delivered(Intent intent) {
		// The parcel round trip makes extras behave as they do on a device.
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds the parcel before reading it back.
		parcel.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(parcel);
	}

	protected interface Condition {
		boolean call() throws Throwable;
	}

	/** Waits, bounded, for work of the app's own threads, running the main looper meanwhile. */
	protected static void waitUntil(Condition condition) throws Throwable {
		// At most 600 rounds of 50 ms, about 30 s; the condition is checked once more afterwards
		// so a miss fails with "timed out".
		for (int i = 0; i < 600 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		Assert.assertTrue("timed out", condition.call());
	}

	/** The poller's thread outlives the test: tracking is switched off so it stops. */
	@After
	public void stopTracking() {
		App.instance().getTrackControl().setTracking(false);
	}

	/** The texts a view shows, the rows of a list's adapter included. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		if (view instanceof ExpandableListView) {
			ExpandableListAdapter a = ((ExpandableListView) view).getExpandableListAdapter();
			for (int g = 0; g < a.getGroupCount(); g++) {
				// Group and child views are built from the adapter with no view to reuse, so every
				// row is read, shown or not.
				out.addAll(texts(a.getGroupView(g, true, null, (ViewGroup) view)));
				for (int c = 0; c < a.getChildrenCount(g); c++)
					out.addAll(texts(a.getChildView(g, c, false, null, (ViewGroup) view)));
			}
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.addAll(texts(list.getAdapter().getView(i, null, list)));
		} else if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		}
		return out;
	}

	/** Clicks the parent of the text view that shows the text; true when one was found. */
	protected static boolean clickText(View view, String text) {
		// The first match in depth-first order is clicked.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return ((View) view.getParent()).performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (clickText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
