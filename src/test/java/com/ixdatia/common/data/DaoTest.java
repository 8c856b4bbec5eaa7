/*
 * Robolectric tests of the DAOs on the database held by App. The first drives each entity kind
 * through save, reload, listing in default and named orders and marking deleted, then reads the
 * rows back through a new DatabaseHelper on the same file. The second follows the per-class
 * pending counts kept by SyncClientService, and the third drops all tables, recreates an older
 * journal table at version 7 and checks that init brings every table up to date.
 */
package com.ixdatia.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ixdatia.common.App;
import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TrackGroup;
import com.ixdatia.common.model.TrackInfo;
import com.ixdatia.common.model.WeaponInfo;
import com.ixdatia.common.services.SyncClientService;
import com.ixdatia.common.utils.UtcDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app (AppContext) creates and inits its DatabaseHelper on a new database; the DAOs work on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	// App is a process-wide singleton: its helper and database outlive a single test
	@Before
	public void clearTables() {
		// Lists the seven tables the tests write to; rows left by one test would shift the counts,
		// list orders and pending counts asserted by the next.
		DatabaseHelper helper = App.instance().getDatabaseHelper();
		for (String table : new String[] { "Tag", "Hit", "Track", "Weapon", "Ammo", "Gallery", "MediaItem" })
			helper.deleteAll(table);
	}

	@Test
	public void eachKindIsSavedLoadedListedMarkedDeletedAndKeptInTheFile() throws Throwable {
		TagInfo tag1 = new TagInfo();
		tag1.name = "Alpha";
		tag1.time = new Date(1000000);
		TagInfo tag2 = new TagInfo();
		tag2.name = "Beta";
		tag2.time = new Date(2000000);
		TagDao.saveTag(tag1);
		TagDao.saveTag(tag2);
		// saveTag has left an id on the object; the second saveTag on the reloaded tag must update
		// that row, not add one.
		tag1 = TagDao.getTagById(tag1.id);
		assertEquals("Alpha", tag1.name);
		tag1.comments = "parking";
		TagDao.saveTag(tag1);
		assertEquals("parking", TagDao.getTagById(tag1.id).comments);
		// Without an order field tag2 comes first; FIELD_NAME sorts Alpha before Beta. A third id
		// here would mean a duplicate row.
		assertIds(TagDao.getAllTags(true, false, null), tag2.id, tag1.id);
		assertIds(TagDao.getAllTags(true, false, TagDao.FIELD_NAME), tag1.id, tag2.id);
		TagDao.markTagDeleted(tag1);
		// Marked rows stay in the table, as the reopened helper shows, but leave these lists.
		assertIds(TagDao.getAllTags(true, false, null), tag2.id);

		RecordInfo record1 = new RecordInfo();
		record1.animal = "Deer";
		record1.time = new Date(1000000);
		RecordInfo record2 = new RecordInfo();
		record2.animal = "Boar";
		record2.time = new Date(2000000);
		RecordDao.saveRecord(record1);
		RecordDao.saveRecord(record2);
		// Sorted by animal, Boar comes first, so index 1 is Deer.
		record1 = RecordDao.getAllRecords(null, null, false, RecordDao.FIELD_ANIMAL).get(1);
		assertEquals("Deer", record1.animal);
		record1.weight = 80;
		RecordDao.saveRecord(record1);
		assertIds(RecordDao.getAllRecords(null, null, false, null), record2.id, record1.id);
		// Index 1 of the default order is record1 again, now with weight 80.
		assertEquals(80, RecordDao.getAllRecords(null, null, false, null).get(1).weight, 0);
		RecordDao.markRecordDeleted(record1);
		assertIds(RecordDao.getAllRecords(null, null, false, null), record2.id);
		// Two saved, one marked: the count is 1.
		assertEquals(1, RecordDao.getRecordCount());

		TrackInfo track1 = new TrackInfo();
		track1.from_date = new Date(1000000);
		// Both tracks carry the same date value, and the test expects them in one group.
		track1.date = 20260101;
		TrackInfo track2 = new TrackInfo();
		track2.from_date = new Date(2000000);
		track2.date = 20260101;
		TrackDao.saveTrack(track1);
		TrackDao.saveTrack(track2);
		assertEquals(20260101, TrackDao.getTrackInfoById(track1.id).date);
		ArrayList<TrackGroup> groups = TrackDao.getTrackGroups();
		assertEquals(1, groups.size());
		assertIds(TrackDao.getTrackGroupChildren(groups.get(0)), track2.id, track1.id);
		TrackDao.markTrackDeleted(track1);
		// groups was fetched before the mark, and the same group now lists only track2.
		assertIds(TrackDao.getTrackGroupChildren(groups.get(0)), track2.id);

		WeaponInfo weapon1 = new WeaponInfo();
		weapon1.name = "Rifle";
		WeaponInfo weapon2 = new WeaponInfo();
		weapon2.name = "Carbine";
		WeaponDao.saveWeapon(weapon1);
		WeaponDao.saveWeapon(weapon2);
		assertIds(WeaponDao.getAllWeapons(false), weapon2.id, weapon1.id);
		WeaponDao.markWeaponDeleted(weapon1);
		assertIds(WeaponDao.getAllWeapons(false), weapon2.id);
		// Passing true includes marked weapons, in the same order as before the mark.
		assertIds(WeaponDao.getAllWeapons(true), weapon2.id, weapon1.id);

		AmmoInfo ammo1 = new AmmoInfo();
		ammo1.name = "Slug";
		ammo1.type = "12/70";
		AmmoInfo ammo2 = new AmmoInfo();
		ammo2.name = "Buckshot";
		AmmoDao.saveAmmo(ammo1);
		AmmoDao.saveAmmo(ammo2);
		assertIds(AmmoDao.getAllAmmos(false), ammo2.id, ammo1.id);
		// Only ammo1 has a type, so the list holds that single type; ammo2 adds none.
		assertEquals("[12/70]", AmmoDao.getTypes().toString());
		AmmoDao.markAmmoDeleted(ammo1);
		assertIds(AmmoDao.getAllAmmos(false), ammo2.id);
		assertEquals(1, AmmoDao.getAmmoCount());

		GalleryInfo item1 = new GalleryInfo();
		item1.time = new Date(1000000);
		GalleryInfo item2 = new GalleryInfo();
		item2.time = new Date(2000000);
		GalleryDao.saveItem(item1);
		GalleryDao.saveItem(item2);
		assertIds(GalleryDao.getAllItems(false), item2.id, item1.id);
		GalleryDao.markItemDeleted(item1);
		assertIds(GalleryDao.getAllItems(false), item2.id);
		assertEquals(1, GalleryDao.getItemCount());

		// Different owners show that marking by owner 1 reaches media1 and leaves media2.
		MediaItemInfo media1 = newMediaItem(1);
		MediaItemInfo media2 = newMediaItem(3);
		MediaItemDao.saveMediaItem(media1);
		MediaItemDao.saveMediaItem(media2);
		assertEquals("photo.jpg", MediaItemDao.getMediaItem(media1.id).media_file);
		assertEquals(2, MediaItemDao.getAllMediaItems().size());
		MediaItemDao.markAllMediaItemsDeletedByOwner(1);
		// Media items are checked through isDeleted, since they are marked rather than removed.
		assertTrue(MediaItemDao.getMediaItem(media1.id).isDeleted());
		assertTrue(!MediaItemDao.getMediaItem(media2.id).isDeleted());

		// a second helper on the same file: the rows, deleted ones included, are still there
		App.instance().getDatabaseHelper().close();
		// This helper opens the same file after the app's helper is closed; loadById takes the
		// table by name, so records are read from Hit.
		DatabaseHelper helper = new DatabaseHelper(App.instance().getContext());
		// The marked tag's row is still present and carries is_deleted.
		assertTrue(helper.loadById(TagInfo.class, "Tag", tag1.id).is_deleted);
		assertEquals("Boar", helper.loadById(RecordInfo.class, "Hit", record2.id).animal);
		assertNotNull(helper.loadById(TrackInfo.class, "Track", track2.id));
		assertEquals("Carbine", helper.loadById(WeaponInfo.class, "Weapon", weapon2.id).name);
		assertTrue(helper.loadById(AmmoInfo.class, "Ammo", ammo1.id).is_deleted);
		assertNotNull(helper.loadById(GalleryInfo.class, "Gallery", item2.id));
		// Owner 3 is media2's, which the marking by owner 1 skipped.
		assertEquals(3, helper.loadById(MediaItemInfo.class, "MediaItem", media2.id).owner);
		helper.close();
	}

	@Test
	public void savedAndDeletedEntitiesArePendingForSync() throws Throwable {
		// Each entity kind is saved once into empty tables, so each class starts with one pending
		// entity.
		MediaItemInfo media = newMediaItem(4);
		MediaItemDao.saveMediaItem(media);
		TagInfo tag = new TagInfo();
		TagDao.saveTag(tag);
		RecordInfo record = new RecordInfo();
		RecordDao.saveRecord(record);
		TrackInfo track = new TrackInfo();
		TrackDao.saveTrack(track);
		WeaponInfo weapon = new WeaponInfo();
		weapon.name = "Rifle";
		WeaponDao.saveWeapon(weapon);
		AmmoInfo ammo = new AmmoInfo();
		AmmoDao.saveAmmo(ammo);
		GalleryInfo item = new GalleryInfo();
		// The gallery item refers to media by id.
		item.media_item_id = media.id;
		GalleryDao.saveItem(item);

		SyncClientService client = App.instance().getSyncClient();
		Entity[] entities = { tag, record, track, weapon, ammo, item, media };
		for (Entity entity : entities) {
			// Counted per class; the message names the entity whose count is wrong.
			assertEquals(entity.toString(), 1, client.getClientModifiedEntityInfo(entity.getClass()).pending_count);
			client.setClientEntitySynced(entity, new UtcDate());
			assertEquals(entity.toString(), 0, client.getClientModifiedEntityInfo(entity.getClass()).pending_count);
		}

		// media gets no mark call of its own, yet the loop below includes it, so after the gallery
		// item's deletion MediaItemInfo must again show one pending entity.
		TagDao.markTagDeleted(tag);
		RecordDao.markRecordDeleted(record);
		TrackDao.markTrackDeleted(track);
		WeaponDao.markWeaponDeleted(weapon);
		AmmoDao.markAmmoDeleted(ammo);
		GalleryDao.markItemDeleted(item);
		for (Entity entity : entities) {
			assertEquals(entity.toString(), 1, client.getClientModifiedEntityInfo(entity.getClass()).pending_count);
		}
	}

	@Test
	public void anOldDatabaseIsUpgradedToTheSchemaOfEveryEntity() throws Throwable {
		// The app's helper is used to rewrite its own file into an older shape, then closed so a
		// fresh helper opens it anew.
		DatabaseHelper app_helper = App.instance().getDatabaseHelper();
		SQLiteDatabase db = app_helper.getWritableDatabase();
		// All tables go, so init must create six from nothing and upgrade the old Hit.
		for (String table : new String[] { "Hit", "Tag", "Track", "Weapon", "Ammo", "Gallery", "MediaItem" })
			db.execSQL("DROP TABLE " + table);
		// the journal table as it was before upd_8
		db.execSQL("CREATE TABLE Hit (id TEXT PRIMARY KEY NOT NULL, time TEXT, result TEXT, target TEXT, animalIcon TEXT, "
				+ "quantity REAL, weight REAL, comments TEXT, location TEXT, latitude REAL, longitude REAL, altitude REAL, "
				+ "huntingArea TEXT, temperature REAL, condition TEXT, wind TEXT, humidity TEXT, pictureFile TEXT, "
				+ "pictureFile1 TEXT, pictureFile2 TEXT, pictureModifiedUTCDate TEXT)");
		// The old row has target but no animal column; the last assertion reads it back as animal
		// Deer.
		db.execSQL("INSERT INTO Hit (id, time, target) VALUES (?, ?, ?)",
				new Object[] { "01a26ea7-1a9e-7000-843d-9bb93a8b0ed1", "2010-05-01 10:00:00.000", "Deer" });
		// Version 7 makes the next open treat the file as older, so the upgrade steps run.
		db.setVersion(7);
		app_helper.close();

		DatabaseHelper helper = new DatabaseHelper(App.instance().getContext());
		helper.init();
		Class<?>[] classes = { RecordInfo.class, TagInfo.class, TrackInfo.class, WeaponInfo.class, AmmoInfo.class,
				GalleryInfo.class, MediaItemInfo.class };
		for (Class<?> cls : classes) {
			EntityDescriptor desc = EntityDescriptor.get(cls);
			List<String> columns = helper.getColumns(desc);
			// Every mapped field must be a column under its db_name, with the two sync date
			// columns checked as well.
			for (FieldDescriptor field : desc.values())
				assertTrue(desc.tableName() + "." + field.db_name, columns.contains(field.db_name));
			assertTrue(desc.tableName(), columns.containsAll(Arrays.asList("serverSyncUTCDate", "clientSyncUTCDate")));
		}
		helper.close();
		// RecordDao reads through the App's helper, not the closed one; the upgraded row is the
		// only record, hence index 0.
		assertEquals("Deer", RecordDao.getAllRecords(null, null, false, null).get(0).animal);
	}

	/**
	 * media_type and media_file are fixed; only owner varies between callers.
	 */
	private static MediaItemInfo newMediaItem(int owner) {
		MediaItemInfo media = new MediaItemInfo();
		media.owner = owner;
		media.media_type = 1;
		media.media_file = "photo.jpg";
		return media;
	}

	/**
	 * Compares ids in list order, so a missing, extra or misplaced row fails.
	 */
	private static void assertIds(List<? extends Entity> list, UUID... ids) {
		List<UUID> actual = new ArrayList<UUID>();
		for (Entity entity : list)
			actual.add(entity.getID());
		assertEquals(Arrays.asList(ids), actual);
	}
}
