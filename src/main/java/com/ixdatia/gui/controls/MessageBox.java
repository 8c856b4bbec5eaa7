/*
 * Shows modal messages as a retained dialog fragment with up to three buttons. Every static helper
 * fills in defaults and ends in the nine-argument show, which moves the call onto the UI thread;
 * internalShow then shows a toast when there is no current activity or the app is in the
 * background, uses MessageBoxObsolete for activities that are not FragmentActivity, and otherwise
 * creates an instance, writes its fields directly and shows it. onCreateDialog turns those fields
 * into an AlertDialog. The fields are not saved to a bundle, so they survive configuration changes
 * only because the instance is retained.
 */
package com.ixdatia.gui.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.common.exceptions.LocationProviderDisabledException;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.PrefsActivity;
import com.ixdatia.hunting.R;

public class MessageBox extends DialogFragment {

	public static final String TAG = "MessageBox";
	
	/**
	 * The type constants are drawable ids, used both as the dialog icon and to choose the title in
	 * onCreateDialog.
	 */
	public static final int INFO = R.drawable.icon_info;
	public static final int WARNING = R.drawable.icon_warning;
	public static final int ERROR = R.drawable.icon_error;
	public static final int QUESTION = R.drawable.icon_question;
	public static final int SOS = R.drawable.user_status_sos;
	
	private int type;
	private String message;
	private View view;
	private DialogInterface.OnClickListener on_positive;
	private DialogInterface.OnClickListener on_negative;
	private DialogInterface.OnClickListener on_neutral;
	/**
	 * A label id of 0 means the default label: OK for positive, Close for neutral, Cancel for
	 * negative.
	 */
	private int positive_id;
	private int negative_id;
	private int neutral_id;
	
	public MessageBox() {
		Log.d(TAG,"MessageBox()");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG,"onCreate(), savedInstanceState:"+savedInstanceState);
		super.onCreate(savedInstanceState);

		// Keeps this object, and with it the fields set by internalShow, when the activity is
		// recreated; the dialog is then rebuilt from the same fields.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG,"onCreateDialog(), savedInstanceState:"+savedInstanceState);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A type that matches no constant gives a dialog with no title, though type is still
		// passed as the icon id.
		if (type == MessageBox.INFO) {		
			builder.setTitle(R.string.info);
		} else if (type == MessageBox.WARNING) {		
			builder.setTitle(R.string.warning);
		} else if (type == MessageBox.ERROR) {
			builder.setTitle(R.string.error);
		} else if (type == MessageBox.QUESTION) {
			builder.setTitle(R.string.question);
		} else if (type == MessageBox.SOS) {
			builder.setTitle(R.string.sos);
		}
		
		builder.setIcon(type);

		if (message != null) {
			builder.setMessage(message);
		}
		
		if (view != null) {
			// When the dialog is rebuilt after recreation the custom view may still be attached to
			// the old dialog; adding a view that already has a parent throws, so it is detached
			// first.
			if (view.getParent() instanceof ViewGroup) {
				((ViewGroup)view.getParent()).removeView(view);
			}
			builder.setView(view);
		}
		
		// Any callback makes the dialog non-cancellable, both on the builder and on the fragment,
		// so back or an outside touch cannot close it without a button, which would skip the
		// callbacks.
		if (on_positive != null || on_neutral != null || on_negative != null) {
			builder.setCancelable(false);
			setCancelable(false);
		}
		
		// The positive button is always present; each button dismisses the fragment first and then
		// runs its callback, if any.
		builder.setPositiveButton((positive_id == 0 ? R.string.ok : positive_id), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				
				dismiss();
				
				if (on_positive != null) {
					on_positive.onClick(dialog, which);
				}
			}
		});

		// The neutral button appears when either a callback or a label is given; showErrorRetry,
		// for example, passes R.string.retry with on_retry.
		if (on_neutral != null || neutral_id != 0) {
			builder.setNeutralButton((neutral_id == 0 ? R.string.close : neutral_id), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					dismiss();
					
					if (on_neutral != null) {
						on_neutral.onClick(dialog, which);
					}
				}
			});
		}
		
		if (on_negative != null || negative_id != 0) {
			builder.setNegativeButton((negative_id == 0 ? R.string.cancel : negative_id), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int id) {
					
					dismiss();
					
					if (on_negative != null) {
						on_negative.onClick(dialog, id);
					}
				}
			});
		}
		
		return builder.create();
	}
	
	@Override
	public void onDestroyView() {
		// Clearing the dismiss message stops the dialog's own teardown during a configuration
		// change from dismissing the retained fragment, so the dialog is shown again afterwards.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		
		super.onDestroyView();
	}
	
	/**
	 * Runtime exceptions are also printed and logged; checked ones are only shown.
	 */
	public static void show(Throwable ex) {
		if (ex instanceof RuntimeException) {
			ex.printStackTrace();
			AppExceptionHandler.logError(ex, "MessageBox.show()");
		}
		
		MessageBox.show(ex, null);
	}
	
	/**
	 * If activity_to_finish is the current activity, it is finished when the user presses OK; the
	 * handler finishes whatever activity is current at that moment. Otherwise the message becomes
	 * a toast and the activity, if given, is finished at once.
	 */
	public static void showAndFinishActivity(Throwable ex, final Activity activity_to_finish) {
		if (ex instanceof RuntimeException) {
			ex.printStackTrace();
			AppExceptionHandler.logError(ex, "MessageBox.showAndFinishActivity()");
		}
		
		final Activity activity = AppGui.instance().currentActivity();
		if (activity != null && activity == activity_to_finish) {
				MessageBox.show(ex, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppGui.instance().currentActivity().finish();
					}
				});
		} else {
			Log.d(TAG,"no current activity or current activity is not the same as 'activity_to_finish'");
			
			ToastHelper.show(AppException.getFullMessage(ex));
			if (activity_to_finish != null) {
				activity_to_finish.finish();
			}
		}
	}

	/**
	 * Checks run in order: a disabled location provider gives a yes/no dialog offering the
	 * location settings, an AppException asking for a settings button gives an error with a
	 * settings button, a warning gives a warning with the bare message, and anything else an error
	 * with the full message. For the location case on_ok serves as the No callback and also runs
	 * after Yes.
	 */
	public static void show(Throwable ex, DialogInterface.OnClickListener on_ok) {
		if (ex instanceof LocationProviderDisabledException) {
			String message = ex.getMessage();
			message += "\n" + App.instance().getString(R.string.open_location_provider_settings_question);
			MessageBox.showYesNo(message, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A failure to open the settings screen is logged and shown as a further
					// message box.
					try {
						AppGui.instance().currentActivity().startActivityForResult(intent, 0);
					} catch (Throwable error) {
						AppExceptionHandler.logError(error, "Open Location Provider settings");
						MessageBox.show(error);
					}
					if (on_ok != null) {
						on_ok.onClick(dialog, id);
					}
				}
			}, on_ok);
		} else if (ex instanceof AppException && ((AppException)ex).settingsBtn()) {
			MessageBox.showWithSettings(MessageBox.ERROR,
					ex.getMessage(), on_ok);
		} else if (ex instanceof AppException && ((AppException)ex).isWarning()) {
			MessageBox.showWarning(ex.getMessage(), on_ok);
		} else {
			MessageBox.showError(AppException.getFullMessage(ex), on_ok);
		}
	}
	
	/**
	 * The settings button goes in the neutral slot, beside OK.
	 */
	public static void showWithSettings(int type, String message, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(type, message,  
				R.string.ok, on_ok,
				R.string.menu_settings, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppGui.instance().showActivity(AppActivityTypes.PREFS);
			}
		});
	}
	
	public static void showWithUserSettings(int type, String message, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(type, message,  
				R.string.ok, on_ok,
				R.string.prefs_user_settings, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PrefsActivity.openUserSettings(); 
			}
		});
	}
	
	public static void showWithHelp(int type, String message, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(type, message,  
				R.string.ok, on_ok,
				R.string.menu_help, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppGui.instance().showActivity(AppActivityTypes.HELP);
			}
		});
	}
	
	public static void showInfo(int message_id) {
		MessageBox.show(MessageBox.INFO, App.instance().getString(message_id), null);
	}

	public static void showInfo(String message) {
		MessageBox.show(MessageBox.INFO, message, null);
	}
	
	public static void showInfo(int message_id, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(MessageBox.INFO, App.instance().getString(message_id), on_ok);
	}
	
	public static void showInfo(String message, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(MessageBox.INFO, message, on_ok);
	}
	
	/**
	 * The neutral slot is left empty, so only the positive and negative buttons appear.
	 */
	public static void showInfo(int message_id, 
			int positive_id, DialogInterface.OnClickListener on_positive, 
			int negative_id, DialogInterface.OnClickListener on_negative) {
		
		MessageBox.show(MessageBox.INFO, App.instance().getString(message_id),
				null,
				positive_id, on_positive,
				0, null,
				negative_id, on_negative);
	}
	
	public static void showWarning(String message) {
		MessageBox.show(MessageBox.WARNING, message, null);
	}

	public static void showWarning(int message_id) {
		MessageBox.show(MessageBox.WARNING, App.instance().getString(message_id), null);
	}
	
	public static void showWarning(String message, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(MessageBox.WARNING, message, on_ok);
	}

	public static void showError(int message_id) {
		MessageBox.show(MessageBox.ERROR, App.instance().getString(message_id), null);
	}

	public static void showError(String message) {
		MessageBox.show(MessageBox.ERROR, message, null);
	}

	public static void showError(int message_id, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(MessageBox.ERROR, App.instance().getString(message_id), on_ok);
	}
	
	public static void showError(String message, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(MessageBox.ERROR, message, on_ok);
	}
	
	/**
	 * OK stays in the positive slot with its default label, and Retry goes in the neutral slot.
	 */
	public static void showErrorRetry(String message,
			DialogInterface.OnClickListener on_ok,
			DialogInterface.OnClickListener on_retry) {
		MessageBox.show(MessageBox.ERROR, message, 
				null,
				0, on_ok,
				R.string.retry, on_retry,
				0, null);
	}
	
	/**
	 * Passing on_cancel with label id 0 shows the negative button with the default Cancel label.
	 */
	public static void showErrorOkCancel(String message,
			DialogInterface.OnClickListener on_ok,
			DialogInterface.OnClickListener on_cancel) {
		MessageBox.show(MessageBox.ERROR, message, 
				null,
				0, on_ok,
				0, null,
				0, on_cancel);
	}
	
	public static void show(int type, int message_id, DialogInterface.OnClickListener on_ok) {
		String message = App.instance().getString(message_id);
		MessageBox.show(type, message, on_ok);
	}
	
	/**
	 * Single-button form: only the positive button appears, labelled OK, and the dialog stays
	 * cancellable when on_ok is null.
	 */
	public static void show(int type, String message, DialogInterface.OnClickListener on_ok) {
		MessageBox.show(type, message, 
				null, 
				0, on_ok, 
				0, null, 
				0, null);
	}
	
	public static void show(int type, String message, 
			int positive_id, DialogInterface.OnClickListener on_positive, 
			int neutral_id, DialogInterface.OnClickListener on_neutral) {
		MessageBox.show(type, message, 
				null, 
				positive_id, on_positive, 
				neutral_id, on_neutral, 
				0, null);
	}
	
	public static void showYesNo(int message_id, DialogInterface.OnClickListener on_yes, DialogInterface.OnClickListener on_no) {
		String message = App.instance().getString(message_id);
		MessageBox.showYesNo(message, on_yes, on_no);
	}

	/**
	 * Yes is the positive button and No the negative one; both appear even when their callbacks
	 * are null because their labels are non-zero.
	 */
	public static void showYesNo(String message, DialogInterface.OnClickListener on_yes, DialogInterface.OnClickListener on_no) {
		MessageBox.show(MessageBox.QUESTION, message, 
				null,
				R.string.yes, on_yes,
				0, null,
				R.string.no, on_no);
	}
	
	public interface OnYesNoCheckboxClickListener {
		public void onClick(boolean is_checked);
	}
	
	public static void showYesNoCheckbox(int msg_id, int check_msg_id, boolean checked,
			final OnYesNoCheckboxClickListener on_yes, 
			final OnYesNoCheckboxClickListener on_no) {
		MessageBox.showYesNoCheckbox(App.instance().getString(msg_id), 
				App.instance().getString(check_msg_id), checked,
				on_yes, on_no);
	}
	
	/**
	 * The view is inflated in a context themed with the dialog style so its text matches the
	 * dialog. No message text is passed to show, so the view carries it, and the checkbox state is
	 * read when a button is pressed. Both button listeners are always non-null, so this dialog is
	 * never cancellable.
	 */
	public static void showYesNoCheckbox(String message, String check_message, boolean checked, 
			final OnYesNoCheckboxClickListener on_yes, 
			final OnYesNoCheckboxClickListener on_no) {
		
		Context themed_ctx = new ContextThemeWrapper(App.instance().getContext(), R.style.AlertDialog);
		View view = LayoutInflater.from(themed_ctx)
				.inflate(R.layout.dlg_message_checkbox, null);
		
		TextView tv_message = (TextView)view.findViewById(R.id.tv_message);
		final CheckBox cb_checkbox = (CheckBox)view.findViewById(R.id.cb_checkbox);
		
		tv_message.setText(message);
		cb_checkbox.setText(check_message);
		cb_checkbox.setChecked(checked);
		
		MessageBox.show(MessageBox.QUESTION, null, 
				view,
				R.string.yes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Log.d(TAG,"YES - clicked");
						if (on_yes != null)
							on_yes.onClick(cb_checkbox.isChecked());
					}
				},
				0, null,
				R.string.no, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						Log.d(TAG,"NO - clicked");
						if (on_no != null)
							on_no.onClick(cb_checkbox.isChecked());
					}
				});
	}
	
	public static void show(final int type, final String message, final View view, 
			final int positive_id, final DialogInterface.OnClickListener on_positive, 
			final int neutral_id, final DialogInterface.OnClickListener on_neutral, 
			final int negative_id, final DialogInterface.OnClickListener on_negative) {
		// Fragment transactions and toasts need the UI thread, so calls from other threads are
		// posted there.
		if (AppGui.instance().isUiThread()) {
			Log.d(TAG,"isUiThread() == true -> internalShow()");
			MessageBox.internalShow(type, message, view, positive_id, on_positive,
					neutral_id, on_neutral, negative_id, on_negative);
		} else {
			Log.d(TAG,"isUiThread() == false -> runOnUiThread()");
			AppGui.instance().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					MessageBox.internalShow(type, message, view, positive_id, on_positive,
						neutral_id, on_neutral, negative_id, on_negative);
				}
			});
		}
	}
	
	private static void internalShow(int type, String message, View view, 
			int positive_id, DialogInterface.OnClickListener on_positive, 
			int neutral_id, DialogInterface.OnClickListener on_neutral, 
			int negative_id, DialogInterface.OnClickListener on_negative) {
		
		Activity activity = AppGui.instance().currentActivity();
		// The toast fallbacks show only the message, with no buttons, and no callback is ever run;
		// a null message shows nothing.
		if (activity == null) {
			Log.d(TAG,"no current activity");
			
			if (message != null) {
				Log.d(TAG,message);
				ToastHelper.show(message);
			}
		} else if (AppGui.instance().isAppForeground() == false) {
			Log.d(TAG,"app is not in foreground");
			
			if (message != null) {
				Log.d(TAG,message);
				ToastHelper.show(message);
			}
		} else if (activity instanceof FragmentActivity == false) {
			Log.d(TAG,"fallback to MessageBoxObsolete");
			if (type == QUESTION) {
				MessageBoxObsolete.showYesNo(message, view,
						on_positive, on_negative);
			} else {
				MessageBoxObsolete.show(type, message,
						positive_id, on_positive,
						neutral_id, on_neutral,
						negative_id, on_negative);
			}
		} else {
			FragmentActivity frag_activity = (FragmentActivity)activity;
			
			MessageBox msg_box = new MessageBox();
			
			msg_box.type = type;
			msg_box.message = message;
			
			msg_box.view = view;
			
			msg_box.positive_id = positive_id;
			msg_box.on_positive = on_positive;
			
			msg_box.neutral_id = neutral_id;
			msg_box.on_neutral = on_neutral;
			
			msg_box.negative_id = negative_id;
			msg_box.on_negative = on_negative;
			
			// Shown without a tag, so nothing stops several boxes being stacked at once.
			msg_box.show(frag_activity.getSupportFragmentManager(), null);
		}
	}
}
