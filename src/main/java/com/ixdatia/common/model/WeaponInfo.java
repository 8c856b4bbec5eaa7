/*
 * Stores a weapon's description fields together with the media item ids it inherits from its base
 * class, and decides whether a record may be saved.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;
import com.ixdatia.common.utils.UUIDUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

@DataEntity(DbName="Weapon")
public class WeaponInfo extends MediaEntityInfo
{
    private static final long serialVersionUID = 1L;

    @DataField(DbName="id")
    @Expose
    @SerializedName("WeaponID")
    public UUID id = UUIDUtils.generateSequential();

    @DataField(DbName="name")
    @Expose
    @SerializedName("Name")
    public String name = "";

    @DataField(DbName="type")
    @Expose
    @SerializedName("Type")
    public String type = "";

    @DataField(DbName="comments")
    @Expose
    @SerializedName("Comments")
    public String comments = "";

    @DataField(DbName="caliber")
    @Expose
    @SerializedName("Caliber")
    public String caliber = "";

    @DataField(DbName="length")
    @Expose
    @SerializedName("Length")
    public double length = 0;

    @DataField(DbName="weight")
    @Expose
    @SerializedName("Weight")
    public double weight = 0;

    /********** Legacy **********/

    @DataField(DbName="pictureFile")
    public String picture_file_legacy = "";

    /**
     * These picture file columns stay mapped to the database, but canSave does not check them.
     */
    @DataField(DbName="pictureFile1")
    public String picture_file1_legacy = "";

    @DataField(DbName="pictureFile2")
    public String picture_file2_legacy = "";

    @Override
    public UUID getID()
    {
        return id;
    }

    public int getMediaItemOwner()
    {
        return MediaItemOwner.WEAPON;
    }

    /**
     * A record that is not new can always be saved. A new one can be saved only once a text field
     * is non-blank, a media item id is set, or weight or length is non-zero. An untouched new
     * weapon, with its default empty strings and zeros, returns false.
     */
    public boolean canSave()
    {
        return !getIsNew() ||
            (StringUtils.isNotBlank(name) ||
                StringUtils.isNotBlank(type) ||
                StringUtils.isNotBlank(comments) ||
                StringUtils.isNotBlank(caliber) ||
                (media_item0_id != null) ||
                (media_item1_id != null) ||
                (media_item2_id != null) ||
                (weight != 0) ||
                (length != 0));
    }
}
