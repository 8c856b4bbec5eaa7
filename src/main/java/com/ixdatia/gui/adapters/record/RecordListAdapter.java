/*
 * Fills each row of the journal record list. getView reuses the base adapter's row, attaches a
 * ViewHolder once per view and repopulates it from the record at that position. Rows show an icon
 * drawn from the animal icon and type colour, a sharing-status badge, the optional text fields,
 * the time and the first attached picture as a thumbnail. Optional parts are hidden when empty so
 * recycled rows never keep another record's content.
 */
package com.ixdatia.gui.adapters.record;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.model.MediaEntity;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.model.VisibilityType;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.gui.adapters.base.BaseListSectionAdapter;
import com.ixdatia.gui.controls.ThumbnailHelper;
import com.ixdatia.gui.controls.map.drawables.RecordDrawable;
import com.ixdatia.hunting.R;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class RecordListAdapter extends BaseListSectionAdapter<RecordInfo>
{
	/**
	 * Icon size in pixels, converted from 48 dp once in the constructor and reused for every row.
	 */
	private int icon_size;
	
	/**
	 * Caches the row's child views so findViewById runs only once per row view.
	 */
	private class ViewHolder
	{
		private ImageView iv_icon;
		private ImageView iv_status;
		private TextView txt_type;
		private TextView txt_animal;
		private TextView txt_comments;
		private TextView txt_time;
		private TextView txt_location;
		private ImageView img_picture;
		
		
		public ViewHolder(View convert_view)
		{
			iv_icon = (ImageView)convert_view.findViewById(R.id.iv_icon);
			iv_status = (ImageView)convert_view.findViewById(R.id.iv_status);
			txt_type = (TextView)convert_view.findViewById(R.id.txt_type);
			txt_animal = (TextView)convert_view.findViewById(R.id.txt_animal);
			txt_comments = (TextView)convert_view.findViewById(R.id.txt_comments);
			txt_time = (TextView)convert_view.findViewById(R.id.txt_time);
			txt_location = (TextView)convert_view.findViewById(R.id.txt_location);
			img_picture = (ImageView)convert_view.findViewById(R.id.img_picture);
		}
		
		public void populate(RecordInfo record)
		{
			// A new drawable is built and rendered to a bitmap on every bind, combining the
			// record's animal icon and type colour.
			RecordDrawable drawable = new RecordDrawable();
			drawable.setSize(icon_size);
			drawable.setIconAndFillColor(record.animal_icon, record.type_color);
			iv_icon.setImageBitmap(drawable.getBitmap());
			
			// Public shows the shared icon and the two group visibilities the group-only icon; any
			// other value hides the status image.
			if(record.visibility == VisibilityType.PUBLIC)
			{
				iv_status.setVisibility(View.VISIBLE);
				iv_status.setImageResource(R.drawable.tag_shared_small);
			}
			else if(record.visibility == VisibilityType.GROUPS_ONLY || record.visibility == VisibilityType.SELECTED_GROUP)
			{
				iv_status.setVisibility(View.VISIBLE);
				iv_status.setImageResource(R.drawable.tag_shared_group_only_small);
			}
			else
			{
				iv_status.setVisibility(View.GONE);
			}
			
			// Each optional text is either set and shown or hidden, never left as it was, because
			// the row may be recycled.
			if(StringUtils.isEmpty(record.animal) == false)
			{
				txt_animal.setText(record.animal);
				txt_animal.setVisibility(View.VISIBLE);
			}
			else
				txt_animal.setVisibility(View.GONE);
			
			if(StringUtils.isEmpty(record.type) == false)
			{
				txt_type.setText(record.type);
				txt_type.setVisibility(View.VISIBLE);
			}
			else
				txt_type.setVisibility(View.GONE);

			if(StringUtils.isEmpty(record.comments) == false)
			{
				txt_comments.setText(record.comments);
				txt_comments.setVisibility(View.VISIBLE);
			}
			else
				txt_comments.setVisibility(View.GONE);

			// The time is always shown, with no empty check.
			txt_time.setText(TimeHelper.dateToDateTimeString(record.time));
			
			if(StringUtils.isEmpty(record.location) == false)
			{
				txt_location.setText(record.location);
				txt_location.setVisibility(View.VISIBLE);
			}
			else
				txt_location.setVisibility(View.GONE);
			
			
			// The first attached picture is used as thumbnail
			UUID media_item_id = null;
			
			// Slots 0 to MAX_PICTURE_COUNT-1 are scanned in order. Example: if slot 0 is empty and
			// slot 1 holds an id, slot 1 is used. If every slot is null, media_item_id stays null
			// and the image is hidden.
			for(int i = 0; i < MediaEntity.MAX_PICTURE_COUNT; i++)
			{
				media_item_id = record.getMediaItemID(i);
				if(media_item_id != null)
					break;
			}

			if((media_item_id != null))
			{
				img_picture.setVisibility(View.VISIBLE);
				ThumbnailHelper.display(media_item_id, img_picture);
			}
			else
			{
				img_picture.setVisibility(View.GONE);
			}
		}
	}

	public RecordListAdapter(Context context)
	{
		super(context, R.layout.item_record);
		
		icon_size = App.instance().getScreenMetrics().convertFromDIPs(48.0f);
	}
	
	@Override
	public View getView(int position, View convert_view, ViewGroup parent)
	{
		View view = super.getView(position, convert_view, parent);
		
		// The holder is created only the first time a view is seen and stays with it in its tag.
		if(view.getTag() == null)
			view.setTag(new ViewHolder(view));
		
		ViewHolder holder = (ViewHolder)view.getTag();
		holder.populate(getList().get(position));
		
		return view;
	}
}
