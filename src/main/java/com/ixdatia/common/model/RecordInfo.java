/*
 * Describes one recorded hit: its type, animal, sex, quantity, weight, place, weather, weapon and
 * ammo, plus visibility and picture references. Each persisted field carries a DataField column
 * name and most also carry a Gson name, and the two often differ: column result maps to JSON Type,
 * and column target maps to JSON Animal. A new instance takes a sequential id, the current time
 * and, when available, the current device position. The single is_server flag makes the record
 * read-only and makes pictures resolve by URL. The class also fulfils the POI, MediaByUrls and
 * SharedEntity contracts on top of its own fields.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;
import com.ixdatia.common.geo.GeoPoint;
import com.ixdatia.common.utils.DecimalFormatter;
import com.ixdatia.common.utils.UUIDUtils;
import com.ixdatia.common.utils.UtcDate;
import com.ixdatia.common.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.UUID;

@DataEntity(DbName = "Hit")
public class RecordInfo extends MediaEntityInfo implements POI, MediaByUrls, SharedEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Each new instance gets its own id from UUIDUtils.generateSequential at construction.
     */
    @DataField(DbName = "id")
    @Expose
    @SerializedName("ID")
    public UUID id = UUIDUtils.generateSequential();

    /**
     * Defaults to the moment the object is constructed.
     */
    @DataField(DbName = "time")
    @Expose
    @SerializedName("Time")
    public Date time = new Date();

    @DataField(DbName = "result")
    @Expose
    @SerializedName("Type")
    public String type = "";

    @DataField(DbName = "target")
    @Expose
    @SerializedName("Animal")
    public String animal = "";

    @DataField(DbName = "animalIcon")
    @Expose
    @SerializedName("AnimalIcon")
    public String animal_icon = "";

    @DataField(DbName = "sex")
    @Expose
    @SerializedName("Sex")
    public String sex = "";

    /**
     * Defaults to one, while weight starts at zero.
     */
    @DataField(DbName = "quantity")
    @Expose
    @SerializedName("Quantity")
    public double quantity = 1;

    @DataField(DbName = "weight")
    @Expose
    @SerializedName("Weight")
    public double weight = 0;

    @DataField(DbName = "comments")
    @Expose
    @SerializedName("Comments")
    public String comments = "";

    @DataField(DbName = "location")
    @Expose
    @SerializedName("Location")
    public String location = "";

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

    @DataField(DbName = "huntingArea")
    @Expose
    @SerializedName("HuntingArea")
    public String hunting_area = "";

    /**
     * Nullable, so a missing temperature stays null in column temperature_v2; setWeatherInfo fills
     * it from the forecast or from the plain weather.
     */
    @DataField(DbName = "temperature_v2")
    @Expose
    @SerializedName("Temperature")
    public Double temperature = null;

    @DataField(DbName = "condition")
    @Expose
    @SerializedName("Condition")
    public String condition = "";

    @DataField(DbName = "wind")
    @Expose
    @SerializedName("Wind")
    public String wind = "";

    @DataField(DbName = "humidity")
    @Expose
    @SerializedName("Humidity")
    public String humidity = "";

    @DataField(DbName = "weapon")
    @Expose
    @SerializedName("Weapon")
    public String weapon;

    @DataField(DbName = "ammo")
    @Expose
    @SerializedName("Ammo")
    public String ammo;

    @DataField(DbName = "ammoQuantity")
    @Expose
    @SerializedName("AmmoQuantity")
    public double ammo_quantity;

    @DataField(DbName = "distance")
    @Expose
    @SerializedName("Distance")
    public double distance;

    @DataField(DbName = "visibility")
    @Expose
    @SerializedName("Visibility")
    public int visibility;

    @DataField(DbName = "visibilityGroup")
    @Expose
    @SerializedName("VisibilityGroup")
    public String visibility_group;

    @DataField(DbName = "typeColor")
    @Expose
    @SerializedName("TypeColor")
    public int type_color;

    @DataField(DbName = "slaughterWeight")
    @Expose
    @SerializedName("SlaughterWeight")
    public double slaughter_weight;

    /**
     * Maps the older temperature column; like the picture fields below, it has a DataField mapping
     * but no Expose or SerializedName annotation.
     */
    @DataField(DbName = "temperature")
    public double temperature_legacy;
    
    @DataField(DbName = "pictureFile")
    public String picture_file_legacy;
    @DataField(DbName = "pictureFile1")
    public String picture_file1_legacy;
    @DataField(DbName = "pictureFile2")
    public String picture_file2_legacy;
    @DataField(DbName = "pictureModifiedUTCDate")
    public UtcDate pictureModifiedUTCDate_legacy;

    /**
     * URLs for picture slots 0 to 2, read through getPictureUrl when picturesByUrls is true; they
     * carry no DataField or Expose annotation.
     */
    private String pic0url;
    private String pic1url;
    private String pic2url;

    private String user;

    /**
     * The single flag behind isServer, isReadOnly and picturesByUrls; it is false for newly
     * constructed records.
     */
    private boolean is_server = false;

    /**
     * Field initializers run before this body, so these assignments repeat or override them;
     * visibility starts PRIVATE and the text fields start empty.
     */
    public RecordInfo(){
        weight = 0;
        weapon = "";
        ammo = "";
        ammo_quantity = 0;
        distance = 0;
        visibility = VisibilityType.PRIVATE;
        visibility_group = "";

        // If no position comes back, latitude, longitude and altitude keep their zero defaults.
        GeoPoint pos = App.instance().getOrientation().getPosition(false);
        if (pos != null) {
            Utils.copyPosition(this, pos);
            Utils.setAltitude(this, pos.getAltitude());
        }
        picture_file_legacy = "";
        picture_file1_legacy = "";
        picture_file2_legacy = "";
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
    public UUID getID(){
        return id;
    }

    @Override
    public boolean isReadOnly(){ return is_server; }

    @Override
    public int getMediaItemOwner(){
        return MediaItemOwner.RECORD;
    }

    // POI interface
    @Override
    public double getLatitude() { return latitude; }
    @Override
    public void setLatitude(double value) { latitude = value; }

    @Override
    public double getLongitude() { return longitude; }
    @Override
    public void setLongitude(double value) { longitude = value;  }

    @Override
    public double getAltitude() { return altitude; }
    @Override
    public void setAltitude(double value) { altitude = value;  }

    @Override
    public String getLocation() { return location; }
    @Override
    public void setLocation(String value) { location = value; }

    /**
     * The POI members for icon, name and direction are fixed: the getters return an empty string
     * or 0, and the setters ignore their value.
     */
    @Override
    public String getIcon() { return ""; }
    @Override
    public void setIcon(String value) { /*do nothing*/ }

    @Override
    public String getName() { return ""; }
    @Override
    public void setName(String value) { /*do nothing*/ }

    @Override
    public int getDirection() { return 0; }
    @Override
    public void setDirection(int value) { /*do nothing*/ }
    // end POI interface

    @Override
    public boolean isServer(){ return is_server; }
    @Override
    public void setServer(boolean ro){ is_server = ro; }

    public String getUser(){ return user; }
    public void setUser(String value){ user = value; }

    @Override
    public boolean picturesByUrls(){
        return is_server;
    }
    @Override
    public String getPictureUrl(int number) {
        // Indices below zero, or at or above MediaEntity.MAX_PICTURE_COUNT, throw; an index that
        // passes the check but is above 2 reads null.
        if (number < 0 || number >= MediaEntity.MAX_PICTURE_COUNT) throw new IndexOutOfBoundsException();
        return number == 0 ? pic0url : number == 1 ? pic1url : number == 2 ? pic2url : null;
    }
    @Override
    public void setPictureUrl(int number, String url) {
        // Follows the same bounds rule as getPictureUrl; an accepted index above 2 is silently
        // ignored.
        if (number < 0 || number >= MediaEntity.MAX_PICTURE_COUNT) throw new IndexOutOfBoundsException();

        if (number == 0)
            pic0url = url;
        else if (number == 1)
            pic1url = url;
        else if (number == 2)
            pic2url = url;
    }

    /**
     * Copies weather fields into the record, preferring values of the first weatherv3 forecast when present
     */
    public void setWeatherInfo(WeatherInfo weather, WeatherInfoV3 weatherv3) {
        // weather is dereferenced unconditionally, so it must not be null; the condition always
        // comes from it, even when a forecast exists.
        condition = weather.condition;

        // Uses the first forecast only; no forecast or an empty list falls back entirely to the
        // weather values.
        WeatherInfoV3.WeatherForecast wf = weatherv3 != null && weatherv3.wfs.size() > 0 ? weatherv3.wfs.get(0) : null;

        if (wf != null && wf.temperature != null) {
            temperature = wf.temperature;
        } else{
            temperature = weather.temperature;
        }

        // Wind comes from the forecast only when both direction and speed are present; with only
        // one of them, the plain weather string is used. For example, a forecast with temperature
        // and wind but no humidity gives forecast temperature and wind, with the weather humidity.
        if (wf != null && wf.wind_direction != null && wf.wind_speed != null) {
            wind = wf.getWindString();
        } else {
            wind = weather.wind;
        }

        if (wf != null && wf.humidity != null)
            humidity = wf.getHumidityString();
        else
            humidity = weather.humidity;
    }

    @Override
    public String toString() {
        // The position is formatted through DecimalFormatter; id.toString throws if id has been
        // set to null.
        DecimalFormatter df = new DecimalFormatter();
        return String.format("RecordInfo[%s, %s, %s, isServer: %b]",
                id.toString(),
                location,
                df.formatPosition(latitude, longitude, true),
                isServer());
    }
}
