/*
 * Keeps the app's GUI-wide state in one lazily created object. It maps activity-type keys to
 * activity classes, records the current and previous activity, and keeps a list of running
 * activities. New screens start from the current activity through startActivityForResult, so
 * setCurrentActivity must have been called before most other methods are used. instance() calls
 * init() on every call; init() hooks the listeners below to the app services only once, and
 * appFinish() removes them, tears down App and sends an ordered broadcast that each
 * AppFinishReceiver answers by finishing its activity. Dialogs shown through showDialog are
 * tracked, so messages posted while one is open wait in a queue until one of them is dismissed.
 */
package com.ixdatia.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ixdatia.common.App;
import com.ixdatia.common.AppActivityTypes;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.geo.OnOrientationChangedListener;
import com.ixdatia.common.geo.OrientationService;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.model.TooltipInfo;
import com.ixdatia.common.model.UserStatus;
import com.ixdatia.common.services.SyncEngineService;
import com.ixdatia.common.services.UserStatusService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TooltipService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.settings.TracksService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.activities.AmmoEditActivity;
import com.ixdatia.gui.activities.CameraActivity;
import com.ixdatia.gui.activities.DashboardActivity;
import com.ixdatia.gui.activities.DirectionActivity;
import com.ixdatia.gui.activities.GalleryEditActivity;
import com.ixdatia.gui.activities.HelpActivity;
import com.ixdatia.gui.activities.LayersActivity;
import com.ixdatia.gui.activities.MapActivity;
import com.ixdatia.gui.activities.MapGraphActivity;
import com.ixdatia.gui.activities.MapPositionActivity;
import com.ixdatia.gui.activities.MyAccountActivity;
import com.ixdatia.gui.activities.NotesActivity;
import com.ixdatia.gui.activities.PicturesActivity;
import com.ixdatia.gui.activities.PlanActivity;
import com.ixdatia.gui.activities.PrefsActivity;
import com.ixdatia.gui.activities.RecordEditActivity;
import com.ixdatia.gui.activities.RegisterActivity;
import com.ixdatia.gui.activities.RssListActivity;
import com.ixdatia.gui.activities.TagEditActivity;
import com.ixdatia.gui.activities.TrackEditActivity;
import com.ixdatia.gui.activities.UserStateActivity;
import com.ixdatia.gui.activities.WeaponEditActivity;
import com.ixdatia.gui.activities.base.AppActivity;
import com.ixdatia.gui.activities.helpers.CustomizeHelper;
import com.ixdatia.gui.activities.helpers.GroupSetInteractionHelper;
import com.ixdatia.gui.activities.helpers.NotificationHelper;
import com.ixdatia.gui.activities.helpers.SyncInteractionHelper;
import com.ixdatia.gui.activities.helpers.UserStateHelper;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ToastHelper;
import com.ixdatia.gui.controls.popup.QuickActions;
import com.ixdatia.gui.controls.popup.QuickInfo;
import com.ixdatia.hunting.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AppGui {
    public static final String TAG = "AppGui";
    /**
     * Filled once by the constructor; getShowActivityIntent refuses any type that has no entry
     * here.
     */
    private Map<AppActivityTypes, Class<?>> activities = new HashMap<AppActivityTypes, Class<?>>();
    /**
     * Created on first use by instance(), with no locking.
     */
    private static AppGui _instance = null;
    /**
     * Guards init() and uninit() so listeners are added and removed only once; uninit() clears it,
     * so a later instance() call hooks them up again.
     */
    private boolean inited = false;
    /**
     * Stays null until the first setCurrentActivity call; currentActivity() and every method that
     * uses it depend on this being set.
     */
    private AppActivity current_app_activity;
    /**
     * Type of the activity that was current before the most recent setCurrentActivity call; still
     * null after the first call.
     */
    private AppActivityTypes prev_activity_type;
    /**
     * Kept by addRunningActivity and removeRunningActivity; read by isAppForeground and
     * finishActivitiesOfClass. Duplicates are not rejected.
     */
    private ArrayList<Activity> running_activities = new ArrayList<Activity>();
    /**
     * Set true just before a launch and cleared when the launched activity reports itself through
     * setCurrentActivity.
     */
    private boolean activity_changing = false;
    /**
     * At most one progress dialog at a time, because showWaitIndicator dismisses the old one
     * before it creates a new one.
     */
    private ProgressDialog wait_indicator;
    /**
     * Each of these popup fields is replaced by its show method and set to null by its dismiss
     * method.
     */
    private QuickInfo quick_info;
    private QuickInfo tooltip;
    private QuickActions quick_actions;
    
    /**
     * On each login status report, the poller's custom ID is passed to CustomizeHelper; the token
     * argument is not used.
     */
    private ServerPollerService.OnServerPollerLoginStatusListener server_poller_login_status_listener = new ServerPollerService.OnServerPollerLoginStatusListener() {
        @Override
        public void onServerPollerLoginStatus(String token) {
            Log.d(TAG, "onServerPollerLoginStatus()");
            ServerPollerService server_poller = App.instance().getPoller();
            CustomizeHelper.checkCustomization(server_poller.customID());
        }
    };
    
    /**
     * Forwards poll results unchanged to NotificationHelper.
     */
    private ServerPollerService.OnServerPollerResultsListener server_poller_results_listener = new ServerPollerService.OnServerPollerResultsListener() {
        @Override
        public void onServerPollerResults(ServerPollerService server_poller, ResultsEvent evt) {
            Log.d(TAG, "onServerPollerResults()");
            NotificationHelper.handleOnServerPollerResults(server_poller, evt);
        }
    };
    
    /**
     * Dispatches on the event's class; an event of any type other than the two handled ones
     * triggers AppAssert.fire().
     */
    private ServerPollerService.OnServerPollerNotificationListener server_poller_notify_listener = new ServerPollerService.OnServerPollerNotificationListener() {
        @Override
        public void onServerPollerNotification(EventObject event) {
            Log.d(TAG, "onServerPollerNotification()");
            if (event instanceof GroupCreatedEvent) {
                NotificationHelper.showGroupCreatedNotification((GroupCreatedEvent) event);
            }
            else if (event instanceof GroupSetInteractionEvent) {
                GroupSetInteractionHelper.handleGroupSetInteraction((GroupSetInteractionEvent) event);
            }
            else {
                AppAssert.fire();
            }
        }
    };
    
    /**
     * Passes the poller to GroupSetInteractionHelper when a group is joined.
     */
    private ServerPollerService.OnGroupJoinedListener group_join_listener = new ServerPollerService.OnGroupJoinedListener() {
        @Override
        public void onGroupJoined(ServerPollerService server_poller) {
            GroupSetInteractionHelper.handleGroupJoined(server_poller);
        }
    };

    /**
     * Forwards every orientation event code to NotificationHelper without filtering.
     */
    private OnOrientationChangedListener orientation_changed_listener = new OnOrientationChangedListener() {
        @Override
        public void onOrientationChanged(OrientationService orientation, int event) {
            NotificationHelper.handleOnOrientationChanged(orientation, event);
        }
    };
    
    /**
     * A change in tracking resets NotificationHelper's last shown error code. A reported error is
     * shown only when no dialog tracked by showDialog is open; otherwise it is dropped, not
     * queued.
     */
    private TrackControlService.OnTrackControlListener track_control_listener = new TrackControlService.OnTrackControlListener() {
        @Override
        public void onTrackControlChanged(boolean tracking_changed, boolean mode_changed, Throwable error) {
            Log.d(TAG, "onTrackControlChanged(), tracking_changed: " + tracking_changed + ", error:" + error);
            if (tracking_changed) {
                NotificationHelper.resetLastShownErrorCode();
            }
            if ((error != null) && !AppGui.this.isDialogShowing()) {
                MessageBox.show(error);
            }
        }
    };
    
    private TracksService.OnTracksListener tracks_listener = new TracksService.OnTracksListener() {
        @Override
        public void onTracksChanged(int event, Throwable error) {
            // An error is shown, a saved track resets the max-tracks message, and reaching the
            // account's maximum shows it. Any other code is ignored.
            if (event == TracksService.OnTracksListener.TRACK_ERROR) {
                MessageBox.show(error);
            }
            else if (event == TracksService.OnTracksListener.TRACK_SAVED) {
                NotificationHelper.resetMaxTracksCountMessage();
            }
            else if (event == TracksService.OnTracksListener.TRACK_MAX_BY_ACCOUNT) {
                NotificationHelper.showMaxTracksCountMessage();
            }
        }
    };
    
    /**
     * A SyncEvent is logged and shown only when it carries an error, and an error-free one is
     * ignored. The two need-sync events go to SyncInteractionHelper, and any other event type
     * triggers AppAssert.fire().
     */
    private SyncEngineService.OnSyncEngineListener sync_engine_listener = new SyncEngineService.OnSyncEngineListener() {
        @Override
        public void onSyncEngine(SyncEngineService sync_engine, EventObject event) {
            if (event instanceof SyncEngineService.OnSyncEngineListener.SyncEvent) {
                SyncEvent sync_event = (SyncEvent) event;
                if (sync_event.error != null) {
                    AppExceptionHandler.logError(sync_event.error, "Sync error:");
                    MessageBox.show(sync_event.error);
                }
            }
            else if (event instanceof NeedSyncClassEvent) {
                SyncInteractionHelper.handleNeedSyncClass(sync_engine, (NeedSyncClassEvent) event);
            }
            else if (event instanceof NeedSyncClassInteractionEvent) {
                SyncInteractionHelper.handleNeedSyncClassInteraction(sync_engine, (NeedSyncClassInteractionEvent) event);
            }
            else {
                AppAssert.fire();
            }
        }
    };

    private UserStatusService.OnUserStatusListener user_status_listener = new UserStatusService.OnUserStatusListener() {
        @Override
        public void onUserStatusChanged(String nickname, int user_status) {
            Log.d(TAG, "onUserStatusChanged(), nickname:" + nickname + ", user_status:" + user_status);
            // Every status other than SOS is passed to notifySOS() as true.
            UserStateHelper.notifySOS(nickname, user_status != UserStatus.SOS);
        }
    };
    
    /**
     * Registers 22 activity types, with HIT_EDIT backed by RecordEditActivity. A new type has to
     * be added here, or showActivity reports it as not registered.
     */
    private AppGui() {
        activities.put(AppActivityTypes.DASHBOARD, DashboardActivity.class);
        activities.put(AppActivityTypes.MAP, MapActivity.class);
        activities.put(AppActivityTypes.CAMERA, CameraActivity.class);
        activities.put(AppActivityTypes.NOTES, NotesActivity.class);
        activities.put(AppActivityTypes.TAG_EDIT, TagEditActivity.class);
        activities.put(AppActivityTypes.HIT_EDIT, RecordEditActivity.class);
        activities.put(AppActivityTypes.TRACK_EDIT, TrackEditActivity.class);
        activities.put(AppActivityTypes.GALLERY_EDIT, GalleryEditActivity.class);
        activities.put(AppActivityTypes.WEAPON_EDIT, WeaponEditActivity.class);
        activities.put(AppActivityTypes.AMMO_EDIT, AmmoEditActivity.class);
        activities.put(AppActivityTypes.USER_STATE, UserStateActivity.class);
        activities.put(AppActivityTypes.LAYERS, LayersActivity.class);
        activities.put(AppActivityTypes.DIRECTION, DirectionActivity.class);
        activities.put(AppActivityTypes.MAP_POSITION, MapPositionActivity.class);
        activities.put(AppActivityTypes.MAP_GRAPH, MapGraphActivity.class);
        activities.put(AppActivityTypes.RSS_LIST, RssListActivity.class);
        activities.put(AppActivityTypes.PLAN, PlanActivity.class);
        activities.put(AppActivityTypes.PREFS, PrefsActivity.class);
        activities.put(AppActivityTypes.REGISTER, RegisterActivity.class);
        activities.put(AppActivityTypes.MYACCOUNT, MyAccountActivity.class);
        activities.put(AppActivityTypes.PICTURES, PicturesActivity.class);
        activities.put(AppActivityTypes.HELP, HelpActivity.class);
    }
    
    /**
     * The four poller listeners and the orientation, track-control and tracks listeners are added
     * to lists. The sync engine and user status services use setters, so each holds this object's
     * listener as its only one, and uninit() clears them with null.
     */
    private void init() {
        if (!inited) {
            Log.d(TAG, "init()");
            ServerPollerService server_poller = App.instance().getPoller();
            server_poller.addLoginStatusListener(server_poller_login_status_listener);
            server_poller.addResultsListener(server_poller_results_listener);
            server_poller.addNotificationListener(server_poller_notify_listener);
            server_poller.addGroupJoinedListener(group_join_listener);
            OrientationService orientation = App.instance().getOrientation();
            orientation.addChangedListener(orientation_changed_listener);
            TrackControlService track_control = App.instance().getTrackControl();
            track_control.addListener(track_control_listener);
            TracksService tracks_service = App.instance().getTracks();
            tracks_service.addListener(tracks_listener);
            SyncEngineService sync_engine = App.instance().getSyncEngine();
            sync_engine.setOnSyncEngineListener(sync_engine_listener);
            UserStatusService user_status = App.instance().getUserStatus();
            user_status.setOnUserStatusListener(user_status_listener);
            inited = true;
        }
    }
    
    /**
     * Undoes init() step for step; appFinish() calls it before App.instance().uninit().
     */
    private void uninit() {
        if (inited) {
            Log.d(TAG, "uninit()");
            ServerPollerService server_poller = App.instance().getPoller();
            server_poller.removeLoginStatusListener(server_poller_login_status_listener);
            server_poller.removeResultsListener(server_poller_results_listener);
            server_poller.removeNotificationListener(server_poller_notify_listener);
            server_poller.removeGroupJoinedListener(group_join_listener);
            OrientationService orientation = App.instance().getOrientation();
            orientation.removeChangedListener(orientation_changed_listener);
            TrackControlService track_control = App.instance().getTrackControl();
            track_control.removeListener(track_control_listener);
            TracksService tracks_service = App.instance().getTracks();
            tracks_service.removeListener(tracks_listener);
            SyncEngineService sync_engine = App.instance().getSyncEngine();
            sync_engine.setOnSyncEngineListener(null);
            UserStatusService user_status = App.instance().getUserStatus();
            user_status.setOnUserStatusListener(null);
            inited = false;
        }
    }
    
    public AppActivity currentAppActivity() {
        return current_app_activity;
    }

    /**
     * Casts the current AppActivity, so every AppActivity used here must also be an Activity or
     * this throws ClassCastException; returns null when none is set.
     */
    public Activity currentActivity() {
        return (Activity) currentAppActivity();
    }
    
    public AppActivityTypes previousActivityType() {
        return prev_activity_type;
    }
    
    /**
     * activity must not be null, because its type is read at once. Example: with a Dashboard
     * current, passing a Map activity sets prev to DASHBOARD and calls activityChanged(DASHBOARD,
     * MAP). On the very first call, activityChanged receives null as the previous type.
     */
    public void setCurrentActivity(Context ctx, AppActivity activity) {
        if (current_app_activity != null) {
            prev_activity_type = current_app_activity.getActivityType();
        }
        current_app_activity = activity;
        activity_changing = false;
        App.instance(ctx).activityChanged(prev_activity_type, activity.getActivityType());
    }

    /**
     * Compares by reference, not with equals.
     */
    public boolean isCurrentActivity(Activity activity) {
        return (currentActivity() == activity);
    }
    
    public boolean isActivityChanging() {
        return activity_changing;
    }
    
    public void showActivity(AppActivityTypes at) {
        showActivity(at, null);
    }
    
    public void showActivity(AppActivityTypes at, Bundle extras) {
        showActivity(at, extras, 0);
    }

    /**
     * Dismisses any toast first. When getShowActivityIntent returns null (type not registered,
     * change refused, or an error), nothing starts and activity_changing keeps its old value.
     */
    public void showActivity(AppActivityTypes at, Bundle extras, int request_code) {
        ToastHelper.dismiss();
        Intent intent = getShowActivityIntent(at);
        if (intent != null) {
            if (extras != null) {
                intent.putExtras(extras);
            }
            if (intent != null) {
                activity_changing = true;
                showActivity(intent, request_code);
            }
        }
    }
    
    /**
     * Returns null in three cases: the type is missing from the map, App.activityChanging vetoes
     * the change, or there is no current activity. The missing-type exception and any other
     * Throwable are printed and shown in a message box, but a veto returns null silently.
     */
    public Intent getShowActivityIntent(AppActivityTypes at) {
        Intent intent = null;
        try {
            if (!activities.containsKey(at)) {
                throw new Exception("Activity type " + at + " is not registered in AppGui");
            }
            // the app may refuse the activity change
            if (App.instance().activityChanging(currentAppActivity().getActivityType(), at)) {
                // create intent for launching a new activity
                intent = new Intent(currentActivity(), activities.get(at));
                // reorder to front Map or Camera activity to prevent its recreation
                if ((at == AppActivityTypes.MAP) || (at == AppActivityTypes.CAMERA)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
            MessageBox.show(ex);
        }
        return intent;
    }
    
    public void addRunningActivity(Activity activity) {
        // Adds without checking for duplicates, so an activity added twice needs two removals.
        running_activities.add(activity);
        Log.d(TAG, "Activity " + activity.getLocalClassName() + " added to running activities");
    }

    public void removeRunningActivity(Activity activity) {
        // ArrayList.remove(Object) drops only the first equal entry, and does nothing if the
        // activity is absent.
        running_activities.remove(activity);
        Log.d(TAG, "Activity " + activity.getLocalClassName() + " removed from running activities");
    }

    /**
     * Matches the exact class through getClass().equals, so subclasses of clazz are left running.
     * finish() is only requested here; the list itself is not changed by this loop.
     */
    public void finishActivitiesOfClass(Class<?> clazz) {
        for (int i = 0; i < running_activities.size(); i++) {
            Activity activity = running_activities.get(i);
            if ((activity != null) && (activity.getClass().equals(clazz))) {
                activity.finish();
            }
        }
    }
    
    public LayoutInflater getLayoutInflater() {
        // Uses the current activity's inflater, so inflated views take that activity's theme;
        // throws if no activity is current.
        return (LayoutInflater) currentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean isUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    
    /**
     * Activity.runOnUiThread runs the action at once when called on the UI thread and posts it
     * otherwise. With no current activity, the action is silently dropped.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = currentActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    /**
     * Returns true only for a registered user with both login and password, or an unregistered
     * user with a nickname. A missing login is reported before a missing password. An unregistered
     * user with no nickname gets the dialog and this returns false even if a nickname is then
     * entered, so the follow-up happens in the dialog's buttons.
     */
    public boolean checkNicknameOrRegistration(boolean start_tracking_on_nickname) {
        boolean result = false;
        SettingsService.UserSettings user_settings = App.instance().getSettings().userSettings();
        if (user_settings.isRegistered()) {
            if (StringUtils.isEmpty(user_settings.getLogin())) {
                MessageBox.showError(R.string.E_USER_EMAIL_OR_LOGIN_NOT_SPECIFIED);                
            }
            else if (StringUtils.isEmpty(user_settings.getPassword())) {
                MessageBox.showError(R.string.E_USER_PASSWORD_NOT_SPECIFIED);              
            }
            else {
                result = true;
            }
        }
        else {
            if (StringUtils.isEmpty(user_settings.getNickname())) {
                showNicknameOrRegistrationDlg(start_tracking_on_nickname);
            }
            else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The layout is inflated with the app context wrapped in the AlertDialog style, while the
     * dialog itself is built on the current activity. It goes through showDialog, so nothing
     * appears when the app is not in the foreground.
     */
    private void showNicknameOrRegistrationDlg(final boolean start_tracking_on_nickname) {
        Context themed_ctx = new ContextThemeWrapper(App.instance().getContext(), R.style.AlertDialog);
        View view = LayoutInflater.from(themed_ctx).inflate(R.layout.dlg_nickname, null);
        final EditText txt_nickname = (EditText) view.findViewById(R.id.txt_nickname);
        
        AlertDialog dialog = new AlertDialog.Builder(currentActivity())
            .setTitle(getString(R.string.nickname_or_register))
            .setView(view)
            .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // An empty or whitespace-only entry is ignored, and the settings stay as they
                    // were.
                    String nickname = StringUtils.trim(txt_nickname.getText().toString());
                    if (StringUtils.isNotEmpty(nickname)) {
                        SettingsService settings = App.instance().getSettings();
                        settings.userSettings().setNickname(nickname);
                        settings.userSettings().setRegistered(false);
                        settings.exchangeSettings(false);
                    }
                    // Tracking starts when requested, whether or not a nickname was saved.
                    if (start_tracking_on_nickname) {
                        App.instance().getTrackControl().setTracking(true);
                        // The cast depends on DASHBOARD being mapped to DashboardActivity in the
                        // constructor.
                        if (currentAppActivity().getActivityType() == AppActivityTypes.DASHBOARD) {
                            DashboardActivity da = (DashboardActivity) currentActivity();
                            da.updateSwitchTracking();
                        }
                    }
                }
            })
            .setNeutralButton(getString(R.string.prefs_user_settings), new DialogInterface.OnClickListener() {
                // Saves a non-empty nickname without changing the registered flag, then opens the
                // user settings screen.
                public void onClick(DialogInterface dialog, int whichButton) {
                    String nickname = StringUtils.trim(txt_nickname.getText().toString());
                    if (StringUtils.isNotEmpty(nickname)) {
                        SettingsService settings = App.instance().getSettings();
                        settings.userSettings().setNickname(nickname);
                        settings.exchangeSettings(false);
                    }
                    PrefsActivity.openUserSettings();
                }
            })
            .setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
        showDialog(dialog);
    }
    
    /**
     * True only when a current activity exists, is present in running_activities and reports
     * isActive(); each other case logs why and returns false.
     */
    public boolean isAppForeground() {
        boolean foreground = false;
        AppActivity activity = currentAppActivity();
        if (activity == null) {
            Log.d(TAG, "isAppForeground(): no current activity");
        }
        else {
            if (running_activities.contains(activity) && activity.isActive()) {
                foreground = true;
            }
            else {
                Log.d(TAG, "isAppForeground(): current activity is in background");
            }
        }
        return foreground;
    }

    /**
     * Holds dialogs shown through showDialog; entries leave through the dismiss listener, the
     * pruning in isDialogShowing, or dismissShowingDialogs.
     */
    private List<Dialog> showing_dialogs = new ArrayList<Dialog>();
    
    /**
     * When the app is not in the foreground, this returns false and the dialog is neither shown
     * nor queued. The dismiss listener set here replaces any the caller set earlier, and on
     * dismissal it removes the dialog and shows the next pending message.
     */
    public boolean showDialog(Dialog dialog) {
        boolean shown;
        if (!isAppForeground()) {
            shown = false;
        }
        else {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    showing_dialogs.remove((Dialog) d);
                    showPending();
                }
            });
            // AlertDialog creates its buttons during show(), so the three-line limit can only be
            // applied after the call above. getButton returns null for a button that was never
            // configured.
            if (dialog instanceof AlertDialog) {
                AlertDialog alert_dlg = (AlertDialog) dialog;
                Button btn = alert_dlg.getButton(AlertDialog.BUTTON_POSITIVE);
                if (btn != null) {
                    btn.setMaxLines(3);
                }
                btn = alert_dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
                if (btn != null) {
                    btn.setMaxLines(3);
                }
                btn = alert_dlg.getButton(AlertDialog.BUTTON_NEGATIVE);
                if (btn != null) {
                    btn.setMaxLines(3);
                }
            }
            showing_dialogs.add(dialog);
            shown = true;
        }
        return shown;
    }
    
    /**
     * Checks only index 0 and removes entries that are no longer showing from the front.
     * remove(i--) followed by i++ keeps i at 0. Example: [A hidden, B showing] removes A, then
     * finds B showing and returns true. An empty list returns false.
     */
    public boolean isDialogShowing() {
        int i = 0;
        while (showing_dialogs.size() > 0) {
            if (showing_dialogs.get(i).isShowing()) {
                return true;
            }
            else {
                showing_dialogs.remove(i--);
            }
            i++;
        }
        return false;
    }

    /**
     * Walks from the end and dismisses only dialogs still showing, logging and ignoring any
     * exception from dismiss. The list is then cleared in full; pending_messages is left as it is.
     */
    public void dismissShowingDialogs() {
        for (int i = showing_dialogs.size() - 1; i >= 0; i--) {
            if (showing_dialogs.get(i).isShowing()) {
                try {
                    showing_dialogs.get(i).dismiss();
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }
        showing_dialogs.clear();
    }

    /**
     * Messages waiting for the open dialog to close; added at the back, or at the front when
     * in_front is set, and taken from the front by showPending.
     */
    private List<DialogMessage> pending_messages = new ArrayList<DialogMessage>();
    
    /**
     * type holds a drawable resource ID used as the message icon, the info icon by default;
     * with_settings selects MessageBox.showWithSettings over MessageBox.show.
     */
    public static class DialogMessage {
        public int type = R.drawable.icon_info;
        public String text;
        public boolean with_settings;
        
        public DialogMessage() {
        }

        public DialogMessage(int text_id) {
            // The text is resolved at construction, so it uses the locale active at that moment.
            this.text = App.instance().getString(text_id);
        }
    }
    
    public void postMessage(DialogMessage message) {
        postMessage(false, message);
    }
    
    /**
     * While a tracked dialog is showing, the message is queued. Example: messages M1 and then M2
     * with in_front=true, both posted while dialog A is open, give the queue [M2, M1]. Queued
     * messages appear only after a dialog shown through showDialog is dismissed. Otherwise the
     * message is posted through runOnUiThread, which drops it when no activity is current.
     */
    public void postMessage(boolean in_front, final DialogMessage message) {
        if (isDialogShowing()) {
            if (in_front) {
                pending_messages.add(0, message);
            }
            else {
                pending_messages.add(message);
            }
        }
        else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (message.with_settings) {
                        MessageBox.showWithSettings(message.type, message.text, null);
                    }
                    else {
                        MessageBox.show(message.type, message.text, null);
                    }
                }
            });
        }
    }
    
    /**
     * Shows at most one queued message per call, and only when no tracked dialog is still open.
     */
    private void showPending() {
        if (!isDialogShowing() && (pending_messages.size() > 0)) {
            DialogMessage message = pending_messages.remove(0);
            if (message.with_settings) {
                MessageBox.showWithSettings(message.type, message.text, null);
            }
            else {
                MessageBox.show(message.type, message.text, null);
            }
        }
    }
    
    /**
     * Resets the locale before building the popup. The popup is anchored to the content view at
     * horizontal center and the full display height. Example: a 1080x1920 display gives (540,
     * 1920). API 13 and later read the size through getSize; older versions use getWidth and
     * getHeight. Any failure is only logged.
     */
    @SuppressLint("NewApi")
    public void showTooltip(final TooltipInfo tt_info) {
        try {
            Activity activity = currentActivity();
            if (activity != null) {
                App.instance().setLocale();
                tooltip = new QuickInfo(activity);
                tooltip.setText(tt_info.getText());
                // Checking or clearing the box suppresses or restores the tooltip for this
                // tooltip's key in TooltipService.
                tooltip.setOnDontShowChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        TooltipService tooltip = App.instance().getTooltip();
                        tooltip.suppressTooltip(tt_info.getKey(), isChecked);
                    }
                });
                Window window = currentActivity().getWindow();
                View view = window.getDecorView().findViewById(android.R.id.content);
                Point size = new Point();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    window.getWindowManager().getDefaultDisplay().getSize(size);
                }
                else {
                    size.x = window.getWindowManager().getDefaultDisplay().getWidth();
                    size.y = window.getWindowManager().getDefaultDisplay().getHeight();
                }
                int x = size.x / 2;
                int y = size.y;
                tooltip.show(view, x, y);
            }
        }
        catch (Throwable e) {
            AppExceptionHandler.logError(e, "AppGui.showTooltip()");
        }
    }

    public boolean isTooltipShowing() {
        // False when no tooltip exists; otherwise the popup's own isShowing state.
        return (tooltip != null) ? tooltip.isShowing() : false;
    }
    
    /**
     * Exceptions from dismiss are swallowed, and the field is cleared either way.
     */
    public void dismissTooltip() {
        if (tooltip != null) {
            try {
                tooltip.dismiss();
            }
            catch (Throwable e) {}
            tooltip = null;
        }
    }

    /**
     * Replaces the field with a new popup anchored to view; throws if no activity is current.
     */
    public void showQuickInfo(View view, int string_id) {
        quick_info = new QuickInfo(currentActivity());
        quick_info.setText(App.instance().getString(string_id));
        quick_info.show(view);
    }
    
    public boolean isQuickInfoShowing() {
        return (quick_info != null) ? quick_info.isShowing() : false;
    }

    public void dismissQuickInfo() {
        if (quick_info != null) {
            try {
                quick_info.dismiss();
            }
            catch (Throwable e) {}
            quick_info = null;
        }
    }
    
    /**
     * Stores the caller's popup so isQuickActionsShowing and dismissQuickActions act on it; the
     * second overload passes explicit x and y to show.
     */
    public void showQuickActions(QuickActions quick_actions, View view) {
        this.quick_actions = quick_actions;
        this.quick_actions.show(view);
    }
    
    public void showQuickActions(QuickActions quick_actions, View view, int x, int y) {
        this.quick_actions = quick_actions;
        this.quick_actions.show(view, x, y);
    }
    
    public boolean isQuickActionsShowing() {
        return (quick_actions != null) ? quick_actions.isShowing() : false;
    }
    
    /**
     * Exceptions from dismiss are swallowed, and the field is cleared either way.
     */
    public void dismissQuickActions() {
        if (quick_actions != null) {
            try {
                quick_actions.dismiss();
            }
            catch (Throwable e) {}
            quick_actions = null;
        }
    }
    
    /**
     * Indeterminate, not cancelable and without a cancel listener, so it stays until
     * dismissWaitIndicator is called.
     */
    public void showPersistentWaitIndicator(Context context, int message_id) {
        showWaitIndicator(context, message_id, true, 0, 0, false, null);
    }

    /**
     * Indeterminate and cancelable; on_cancel runs when the user cancels it.
     */
    public void showWaitIndicator(Context context, int message_id, DialogInterface.OnCancelListener on_cancel) {
        showWaitIndicator(context, message_id, true, 0, 0, true, on_cancel);
    }
    
    /**
     * Determinate with the given style and maximum; setProgressWaitIndicator moves it forward.
     */
    public void showProgressWaitIndicator(Context context, int message_id, int progress_style, int max, DialogInterface.OnCancelListener on_cancel) {
        showWaitIndicator(context, message_id, false, progress_style, max, true, on_cancel);
    }

    /**
     * The owner activity is set only when context is an Activity; dismissWaitIndicator(activity)
     * matches against that owner.
     */
    private void showWaitIndicator(Context context, int message_id, boolean indeterminate, int progress_style, int max,
            boolean cancelable, DialogInterface.OnCancelListener on_cancel) {
        dismissWaitIndicator();
        wait_indicator = new ProgressDialog(context);
        if (context instanceof Activity) {
            wait_indicator.setOwnerActivity((Activity) context);
        }
        if (indeterminate) {
            wait_indicator.setIndeterminate(true);
        }
        else {
            wait_indicator.setProgressStyle(progress_style);
            wait_indicator.setMax(max);
        }
        wait_indicator.setMessage(getString(message_id));
        wait_indicator.setCancelable(cancelable);
        wait_indicator.setOnCancelListener(on_cancel);
        wait_indicator.show();
    }
    
    /**
     * Does nothing when no indicator is open.
     */
    public void setProgressWaitIndicatorMax(int value) {
        if (wait_indicator != null) {
            wait_indicator.setMax(value);
        }
    }
    
    /**
     * Does nothing when no indicator is open.
     */
    public void setProgressWaitIndicator(int value) {
        if (wait_indicator != null) {
            wait_indicator.setProgress(value);
        }
    }

    public void dismissWaitIndicator() {
        dismissWaitIndicator(null);
    }
    
    /**
     * A null activity dismisses unconditionally. A non-null one dismisses only the indicator owned
     * by that activity, so an indicator created from a non-Activity context can only be closed
     * through the null form. Failures are logged, and the field is cleared in any case.
     */
    public void dismissWaitIndicator(Activity activity) {
        if ((wait_indicator != null) && ((activity == null) || (wait_indicator.getOwnerActivity() == activity))) {
            try {
                wait_indicator.dismiss();
            }
            catch (Throwable e) {
                AppExceptionHandler.logError(e, "dismissWaitIndicator");
            }
            wait_indicator = null;
        }
    }
    
    /**
     * Sends a plain-text share through a chooser from the current activity; when nothing can
     * handle it, a toast reports that no messaging app exists.
     */
    public void shareAppLink() {
        Intent intent = new Intent(Intent.ACTION_SEND); 
        intent.setType("text/plain"); 
        intent.putExtra(Intent.EXTRA_SUBJECT, "Trailmark Outdoors");
        intent.putExtra(Intent.EXTRA_TEXT,
                "Trailmark Outdoors App Link\n\n" +
                "https://play.google.com/store/apps/details?id=com.ixdatia.hunting" +
                "\n\n" +
                "http://itunes.apple.com/app/trailmark-outdoors/idYOUR_APP_ID?mt=8"
        );
        try {
            currentActivity().startActivity(Intent.createChooser(intent, "Share App Link..."));
        }
        catch (ActivityNotFoundException e) {
            ToastHelper.show(App.instance().getString(R.string.E_NO_MESSAGING_APP));
        }
    }

    /**
     * A blank URI throws a RuntimeException. Every activity that handles a plain-text send gets
     * its own intent limited to its package. The first becomes the chooser's main intent and the
     * rest go in EXTRA_INITIAL_INTENTS. Example: three handlers give a chooser on the first and
     * two initial intents. When nothing resolves, nothing happens.
     */
    public void shareRecord(String record_uri) {
        if (StringUtils.isBlank(record_uri)) {
            throw new RuntimeException("Record uri is not provided");
        }
        final List<Intent> targeted_intents = new ArrayList<Intent>();
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("text/plain");
        List<ResolveInfo> resolved = currentActivity().getPackageManager().queryIntentActivities(share_intent, 0);
        if (!resolved.isEmpty()) {
          for (ResolveInfo ri : resolved) {
            final String package_name = ri.activityInfo.packageName;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, App.instance().getString(R.string.journal_share_subject));
            // Packages matching this name get only the bare URI; all others get the share text, a
            // space and the URI.
            if (StringUtils.contains(package_name, "com.facebook")) {
                intent.putExtra(Intent.EXTRA_TEXT, record_uri);
            }
            else {
                intent.putExtra(Intent.EXTRA_TEXT, App.instance().getString(R.string.journal_share_text) + " " + record_uri);
            }
            intent.setPackage(package_name);
            targeted_intents.add(intent);
          }
          Intent chooser_intent = Intent.createChooser(targeted_intents.remove(0), App.instance().getString(R.string.journal_share_chooser));
          chooser_intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targeted_intents.toArray(new Parcelable[]{}));
          currentActivity().startActivity(chooser_intent);
        }
    }
    
    /**
     * The message/rfc822 type limits the chooser to mail handlers. The body starts with three
     * blank lines so the user can type above the app and OS version lines.
     */
    public void reportIssue() {
        SettingsService settings = App.instance().getSettings();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@trailmark.example" });
        intent.putExtra(Intent.EXTRA_SUBJECT, "Trailmark Feedback");
        intent.putExtra(Intent.EXTRA_TEXT, "\n\n\nApp version: " + settings.getVersion() + "\nAndroid version: " + settings.getOSVersion());
        try {
            currentActivity().startActivity(Intent.createChooser(intent, App.instance().getString(R.string.feedback_selection)));
        }
        catch (ActivityNotFoundException e) {
            ToastHelper.show(App.instance().getString(R.string.E_NO_MESSAGING_APP));
        }
    }
    
    /**
     * Opens the store page through the market scheme; when no store app exists, a toast is shown.
     */
    public void rateApp() {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.ixdatia.hunting"));
        try {
            currentActivity().startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            ToastHelper.show(App.instance().getString(R.string.E_NO_MARKET_APP));
        }
    }
    
    /**
     * Uses the calendar's event-insert extras with the date's milliseconds as the start.
     */
    public void createCalendarEvent(Date date, String title, String description, String location) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", cal.getTimeInMillis());
        
        // just include the date, no time
        intent.putExtra("allDay", true);           
        
        // The end is 60*60*1000 = 3,600,000 ms, one hour after the start.
        intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("eventLocation", location);
        
        try {
            currentActivity().startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            ToastHelper.show(App.instance().getString(R.string.E_CALENDAR_APP_NOT_FOUND));
        }
    }
    
    /**
     * Queries with the app context, not the activity. The video-scheme intent is kept when any
     * default activity handles it; otherwise the watch page is opened as a web URL.
     */
    public void openYoutubeVideo(String video_id) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + video_id));
        Context ctx = App.instance().getContext();
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() == 0) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + video_id));
        }
        currentActivity().startActivity(intent);
    }
    
    /**
     * Registers on the given activity for action "AppFinish" with the data type that appFinish
     * sets. The caller keeps the returned receiver and calls unregister() from the same activity.
     */
    public AppFinishReceiver registerAppFinish(Activity activity) {
        AppFinishReceiver app_finish = new AppFinishReceiver(activity);
        activity.registerReceiver(app_finish, IntentFilter.create("AppFinish", "content://AppFinish.trailmark.example")); 
        return app_finish;
    }

    /**
     * Popups are closed and this object's listeners removed before App.instance().uninit(), so the
     * services no longer hold them while the app is torn down. The broadcast goes out last, from
     * the current activity, and each registered AppFinishReceiver then finishes its activity. A
     * later instance() call hooks the listeners up again.
     */
    public void appFinish() {
        ToastHelper.dismiss();
        dismissWaitIndicator();
        dismissQuickInfo();
        dismissTooltip();
        uninit();
        App.instance().uninit();
        Intent intent = new Intent("AppFinish");
        // The type must equal the one passed to IntentFilter.create in registerAppFinish, or no
        // receiver matches.
        intent.setType("content://AppFinish.trailmark.example");
        currentActivity().sendOrderedBroadcast(intent, null);
    }

    /**
     * Inner class bound to the activity it finishes when the app-finish broadcast arrives.
     */
    public final class AppFinishReceiver extends BroadcastReceiver {
        private Activity activity;
        
        public AppFinishReceiver(Activity activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
        
        public void unregister() {
            activity.unregisterReceiver(this);
        }
    }
    
    /**
     * On API 14 and later, a Canvas sender is asked through reflection whether it is hardware
     * accelerated; if so, the exception is wrapped with a hint about forced GPU rendering.
     * Reflection failures are printed and the original exception is kept. OK opens the developer
     * settings in a new task, and Cancel finishes the current activity.
     */
    public void handleDrawException(Object sender, Throwable ex) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (sender instanceof Canvas)) {
            try {
                final Canvas canvas = (Canvas) sender;
                final Method m = canvas.getClass().getMethod("isHardwareAccelerated");
                Object method_result = m.invoke(canvas);
                // instanceof is false for null, so it already covers the null check.
                if ((method_result != null) && (method_result instanceof Boolean) && (Boolean) method_result) {
                    ex = new RuntimeException("Compatibility exception.\nPlease, turn off 'Force GPU rendering' option:\n" +
                            "Android System Settings -> Developer options -> Force GPU Rendering", ex);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null message comes out as the text "null" ahead of the question.
        String message = ex.getMessage();
        MessageBox.showErrorOkCancel(message + "\nOpen application development settings?",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        currentActivity().startActivityForResult(intent, 0);
                    }
                    catch (Throwable e) {
                        AppExceptionHandler.logError(e, "Open Application Development settings");
                        MessageBox.show(e);
                    }
                }
            },
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    currentActivity().finish();
                }
            }
        );
    }
    
    /**
     * Launches from the current activity; callers pass 0 as the default request code.
     */
    private void showActivity(Intent intent, int request_code) {
        currentActivity().startActivityForResult(intent, request_code);
    }
    
    private String getString(int id) {
        return App.instance().getString(id);
    }
    
    /**
     * Runs init() on every call; the inited flag makes repeat calls no-ops until appFinish() calls
     * uninit().
     */
    public static AppGui instance() {
        if (_instance == null) {
            _instance = new AppGui();
        }
        _instance.init();
        return _instance;
    }
    
    public void openMedia(Uri uri, int media_type) {
        Log.d(TAG, "openMedia(), uri:" + uri + ", media_type:" + media_type);
        String path = MediaType.getRealPathFromUri(uri);
        if (StringUtils.isBlank(path)) {
            Log.d(TAG, "MediaType.getRealPathFromUri() is blank");
        }
        else {
            Uri file_uri = Uri.parse("file://" + path);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            if (media_type == MediaType.MEDIA_TYPE_PICTURE) {
                intent.setDataAndType(file_uri, "image/*");
            }
            else if (media_type == MediaType.MEDIA_TYPE_VIDEO) {
                intent.setDataAndType(file_uri, "video/*");
            }
            else {
                intent.setData(file_uri);
            }
            try {
                currentActivity().startActivity(intent);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
                MessageBox.show(ex);
            }
        }
    }
    
    public void openUrl(String url) {
        if (StringUtils.startsWithIgnoreCase(url, "http")) {
            openUrl(Uri.parse(url));
        }
        else {
            openUrl(Uri.parse("http://" + url));
        }
    }
    
    /**
     * No explicit MIME type is set; when no app can view the link, an info message is shown.
     */
    public void openUrl(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, null);
        try {
            currentActivity().startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException anfe) {
            MessageBox.showInfo(R.string.no_application_to_view_link);
        }
    }
}
