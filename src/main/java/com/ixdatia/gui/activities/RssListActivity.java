/*
 * Lists RSS links and opens the URL of the tapped one. onCreate fills the adapter from the RSS
 * service's cached feed. Only when no feed is cached does LoadRssFeedTask parse the feed from the
 * customize service's URL and replace the list. Cancelling that load, or a load error, closes the
 * activity.
 */
package com.ixdatia.gui.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.model.LinkInfo;
import com.ixdatia.common.rss.RssFeedParser;
import com.ixdatia.common.services.CustomizeService;
import com.ixdatia.common.services.RssService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BaseListActivity;
import com.ixdatia.gui.adapters.linklist.LinkListAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.hunting.R;

import java.util.List;

/**
 * Shows the cached RSS feed straight away; LoadRssFeedTask fetches the feed when none is cached.
 */
public class RssListActivity extends BaseListActivity {

    private static final String TAG = "RssListActivity";

    private LinkListAdapter adapter;

    @Override
    public AppActivityTypes getActivityType() {
        return AppActivityTypes.RSS_LIST;
    }

    @Override
    public String getActivityTitle() {
        return App.instance().getString(R.string.link_rss_feed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_linklist);

        adapter = new LinkListAdapter(this);

        getListView().setBackgroundResource(R.drawable.common_bg);
        // setDivider resets the divider height to that of the drawable, so the height is set after
        // clearing the divider.
        getListView().setDivider(null);
        getListView().setDividerHeight(1);

        RssService rss = App.instance().getRss();
        // The adapter gets whatever the service holds now; the task runs only when hasRssFeed
        // reports that no feed is cached.
        adapter.setList(rss.getRssFeed());
        if (!rss.hasRssFeed()) new LoadRssFeedTask().execute();

        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes the adapter's current list, the same list the row was drawn from.
        LinkInfo link = adapter.getList().get(position);
        AppGui.instance().openUrl(link.url);
    }

    /**
     * Parses the feed in the background; the parsed list goes only to the adapter and is not
     * handed back to RssService here.
     */
    class LoadRssFeedTask extends ProgressAsyncTask<Object, List<LinkInfo>> {
        private Throwable error;

        public LoadRssFeedTask() {
            super(RssListActivity.this);
        }

        @Override
        protected List<LinkInfo> doInBackground(Object... params) {
            List<LinkInfo> rss_feed;
            Log.d(TAG, "doInBackground()");
            try {
                CustomizeService customize = App.instance().getCustomize();
                RssFeedParser parser = new RssFeedParser();
                rss_feed = parser.parse(customize.getRssUrl());
            } catch (Throwable e) {
                error = e;
                rss_feed = null;
            }
            return rss_feed;
        }

        /**
         * With the load cancelled there is nothing to show, so the activity finishes.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            Log.d(TAG, "onCancel()");
            super.onCancel(dialog);
            RssListActivity.this.finish();
        }

        @Override
        protected void onPostExecute(List<LinkInfo> result) {
            Log.d(TAG, "onPostExecute()");
            super.onPostExecute(result);
            if (error == null) {
                // The adapter is set on the list again after its list has been replaced.
                adapter.setList(result);
                setListAdapter(adapter);
            } else {
                MessageBox.showAndFinishActivity(error, RssListActivity.this);
            }
        }
    }

}
