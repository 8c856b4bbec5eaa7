/*
 * Points the app at a server of the test's own that serves files written to a temporary folder: a
 * customization entry, a three-item RSS feed and one tooltip. The first test sends an
 * install-referrer broadcast whose campaign names that customization. It then checks the
 * dashboard's news flipper, the news list, the link an item opens and the list again after a
 * restart. The second test advances simulated time for the tooltip fetch, checks that the tooltip
 * shows only once on the notes screen, and logs an error that the server must record.
 */
package com.ixdatia.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.controls.dashboard.LinksFlipView;
import com.ixdatia.gui.controls.popup.PopupWindow;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;
import com.ixdatia.stubs.server.BackendStandIn;

/**
 * A feed and tooltips of our own in the stand-in's data. The feed's address comes with the
 * customization of the install referrer; the server's tooltips are fetched 3 minutes after the
 * start; an error the app logs reaches the stand-in's androidlog. The news list loads the feed
 * itself when it holds none.
 */
public class NewsJobTest extends AppTestBase {

	/**
	 * JUnit creates this folder before each test and deletes it afterwards; the server is built
	 * over it.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private BackendStandIn own;

	@Before
	public void ownServer() throws Exception {
		// The entry's key, mine, matches the utm_campaign value in the referrer the first test
		// sends.
		write("customize.json", "{\"mine\": {\"custom_key\": \"mine\", \"splash_image_url\": \"\", \"rss_url\": \"rss\"}}");
		// Items are written newest first, dated 13, 12 and 11 December, so Moose sighted is the
		// newest.
		write("rss.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>Mine</title>"
				+ item("Moose sighted", "https://example.org/3", "Sun, 13 Dec 2026 06:00:00 GMT")
				+ item("Fox hunt on Sunday", "https://example.org/2", "Sat, 12 Dec 2026 06:00:00 GMT")
				+ item("Club meeting", "https://example.org/1", "Fri, 11 Dec 2026 06:00:00 GMT")
				+ "</channel></rss>");
		// The tooltip's ec and st values, 1 and 4, are the pair the second test queries.
		write("tooltips.json", "{\"tooltips\": [{\"ec\": 1, \"st\": 4, \"p\": 20, \"key\": \"Notes.Mine\", \"text\": \"Swipe for the journal\"}]}");
		// The files must be in place before the server starts over the folder.
		own = new BackendStandIn(data.getRoot());
		own.start(0);
		ServerProtocol.ServerUrl = own.getBaseUrl() + "s1/";
	}

	@After
	public void stopOwnServer() {
		own.stop();
	}

	@Test
	public void theNewestItemShowsOnTheDashboardAndTheListShowsEveryItem() throws Throwable {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
		// setPackage limits the broadcast to the app's own receivers, and the campaign value mine
		// selects the customization written in setup.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("referrer", "utm_source=club&utm_campaign=mine"));
		final LinksFlipView news = (LinksFlipView) dashboard.findViewById(R.id.links_flip_view);
		// Three children, one for each feed item, show that the feed has loaded.
		waitUntil(() -> news.getChildCount() == 3);
		assertEquals("Moose sighted", ((TextView) news.getCurrentView().findViewById(R.id.tv_txt)).getText().toString());

		news.performClick();
		Intent list_intent = shadowOf(dashboard).getNextStartedActivity();
		assertNotNull(list_intent);
		RssListActivity list = Robolectric.buildActivity(RssListActivity.class, list_intent).setup().get();
		ListView items = list.getListView();
		assertEquals(3, items.getAdapter().getCount());
		// Position 2 is the third and oldest item, whose link is example.org/1.
		items.performItemClick(null, 2, 2);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://example.org/1", open.getDataString());

		// Android recreates the list in a new process, which holds no feed yet
		startApp();
		// startApp gives a fresh App with no feed held, and ServerUrl is pointed at this test's
		// server again before the list is rebuilt.
		ServerProtocol.ServerUrl = own.getBaseUrl() + "s1/";
		final RssListActivity again = Robolectric.buildActivity(RssListActivity.class, list_intent).setup().get();
		// The recreated list must fetch the feed itself to reach three items.
		waitUntil(() -> again.getListView().getAdapter().getCount() == 3);
	}

	@Test
	public void aServerTooltipShowsOnceOnItsScreenAndALoggedErrorReachesTheServer() throws Throwable {
		// Advances simulated time by three minutes so the delayed tooltip fetch runs; the wait
		// that follows covers the server's answer.
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		waitUntil(() -> App.instance().getTooltip().queryTooltip(1, 4) != null);

		ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(AppGui.instance().isTooltipShowing());
		assertEquals("Swipe for the journal", tooltipText());
		// The first notes screen is torn down fully before a second one opens, and no tooltip on
		// the second shows that it appears only once.
		notes.pause().stop().destroy();
		Robolectric.buildActivity(NotesActivity.class).setup();
		ShadowLooper.idleMainLooper();
		assertFalse(AppGui.instance().isTooltipShowing());

		AppExceptionHandler.logError(new IllegalStateException("no fix"), "Tracking:");
		waitUntil(() -> !own.getLog().isEmpty());
		Map<String, String> entry = own.getLog().get(0);
		assertEquals("1", entry.get("level"));
		assertTrue(entry.get("message").startsWith("Tracking:\nno fix"));
	}

	private static String item(String title, String link, String date) {
		// Builds one RSS item with the values inserted unescaped, so titles and links must hold no
		// XML special characters.
		return "<item><title>" + title + "</title><category>Club</category><description>About " + title + "</description><link>" + link
				+ "</link><pubDate>" + date + "</pubDate></item>";
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(data.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String tooltipText() throws Exception {
		// Reads the tooltip's text through two private fields, AppGui's tooltip and PopupWindow's
		// popup_view, then that view's tv_txt.
		Field tooltip = AppGui.class.getDeclaredField("tooltip");
		tooltip.setAccessible(true);
		Field view = PopupWindow.class.getDeclaredField("popup_view");
		view.setAccessible(true);
		return ((TextView) ((View) view.get(tooltip.get(AppGui.instance()))).findViewById(R.id.tv_txt)).getText().toString();
	}


}
