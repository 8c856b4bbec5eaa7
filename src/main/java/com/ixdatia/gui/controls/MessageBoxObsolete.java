/*
 * Shows modal alert dialogs for info, warnings, errors, exceptions and yes/no questions, reporting
 * a Throwable as a warning or as an error with its full message. Every variant narrows to the
 * eight-argument show, which runs internalShow on the UI thread, or to the four-argument
 * showYesNo. Both build an AlertDialog on AppGui's current activity and pass it to
 * AppGui.showDialog, and both drop the message when the app is not in the foreground.
 * showYesNoCheckbox inflates its own view and reuses showYesNo, handing the checkbox state to its
 * listeners.
 */
package com.ixdatia.gui.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class MessageBoxObsolete {
    public static final String TAG = "MessageBox";

    /**
     * These drawable ids double as the dialog type: internalShow compares the type against them to
     * choose a title and passes the same value to setIcon. So any drawable id is accepted as a
     * type, but only INFO, WARNING and ERROR get a title.
     */
    public static final int INFO = R.drawable.icon_info;
    public static final int WARNING = R.drawable.icon_warning;
    public static final int ERROR = R.drawable.icon_error;
    public static final int QUESTION = R.drawable.icon_question;

    /**
     * Only RuntimeExceptions are printed and logged through AppExceptionHandler; checked
     * exceptions are shown without logging.
     */
    public static void show(Throwable ex) {
        if (ex instanceof RuntimeException) {
            ex.printStackTrace();
            AppExceptionHandler.logError(ex, "MessageBox.show()");
        }

        show(ex, null);
    }

    /**
     * The current activity is looked up when OK is clicked, so whichever activity AppGui reports
     * at that moment is finished.
     */
    public static void showAndFinishActivity(Throwable ex) {
        show(ex, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppGui.instance().currentActivity().finish();
            }
        });
    }

    /**
     * An AppException flagged as a warning shows only its own message under the warning title;
     * every other Throwable, including a non-warning AppException, shows
     * AppException.getFullMessage as an error.
     */
    public static void show(Throwable ex, OnClickListener on_ok) {
        if (ex instanceof AppException) {
            AppException app_ex = (AppException) ex;
            if (app_ex.isWarning()) {
                showWarning(ex.getMessage(), on_ok);
                return;
            }
        }

        showError(AppException.getFullMessage(ex), on_ok);
    }

    public static void showInfo(int message_id) {
        show(INFO, App.instance().getString(message_id), null);
    }

    public static void showInfo(String message) {
        show(INFO, message, null);
    }

    public static void showInfo(int message_id, OnClickListener on_ok) {
        show(INFO, App.instance().getString(message_id), on_ok);
    }

    public static void showInfo(String message, OnClickListener on_ok) {
        show(INFO, message, on_ok);
    }

    /**
     * Neutral is passed as 0/null, so no neutral button appears; the negative button appears only
     * when on_negative is non-null.
     */
    public static void showInfo(int message_id, int positive_id, OnClickListener on_positive, int negative_id, OnClickListener on_negative) {
        show(INFO, App.instance().getString(message_id), positive_id, on_positive, 0, null, negative_id, on_negative);
    }

    public static void showWarning(String message) {
        show(WARNING, message, null);
    }

    public static void showWarning(String message, OnClickListener on_ok) {
        show(WARNING, message, on_ok);
    }

    public static void showError(int message_id) {
        show(ERROR, App.instance().getString(message_id), null);
    }

    public static void showError(String message) {
        show(ERROR, message, null);
    }

    public static void showError(int message_id, OnClickListener on_ok) {
        show(ERROR, App.instance().getString(message_id), on_ok);
    }

    public static void showError(String message, OnClickListener on_ok) {
        show(ERROR, message, on_ok);
    }

    /**
     * Retry sits in the neutral slot and appears only if on_retry is non-null; OK keeps the
     * default label.
     */
    public static void showErrorRetry(String message, OnClickListener on_ok, OnClickListener on_retry) {
        show(ERROR, message, 0, on_ok, R.string.retry, on_retry, 0, null);
    }

    /**
     * on_cancel becomes the negative button with the default cancel label; if it is null only OK
     * is shown.
     */
    public static void showErrorOkCancel(String message, OnClickListener on_ok, OnClickListener on_cancel) {
        show(ERROR, message, 0, on_ok, 0, null, 0, on_cancel);
    }

    public static void show(final int type, int message_id, final OnClickListener on_ok) {
        show(type, App.instance().getString(message_id), on_ok);
    }

    /**
     * Passing 0 for every label id and null for neutral and negative yields a single button with
     * the default OK label.
     */
    public static void show(final int type, final String message, final OnClickListener on_ok) {
        show(type, message, 0, on_ok, 0, null, 0, null);
    }

    public static void show(final int type, final String message, final int positive_id, final OnClickListener on_positive, final int neutral_id, final OnClickListener on_neutral) {
        show(type, message, positive_id, on_positive, neutral_id, on_neutral, 0, null);
    }

    /**
     * Parameters are final so the Runnable can capture them; off the UI thread the dialog is
     * posted and built later, so this call returns before it appears.
     */
    public static void show(final int type, final String message, final int positive_id, final OnClickListener on_positive, final int neutral_id, final OnClickListener on_neutral, final int negative_id, final OnClickListener on_negative) {
        if (AppGui.instance().isUiThread()) {
            internalShow(type, message, positive_id, on_positive, neutral_id, on_neutral, negative_id, on_negative);
        } else {
            AppGui.instance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    internalShow(type, message, positive_id, on_positive, neutral_id, on_neutral, negative_id, on_negative);
                }
            });
        }
    }

    private static void internalShow(final int type, final String message, final int positive_id, final OnClickListener on_positive, final int neutral_id, final OnClickListener on_neutral,
            final int negative_id, final OnClickListener on_negative) {

        // When the app is in the background the dialog is dropped, only logged, and none of the
        // listeners ever run.
        if (AppGui.instance().isAppForeground() == false) {
            Log.d(TAG, "Skipped message: " + message);
            return;
        }

        Activity activity = AppGui.instance().currentActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Any other type, e.g. QUESTION, gets no title but still its icon.
        if (type == INFO) {
            builder.setTitle(R.string.info);
        } else if (type == WARNING) {
            builder.setTitle(R.string.warning);
        } else if (type == ERROR) {
            builder.setTitle(R.string.error);
        }

        builder.setIcon(type);
        builder.setMessage(message);

        // Once any listener is given the dialog cannot be closed by back or an outside touch,
        // which would skip every button listener; a plain info box with no listeners stays
        // cancelable.
        if (on_positive != null || on_neutral != null || on_negative != null) {
            builder.setCancelable(false);
        }

        // The positive button is always added, so every dialog has a way to close; a label id of 0
        // selects the default OK string.
        int fPositiveButtonText = positive_id == 0 ? R.string.ok : positive_id;
        builder.setPositiveButton(fPositiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (on_positive != null)
                    on_positive.onClick(dialog, id);
            }
        });

        // Neutral and negative buttons exist only when their listener is non-null; a label id of 0
        // falls back to close or cancel.
        if (on_neutral != null) {
            int fNeutralButtonText = neutral_id == 0 ? R.string.close : neutral_id;
            builder.setNeutralButton(fNeutralButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (on_neutral != null)
                        on_neutral.onClick(dialog, id);
                }
            });
        }

        if (on_negative != null) {
            int fCancelButtonText = negative_id == 0 ? R.string.cancel : negative_id;
            builder.setNegativeButton(fCancelButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (on_negative != null)
                        on_negative.onClick(dialog, id);
                }
            });
        }

        AlertDialog alert = builder.create();
        // Display goes through AppGui rather than alert.show().
        AppGui.instance().showDialog(alert);
    }

    // Show yes no dialog

    public static void showYesNo(int message_id, OnClickListener on_yes, OnClickListener on_no) {
        String message = App.instance().getString(message_id);
        showYesNo(message, on_yes, on_no);
    }

    public static void showYesNo(String message, OnClickListener on_yes, OnClickListener on_no) {
        showYesNo(message, null, on_yes, on_no);
    }

    public static void showYesNo(View view, OnClickListener on_yes, OnClickListener on_no) {
        showYesNo(null, view, on_yes, on_no);
    }

    /**
     * Title and icon are always the question ones; a blank or null message is left out and a null
     * view is not set, so either or both can form the body. This path checks the foreground state
     * but not the thread.
     */
    public static void showYesNo(String message, View view, final OnClickListener on_yes, final OnClickListener on_no) {
        if (AppGui.instance().isAppForeground() == false) {
            Log.d(TAG, "Skipped message: " + message);
            return;
        }

        Activity activity = AppGui.instance().currentActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.question);
        builder.setIcon(QUESTION);

        if (StringUtils.isNotBlank(message)) {
            builder.setMessage(message);
        }

        if (view != null) {
            builder.setView(view);
        }

        // Both buttons are always present; a null listener just lets the click close the dialog.
        // This dialog stays cancelable, so back closes it without calling either listener.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (on_yes != null) {
                    on_yes.onClick(dialog, id);
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (on_no != null) {
                    on_no.onClick(dialog, id);
                }
            }
        });

        AlertDialog alert = builder.create();

        AppGui.instance().showDialog(alert);
    }

    public static void showYesNoCheckbox(int msg_id, int check_msg_id, boolean checked, final OnYesNoCheckboxClickListener on_yes, final OnYesNoCheckboxClickListener on_no) {
        String message = App.instance().getString(msg_id);
        String check_message = App.instance().getString(check_msg_id);
        showYesNoCheckbox(message, check_message, checked, on_yes, on_no);
    }

    /**
     * The themed context makes the inflated layout use the AlertDialog style; it is inflated with
     * no parent because the dialog builder takes it as its view.
     */
    public static void showYesNoCheckbox(String message, String check_message, boolean checked, final OnYesNoCheckboxClickListener on_yes, final OnYesNoCheckboxClickListener on_no) {
        Context themed_ctx = new ContextThemeWrapper(App.instance().getContext(), R.style.AlertDialog);

        View view = LayoutInflater.from(themed_ctx).inflate(R.layout.dlg_message_checkbox, null);
        final TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
        final CheckBox cb_checkbox = (CheckBox) view.findViewById(R.id.cb_checkbox);

        tv_message.setText(message);
        cb_checkbox.setText(check_message);
        cb_checkbox.setChecked(checked);

        // The checkbox is read when a button is clicked, so listeners get the state the user left
        // it in, not the initial checked value.
        MessageBoxObsolete.showYesNo(view, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "YES - clicked");
                if (on_yes != null) {
                    on_yes.onClick(cb_checkbox.isChecked());
                }
            }
        }, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "NO - clicked");
                if (on_no != null) {
                    on_no.onClick(cb_checkbox.isChecked());
                }
            }
        });
    }

    /**
     * Receives the checkbox state at the moment Yes or No was clicked.
     */
    public interface OnYesNoCheckboxClickListener {
        void onClick(boolean checked);
    }
}
