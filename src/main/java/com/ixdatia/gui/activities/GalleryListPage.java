/*
 * Shows the stored gallery items in a grid and lets the user add items by picking or capturing a
 * picture or video. Each item can be found on the map, edited or deleted, and all items can be
 * deleted at once. A new media item comes back through onActivityResult and MediaHelper, and the
 * callback only stores it. onResume then refreshes the grid and, if an item is pending, clears it
 * and opens the edit screen for a new GalleryInfo built from it. Grid scroll state is restored
 * from the custom values service after each refresh and saved on pause, and errors from the
 * gallery service are caught and shown in a message box.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaItemOwner;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.settings.GalleryService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.activities.helpers.MediaHelper;
import com.ixdatia.gui.adapters.gallery.GalleryAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.gallery.GalleryGridView;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class GalleryListPage extends BasePage implements AdapterView.OnItemClickListener
{
   public static final String TAG = "GalleryListPage";
   
   /**
    * Key under which the grid state is kept in custom values; refresh restores from it and onPause
    * saves to it.
    */
   private static final String GALLERY_LIST_STATE = "gallery_list_state";
   
   /**
    * Ids of menu entries added in code rather than inflated; onOptionsItemSelected checks them
    * after the inflated menu ids.
    */
   private static final int FIND_ON_MAP_MENU_ID = 1;
   private static final int EDIT_MENU_ID = 2;
   private static final int DELETE_MENU_ID = 3;
   private static final int DELETE_ALL_MENU_ID = 4;
   
   private GalleryGridView grid;
   private GalleryAdapter gallery_adapter;
   private CustomValuesService custom_values;
   
   /**
    * Media item delivered by the callback and not yet turned into a gallery item; it is set in the
    * result path and consumed and cleared in onResume.
    */
   private MediaItemInfo new_media_item;
   
   private MediaHelper.MediaHelperCallback media_helper_callback = new MediaHelper.MediaHelperCallback()
   {
      @Override
      public void onMediaResult( MediaItemInfo media_item )
      {
         Log.d( TAG, "onMediaResult()" );
         // media requests of this page are made with owner 4
         AppAssert.isTrue( media_item.owner == MediaItemOwner.GALLERY );
         // Only stored here; the edit screen for it is opened from onResume, once the page is back
         // in the foreground.
         new_media_item = media_item;
      }
   };
   
   public GalleryListPage(Activity activity, View view)
   {
      super( activity );
      
      this.grid = (GalleryGridView)view.findViewById( R.id.grid );
      this.gallery_adapter = new GalleryAdapter( activity );
      this.grid.setOnItemClickListener( this );
      this.grid.setEmptyView( view.findViewById( android.R.id.empty ) );
      // Registering the grid makes a long press build the menu in onCreateContextMenu; the chosen
      // entry is handled in onOptionsItemSelected through its menu info.
      activity.registerForContextMenu( this.grid );
      
      custom_values = App.instance().getCustomValues();
   }
   
   @Override
   public void onActivityResult( int requestCode, int resultCode, Intent data )
   {
      Log.d( TAG, "onActivityResult(), requestCode:" + requestCode + ", resultCode:" + resultCode );
      super.onActivityResult( requestCode, resultCode, data );
      
      // Hands the result to MediaHelper together with the callback that receives any resulting
      // media item.
      MediaHelper.dispatchOnActivityResult( media_helper_callback, requestCode, resultCode, data );
   }
   
   @Override
   public void onResume()
   {
      super.onResume();
      // The grid is refreshed first, so it shows current data before the edit screen for a new
      // item opens.
      refresh();
      
      if( new_media_item != null )
      {
         // The field is cleared before use, so the same media item cannot start a second new
         // gallery item on a later resume, even if creation fails.
         MediaItemInfo tmp_media_item = new_media_item;
         new_media_item = null;
         createNewGalleryItem( tmp_media_item );
      }
   }
   
   private void createNewGalleryItem( final MediaItemInfo media_item )
   {
      // The Runnable builds a new GalleryInfo from the media item and opens it in the edit screen;
      // nothing is stored from this page, and any failure is printed and shown in a message box.
      MediaHelper.askFileInMediaFolder( media_item, new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               GalleryInfo item = new GalleryInfo();
               item.assignMediaItem( media_item, null );
               Log.d( TAG, "media_item.media_file:" + media_item.media_file );
               GalleryEditActivity.showWithEditItem( item );
            }
            catch( Throwable ex )
            {
               ex.printStackTrace();
               MessageBox.show( ex );
            }
         }
      } );
   }
   
   @Override
   public void refresh()
   {
      super.refresh();
      
      try
      {
         ArrayList<GalleryInfo> items = App.instance().getGallery().getAllItems( false );
         this.gallery_adapter.setList( items );
         // The saved position is restored only after the adapter holds the new list, so it applies
         // to the current items.
         GuiUtils.restoreListState( this.grid, GALLERY_LIST_STATE, custom_values );
      } catch( Throwable ex )
      {
         AppExceptionHandler.logError( ex, "GalleryService.getAllItems()" );
         MessageBox.show( ex );
      }
      
      // The adapter is set even when loading failed, so the grid then shows the adapter's previous
      // list or the empty view.
      this.grid.setAdapter( this.gallery_adapter );
   }
   
   @Override
   public void onPause()
   {
      super.onPause();
      // Saved under the same key that refresh restores from, so the position survives leaving and
      // returning to the page.
      GuiUtils.saveGridState( this.grid, GALLERY_LIST_STATE, custom_values );
   }
   
   @Override
   public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
   {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      // The menu position indexes the adapter's list directly; the chosen entry looks up the item
      // again by the same position, so the list must not change in between.
      GalleryInfo item = this.gallery_adapter.getList().get( info.position );
      if( item != null )
      {
         String title = item.name;
         if( StringUtils.isBlank( title ) )
         {
            title = App.instance().getString( R.string.gallery_item );
         }
         menu.setHeaderTitle( title );
         // Find on map is offered only for items that have a position; edit and delete are always
         // added.
         if( Utils.hasPosition( item ) )
         {
            menu.add( Menu.NONE, FIND_ON_MAP_MENU_ID, 1, R.string.menu_find_on_map );
         }
         menu.add( Menu.NONE, EDIT_MENU_ID, 1, R.string.menu_edit );
         menu.add( Menu.NONE, DELETE_MENU_ID, 1, R.string.menu_delete );
      }
   }
   
   @Override
   public void onPrepareOptionsMenu( Menu menu )
   {
      // The menu is cleared and rebuilt on every prepare call, so the delete-all entry is not
      // added twice.
      menu.clear();
      getSupportMenuInflater().inflate( R.menu.activity_notes_gallery, menu );
      menu.add( Menu.NONE, DELETE_ALL_MENU_ID, 0, R.string.menu_delete_all_gallery_items ).setIcon( R.drawable.icon_gallery_item_delete_all );
   }
   
   @Override
   public boolean onOptionsItemSelected( MenuItem item )
   {
      // The base page gets the first chance; only items it leaves unhandled are matched below.
      boolean isHandled = super.onOptionsItemSelected( item );
      
      if( !isHandled )
      {
         // Menu info exists only for context menu entries, and it is read only in the three
         // branches for ids that onCreateContextMenu adds.
         AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
         
         int item_id = item.getItemId();
         if( item_id == R.id.menu_gallery_picture_pick )
         {
            galleryPicturePick();
            isHandled = true;
         }
         else if( item_id == R.id.menu_gallery_video_pick )
         {
            galleryVideoPick();
            isHandled = true;
         }
         else if( item_id == R.id.menu_gallery_picture_take )
         {
            galleryPictureTake();
            isHandled = true;
         }
         else if( item_id == R.id.menu_gallery_video_capture )
         {
            galleryVideoCapture();
            isHandled = true;
         }
         else if( item_id == FIND_ON_MAP_MENU_ID )
         {
            findOnMap( info.position );
            isHandled = true;
         }
         else if( item_id == EDIT_MENU_ID )
         {
            editItem( info.position );
            isHandled = true;
         }
         else if( item_id == DELETE_MENU_ID )
         {
            deleteItem(info.position);
            isHandled = true;
         }
         else if( item_id == DELETE_ALL_MENU_ID )
         {
            deleteAllItems();
            isHandled = true;
         }
      }
      
      return isHandled;
   }
   
   private void galleryPicturePick()
   {
      // When the check fails, its message has already been shown and no picker is started; the
      // same guard precedes each of the four add actions.
      if( checkMaxItemCount() )
      {
         // The GALLERY owner tags the request, so the media item that comes back passes the
         // assertion in the callback.
         MediaHelper.pickPicture( activity, MediaItemOwner.GALLERY );
      }
   }
   
   private void galleryVideoPick()
   {
      if( checkMaxItemCount() )
      {
         MediaHelper.pickVideo( activity, MediaItemOwner.GALLERY );
      }
   }
   
   private void galleryPictureTake()
   {
      if( checkMaxItemCount() )
      {
         MediaHelper.takePicture( activity, MediaItemOwner.GALLERY );
      }
   }
   
   private void galleryVideoCapture()
   {
      if( checkMaxItemCount() )
      {
         MediaHelper.captureVideo( activity, MediaItemOwner.GALLERY );
      }
   }
   
   @Override
   public void onItemClick( AdapterView<?> parent, View view, int position, long id )
   {
      // A plain tap opens the editor, the same as the Edit entry of the context menu.
      editItem( position );
   }
   
   private void findOnMap( int item_idx )
   {
      GalleryInfo item = this.gallery_adapter.getList().get( item_idx );
      MapActivity.findOnMap( item );
   }
   
   private void editItem( int item_idx )
   {
      GalleryInfo item = this.gallery_adapter.getList().get( item_idx );
      GalleryEditActivity.showWithEditItem( item );
   }
   
   private void deleteItem( int item_idx )
   {
      final GalleryInfo item = this.gallery_adapter.getList().get( item_idx );
      // The checkbox starts from the setting for removing unused media files, and its final state
      // decides whether the media file is deleted with the item.
      MessageBox.showYesNoCheckbox( R.string.would_like_to_delete_gallery_item, R.string.delete_media_file, App.instance().getSettings().getRemoveUnusedMediaFiles( false ),
         new MessageBox.OnYesNoCheckboxClickListener()
         {
            @Override
            public void onClick( boolean delete_file )
            {
               try
               {
                  GalleryService gallery = App.instance().getGallery();
                  gallery.markItemDeleted( item, delete_file );
                  // The whole list is reloaded from the service rather than one entry being
                  // removed from the adapter, so the grid matches what is stored.
                  gallery_adapter.setList( gallery.getAllItems( false ) );
                  gallery_adapter.notifyDataSetChanged();
               } catch( Throwable ex )
               {
                  AppExceptionHandler.logError( ex, "GalleryService().deleteItem()" );
                  MessageBox.show( ex );
               }
            }
         }, null );
   }
   
   private void deleteAllItems()
   {
      MessageBox.showYesNoCheckbox( R.string.would_like_to_delete_all_gallery_items, R.string.delete_media_files, App.instance().getSettings().getRemoveUnusedMediaFiles( false ),
         new MessageBox.OnYesNoCheckboxClickListener()
         {
            @Override
            public void onClick( boolean delete_file )
            {
               try
               {
                  GalleryService gallery = App.instance().getGallery();
                  // As with a single delete, the list is reloaded from the service afterwards, so
                  // the grid shows whatever items remain stored.
                  gallery.markAllItemsDeleted( delete_file );
                  gallery_adapter.setList( gallery.getAllItems( false ) );
                  gallery_adapter.notifyDataSetChanged();
               } catch( Throwable ex )
               {
                  AppExceptionHandler.logError( ex, "GalleryService().deleteAllItems()" );
                  MessageBox.show( ex );
               }
            }
         }, null );
   }
   
   /**
    * Returns true only when GalleryService.checkMaxItemCount returns without throwing; any
    * exception it throws is shown to the user and false is returned. It is public and static, so
    * it does not depend on a page instance.
    */
   public static boolean checkMaxItemCount()
   {
      boolean can_add = false;
      try
      {
         GalleryService gallery_service = App.instance().getGallery();
         gallery_service.checkMaxItemCount();
         can_add = true;
      } catch( Throwable ex )
      {
         MessageBox.show( ex );
      }
      
      return can_add;
   }
}
