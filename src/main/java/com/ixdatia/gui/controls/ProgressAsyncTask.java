/*
 * Runs an AsyncTask behind AppGui's progress wait indicator, which opens in onPreExecute with the
 * message, style and max held here and closes in onPostExecute. The task registers itself as the
 * indicator's cancel listener, so cancelling the indicator cancels the task. Setters change
 * message, style or max before execute; setMax also updates a visible indicator.
 */
package com.ixdatia.gui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

public abstract class ProgressAsyncTask<Params, Result> extends AsyncTask<Params, Integer, Result> implements DialogInterface.OnCancelListener {
    private Context context;
    private int message_id;
    private int progress_style;
    /**
     * Passed to cancel(), deciding whether the running background thread is interrupted when the
     * indicator is cancelled.
     */
    private boolean may_interrupt_background_routine = true;
    private int max = 0;

    public ProgressAsyncTask(Context context, int message_id, int progress_style) {
        this.context = context;
        this.message_id = message_id;
        this.progress_style = progress_style;
    }

    public void setMessageID(int message_id) {
        this.message_id = message_id;
    }

    public void setProgressStyle(int progress_style) {
        this.progress_style = progress_style;
    }

    /**
     * Stored for onPreExecute and forwarded at once, so a max set during the run updates the
     * indicator already shown.
     */
    public void setMax(int max) {
        this.max = max;
        AppGui.instance().setProgressWaitIndicatorMax(max);
    }

    public void setMayInterruptBackgroundRoutine(boolean x) {
        may_interrupt_background_routine = x;
    }

    /**
     * Uses the default please-wait message and style 0.
     */
    public ProgressAsyncTask(Context context) {
        this(context, R.string.progress_please_wait);
    }

    public ProgressAsyncTask(Context context, int message_id) {
        this(context, message_id, 0);
    }

    @Override
    protected void onPreExecute() {
        AppGui.instance().showProgressWaitIndicator(context, message_id, progress_style, max, this);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        AppGui.instance().setProgressWaitIndicator(progress[0]);
    }

    @Override
    protected void onPostExecute(final Result result) {
        AppGui.instance().dismissWaitIndicator();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.cancel(may_interrupt_background_routine);
    }

}
