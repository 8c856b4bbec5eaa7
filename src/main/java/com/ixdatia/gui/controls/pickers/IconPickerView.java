/*
 * Shows the icons of an IconProvider as fixed-size cells and keeps one selected icon id.
 * setIconProvider has to come before the grid shows anything, since the inner adapter reads
 * icon_provider for its count and for every cell. A tap maps the cell position to an icon id
 * through the provider and stores it; invalidateViews then redraws the cells, and getView
 * highlights the one whose id matches.
 */
package com.ixdatia.gui.controls.pickers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixdatia.common.iconproviders.base.IconProvider;

/**
 * Grid of the icons of an IconProvider; a tap selects an icon, which is shown highlighted.
 */
public class IconPickerView extends GridView implements AdapterView.OnItemClickListener {

	private static final int ICON_SIZE_DP = 48;
	private static final int SELECTED_COLOR = 0x8033B5E5;

	private IconProvider icon_provider;
	private int selected_icon_id = -1;
	private final int icon_size;

	public IconPickerView(Context context) {
		this(context, null);
	}

	public IconPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Converts dp to pixels: 48 dp at density 2.0 gives 96 px, used for the column width and
		// for every cell.
		icon_size = (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
		setColumnWidth(icon_size);
		// Leftover width goes into the spacing, so cells keep the icon size.
		setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		setOnItemClickListener(this);
	}

	/**
	 * @param max_columns number of columns, or -1 (AUTO_FIT) for as many as fit
	 */
	public void setIconProvider(IconProvider icon_provider, int max_columns) {
		this.icon_provider = icon_provider;
		setNumColumns(max_columns);
		setAdapter(new IconAdapter());
	}

	/**
	 * -1 selects no icon.
	 */
	public void setSelectedIconId(int icon_id) {
		selected_icon_id = icon_id;
		invalidateViews();
	}

	public int getSelectedIconId() {
		return selected_icon_id;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setSelectedIconId(icon_provider.getIconIDByIndex(position));
	}

	private class IconAdapter extends BaseAdapter {

		public int getCount() {
			return icon_provider.size();
		}

		public Object getItem(int position) {
			return icon_provider.getIconIDByIndex(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convert_view, ViewGroup parent) {
			ImageView view = (ImageView) convert_view;
			if (view == null) {
				view = new ImageView(getContext());
				view.setLayoutParams(new AbsListView.LayoutParams(icon_size, icon_size));
				view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// An eighth of the cell on each side: a 96 px cell gets 12 px, leaving 72 px for
				// the drawable.
				int padding = icon_size / 8;
				view.setPadding(padding, padding, padding, padding);
			}
			int icon_id = icon_provider.getIconIDByIndex(position);
			view.setImageDrawable(icon_provider.getIconDrawable(icon_id));
			// Set in both cases so a recycled cell drops an earlier highlight.
			view.setBackgroundColor(icon_id == selected_icon_id ? SELECTED_COLOR : Color.TRANSPARENT);
			return view;
		}
	}
}
