/*
 * Decides, for each class the sync engine asks about, whether it should sync. Non-media classes
 * always sync, and media items sync freely over Wi-Fi. Otherwise the answer comes from a choice
 * remembered for the session, then from a persisted choice, and if there is neither the engine is
 * told to ask the user. When asked, small transfers are approved at once, and larger ones prompt a
 * yes/no dialog that can store the answer permanently.
 */
package com.ixdatia.gui.activities.helpers;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.services.CustomValuesService;
import com.ixdatia.common.services.NetworkService;
import com.ixdatia.common.services.SyncEngineService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;

public class SyncInteractionHelper {

	private static final String sync_media_items_key = "sync_media_items";
	/**
	 * Choice for this session: null means not decided yet; once loaded or answered, it is reused
	 * without a prompt.
	 */
	private static Boolean sync_media_items;
	
	public static final String TAG = "SyncInteractionHelper";
	
	
	public static void handleNeedSyncClass(final SyncEngineService sync_engine,
			final SyncEngineService.OnSyncEngineListener.NeedSyncClassEvent event) {
		Log.d(TAG, "handleNeedSyncClass()");

		if (event.cls.equals(MediaItemInfo.class)) { 
			NetworkService network = App.instance().getNetwork();
			if (network.isWifiAvailable()) {
				Log.d(TAG, "yes if wifi");
				event.setNeedSync(true);
			} else if (sync_media_items!=null) {
				Log.d(TAG, "has saved choice in session");
				event.setNeedSync(sync_media_items);
			} else {
				CustomValuesService custom_values = App.instance().getCustomValues();
				if (custom_values.containsKey(sync_media_items_key)) {
					Log.d(TAG, "has saved choice in custom_values");
					// The default true is never used here because the key was just found; the
					// loaded value also becomes the session choice.
					sync_media_items = custom_values.getBoolean(sync_media_items_key, true);
					event.setNeedSync(sync_media_items);
				} else {
					Log.d(TAG, "no answer, need interact");
					// Null asks the engine to start the interaction handled by
					// handleNeedSyncClassInteraction.
					event.setNeedSync(null);
				}
			}
		} else {
			Log.d(TAG, "yes to not media items");
			event.setNeedSync(true);
		}	
	}
	
	
	public static void handleNeedSyncClassInteraction(final SyncEngineService sync_engine,
			final SyncEngineService.OnSyncEngineListener.NeedSyncClassInteractionEvent event) {
		Log.d(TAG, "handleNeedSyncClassInteraction()");
		event.setHandled();
		
		// Example: 52428800 pending bytes give 50.0 MB and a prompt; anything under 0.1 MB, about
		// 104858 bytes, is approved without asking.
		final double size_mb = event.info.pending_size/1024.0/1024.0;
		if (size_mb<0.1) {
			Log.d(TAG, "size is small (size:"+size_mb+"), -> yes");
			event.setNeedSync(true);
			// finishInteraction is called only after the answer is set on the event, both here and
			// in the dialog handlers.
			sync_engine.finishInteraction(event);
		} else {
			// Need acquire UI thread
			AppGui.instance().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSyncDataTransferQuestionUI(sync_engine, event, size_mb);
				}
			});
		}
	}
	
	
	private static void showSyncDataTransferQuestionUI(final SyncEngineService sync_engine,
			final SyncEngineService.OnSyncEngineListener.NeedSyncClassInteractionEvent event, double size_mb) {
		String message = App.instance().format(R.string.would_like_to_transfer_data_1, size_mb);
		String remember = App.instance().getString(R.string.remember);
		final CustomValuesService custom_values = App.instance().getCustomValues();
		
		MessageBox.showYesNoCheckbox(
			message,
			remember, 
			false,
			new MessageBox.OnYesNoCheckboxClickListener() {
				@Override
				public void onClick(boolean checked) {
					Log.d(TAG, "YES to media items sync");
					// The answer is kept for the session in every case, but written to custom
					// values only when the remember box is checked.
					sync_media_items = true;
					
					if (checked) {
						Log.d(TAG, "Checked");
						custom_values.putBoolean(sync_media_items_key, true);
						custom_values.commit();
					}
					
					event.setNeedSync(sync_media_items);
					sync_engine.finishInteraction(event);
				}
			}, 
			new MessageBox.OnYesNoCheckboxClickListener() {
				@Override
				public void onClick(boolean checked) {
					Log.d(TAG, "NO to media items sync");
					// A no answer also holds for the rest of the session, so no further prompts
					// appear.
					sync_media_items = false;
					
					if (checked) {
						Log.d(TAG, "Checked");
						custom_values.putBoolean(sync_media_items_key, false);
						custom_values.commit();
					}
					
					event.setNeedSync(sync_media_items);
					sync_engine.finishInteraction(event);
				}
			}
		);
	}

}
