/*
 * Asks the server to share a record using the stored login and password. On success, the returned
 * URI goes to the GUI's share action, all behind a progress dialog.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.model.RecordInfo;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.ShareResponse;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.hunting.R;

class ShareRecordTask extends ProgressAsyncTask<Void, Void> {
    private static final String TAG = "ShareRecordTask";

    private RecordInfo record;
    private String record_uri;

    private Throwable error = null;

    public ShareRecordTask(Activity activity, RecordInfo record) {
        super(activity, R.string.progress_please_wait);

        this.record = record;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            SettingsService settings = App.instance().getSettings();
            ServerProtocol protocol = App.instance().getProtocol();

            String login = settings.userSettings().getLogin();
            String password = settings.userSettings().getPassword();

            // Any error code is raised as a ServerException with the mapped AppCode and the server
            // message, so it ends up in error just like a network failure.
            ShareResponse response = protocol.Share(login, password, record.id);
            if (AppCode.isError(response.code))
                throw new ServerException(AppCode.get(response.code), response.message);

            // Set only on success; onPostExecute reads it only when error is null.
            record_uri = response.uri;
        } catch (Throwable ex) {
            error = ex;
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        super.onPostExecute(result);

        // Failures are logged under this task's tag before being shown; a failure inside
        // shareRecord is caught separately, then printed and shown.
        if (error != null) {
            AppExceptionHandler.logError(error, TAG);

            MessageBox.show(error);
        } else {
            try {
                AppGui.instance().shareRecord(record_uri);
            } catch (Throwable ex) {
                ex.printStackTrace();
                MessageBox.show(ex);
            }
        }
    }
}
