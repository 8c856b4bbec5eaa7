/*
 * Holds the tags, records and areas layer settings. It loads and saves them through the shared
 * custom values store under fixed key prefixes, and decides whether a tag or record passes the
 * current layer filters. save writes all three layers, then commits once.
 */
package com.ixdatia.common.services;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.model.AreasLayerInfo;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.RecordsLayerInfo;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.model.TagsLayerInfo;

public class LayersService {

	private static final String TAG = "LayersService";
	private TagsLayerInfo tags_layer_info = new TagsLayerInfo();
	private RecordsLayerInfo records_layer_info = new RecordsLayerInfo();
	private AreasLayerInfo areas_layer_info = new AreasLayerInfo();
	
	public TagsLayerInfo getTagsLayerInfo() {
		return tags_layer_info;
	}

	public RecordsLayerInfo getRecordsLayerInfo() {
		return records_layer_info;
	}
	
	public AreasLayerInfo getAreasLayerInfo() {
		return areas_layer_info;
	}
	
	public void load() {
		Log.d(TAG, "load()");
		CustomValuesService custom_values = App.instance().getCustomValues();
		tags_layer_info.load(custom_values, "tags_layer_");
		// The records layer uses the "hits_layer_" prefix; load and save must use the same prefix
		// for each layer, or saved values are not read back.
		records_layer_info.load(custom_values, "hits_layer_");
		areas_layer_info.load(custom_values, "areas_layer_");
		Log.d(TAG, "records_layer_info: " + records_layer_info.toString());
	}
	
	public void save() {
		Log.d(TAG, "save()");
		CustomValuesService custom_values = App.instance().getCustomValues();
		tags_layer_info.save(custom_values, "tags_layer_");
		records_layer_info.save(custom_values, "hits_layer_");
		areas_layer_info.save(custom_values, "areas_layer_");
		custom_values.commit();
		Log.d(TAG, "records_layer_info: " + records_layer_info.toString());
	}

	public boolean isTagVisible(TagInfo tag) {
		// A tag is shown when its layer is visible and either public tags are shown or the tag is
		// not a server tag.
		return getTagsLayerInfo().is_visible && 
				(getTagsLayerInfo().show_public || !tag.isServer() );
	}
	
	public boolean isRecordVisible(RecordInfo record) {
		// Both date bounds are inclusive and a null bound is open. For example, a record whose
		// time equals from_date gives after() false, so it passes.
		return getRecordsLayerInfo().is_visible && (getRecordsLayerInfo().from_date == null || 
				!getRecordsLayerInfo().from_date.after(record.time)) &&
				(getRecordsLayerInfo().till_date == null || 
				!getRecordsLayerInfo().till_date.before(record.time));
	} 
}
