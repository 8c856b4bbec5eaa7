/*
 * Edits the pictures of a MediaContainer passed in the launch intent, with one swipeable
 * PicturePage per slot up to MediaEntity.MAX_PICTURE_COUNT, all sharing that container. The take
 * and pick buttons start MediaHelper requests; their results come through onActivityResult into
 * media_helper_callback, which only stores the item as pending. onResume then hands the pending
 * item to the current page after MediaHelper asks about the media folder. Pressing back returns
 * the container as the result unless the screen is read-only. The container survives recreation
 * through instance state, and the selected page is kept in custom values, reset to 0 on a fresh
 * start.
 */
package com.ixdatia.gui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.model.MediaContainer;
import com.ixdatia.common.model.MediaEntity;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.activities.base.BaseActivity;
import com.ixdatia.gui.activities.helpers.MediaHelper;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.flow.CircleFlowIndicator;
import com.ixdatia.gui.controls.flow.ViewFlow;
import com.ixdatia.gui.controls.flow.ViewFlowAdapter;
import com.ixdatia.hunting.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PicturesActivity extends BaseActivity implements ViewFlow.ViewFlowPageChangeListener {

	public static final String TAG = "PicturesActivity";
	/**
	 * Used for the launch extra, the saved instance state and the result intent alike.
	 */
	public static final String MEDIA_CONTAINER_KEY = "MEDIA_CONTAINER";
	/**
	 * The launcher must put a Boolean under this key: setupMediaContainer unboxes it directly, so
	 * a missing extra throws.
	 */
	public static final String READ_ONLY_KEY = "READ_ONLY";
	private static final String PICTURES_CURRENT_PAGE = "pictures_current_page";

	private ViewFlow view_flow;
	/**
	 * Maps each inflated view to its page, so the page-change callback can find the page for the
	 * view it is given.
	 */
	private HashMap<View, PicturePage> view_pages = new HashMap<View, PicturePage>();
	private MediaContainer media_ctnr;
	/**
	 * Null until the first page-change callback; updateButtons and setNewPicture dereference it
	 * without a check.
	 */
	private PicturePage current_page;
	private ViewFlowAdapter adapter;
	private CustomValuesService custom_values;
	private String title;

	private Button btn_erase_picture;
	private Button btn_pick_picture;
	private Button btn_take_picture;
	private boolean read_only;
    /**
     * Item delivered by media_helper_callback and waiting for onResume to apply it.
     */
    private MediaItemInfo new_media_item;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.PICTURES;
	}

	@Override
	public String getActivityTitle() {
		return title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		// The intent is read first, then a saved container replaces it on recreation, so edits
		// made before the activity was rebuilt are kept.
		setupMediaContainer();
		if (savedInstanceState != null) {
			MediaContainer saved_ctnr = (MediaContainer) savedInstanceState.getSerializable(MEDIA_CONTAINER_KEY);
			if (saved_ctnr != null)
				media_ctnr = saved_ctnr;
		}

		setContentView(R.layout.activity_pictures);
		view_flow = (ViewFlow) findViewById(R.id.viewflow);

	 	//create pages
		//adapter of pages holds links on the whole page and on
	 	//fragment for dynamically changing data
		adapter = new ViewFlowAdapter();

		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	 	// There is a page for each media slot, and each page's index is its slot in the media
	 	// container.
	 	for (int i = 0; i < MediaEntity.MAX_PICTURE_COUNT; ++i) {
	    	View view = inflater.inflate(R.layout.view_picturepage, null);
	    	// Every page shares media_ctnr, so a page's setMediaItem writes into the same object
	    	// that pressing back returns.
	    	PicturePage picture_page = new PicturePage(this, view, media_ctnr, i);
	    	view_pages.put(view, picture_page);
	    	// Labels count from 1 while slot indexes count from 0, so slot 0 is formatted with 1.
	    	adapter.addView(view, String.format(getString(R.string.pictures_picture_1), (i+1)));
	    }

       //set pages to page holder
	 	view_flow.setAdapter(adapter);
	 	view_flow.setOnViewSwitchListener(this);

       //setup the indicator for view flow
       CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.viewflowindicator);
       view_flow.setFlowIndicator(indicator);

       btn_erase_picture = (Button) findViewById(R.id.btn_erase_picture);
       btn_pick_picture = (Button) findViewById(R.id.btn_pick_picture);
       btn_take_picture = (Button) findViewById(R.id.btn_take_picture);

       custom_values = App.instance().getCustomValues();
       // The saved selection is reset to the first picture on a fresh creation, so a new screen
       // never opens on a stale page.
       if (savedInstanceState == null)
           savePictureSelection(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so that onCreate can restore the edited container in place of the intent's copy
		// after recreation.
		outState.putSerializable(MEDIA_CONTAINER_KEY, (Serializable) media_ctnr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.d(TAG, "onActivityResult(), requestCode:" + requestCode + ", resultCode: " + resultCode + ", current page: " + ((current_page != null) ? current_page.getClass().getSimpleName() : "(null)"));

		// MediaHelper matches the request code and reports a resulting item through
		// media_helper_callback.
		MediaHelper.dispatchOnActivityResult(media_helper_callback, requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");

		super.onResume();

		// Accounts with basic status may use only the first slot.
		boolean is_basic = App.instance().getAccount().isEffectiveBasic();

		for (Map.Entry<View, PicturePage> entry : view_pages.entrySet()) {
	   		PicturePage pic_page = entry.getValue();

	   		//pictures 2,3 are disabled for "basic" status
	   		if (pic_page.picIndex() != 0)
	   			pic_page.setEnabled(!is_basic);
	   		// Resumed after its enabled flag is set, so the page's empty-state info reflects the
	   		// account status.
	   		pic_page.onResume();
	     }

		restorePictureSelection();

		if (new_media_item != null) {
			// Cleared before use, so a later onResume does not apply the same item again.
			MediaItemInfo tmp_media_item = new_media_item; //take and clear the pending item
            new_media_item = null;
			setNewPicture(tmp_media_item);
			updateButtons();
		}
	}

    private void setNewPicture(final MediaItemInfo media_item) {
        // The runnable may run after this method returns, and it writes into whichever page is
        // current at that time.
        MediaHelper.askFileInMediaFolder(media_item, new Runnable() {
            public void run() {
                try {
                    Log.d(TAG, "media_item.media_file:" + media_item.media_file);
                    getCurrentPage().setMediaItem(media_item);
                    updateButtons();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    MessageBox.show(ex);
                }
            }
        });
    }

	@Override
	protected void onPause() {

		Log.d(TAG, "onPause()");

		for (Map.Entry<View, PicturePage> entry : view_pages.entrySet()) {
			entry.getValue().onPause();
		}

		//save custom values
		savePictureSelection();

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");

		super.onDestroy();
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//return as OK action
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// The result is always RESULT_OK; in read-only mode the intent carries no container,
    		// so the caller receives no edits.
    		Intent intent = new Intent();

    		if (!read_only)
    			intent.putExtra(MEDIA_CONTAINER_KEY, (Serializable) media_ctnr);

    		setResult(RESULT_OK, intent);
    		finish();
    	}

        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onViewFlowPageChanged(View view, int position) {

		// The title is the label that was given to this view in addView.
		current_page = view_pages.get(view);
		title = adapter.getTitle((view));

		updateTitle();
		updateButtons();
	}

    private void updateButtons() {
        Log.d(TAG, "updateButtons()");

        // Assumes a page-change callback has already set current_page.
        if (current_page.hasPicture()) {
            btn_take_picture.setText(R.string.btn_retake_picture);
        } else {
            btn_take_picture.setText(R.string.btn_take_picture);
        }

        // For example, a basic account viewing slot 1 that is not read-only gets erase only if a
        // picture exists, with pick and take disabled.
        if (read_only) {
            btn_erase_picture.setEnabled(false);
            btn_pick_picture.setEnabled(false);
            btn_take_picture.setEnabled(false);
        } else {
			btn_erase_picture.setEnabled(current_page.hasPicture());
			btn_pick_picture.setEnabled(current_page.isEnabled());
			btn_take_picture.setEnabled(current_page.isEnabled());
		}
    }

	public void onErasePictureClick(View view) {

		// The negative listener is null, so the slot is erased only when the user confirms.
		MessageBox.showYesNo(R.string.would_like_to_erase_picture, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Writing null empties the current slot in the shared container.
					getCurrentPage().setMediaItem(null);
					updateButtons();
				}
			}, null);
	}

	public void onPickPictureClick(View view) {
		// The owner is passed so that media_helper_callback can check the returned item against
		// it.
		MediaHelper.pickPicture(this, media_ctnr.getMediaItemOwner());
	}

	public void onTakePictureClick(View view) {
	    MediaHelper.takePicture(this, media_ctnr.getMediaItemOwner());
	}

	private MediaHelper.MediaHelperCallback media_helper_callback = new MediaHelper.MediaHelperCallback() {

		public void onMediaResult(MediaItemInfo media_item) {
			Log.d(TAG, "onMediaResult()");
			AppAssert.isTrue(media_item.owner == media_ctnr.getMediaItemOwner());
			// Not applied here: Android calls onActivityResult before onResume when returning, so
			// the item is kept until onResume applies it.
			new_media_item = media_item;
		}
	};


	private void setupMediaContainer() {

		media_ctnr = (MediaContainer) getIntent().getSerializableExtra(MEDIA_CONTAINER_KEY);
		if (media_ctnr == null) {
			throw new RuntimeException("No media container");
		}

		read_only = (Boolean) getIntent().getSerializableExtra(READ_ONLY_KEY);
	}

	private PicturePage getCurrentPage() {
		return current_page;
	}

	private void savePictureSelection() {
		 savePictureSelection(view_flow.getSelectedItemPosition());
	}

	private void savePictureSelection(int pos) {
		custom_values.putInt(PICTURES_CURRENT_PAGE, pos);
        custom_values.commit();
	}

	private void restorePictureSelection() {
		// The default of 0 selects the first picture when nothing has been saved.
		int i = custom_values.getInt(PICTURES_CURRENT_PAGE, 0);
        view_flow.setSelection(i);
	}
}
