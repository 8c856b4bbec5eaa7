package com.ixdatia.gui.controls.tag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixdatia.common.model.TagInfo;
import com.ixdatia.gui.adapters.tag.TagListAdapter;
import com.ixdatia.hunting.R;

/**
 * A single tag shown as a tag list row, with its position and distance.
 */
public class TagItemView extends FrameLayout {

	private TagListAdapter.ViewHolder holder;

	public TagItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The row layout is inflated into this frame, so the holder finds the same child views as
		// in the list rows.
		inflate(context, R.layout.item_tag, this);
		holder = new TagListAdapter.ViewHolder(this);
	}

	public void setTag(TagInfo tag) {
		holder.populate(getContext(), tag);
		holder.populatePosition(tag);
	}

	/**
	 * -1 (or any value not above zero) means unknown and hides the distance.
	 */
	public void setDistance(double distance) {
		holder.populateDistance(distance);
	}
}
