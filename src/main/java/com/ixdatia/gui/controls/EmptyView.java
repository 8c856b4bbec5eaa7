/*
 * A centered placeholder showing an icon and a line of text, inflated from its own layout and
 * added as a child of this layout. The icon and text come from XML attributes, with a default icon
 * when none is given, and the text can be replaced later through setText.
 */
package com.ixdatia.gui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdatia.hunting.R;

public class EmptyView extends RelativeLayout {

	private TextView txt_empty;

	public CharSequence getText() {
		return txt_empty.getText();
	}

	public void setText(int id) {
		txt_empty.setText(id);
	}

	public void setText(CharSequence text) {
		txt_empty.setText(text);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the layout's own root parameters are dropped and the
		// parameters built below decide its size and position.
		View view = layoutInflater.inflate(R.layout.view_empty, null);

		ImageView iv_empty = (ImageView) view.findViewById(R.id.iv_empty);

		txt_empty = (TextView) view.findViewById(R.id.txt_empty);

		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.EmptyView);

		// Styleable index 0 is the icon resource and index 1 the text; a missing icon falls back
		// to icon_empty_list, a missing text gives null and an empty label.
		iv_empty.setImageResource(a.getResourceId(0,
				R.drawable.icon_empty_list));

		txt_empty.setText(a.getString(1));

		a.recycle();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// These repeat the values already passed to the constructor; the centering rule is what
		// places the content in the middle.
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		addView(view, params);
	}
}
