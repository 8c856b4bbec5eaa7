/*
 * Persisted ammunition record: each field maps to a column of the Ammo table through DataField and
 * to a JSON property through Gson's Expose and SerializedName. A sequential UUID is generated at
 * construction, and string fields start empty, numbers zero.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.data.DataEntity;
import com.ixdatia.common.data.DataField;
import com.ixdatia.common.utils.UUIDUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

@DataEntity(DbName = "Ammo")
public class AmmoInfo extends EntityInfo {
	private static final long serialVersionUID = 1L;

	//props
	@DataField(DbName = "id")
	@Expose @SerializedName("AmmoID")
	public UUID   id = UUIDUtils.generateSequential();
	@DataField(DbName = "name")
	@Expose @SerializedName("Name")
	public String name = "";
	@DataField(DbName = "type")
	@Expose @SerializedName("Type")
	public String type = "";
	@DataField(DbName = "comments")
	@Expose @SerializedName("Comments")
	public String comments = "";
	@DataField(DbName = "caliber")
	@Expose @SerializedName("Caliber")
	public String caliber = "";
	@DataField(DbName = "length")
	@Expose @SerializedName("Length")
	public double length = 0;
	@DataField(DbName = "weight")
	@Expose @SerializedName("Weight")
	public double weight = 0;
	@DataField(DbName = "quantity")
	@Expose @SerializedName("Quantity")
	public double quantity = 0;
	
	public @Override UUID getID() { return id; }
	
	/**
	 * An existing record can always be saved; a new one only once at least one field differs from
	 * its initial value, so a new record with every string blank and every number 0 cannot be
	 * saved.
	 */
	public boolean canSave() {
		return 
			(!getIsNew())
			||(StringUtils.isNotBlank(name))
			||(StringUtils.isNotBlank(type))
			||(StringUtils.isNotBlank(comments))
			||(StringUtils.isNotBlank(caliber))
			||(weight != 0)
			||(length != 0)
			||(quantity != 0);
	}
}
