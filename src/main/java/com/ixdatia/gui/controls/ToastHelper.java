/*
 * Shows one long-duration toast at a time from the UI thread, cancelling any earlier toast kept in
 * a shared static field first.
 */
package com.ixdatia.gui.controls;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.ixdatia.common.App;
import com.ixdatia.gui.AppGui;

public class ToastHelper {
    /**
     * The single toast still held; dismiss cancels it and clears the field.
     */
    private static Toast toast;

    public static void show(int message_id) {
        show(App.instance().getString(message_id));
    }

    public static void show(String message) {
        show(message, Gravity.LEFT | Gravity.BOTTOM);
    }

    /**
     * Calls made off the UI thread show nothing; with no context the previous toast is still
     * dismissed but no new one appears.
     */
    public static void show(String message, int gravity) {
        if (AppGui.instance().isUiThread()) {
            dismiss();

            Context ctx = App.instance().getContext();
            if (ctx != null) {
                toast = Toast.makeText(ctx, message, Toast.LENGTH_LONG);
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        }
    }

    public static void dismiss() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
