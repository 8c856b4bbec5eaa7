/*
 * Holds one map tag as a Tag table row, a JSON object with Gson keys and a POI. EntityDescriptor
 * maps each @DataField field here to its column, after any mapped fields of MediaEntityInfo. The
 * POI, visibility and picture accessors read and write the same public fields that are stored. The
 * is_server flag, the picture urls and the user have no column and exist only in memory, and that
 * one flag drives isServer, isReadOnly and picturesByUrls together.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;
import com.ixdatia.common.utils.DecimalFormatter;
import com.ixdatia.common.utils.UUIDUtils;
import com.ixdatia.common.utils.UtcDate;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

/**
 * A tag placed on the map, persisted in the Tag table; DbName gives the column and SerializedName
 * the JSON key.
 */
@DataEntity(DbName = "Tag")
public class TagInfo extends MediaEntityInfo implements POI, MediaByUrls, SharedEntity {

    private static final long serialVersionUID = 1L;

    /**
     * A sequential UUID is generated on every construction, so a new tag has its id before its
     * first save.
     */
    @DataField(DbName = "id")
    @Expose
    @SerializedName("TagID")
    public UUID id = UUIDUtils.generateSequential();

    @DataField(DbName = "name")
    @Expose
    @SerializedName("Name")
    public String name = "";

    /**
     * Defaults to the moment the object is constructed.
     */
    @DataField(DbName = "time")
    @Expose
    @SerializedName("Time")
    public Date time = new Date();

    /**
     * Drawable name of the icon; "" is the default icon.
     */
    @DataField(DbName = "icon")
    @Expose
    @SerializedName("Icon")
    public String icon = "";

    @DataField(DbName = "comments")
    @Expose
    @SerializedName("Comments")
    public String comments = "";

    @DataField(DbName = "location")
    @Expose
    @SerializedName("Location")
    public String location = "";

    /**
     * Latitude and longitude start at 0/0, which GeoPoint.isPositionValid rejects as a missing fix
     * until both are set.
     */
    @DataField(DbName = "latitude")
    @Expose
    @SerializedName("Latitude")
    public double latitude = 0;

    @DataField(DbName = "longitude")
    @Expose
    @SerializedName("Longitude")
    public double longitude = 0;

    @DataField(DbName = "altitude")
    @Expose
    @SerializedName("Altitude")
    public double altitude = 0;

    /**
     * Height above the ground in metres.
     */
    @DataField(DbName = "groundHeight")
    @Expose
    @SerializedName("GroundHeight")
    public double ground_height = 0;

    /**
     * GeoDirection bit mask.
     */
    @DataField(DbName = "direction")
    @Expose
    @SerializedName("Direction")
    public int direction = 0;

    /**
     * resetVisibility returns the field to this same PRIVATE default.
     */
    @DataField(DbName = "visibility")
    @Expose
    @SerializedName("Visibility")
    public int visibility = VisibilityType.PRIVATE;

    @DataField(DbName = "visibilityGroup")
    @Expose
    @SerializedName("VisibilityGroup")
    public String visibility_group = "";

    /**
     * Null means the tag never expires.
     */
    @DataField(DbName = "expireUTCDate")
    @Expose
    @SerializedName("ExpireDate")
    public UtcDate expire_date;

    @DataField(DbName = "pictureFile")
    public String pictureFile_legacy = "";
    @DataField(DbName = "pictureFile1")
    public String pictureFile1_legacy = "";
    @DataField(DbName = "pictureFile2")
    public String pictureFile2_legacy = "";

    private String pic0url;
    private String pic1url;
    private String pic2url;

    /**
     * Also unmapped, so the user is not stored in the Tag table.
     */
    private String user;

    /**
     * Unmapped and false by default; setServer is the only method here that changes it.
     */
    private boolean is_server = false;

    public TagInfo() {
    }

    @Override
    public int getVisibility() { return visibility; }
    @Override
    public void setVisibility(int value) { visibility = value; }
    @Override
    public void resetVisibility() { visibility = VisibilityType.PRIVATE; }

    @Override
    public String getVisibilityGroup() { return visibility_group; }
    @Override
    public void setVisibilityGroup(String id) { visibility_group = id; }

    @Override
    public UUID getID() {
        return id;
    }

    @Override
    public boolean isReadOnly() { return is_server; }

    @Override
    int getMediaItemOwner() {
        // Fixed owner code for tags in media item ownership.
        return MediaItemOwner.TAG;
    }

    /**
     * Expired once the expiry date is not after now; a tag without one never expires.
     */
    public boolean isExpired() {
        // A new UtcDate is taken on each call, so the same tag can turn expired between calls.
        return expire_date != null && !expire_date.after(new UtcDate());
    }

    // POI interface
    @Override
    public String getName() { return name; }
    @Override
    public void setName(String value) { name = value; }

    @Override
    public String getIcon() { return icon; }
    @Override
    public void setIcon(String value) { icon = value; }

    @Override
    public String getLocation() { return location; }
    @Override
    public void setLocation(String value) { location = value; }

    @Override
    public double getLatitude() { return latitude; }
    @Override
    public void setLatitude(double value) { latitude = value; }

    @Override
    public double getLongitude() { return longitude; }
    @Override
    public void setLongitude(double value) { longitude = value; }

    @Override
    public double getAltitude() { return altitude; }
    @Override
    public void setAltitude(double value) { altitude = value; }

    @Override
    public int getDirection() { return direction; }
    @Override
    public void setDirection(int value) { direction = value; }
    // end POI interface

    @Override
    public boolean isServer() { return is_server; }
    /**
     * Setting it to true also makes isReadOnly and picturesByUrls return true, since all three
     * read this flag.
     */
    @Override
    public void setServer(boolean ro) { is_server = ro; }

    public String getUser() { return user; }
    public void setUser(String value) { user = value; }

    @Override
    public boolean picturesByUrls() {
        // Server tags load pictures from urls rather than local files.
        return is_server;
    }
    @Override
    public String getPictureUrl(int number) {
        // Indexes outside 0 to MAX_PICTURE_COUNT - 1 throw before any field is read.
        if (number < 0 || number >= MediaEntity.MAX_PICTURE_COUNT) throw new IndexOutOfBoundsException();
        // For example 1 returns pic1url, and any in-range number above 1 returns pic2url.
        return number == 0 ? pic0url : number == 1 ? pic1url : pic2url;
    }
    @Override
    public void setPictureUrl(int number, String url) {
        if (number < 0 || number >= MediaEntity.MAX_PICTURE_COUNT) throw new IndexOutOfBoundsException();

        // Writes use the same mapping as reads, so getPictureUrl(n) returns what setPictureUrl(n,
        // url) stored.
        if (number == 0)
            pic0url = url;
        else if (number == 1)
            pic1url = url;
        else
            pic2url = url;
    }

    @Override
    public String toString() {
        // A new DecimalFormatter is built for each call.
        DecimalFormatter df = new DecimalFormatter();
        return String.format("TagInfo[%s, %s, %s, isServer: %b]",
                id.toString(),
                name,
                df.formatPosition(latitude, longitude, true),
                isServer());
    }
}
