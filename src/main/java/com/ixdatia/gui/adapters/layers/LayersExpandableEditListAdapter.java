/*
 * Builds the editable, expandable list of map layers: three groups (tags, journal records, areas),
 * each bound to a layer object taken from the app's LayersService, with setting cells bound to
 * that same object. Each group row shows the layer's name and a visibility checkbox through
 * GroupViewHolder. Ticking the checkbox writes is_visible straight into the shared layer object,
 * tells the registered OnLayerListener, then redraws the list.
 */
package com.ixdatia.gui.adapters.layers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.model.AreasLayerInfo;
import com.ixdatia.common.model.LayerInfo;
import com.ixdatia.common.model.RecordsLayerInfo;
import com.ixdatia.common.model.TagsLayerInfo;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.gui.adapters.base.ExpandableListEditAdapter;
import com.ixdatia.gui.adapters.cells.NullableDateTextCell;
import com.ixdatia.gui.adapters.cells.YesNoTextCell;
import com.ixdatia.hunting.R;

public class LayersExpandableEditListAdapter extends ExpandableListEditAdapter<LayerInfo>
{
	/**
	 * Callback for visibility changes; group_position is the index of the group whose checkbox
	 * changed.
	 */
	public interface OnLayerListener 
	{
		void onLayerVisible(LayerInfo layer, int group_position);
	}
	
	private OnLayerListener listener;
	
	public void setOnLayerListener(OnLayerListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Does nothing when no listener is registered, so visibility changes still update the layer
	 * without one.
	 */
	private void fireOnLayerVisible(LayerInfo layer, int group_position)
	{
		if(listener != null)
			listener.onLayerVisible(layer, group_position);
	}
	
	/**
	 * Holds a group row's views and the layer last bound to it, and reacts to that row's checkbox.
	 */
	private class GroupViewHolder implements CompoundButton.OnCheckedChangeListener
	{
		private TextView txt_name;
		private CheckBox cb_visible;
		private LayerInfo layer;
		private int group_position;
		
		
		public GroupViewHolder(View convert_view)
		{
			txt_name = (TextView)convert_view.findViewById(R.id.txt_name);
			cb_visible = (CheckBox)convert_view.findViewById(R.id.cb_visible);
		}
		
		/**
		 * Runs on every bind, because a recycled row can be handed a different group than before.
		 */
		public void populate(LayerInfo layer, int group_position)
		{
			this.layer = layer;
			this.group_position = group_position;
			// A layer of any other type leaves txt_name with whatever text the recycled row
			// already had.
			if(layer instanceof TagsLayerInfo)
			{
				txt_name.setText(App.instance().getString(R.string.tag_tags));
			}
			else if(layer instanceof RecordsLayerInfo)
			{
				txt_name.setText(App.instance().getString(R.string.journal_journal));
			}
			else if(layer instanceof AreasLayerInfo)
			{
				txt_name.setText(App.instance().getString(R.string.area_areas));
			}
			// The listener is removed while the stored state is applied, so setChecked does not
			// call onCheckedChanged, rewrite is_visible and fire the listener during a plain
			// redraw.
			cb_visible.setOnCheckedChangeListener(null);
			cb_visible.setChecked(layer.is_visible);
			cb_visible.setOnCheckedChangeListener(this);
		}
		
		/**
		 * The change is written into the layer object held by LayersService, so the new visibility
		 * is shared rather than a copy.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Log.d("ExpandableListEditAdapter", "onCheckedChanged(), isChecked:" + isChecked);
			layer.is_visible = isChecked;
			fireOnLayerVisible(layer, group_position);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Each group's child cells are built right after the group and bound to the same layer object,
	 * so edits in those cells change the same data the checkbox does.
	 */
	public LayersExpandableEditListAdapter(Context context)
	{
		super(context, R.layout.item_layer_group);
		
		LayersService layers = App.instance().getLayers();
		
		TagsLayerInfo tags_layer_info = layers.getTagsLayerInfo();
		addGroup(tags_layer_info);
		
		addChildCell(new YesNoTextCell<TagsLayerInfo>(this, "show_public", -1, R.string.tag_show_public, tags_layer_info));
		
		
		RecordsLayerInfo records_layer_info = layers.getRecordsLayerInfo();
		addGroup(records_layer_info);
		
		addChildCell(new NullableDateTextCell<RecordsLayerInfo>(this, "from_date", false, -1, R.string.journal_from_date, R.string.not_set, records_layer_info));
		addChildCell(new NullableDateTextCell<RecordsLayerInfo>(this, "till_date", false, -1, R.string.journal_till_date, R.string.not_set, records_layer_info));
		addChildCell(new YesNoTextCell<RecordsLayerInfo>(this, "show_public", -1, R.string.journal_show_public, records_layer_info));

		AreasLayerInfo areas_layer_info = layers.getAreasLayerInfo();
		addGroup(areas_layer_info);
		
		addChildCell(new YesNoTextCell<AreasLayerInfo>(this, "show_public", -1, R.string.area_show_public, areas_layer_info));
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convert_view, ViewGroup parent)
	{
		View view = super.getGroupView(groupPosition, isExpanded, convert_view, parent);
		
		// The holder is created only the first time a view is seen and then travels with it in the
		// view's tag.
		if(view.getTag() == null)
			view.setTag(new GroupViewHolder(view));
		
		GroupViewHolder holder = (GroupViewHolder)view.getTag();
		holder.populate((LayerInfo)getGroup(groupPosition), groupPosition);
		return view;
	}

}
