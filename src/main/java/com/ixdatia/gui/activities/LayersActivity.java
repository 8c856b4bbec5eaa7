/*
 * Edits the map layers in an expandable list, where each layer is a group that expands when it
 * becomes visible and collapses when hidden. Listeners are attached in onResume and detached in
 * onPause. The list state is restored from custom values on create and saved on pause. onResume
 * clears a modified flag and any entity change sets it. On pause a set flag makes the layers
 * service save and the server overlays reset.
 */
package com.ixdatia.gui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.data.ServerOverlaysService;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.LayerInfo;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.services.LayersService;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BaseExpandableEditActivity;
import com.ixdatia.gui.adapters.layers.LayersExpandableEditListAdapter;
import com.ixdatia.hunting.R;

public class LayersActivity extends BaseExpandableEditActivity<LayerInfo> implements LayersExpandableEditListAdapter.OnLayerListener, ExpandableListView.OnGroupClickListener
{
   private static final String TAG = "LayersActivity";
   /**
    * Key under which the list state is kept in custom values.
    */
   private static final String LAYERS_LIST_STATE = "layers_list_state";
   
   private LayersExpandableEditListAdapter adapter;
   private ExpandableListView list;
   private CustomValuesService custom_values;
   /**
    * True when onEntityChanged ran since the last onResume; read in onPause to decide whether to
    * save.
    */
   private boolean are_layers_modified = false;
   
   @Override
   public AppActivityTypes getActivityType()
   {
      return AppActivityTypes.LAYERS;
   }
   
   @Override
   public String getActivityTitle()
   {
      return App.instance().getString( R.string.layer_layers );
   }
   
   @Override
   protected Entity getEntity()
   {
      return null;
   }
   
   @Override
   protected void onCreate( Bundle savedInstanceState )
   {
      Log.d( TAG, "onCreate()" );
      super.onCreate( savedInstanceState );
      
      this.adapter = new LayersExpandableEditListAdapter( this );
      setListAdapter( this.adapter );
      this.list = (ExpandableListView)findViewById( android.R.id.list );
      this.custom_values = App.instance().getCustomValues();
      // Restored after setListAdapter, so the list already has its groups.
      GuiUtils.restoreListState( this.list, LAYERS_LIST_STATE, this.custom_values );
   }
   
   @Override
   protected void onResume()
   {
      Log.d( TAG, "onResume()" );
      super.onResume();
      this.adapter.setOnLayerListener( this );
      this.list.setOnGroupClickListener( this );
      // Reset on every resume, so only changes made while the screen was shown trigger a save.
      this.are_layers_modified = false;
   }
   
   @Override
   protected void onEntityChanged()
   {
      super.onEntityChanged();
      this.are_layers_modified = true;
   }
   
   @Override
   protected void onPause()
   {
      Log.d( TAG, "onPause()" );
      super.onPause();
      this.adapter.setOnLayerListener( null );
      this.list.setOnGroupClickListener( null );
      GuiUtils.saveListState( this.list, LAYERS_LIST_STATE, this.custom_values );
      // Commits the custom values so the list state saved just above is stored.
      this.custom_values.commit();
      
      if( this.are_layers_modified )
      {
         Log.d( TAG, "Layers are modified" );
         LayersService layers = App.instance().getLayers();
         // Layers are saved before the server overlays are reset, and neither step runs when
         // nothing changed.
         layers.save();
         
         ServerOverlaysService server_overlays = App.instance().getServerOverlays();
         server_overlays.resetOverlays();
      }
   }
   
   //
   // OnLayerListener
   //
   @Override
   public void onLayerVisible( LayerInfo layer, int group_position )
   {
      Log.d( TAG, "onLayerVisible(), layer:" + layer.getClass().getSimpleName() + ", visible:" + layer.is_visible );
      // Group expansion follows the layer's visibility, and each check avoids expanding an already
      // expanded group or collapsing a collapsed one.
      if( layer.is_visible )
      {
         if( !this.list.isGroupExpanded( group_position ) )
         {
            this.list.expandGroup( group_position );
         }
      }
      else
      {
         if( this.list.isGroupExpanded( group_position ) )
         {
            this.list.collapseGroup( group_position );
         }
      }
   }
   
   //
   // OnGroupClickListener
   //
   @Override
   public boolean onGroupClick( ExpandableListView parent, View v, int group_position, long id )
   {
      Log.d( TAG, "onGroupClick(), group_position:" + group_position );
      // For example, a collapsed group whose layer is hidden returns true and stays shut; an
      // expanded group returns false and collapses; a collapsed visible layer returns false and
      // expands.
      LayerInfo layer = (LayerInfo)this.adapter.getGroup( group_position );
      return !this.list.isGroupExpanded( group_position ) && !layer.is_visible; // consumes the click so collapsed layers that are not visible do not expand
   }
}
