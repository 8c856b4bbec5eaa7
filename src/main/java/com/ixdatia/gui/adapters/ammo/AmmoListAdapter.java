/*
 * Shows a list of AmmoInfo rows in the item_ammo layout. The base class inflates or reuses the row
 * and rounds its background. A ViewHolder cached in the view's tag then fills the name, type and
 * comments text views and hides each one whose field is empty.
 */
package com.ixdatia.gui.adapters.ammo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdatia.common.model.AmmoInfo;
import com.ixdatia.gui.activities.base.AppActivity;
import com.ixdatia.gui.adapters.base.BaseListSectionAdapter;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class AmmoListAdapter extends BaseListSectionAdapter<AmmoInfo> {

	public AmmoListAdapter(AppActivity parentActivity) {
		super((android.content.Context) parentActivity, R.layout.item_ammo);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Because a layout id is passed, the base call always returns a non-null view; the list
		// must already be set with setList, since list.get is called below.
		View view = super.getView(position, convertView, parent);
		// The holder is built once per inflated row and kept in its tag, so findViewById runs only
		// the first time a recycled view is used.
		if (view.getTag() == null)
			view.setTag(new ViewHolder(view));
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.populate(list.get(position));
		return view;
	}
	private class ViewHolder {
		private TextView txt_name;
		private TextView txt_type;
		private TextView txt_comments;
		
	    public ViewHolder(View base) {
	    	txt_name = (TextView) base.findViewById(R.id.txt_name);
	    	txt_type = (TextView) base.findViewById(R.id.txt_type);
	    	txt_comments = (TextView) base.findViewById(R.id.txt_comments);
	    }

	    public void populate(AmmoInfo ammo) {
	    	// Each field sets its visibility in both branches because a recycled row may still
	    	// show the previous ammo's state; StringUtils.isEmpty treats null and "" alike as
	    	// empty.
	    	if (!StringUtils.isEmpty(ammo.name)) {
	    		txt_name.setText(ammo.name);
	    		txt_name.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		txt_name.setVisibility(View.GONE);
	    	}
	    	if (!StringUtils.isEmpty(ammo.type)) {
	    		txt_type.setText(ammo.type);
	    		txt_type.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		txt_type.setVisibility(View.GONE);
	    	}
	    	if (!StringUtils.isEmpty(ammo.comments)) {
	    		txt_comments.setText(ammo.comments);
	    		txt_comments.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		txt_comments.setVisibility(View.GONE);
	    	}
	    }
	}
}
