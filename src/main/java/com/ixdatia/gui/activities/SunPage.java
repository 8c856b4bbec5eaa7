/*
 * Shows sun data from a SolunarInfo as a list through SunSectionAdapter. Resuming or refreshing
 * only tells the adapter to redraw and loads no new data.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixdatia.common.model.SolunarInfo;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.sun.SunSectionAdapter;

public class SunPage extends BasePage {
    private ListView list;
    private SunSectionAdapter adapter;

    public SunPage(Activity activity, View view, SolunarInfo sl_info) {
        super(activity);

        // The list is looked up inside the page's own view by the platform list id.
        list = (ListView) view.findViewById(android.R.id.list);

        adapter = new SunSectionAdapter(activity, sl_info);

        list.setDivider(null);
        list.setDividerHeight(1);
        list.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        refresh();
    }

    @Override
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
