/*
 * Fills a ListView in the given container from a MoonSectionAdapter built on the SolunarInfo, and
 * redraws it on resume and on refresh by notifying the adapter.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.ixdatia.common.model.SolunarInfo;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.moon.MoonSectionAdapter;

/*
    showing moon info
 */
public class MoonPage extends BasePage {
    private ListView list;
    private MoonSectionAdapter adapter;
    
    public MoonPage(Activity activity, View container_view, SolunarInfo sl_info) {        
        super(activity);  
        
        list = (ListView)container_view.findViewById(android.R.id.list);
        adapter = new MoonSectionAdapter(activity, sl_info);
        
        list.setDivider(null); // do not use any divider drawable
        // With no divider drawable, this one-pixel height leaves a thin gap between rows.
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
