/*
 * Fills its list afresh each time the dialog is prepared, from the app-wide MediaStorageService.
 * Each available path is both label and stored value, so the value kept is the path itself.
 */
package com.ixdatia.gui.controls.prefs;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.ixdatia.common.App;
import com.ixdatia.common.services.MediaStorageService;
import com.ixdatia.common.utils.StorageUtils;

import org.apache.commons.lang.StringUtils;

import java.util.List;

/**
 * Storage path list whose entries are the storages available when the dialog opens; with no
 * stored path the current default storage is checked.
 */
public class StoragePathListPreference extends ListPreference {

	public StoragePathListPreference(Context context) {
		super(context);
	}

	public StoragePathListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		MediaStorageService media_storage = App.instance().getMediaStorage();
		List<StorageUtils.StorageInfo> storages = media_storage.getAvailableStorages();
		String[] paths = new String[storages.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = storages.get(i).path;
		}
		setEntries(paths);
		setEntryValues(paths);

		// Done before super builds the dialog so the default path appears checked;
		// ListPreference.setValue also persists it as the preference value.
		if (StringUtils.isEmpty(getValue()))
			setValue(media_storage.getStoragePathOrDefault());

		super.onPrepareDialogBuilder(builder);
	}
}
