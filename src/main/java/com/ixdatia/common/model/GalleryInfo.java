/*
 * Gallery entry stored in the Gallery table and exposed as a point of interest with only name and
 * coordinates; the other POI properties are fixed and their setters discard values. The attached
 * media is referenced by media_item_id and reached through a lazily created MediaItemByID helper.
 * Three older media columns are still mapped to the table but left out of JSON.
 */
package com.ixdatia.common.model;

import android.net.Uri;

import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;
import com.ixdatia.common.utils.UUIDUtils;
import com.ixdatia.common.utils.UtcDate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;
import java.util.UUID;

@DataEntity(DbName = "Gallery")
public class GalleryInfo extends EntityInfo implements POI {
	private static final long serialVersionUID = 1L;

	//props
	@DataField(DbName = "id")
	@Expose @SerializedName("GalleryID")
	public UUID   id = UUIDUtils.generateSequential();
	@DataField(DbName = "name")
	@Expose @SerializedName("Name")
	public String name = "";
	@DataField(DbName = "time")
	@Expose @SerializedName("Time")
	public Date   time = new Date();
	@DataField(DbName = "comments")
	@Expose @SerializedName("Comments")
	public String comments = "";
	@DataField(DbName = "latitude")
	@Expose @SerializedName("Latitude")
	public double latitude = 0;
	@DataField(DbName = "longitude")
	@Expose @SerializedName("Longitude")
	public double longitude = 0;
	@DataField(DbName = "mediaItemID")
	@Expose @SerializedName("MediaItemID")
	public UUID media_item_id;
	// [backward compatibility]
	@DataField(DbName = "mediaType")
	public int mediaType_legacy=0;
	@DataField(DbName = "mediaFile")
	public String mediaFile_legacy="";
	@DataField(DbName = "mediaModifiedUTCDate")
	public UtcDate mediaModifiedUTCDate_legacy=new UtcDate();

	/**
	 * Transient so it is left out of Java serialization; recreated on demand.
	 */
	private transient MediaItemByID media_item_by_id;
	
	//IEntity
	@Override public UUID               getID() { return id; }

	//IPOI
	@Override public double getLatitude() { return latitude; }
	@Override public void   setLatitude(double lat) { latitude = lat; }
	@Override public double getLongitude() { return longitude; }
	@Override public void   setLongitude(double lng) { longitude = lng; }
	/**
	 * Fixed values: altitude and direction always read 0, location and icon null, and the matching
	 * setters have no effect.
	 */
	@Override public double getAltitude() { return 0; }
	@Override public void   setAltitude(double alt) { }
	@Override public String getLocation() { return null; }
	@Override public void   setLocation(String loc) { }
	@Override public String getIcon() { return null; }
	@Override public void   setIcon(String icon) { }
	@Override public String getName() { return name; }
	@Override public void   setName(String nm) { this.name = nm; }
	@Override public int    getDirection() { return 0; }
	@Override public void   setDirection(int dir) { }
	@Override public boolean isServer() { return false; }
	@Override public void setServer(boolean is_server) {}

	//methods
	private void ensureMediaItemByID() {
		if (media_item_by_id == null)
			media_item_by_id = new MediaItemByID();
		media_item_by_id.setCurrentID(media_item_id);
	}
	public void assignMediaItem(MediaItemInfo media_item, List<String> unused_files) throws Throwable {
		ensureMediaItemByID();
		// The helper returns the ID to store, which replaces the field; unused_files is handed to
		// it for files it reports as no longer needed.
		media_item_id = media_item_by_id.assignMediaItem(media_item, unused_files);
	}
	public int getMediaType() throws Throwable {
		ensureMediaItemByID();
		return media_item_by_id.getMediaType();
	}
	public Uri getMediaUri() throws Throwable {
		ensureMediaItemByID();
		return media_item_by_id.getMediaUri();
	}
}
