/*
 * Decides whether saving a shared entity can go ahead at once or must first pass through a warning
 * dialog about visibility trials. checkVisibilityTrials returns true when no warning is needed,
 * and the caller then saves on its own. Otherwise it shows the dialog and returns false. The
 * dialog listener then resets visibility if needed, runs save_entity, takes a trial when
 * visibility is not 3, and finishes the activity. The trial count is read with the last argument
 * false and decreased with it true, both under the same trials_key and 5.
 */
package com.ixdatia.gui.activities.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.SharedEntity;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.TrialsService;
import com.ixdatia.common.utils.RunnableAction;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;

public class VisibilityTrialsHelper {
	
	static private final String TAG = "VisibilityTrialsHelper";

	static public boolean checkVisibilityTrials(final Activity activity, 
			final SharedEntity entity, final String trials_key, final RunnableAction<Void> save_entity) throws Throwable
	{
		boolean result = true;
		Log.d(TAG, "checkVisibilityTrials(), entity.isModified():" + entity.isModified());
		AccountService account = App.instance().getAccount();
		Log.d(TAG, "account.isEffectiveBasic():" + account.isEffectiveBasic());
		if (account.isEffectiveBasic() && entity.getVisibility() != 3 && entity.isModified()) {
			// basic account saving a modified entity with visibility other than 3: warn first
			Log.d(TAG, "Warn regarding visibility trials");
			final TrialsService trials = App.instance().getTrials();
			// The count is read once, before the dialog, and captured by the listener, so the
			// click decision uses the value from when the warning was shown, not a fresh one.
			final int trials_count = trials.getTrialsCount(trials_key, 5, false);
			// False tells the caller the save has moved into the dialog listener, so the caller
			// must not save or finish the activity itself.
			result = false;
			final boolean registered = App.instance().getSettings().userSettings().isRegistered();
			String message = "";
			if (registered)
				message = App.instance().format(R.string.publish_entities_advanced_account_only_1, trials_count);
			else
				message = App.instance().getString(R.string.publish_entities_registered_users_only);
			MessageBox.showWithUserSettings(R.drawable.icon_warning, 
					message,
					new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// continue saving entity
					try {
						// Unregistered users, and registered users with no trials left, lose the
						// chosen visibility before saving; for example a count of 0 resets it and
						// a count of 2 keeps it.
						if (!registered || trials_count <= 0) {
							entity.resetVisibility();
							Log.d(TAG, "Visibility is reset");
						}
						save_entity.run();
						if (entity.getVisibility() != 3) {
							// entity was saved with its visibility kept, consume a trial
							trials.getTrialsCount(trials_key, 5, true);
							Log.d(TAG, "Decreased visibility trials");
						}
						activity.finish();
					}
					catch (Throwable ex) {
						// A failure in the reset, the save or the trial update is logged and
						// passed with the activity to MessageBox.showAndFinishActivity, so
						// activity.finish above is skipped.
						AppExceptionHandler.logError(ex, "TagDao.saveTag()");
						MessageBox.showAndFinishActivity(ex, activity);
					}
				}
			});
		}
		else {
			Log.d(TAG, "No visibility trials");
		}
		return result;
	}
}
