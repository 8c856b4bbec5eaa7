/*
 * Reads and writes tag records through the inherited Dao helpers. Deletion is a soft flag that
 * also flags the tag's three attached media items. Listing hides flagged rows and, optionally,
 * tags whose expiry has passed, and sorts by a field the caller picks, with time descending as the
 * default. Two self-check routines test save, update and soft delete against the live store, and
 * add 500 sample tags that each have a picture.
 */
package com.ixdatia.common.data;

import com.ixdatia.common.model.MediaContainer;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.common.utils.UtcDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class TagDao extends Dao {
	public static final String FIELD_NAME = "name";
	public static final String FIELD_TIME = "time";

	public static ArrayList<TagInfo> getAllTags(boolean includeExpired, boolean includeDeleted, 
			String sortByField) throws Throwable {
		// Builds the filter passed to loadAll. The '1 = 1' keeps the clause valid when there is no
		// delete filter, so the expiry condition can always be added with ' and'. A tag is
		// unexpired when expireUTCDate is later than the current UTC time formatted by TimeHelper,
		// or when it has no expiry at all.
		StringBuilder query = new StringBuilder();
		if(includeDeleted)
			query.append("1 = 1");
		else 
			query.append("isDeleted = 0");

		if(!includeExpired)
			query.append(String.format(" and (expireUTCDate > '%s' or expireUTCDate is null) ",
					TimeHelper.formatDate(new UtcDate())));

		// Null, empty or "time" becomes "time desc" (newest first), while any other value, such as
		// "name", is used as the order clause unchanged.
		if(StringUtils.isEmpty(sortByField) || StringUtils.equals(sortByField, FIELD_TIME))
			sortByField = "time desc";

		return loadAll(TagInfo.class, query.toString(), sortByField);
	}

	public static TagInfo getTagById(UUID tag_id) throws Throwable {
		return loadById(TagInfo.class, tag_id);
	}

	public static int getTagCount() throws Throwable {
		String query = "SELECT COUNT(*) FROM Tag WHERE isDeleted = 0";
		return executeScalar(Integer.class, query);
	}

	public static void saveTag(TagInfo tagInfo) throws Throwable {
		save(tagInfo);
	}

	/**
	 * Always throws, whatever the argument.
	 */
	public static void _deleteTag(TagInfo tag_info) throws Throwable {
		throw new Exception("This method is only for debug purposes");
	}

	public static void markTagDeleted(TagInfo info) throws Throwable {
		// The media items are flagged before the tag itself, one for each slot id.
		MediaItemDao.markMediaItemDeleted(info.media_item0_id);
		MediaItemDao.markMediaItemDeleted(info.media_item1_id);
		MediaItemDao.markMediaItemDeleted(info.media_item2_id);

		markDeleted(TagInfo.class, info.getID());
	}

	public static void markAllTagsDeleted() throws Throwable {
		// owner type 1: tags
		MediaItemDao.markAllMediaItemsDeletedByOwner(MediaItemOwner.TAG);
		markAllDeleted(TagInfo.class);
	}

	public static void testTagDB() throws Throwable {
		// Each listing includes expired tags and leaves out deleted ones. So the count should rise
		// by one after the save, stay the same after the update and drop by one after the soft
		// delete.
		ArrayList<TagInfo> tags = getAllTags(true, false, null);
		int initialTagCount = tags.size();

		TagInfo tag = new TagInfo();
		tag.name = "Car";
		tag.comments = "parking";
		tag.location = "Kiev";
		saveTag(tag);

		tags = getAllTags(true, false, FIELD_NAME);
		if(initialTagCount != (tags.size() - 1))
			throw new Exception("test TagDB failed (wrong tag count after saving new Tag)");

		initialTagCount = tags.size();
		TagInfo existingTag = tags.get(tags.size() - 1);
		existingTag.name = "Center"; 
		existingTag.comments = "Distination Point";
		existingTag.time = new Date();
		saveTag(existingTag);

		tags = getAllTags(true, false, FIELD_TIME);
		if(initialTagCount != tags.size())
			throw new Exception("test TagDB failed (wrong tag count after updating existing Tag)");

		initialTagCount = tags.size();
		// The list is sorted by time descending, so the last element is the oldest tag.
		TagInfo deletingTag = tags.get(tags.size() - 1);
		markTagDeleted(deletingTag);

		int tagCount = getAllTags(true, false, null).size();
		if(initialTagCount != tagCount + 1)
			throw new Exception("test TagDB failed (wrong tag count after deleting existing Tag)");
	}

	public static void stressTagTest() throws Throwable {
		for(int i = 0; i < 500; i++) {
			TagInfo tag = new TagInfo();
			tag.name = "Tag #" + i;
			tag.location = "Kiev";

			MediaContainer container = tag.getMediaContainer();
			container.setMediaItem(0, new MediaItemInfo(MediaItemOwner.NO_OWNER, "test.jpg", MediaType.MEDIA_TYPE_PICTURE));
			tag.setMediaFromContainer(container, null);
			TagDao.saveTag(tag);
		}
	}

}
