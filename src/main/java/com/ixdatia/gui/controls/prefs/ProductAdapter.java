/*
 * Builds each row on the platform single-choice list item, replacing its text with a styled
 * string: the product's toString in bold, then its price, then a smaller description line.
 * Enablement comes from each ProductInfo, both on the row view and through isEnabled, so disabled
 * products cannot be picked.
 */
package com.ixdatia.gui.controls.prefs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixdatia.common.model.ProductInfo;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * Checkable product rows for a single-choice dialog: title and price, then the description.
 * Disabled products cannot be chosen.
 */
public class ProductAdapter extends ArrayAdapter<ProductInfo> {

	public ProductAdapter(Context context, List<ProductInfo> products) {
		super(context, android.R.layout.simple_list_item_single_choice, products);
	}

	@Override
	public View getView(int position, View convert_view, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convert_view, parent);
		ProductInfo product = getItem(position);

		SpannableStringBuilder text = new SpannableStringBuilder(product.toString());
		// Applied before anything is appended and exclusive at both ends, so the bold stops at the
		// title.
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (!StringUtils.isEmpty(product.getPrice()))
			text.append("  ").append(product.getPrice());
		if (!StringUtils.isEmpty(product.getDescription())) {
			// start keeps the newline inside the span, so the 0.8 size scales the description
			// only.
			int start = text.length();
			text.append("\n").append(product.getDescription());
			text.setSpan(new RelativeSizeSpan(0.8f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(text);
		view.setEnabled(product.isEnabled());
		return view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False makes the list ask isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position).isEnabled();
	}
}
