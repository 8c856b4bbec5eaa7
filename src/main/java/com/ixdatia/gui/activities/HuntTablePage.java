/*
 * Shows hunt table records grouped by category in an expandable list, with filters for the whole
 * season, allowed-only records and a search text. The data and the filter settings live in the
 * PlanContainer passed in, and each control writes its setting to the container and calls refresh.
 * refresh reads the records back and rebuilds the adapter. When the container reports its data as
 * not actual, the list is hidden and a refresh view is shown, and its action asks the container to
 * load data asynchronously. Tapping a record opens a dialog listing the container's records for
 * that record's animal.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.ixdatia.common.App;
import com.ixdatia.common.model.HuntTableRecord;
import com.ixdatia.common.settings.TooltipService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.AppActivity;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.adapters.hunttable.HTAnimalAdapter;
import com.ixdatia.gui.adapters.hunttable.HTRecordsAdapter;
import com.ixdatia.gui.controls.EmptyView;
import com.ixdatia.gui.controls.RefreshView;
import com.ixdatia.gui.controls.search.OnSearchListener;
import com.ixdatia.gui.controls.search.SearchBox;
import com.ixdatia.hunting.R;

import java.util.List;

public class HuntTablePage extends BasePage
{
   public static String TAG = "HuntTablePage";
   
   /**
    * Holds the records, filter settings and loading; it is created outside this page and passed
    * in.
    */
   private PlanActivity.PlanContainer plan_container;
   private CheckBox cb_whole_season;
   private CheckBox cb_allowed_only;
   private ToggleButton tb_search;
   private SearchBox search_box;
   private ExpandableListView list;
   private EmptyView empty;
   private RefreshView refresh_view;
   private HTRecordsAdapter adapter;
   
   public HuntTablePage(Activity activity, View view, PlanActivity.PlanContainer plan_container)
   {
      super( activity );
      this.plan_container = plan_container;
      
      this.cb_whole_season = (CheckBox)view.findViewById( R.id.cb_whole_season );
      // The listener fields declared further down are already assigned here, because Java runs
      // field initializers before the constructor body.
      this.cb_whole_season.setOnCheckedChangeListener( this.cb_whole_season_listener );
      this.cb_allowed_only = (CheckBox)view.findViewById( R.id.cb_allowed_only );
      this.cb_allowed_only.setOnCheckedChangeListener( this.cb_allowed_only_listener );
      this.tb_search = (ToggleButton)view.findViewById( R.id.tb_search );
      this.tb_search.setOnCheckedChangeListener( this.tb_search_listener );
      this.search_box = (SearchBox)view.findViewById( R.id.search_box );
      this.search_box.addSearchListener( this.search_box_listener );
      this.list = (ExpandableListView)view.findViewById( android.R.id.list );
      this.list.setOnChildClickListener( this.list_click_listener );
      this.empty = (EmptyView)view.findViewById( android.R.id.empty );
      this.refresh_view = (RefreshView)view.findViewById( R.id.refresh_view );
      this.refresh_view.setRefreshListener( this.refresh_view_listener );
      this.adapter = new HTRecordsAdapter( activity );
      this.list.setAdapter( this.adapter );
      this.list.setEmptyView( this.empty );
   }
   
   @Override
   public void onResume()
   {
      // Re-reads the container's records on every resume.
      refresh();
   }
   
   @Override
   public void refresh()
   {
      // isHTActual decides between showing the records and showing the refresh view.
      if( this.plan_container.isHTActual() )
      {
         this.list.setVisibility( View.VISIBLE );
         // The empty view is made visible together with the list, and the list's empty-view
         // handling chooses between them from the adapter's data.
         this.empty.setVisibility( View.VISIBLE );
         this.refresh_view.setVisibility( View.GONE );
         
         List<HuntTableRecord> records = this.plan_container.getHTRecords();
         if( records != null )
         {
            // The adapter gets both the flat list and its category grouping, and the tooltip is
            // queried only when records exist.
            this.adapter.setList( records, HuntTableRecord.groupByCategory( records ) );
            ( (AppActivity)this.activity ).queryAndShowTooltip( TooltipService.HUNT_TABLE_LOADED );
         }
         else
         {
            // Null records clear the adapter, so rows from an earlier filter do not remain.
            this.adapter.clear();
         }
         // Notifies in both branches, so the list redraws after either setList or clear.
         this.adapter.notifyDataSetChanged();
      }
      else
      {
         this.list.setVisibility( View.GONE );
         this.empty.setVisibility( View.GONE );
         this.refresh_view.setVisibility( View.VISIBLE );
      }
   }
   
   //
   // Filter check boxes and search toggle
   //
   private CompoundButton.OnCheckedChangeListener cb_whole_season_listener = new CompoundButton.OnCheckedChangeListener()
   {
      @Override
      public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
      {
         // Writes the new filter to the container first, so refresh reads records filtered by it.
         plan_container.setHTWholeSeason( cb_whole_season.isChecked() );
         refresh();
      }
   };
   
   private CompoundButton.OnCheckedChangeListener cb_allowed_only_listener = new CompoundButton.OnCheckedChangeListener()
   {
      @Override
      public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
      {
         plan_container.setHTAllowedOnly( cb_allowed_only.isChecked() );
         refresh();
      }
   };
   
   private CompoundButton.OnCheckedChangeListener tb_search_listener = new CompoundButton.OnCheckedChangeListener()
   {
      @Override
      public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
      {
         // Search mode swaps the two filter checkboxes for the search box and focuses it; turning
         // it off swaps them back.
         if( isChecked )
         {
            cb_whole_season.setVisibility( View.GONE );
            cb_allowed_only.setVisibility( View.GONE );
            search_box.setVisibility( View.VISIBLE );
            search_box.requestFocus();
         }
         else
         {
            cb_whole_season.setVisibility( View.VISIBLE );
            cb_allowed_only.setVisibility( View.VISIBLE );
            search_box.setVisibility( View.GONE );
            // The box text is cleared here, but the container's search text changes only through
            // onSearch.
            search_box.setText( "" );
         }
      }
   };
   
   //
   // Search box
   //
   private OnSearchListener search_box_listener = new OnSearchListener()
   {
      @Override
      public void onSearch( SearchBox search_box )
      {
         // The search text goes into the container, and refresh then reads the matching records
         // back.
         plan_container.setHTSearchText( search_box.getText() );
         refresh();
      }
   };
   
   private ExpandableListView.OnChildClickListener list_click_listener = new ExpandableListView.OnChildClickListener()
   {
      @Override
      public boolean onChildClick( ExpandableListView parent, View v,
                                   int groupPosition,
                                   int childPosition,
                                   long id )
      {
         // The child at the tapped position is cast to HuntTableRecord, and its Animal field
         // selects the records shown in the dialog.
         HuntTableRecord record = (HuntTableRecord)adapter.getChild( groupPosition, childPosition );
         
         Dialog dialog = new Dialog( activity );
         
         ListView list_view = new ListView( activity );
         
         dialog.setContentView( list_view );
         
         // This local adapter shadows the page's adapter field inside this method.
         HTAnimalAdapter adapter = new HTAnimalAdapter( activity );
         
         adapter.setList( plan_container.getHTRecordsForAnimal( record.Animal ) );
         
         list_view.setAdapter( adapter );
         
         dialog.setTitle( App.instance().format( R.string.ht_rules_for_1, record.Animal ) );
         dialog.setCancelable( true );
         dialog.setCanceledOnTouchOutside( true );
         
         AppGui.instance().showDialog( dialog );
         // Returning true marks the child click as handled.
         return true;
      }
   };
   
   //
   // Refresh view
   //
   private RefreshView.OnRefreshListener refresh_view_listener = new RefreshView.OnRefreshListener()
   {
      @Override
      public void onRefresh()
      {
         // The page is not refreshed here; the list returns on a later refresh once the container
         // reports its data as actual.
         plan_container.loadHTDataAsync();
      }
   };
}
