/*
 * Edit screen for one gallery item. The item arrives serialized in the intent, and a position
 * carried in the same extras is copied onto it. A sectioned list adapter renders the item for
 * editing. The options menu offers find-on-map, visible only when the item has a position, and
 * delete. The back key saves items that are not read-only before leaving. Menu ids are assigned
 * when the menu is created and kept in fields that onPrepareOptionsMenu and onOptionsItemSelected
 * compare against.
 */
package com.ixdatia.gui.activities;

import android.os.Bundle;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.Entity;
import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.POI;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BaseEditActivity;
import com.ixdatia.gui.adapters.gallery.GalleryEditSectionedAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class GalleryEditActivity extends BaseEditActivity {
	
	public static final String TAG = "GalleryEditActivity";
	
	public static final String GALLERY_ITEM_KEY = "com.ixdatia.GalleryItem";
	
	private GalleryInfo item;
	
	/**
	 * Assigned in onCreateOptionsMenu; both stay 0 until the menu has been created.
	 */
	private int menu_item_find_on_map;
	private int menu_item_delete;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.GALLERY_EDIT;
	}
	
	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.gallery_gallery);
	}
    
    @Override
    protected Entity getEntity() {
    	// Exposes the edited item to the base edit activity.
    	return item;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	item = getItem();
		if (item == null) {
			MessageBox.showError("Gallery item is not selected");
	    	finish();
		}
		
		setListAdapter(new GalleryEditSectionedAdapter(this, item));
		
		getListView().setBackgroundResource(R.drawable.common_bg);
		getListView().setDivider(null); // disable list separator
		getListView().setDividerHeight(1);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Each call to add takes the current id as group and order, one above the item id:
		// find-on-map gets id 1 in group 2 with order 2, and delete gets id 2 in group 3 with
		// order 3.
		int id = 1;
    	menu_item_find_on_map = id++;
        menu.add(id, menu_item_find_on_map, id, R.string.menu_find_on_map).setIcon(R.drawable.find_on_map);
        menu_item_delete = id++;
        menu.add(id, menu_item_delete, id, R.string.gallery_item_delete).setIcon(R.drawable.icon_gallery_item_delete);
    	return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	// Evaluated each time the menu is prepared, so a position gained while editing shows the
    	// item.
    	menu.findItem(menu_item_find_on_map).setVisible(Utils.hasPosition(item));
    	return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (!super.onOptionsItemSelected(item)) {
			if (item.getItemId() == menu_item_find_on_map) {
				findOnMap();
				handled = true;
			} else if (item.getItemId() == menu_item_delete) {
				deleteItem();
				handled = true;
			}
		} else {
			handled = true;
		}
		return handled;
	}
    
	@Override
	public void onBackPressed() {
		try {
			// Saving happens before the default back handling. If the save throws, the error is
			// logged and the activity is finished through the message box instead.
			if (item != null && !item.isReadOnly()) {
				App.instance().getGallery().saveItem(item);
			}
			super.onBackPressed();
		} catch (Throwable ex) {
			AppExceptionHandler.logError(ex, "GalleryService().saveItem()");
			MessageBox.showAndFinishActivity(ex, this);
		}
	}
    
    private GalleryInfo getItem() {
    	GalleryInfo item = GuiUtils.getSerializableExtra(getIntent(), GALLERY_ITEM_KEY, GalleryInfo.class);
    	if (item == null) {
    		// no gallery item passed in extras
    		item = null;
    	} else {
    		// get location from extra
        	Bundle extras = getIntent().getExtras();
        	// A position passed alongside the item overrides the position the serialized item
        	// carried.
        	POI position = Utils.getPOIFromBundle(extras);
        	if (position != null) {
        		Utils.copyPosition(item, position);
        	}
    	}
    	return item;
    }
	
	private void findOnMap() {
		Log.d(TAG, "findOnMap()");
		if (dispatchBackKey()) {
			MapActivity.findOnMap(item);
		}
	}
	
	private void deleteItem() {
		// The checkbox starts from the remove-unused-media-files setting, and its final state is
		// passed to markItemDeleted. A new item has nothing stored, so it is only closed. The last
		// argument is null, so declining does nothing.
		MessageBox.showYesNoCheckbox(R.string.would_like_to_delete_gallery_item, R.string.delete_media_file, App.instance().getSettings().getRemoveUnusedMediaFiles(false),
			new MessageBox.OnYesNoCheckboxClickListener() {

				@Override
				public void onClick(boolean checked) {
					try {
						if (!item.getIsNew()) {
							App.instance().getGallery().markItemDeleted(item, checked);
						}
						GalleryEditActivity.this.finish();
					} catch (Throwable ex) {
						AppExceptionHandler.logError(ex, "GalleryService().deleteItem()");
						MessageBox.show(ex);
					}
				}
			},
			null
		);
	}
	
	public static void showWithEditItem(GalleryInfo item) {
		// A failure while packing the item or opening the screen is shown in a message box rather
		// than thrown to the caller.
		try {
			Bundle extras = new Bundle();
			extras.putSerializable(GALLERY_ITEM_KEY, item);
			AppGui.instance().showActivity(AppActivityTypes.GALLERY_EDIT, extras);
		} catch (Throwable ex) {
			MessageBox.show(ex);
		}
	}

}
