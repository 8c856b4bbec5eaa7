/*
 * Shows the direction to a single tag. showForTag puts the whole tag into the extras for server
 * tags, and only its id otherwise; getTagFromIntent reverses this and looks id-only tags up
 * through the app's tag service. onCreate finishes when no tag can be resolved; otherwise it binds
 * the tag view and a DirectionHelper that drives the direction view. onResume switches tracking to
 * map mode and resumes the helper. onPause pauses the helper and returns tracking to background
 * mode unless another app screen is taking over.
 */
package com.ixdatia.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.TagInfo;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.GuiUtils;
import com.ixdatia.gui.activities.base.BaseActivity;
import com.ixdatia.gui.activities.helpers.DirectionHelper;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.direction.DirectionView;
import com.ixdatia.gui.controls.tag.TagItemView;
import com.ixdatia.hunting.R;

import java.util.UUID;

public class DirectionActivity extends BaseActivity {
	
	private static final String TAG = "DirectionActivity";
	
	/**
	 * showForTag sets exactly one of these two keys; getTagFromIntent tries TAG_KEY first.
	 */
	private static final String TAG_KEY = "com.ixdatia.tag";
	private static final String TAG_ID_KEY = "com.ixdatia.tag_id";
	
	private DirectionHelper direction_helper;

	@Override
	public AppActivityTypes getActivityType() {
		return AppActivityTypes.DIRECTION;
	}

	@Override
	public String getActivityTitle() {
		return App.instance().getString(R.string.direction_to);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_direction);

		TagInfo tag = getTagFromIntent(getIntent());
		if (tag == null) {
			// The activity closes without a message when neither extra yields a tag;
			// getTagFromIntent has already reported any exception.
			finish();
		} else {
			
			// init tag view
			TagItemView tag_item_view = (TagItemView) findViewById(R.id.tag_item_view);
			tag_item_view.setTag(tag);
			DirectionView direction_view = (DirectionView) findViewById(R.id.direction_view);
			
			// init direction helper
			direction_helper = new DirectionHelper(tag_item_view, direction_view, tag);
		
		}
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		
		// A failure to enter map mode is logged and shown, but the helper is still resumed.
		try {
			App.instance().getTrackControl().setMode(TrackControlService.MODE_MAP);
		} catch (Throwable ex) {
			AppExceptionHandler.logError(ex, "DirectionActivity.onResume()");
			MessageBox.show(ex);
		}
	
		direction_helper.onResume();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		
		direction_helper.onPause();
		
		// isActivityChanging tells navigation inside the app apart from the app leaving the
		// foreground; only the latter drops to background mode.
		if (!AppGui.instance().isActivityChanging()) {
			Log.d(TAG, "app goes to background, go to background mode");
			App.instance().getTrackControl().setMode(TrackControlService.MODE_BACKGROUND);
		}
	}
	
	
	public static void showForTag(TagInfo tag) {
		Log.d(TAG, "showForTag()");
		
		// Only tags that are not new may be shown.
		AppAssert.isFalse(tag.getIsNew());

		Bundle extras = new Bundle();
		if (tag.isServer()) {
			extras.putSerializable(TAG_KEY, tag);
		} else {
			extras.putSerializable(TAG_ID_KEY, tag.id);
		}
		
		AppGui.instance().showActivity(AppActivityTypes.DIRECTION, extras);
	}

	public static TagInfo getTagFromIntent(Intent intent) {
		Log.d(TAG, "getTagFromIntent()");

		TagInfo tag = null;
		// Any failure while reading the extras or looking up the tag is logged and shown, and the
		// method returns null, so onCreate finishes the activity.
		try {
			tag = GuiUtils.getSerializableExtra(intent, TAG_KEY, TagInfo.class);
			if (tag == null) {
				// fall back to looking the tag up by its id
				UUID tag_id = GuiUtils.getSerializableExtra(intent, TAG_ID_KEY, UUID.class);
				if (tag_id != null) {
					tag = App.instance().getTags().getTagById(tag_id);
				}
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
			AppExceptionHandler.logError(ex, "getTagFromIntent()");
			MessageBox.show(ex);
		}
		
		return tag;
	}
}
