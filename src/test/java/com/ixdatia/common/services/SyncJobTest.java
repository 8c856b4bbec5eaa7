/*
 * Plays two devices of one account: registeredUser starts device A, registers and approves a new
 * login, stores its credentials in the settings and exchanges them. A test saves tags and records,
 * then waits until nothingPending shows that the sync engine has no task and nothing left to push.
 * switchTo then moves this device's database and media folders aside and restores the other
 * device's. restart clears the App, AppGui and SyncInteractionHelper statics, sets a new
 * ANDROID_ID and builds App again. On the new device, signIn causes a full sync, and answerYes
 * confirms the transfer question that the two pictures raise.
 */
package com.ixdatia.common.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.model.MediaContainer;
import com.ixdatia.common.model.MediaEntity;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.protocol.RegisterResponse;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.DashboardActivity;
import com.ixdatia.gui.activities.PrefsActivity;
import com.ixdatia.gui.activities.helpers.SyncInteractionHelper;
import com.ixdatia.hunting.AppTestBase;
import com.ixdatia.hunting.R;

/**
 * A registered user's tags and records, with their pictures, go through the sync
 * engine and the stand-in from one device to a second one of the same account and back. A device
 * is the app's database and media folder with its own device id; switching devices restarts App.
 */
public class SyncJobTest extends AppTestBase {

	/** Over 0.1 MB, so the user is asked before the pictures are sent. */
	private static final byte[] PICTURE = new byte[120 * 1024];
	static {
		// 120 * 1024 = 122,880 bytes, about 0.117 MB. The bytes cycle through all 256 values, so
		// assertArrayEquals can tell a damaged or reordered copy from the original.
		for (int i = 0; i < PICTURE.length; i++)
			PICTURE[i] = (byte) i;
	}

	/**
	 * The id of the device currently running; switchTo uses it to name the folders it moves aside.
	 */
	private String device = "A";

	@Before
	public void registeredUser() throws Throwable {
		restart("A");
		// nanoTime gives each test a login that has not been registered yet.
		String login = "sync" + System.nanoTime();
		RegisterResponse account = App.instance().getProtocol().Register(login, "secret", login + "@example.org", null, null, "Syncer");
		App.instance().getProtocol().Approve(account.account_token);
		SettingsService settings = App.instance().getSettings();
		settings.userSettings().setLogin(login);
		settings.userSettings().setPassword("secret");
		settings.userSettings().setRegistered(true);
		settings.exchangeSettings(false);
	}

	/** No sync of this device may outlive the test. */
	@After
	public void syncDone() throws Throwable {
		// The wait runs on whichever device the test ended on.
		waitUntil(() -> nothingPending());
	}

	@Test
	public void aTagAndARecordWithAPictureReachTheSecondDevice() throws Throwable {
		open();
		TagInfo tag = new TagInfo();
		tag.name = "High seat";
		// The picture is attached before the save, so the tag is stored together with its media
		// item.
		setPicture(tag, MediaItemOwner.TAG);
		App.instance().getTags().saveTag(tag);
		RecordInfo record = new RecordInfo();
		record.comments = "Roe buck";
		setPicture(record, MediaItemOwner.RECORD);
		App.instance().getRecords().saveRecord(record);
		// Both pictures are pending, so the transfer question comes up and must be answered before
		// anything is pushed.
		answerYes();
		waitUntil(() -> nothingPending());

		switchTo("B");
		signIn();
		// Device B asks again, this time before it fetches the two pictures.
		answerYes();
		// Waiting only for the counts is not enough: the picture files arrive after the rows, and
		// pictureOf returns null until they do.
		waitUntil(() -> tags().size() == 1 && records().size() == 1 && pictureOf(tags().get(0)) != null
				&& pictureOf(records().get(0)) != null);
		assertEquals("High seat", tags().get(0).name);
		assertEquals("Roe buck", records().get(0).comments);
		assertArrayEquals(PICTURE, pictureOf(tags().get(0)));
		assertArrayEquals(PICTURE, pictureOf(records().get(0)));
	}

	@Test
	public void anEditAndADeleteOnTheSecondDeviceComeBackAndADeleteGoesOver() throws Throwable {
		open();
		TagInfo tag = new TagInfo();
		tag.name = "High seat";
		App.instance().getTags().saveTag(tag);
		RecordInfo record = new RecordInfo();
		App.instance().getRecords().saveRecord(record);
		waitUntil(() -> nothingPending());
		switchTo("B");
		signIn();
		waitUntil(() -> tags().size() == 1 && records().size() == 1);

		TagInfo there = tags().get(0);
		there.name = "Ladder";
		// The change is recorded with onModified as well as set on the field, before the save.
		there.onModified("name");
		App.instance().getTags().saveTag(there);
		App.instance().getRecords().markRecordDeleted(records().get(0), true);
		waitUntil(() -> nothingPending());

		switchTo("A");
		signIn();
		// On A, the deleted record is gone and the tag has B's new name; tags().get(0) is read
		// only after records() is empty.
		waitUntil(() -> records().isEmpty() && "Ladder".equals(tags().get(0).name));

		App.instance().getTags().markTagDeleted(tags().get(0), true);
		waitUntil(() -> nothingPending());
		switchTo("B");
		signIn();
		waitUntil(() -> tags().isEmpty());
	}

	/**
	 * The user signs in in the settings: the account's validation marks a full sync, which the
	 * dashboard's resume starts.
	 */
	private static void signIn() throws Throwable {
		ActivityController<PrefsActivity> prefs = Robolectric.buildActivity(PrefsActivity.class).setup();
		SharedPreferences values = PreferenceManager.getDefaultSharedPreferences(prefs.get());
		// Writing false first makes the write of true a change of value. Android notifies
		// preference listeners only for changed values, so the validation runs even if the flag
		// was already true.
		values.edit().putBoolean(SettingsService.IS_REGISTERED_KEY, false).commit();
		values.edit().putBoolean(SettingsService.IS_REGISTERED_KEY, true).commit();
		// This waits for the validation's progress dialog to close.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the validation's progress
		// The settings screen is torn down before the dashboard opens, because the dashboard's
		// resume starts the sync.
		prefs.pause().stop().destroy();
		open();
	}

	/** The user is asked before the pictures' 0.23 MB are sent or fetched. */
	private static void answerYes() throws Throwable {
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null);
		TextView question = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
		// The expected size is 2 * 122,880 / 1024 / 1024 = 0.234375 MB, formatted by the string
		// resource.
		assertEquals(App.instance().format(R.string.would_like_to_transfer_data_1, 2 * PICTURE.length / 1024.0 / 1024.0),
				question.getText().toString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void open() {
		Robolectric.buildActivity(DashboardActivity.class).setup();
		// This runs the tasks that the dashboard's setup posted to the main looper.
		ShadowLooper.idleMainLooper();
	}

	private static void setPicture(MediaEntity entity, int owner) throws Throwable {
		MediaStorageService storage = App.instance().getMediaStorage();
		MediaItemInfo item = new MediaItemInfo(owner, "", MediaType.MEDIA_TYPE_PICTURE);
		// The file name comes from the storage service. calculateSize is called after the bytes
		// are written, so it measures the written picture.
		item.media_file = storage.createMediaFileName(item);
		FileUtils.writeByteArrayToFile(storage.getMediaFolder().getFile(item.media_file, true), PICTURE);
		item.calculateSize();
		MediaContainer container = entity.getMediaContainer();
		container.setMediaItem(0, item);
		// The picture goes into slot 0, which is the slot pictureOf reads.
		entity.setMediaFromContainer(container, new ArrayList<Uri>());
	}

	private static byte[] pictureOf(MediaEntity entity) throws Throwable {
		// findFileByID returns null until the picture has arrived, which keeps the waits polling.
		String file = App.instance().getMediaStorage().getMediaFolder().findFileByID(entity.getMediaItemID(0));
		return file == null ? null : FileUtils.readFileToByteArray(App.instance().getMediaStorage().getMediaFolder().getFile(file, false));
	}

	private static ArrayList<TagInfo> tags() throws Throwable {
		return App.instance().getTags().getAllTags(true, null);
	}

	private static ArrayList<RecordInfo> records() throws Throwable {
		return App.instance().getRecords().getAllRecords(null, null, false, null);
	}

	/** The engine has no task running and nothing is left to push. */
	private static boolean nothingPending() throws Throwable {
		// Reflection reads the engine's private task field; null means no sync task is running.
		Field task = SyncEngineServiceImpl.class.getDeclaredField("sync_engine_task");
		task.setAccessible(true);
		SyncClientService client = App.instance().getSyncClient();
		return task.get(App.instance().getSyncEngine()) == null
				&& client.getClientModifiedEntityInfo(TagInfo.class).pending_count == 0
				&& client.getClientModifiedEntityInfo(RecordInfo.class).pending_count == 0
				&& client.getClientModifiedEntityInfo(MediaItemInfo.class).pending_count == 0;
	}

	/** Keeps this device's database and media folder aside and brings back the other's. */
	private void switchTo(String other) throws Exception {
		// App is shut down before its folders are renamed.
		App.instance().uninit();
		Context ctx = RuntimeEnvironment.getApplication();
		// The parent of the database file is the whole databases folder, so every database of the
		// device moves with it.
		File db = ctx.getDatabasePath("IxdaTiaDB").getParentFile();
		File media = new File(Environment.getExternalStorageDirectory(), MediaFolder.DIRECTORY);
		for (File dir : new File[] { db, media }) {
			File kept = new File(dir.getPath() + "." + other);
			// On the first switch to B, databases becomes databases.A and there is no databases.B,
			// so B starts empty. The assert also passes when a folder does not exist yet.
			assertTrue(!dir.exists() || dir.renameTo(new File(dir.getPath() + "." + device)));
			assertTrue(!kept.exists() || kept.renameTo(dir));
		}
		// restart sets device to the new id, so the next switch stores this device's folders under
		// its own name.
		restart(other);
	}

	/** A new process: App, AppGui and the session's sync answers start afresh. */
	private void restart(String id) throws Exception {
		device = id;
		// Each device gets its own ANDROID_ID, "deviceA" or "deviceB".
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device" + id);
		String[][] statics = { { App.class.getName(), "_instance" }, { AppGui.class.getName(), "_instance" },
				{ SyncInteractionHelper.class.getName(), "sync_media_items" } };
		for (String[] s : statics) {
			Field field = Class.forName(s[0]).getDeclaredField(s[1]);
			field.setAccessible(true);
			// With these statics null, the next line builds a new App instance instead of
			// returning the old one.
			field.set(null, null);
		}
		assertNotNull(App.instance(RuntimeEnvironment.getApplication()));
	}


}
