/*
 * Supplies list rows for LinkInfo items, each a vertical stack of name, description and
 * publication date built in code rather than inflated. Rows are recycled through a ViewHolder kept
 * as the row's tag. Each row gets its rounded section background from the base adapter according
 * to its position.
 */
package com.ixdatia.gui.adapters.linklist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdatia.common.model.LinkInfo;
import com.ixdatia.gui.adapters.base.BaseListSectionAdapter;

import org.apache.commons.lang.StringUtils;

/**
 * Rows of links: name, description and, for RSS items, the publication date. Rows are built in
 * code with the rounded section background of the other lists.
 */
public class LinkListAdapter extends BaseListSectionAdapter<LinkInfo> {

	public LinkListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		ViewHolder holder;
		// A new row creates its holder and stores it as the tag; a recycled row takes the holder
		// back from the tag, so a row's views are built only once.
		if (convert_view == null) {
			holder = new ViewHolder(context);
			convert_view = holder.layout;
			convert_view.setTag(holder);
		} else
			holder = (ViewHolder) convert_view.getTag();

		// Runs on every bind, not only on creation, because a recycled row can move between first,
		// middle and last positions.
		setCornerRadiiBackground(convert_view, position, isFirst(position), isLast(position));
		holder.populate(getList().get(position));
		return convert_view;
	}

	private static class ViewHolder {
		LinearLayout layout;
		TextView txt_name;
		TextView txt_description;
		TextView txt_pub_date;

		ViewHolder(Context context) {
			// Converts 8 dp to pixels; at density 1.5 this is (int) 12.0 = 12 px.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding, padding, padding);
			layout.setBackgroundDrawable(new GradientDrawable());

			txt_name = addText(layout, 18, Color.BLACK);
			txt_name.setTypeface(Typeface.DEFAULT_BOLD);
			txt_description = addText(layout, 14, Color.DKGRAY);
			txt_pub_date = addText(layout, 12, Color.GRAY);
		}

		private static TextView addText(LinearLayout layout, float size_sp, int color) {
			TextView text = new TextView(layout.getContext());
			// setTextSize(float) takes scaled pixels, so these sizes follow the user's font scale.
			text.setTextSize(size_sp);
			text.setTextColor(color);
			layout.addView(text);
			return text;
		}

		void populate(LinkInfo link) {
			setText(txt_name, link.name);
			setText(txt_description, link.description);
			setText(txt_pub_date, link.pub_date);
		}

		// Empty fields are hidden, so a recycled row keeps no old text.
		private static void setText(TextView text, String value) {
			if (StringUtils.isEmpty(value)) {
				text.setVisibility(View.GONE);
			} else {
				text.setText(value);
				text.setVisibility(View.VISIBLE);
			}
		}
	}
}
