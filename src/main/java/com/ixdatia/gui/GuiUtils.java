/*
 * Static helpers for activity code: typed intent extras, saving and restoring list and grid scroll
 * state, the PendingIntent that reopens the dashboard, and checks of password, email and nickname
 * input that show a message for the first problem. List state lives in CustomValues under keys
 * made of a caller prefix plus fixed suffixes, so a save and its restore must use the same prefix.
 * Expanded groups of an ExpandableListView are stored as a comma-separated string of indices.
 */
package com.ixdatia.gui;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.ixdatia.common.services.CustomValues;
import com.ixdatia.common.utils.Utils;
import com.ixdatia.gui.activities.DashboardActivity;
import com.ixdatia.gui.adapters.base.ExpandableListBaseAdapter;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class GuiUtils {


    private static final String TAG = "GuiUtils";
    public static final int TRACKING_NOTIFICATION_ID = 1;
    public final static int USER_STATUS_NOTIFICATION_ID = 2;

    private static final String LIST_POSITION_KEY = "_list_position";
    private static final String LIST_ROW_OFFSET = "_list_row_offset";
    private static final String LIST_EXPANDED_GROUPS = "_list_expanded_groups";
    /**
     * Bit flag for restoreListState; when set, saved expanded groups are ignored and only the
     * scroll position is restored.
     */
    public static final int FLAG_DO_NOT_RESTORE_EXPANDED_GROUPS = 0x1;

    /**
     * Returns null when the intent has no extras, the key is absent or the value is not of type
     * cls; the isInstance check makes the unchecked cast hold.
     */
    public static <T extends Serializable> T getSerializableExtra(Intent i, String key, Class<T> cls) {
        T res = null;

        Bundle extras = i.getExtras();
        if (null != extras) {
            Serializable object = extras.getSerializable(key);
            if (cls.isInstance(object)) {
                res = (T) object;
            }
        }

        return res;
    }

    public static void setMenuItemVisible(Menu menu, int menu_item_id, boolean visible) {
        MenuItem menu_item = menu.findItem(menu_item_id);
        if (null != menu_item) {
            menu_item.setVisible(visible);
        }
    }

    /**
     * Saves the first visible position and the pixel top of the first child. A row scrolled 20 px
     * off the top has top -20, which restoreListState hands back to setSelectionFromTop. A null
     * list saves nothing.
     */
    public static void saveListState(ListView list, String prefix, CustomValues custom_values) {
        if (null != list) {


            String list_position_key = prefix + LIST_POSITION_KEY;
            String list_row_offset_key = prefix + LIST_ROW_OFFSET;

            custom_values.putInt(list_position_key, list.getFirstVisiblePosition());

            View v = list.getChildAt(0);
            // An empty list has no child, so the offset falls back to 0.
            int offset = (v == null) ? 0 : v.getTop();

            custom_values.putInt(list_row_offset_key, offset);
        }
    }

    /**
     * Grids save only the position, matching restoreListState, which calls setSelection without an
     * offset for GridView.
     */
    public static void saveGridState(GridView grid, String prefix, CustomValues custom_values) {
       if (null != grid) {
           String grid_position_key = prefix + LIST_POSITION_KEY;
           custom_values.putInt(grid_position_key, grid.getFirstVisiblePosition());
       }
    }


    public static void saveListState(ExpandableListView list, String prefix, CustomValues custom_values) {
        if (null != list) {

            String list_position_key = prefix + LIST_POSITION_KEY;
            String list_row_offset_key = prefix + LIST_ROW_OFFSET;
            String list_expanded_groups = prefix + LIST_EXPANDED_GROUPS;

            // The list's adapter must be an ExpandableListBaseAdapter; any other adapter throws
            // ClassCastException here before anything is saved.
            ExpandableListBaseAdapter adapter = (ExpandableListBaseAdapter) list.getExpandableListAdapter();

            putIntSet(custom_values, list_expanded_groups, adapter.getExpandedGroups());

            custom_values.putInt(list_position_key, list.getFirstVisiblePosition());

            View v = list.getChildAt(0);
            int offset = (v == null) ? 0 : v.getTop();

            custom_values.putInt(list_row_offset_key, offset);
        }
    }

    public static void restoreListState(AbsListView list, String prefix, CustomValues custom_values) {
        restoreListState(list, prefix, custom_values, 0);
    }

    public static void restoreListState(AbsListView list, String prefix, CustomValues custom_values, int flags) {
        if (null != list) {

            Log.d(TAG, "restoreListState()");

            String list_position_key = prefix + LIST_POSITION_KEY;
            String list_row_offset_key = prefix + LIST_ROW_OFFSET;
            String list_expanded_groups = prefix + LIST_EXPANDED_GROUPS;


            // Nothing happens if no state was saved under this prefix.
            if (custom_values.containsKey(list_position_key)) {

                // ExpandableListView extends ListView, so it must be tested first or its groups
                // would never be re-expanded.
                if (list instanceof ExpandableListView) {
                    ExpandableListView exp_list_view = (ExpandableListView)list;

                    if ((flags & FLAG_DO_NOT_RESTORE_EXPANDED_GROUPS) == 0) {
                        Set<Integer> expanded_groups = getIntSet(custom_values, list_expanded_groups);

                        ExpandableListAdapter adapter = exp_list_view.getExpandableListAdapter();

                        for (Integer idx : expanded_groups) {
                            // Saved indices outside the current group count are skipped, e.g.
                            // group 5 when the adapter now has 3 groups.
                            if (idx >= 0 && idx < adapter.getGroupCount()) {
                                exp_list_view.expandGroup(idx);
                            }
                        }
                    }

                    // Groups are expanded before scrolling so the saved flat position counts the
                    // same child rows it did when saved.
                    exp_list_view.setSelectionFromTop(custom_values.getInt(list_position_key), custom_values.getInt(list_row_offset_key));


                } else if (list instanceof ListView) {
                    ListView list_view = (ListView) list;
                    list_view.setSelectionFromTop(custom_values.getInt(list_position_key), custom_values.getInt(list_row_offset_key));
                } else if (list instanceof GridView) {
                    GridView grid_view = (GridView) list;
                    grid_view.setSelection(custom_values.getInt(list_position_key));
                }
            }
        }
    }

    private static void putIntSet(CustomValues custom_values, String key, Set<Integer> set) {
        // A set {0, 3} is stored as "0,3"; an empty set as an empty string.
        String set_value = StringUtils.join(set.iterator(), ",");
        Log.d(TAG, "set_value:" + set_value);
        custom_values.putString(key, set_value);
    }

    private static Set<Integer> getIntSet(CustomValues custom_values, String key) {
        Set<Integer> res = new HashSet<Integer>();

        // A missing key reads as "", which split turns into no elements and so an empty set; a
        // non-numeric element makes parseInt throw NumberFormatException.
        String set_value = custom_values.getString(key, "");

        for (String str_value: StringUtils.split(set_value, ",")) {
            res.add(Integer.parseInt(str_value));
        }

        return res;
    }


    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing dashboard to the front and delivers the intent
     * to it instead of stacking a new one.
     */
    public static PendingIntent getAppPendingIntent(Context ctx) {
        Intent i = new Intent(ctx, DashboardActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(ctx, 0, i, 0);
    }


    private static Random r = new Random();
    public static void debugColorize(View view, boolean overwrite) {
    }

    /**
     * Checks run in order and only the first failure is shown. For example, an empty confirm with
     * a set password shows E_PASSWORD_CONF_NOT_SPECIFIED and returns false.
     */
    public static boolean checkPasswordAndConfirm(String password, String confirm) {
        boolean res = true;

        if (StringUtils.isEmpty(password)) {
            MessageBox.showInfo(R.string.E_PASSWORD_NOT_SPECIFIED);
            res = false;
        } else if (StringUtils.isEmpty(confirm)) {
            MessageBox.showInfo(R.string.E_PASSWORD_CONF_NOT_SPECIFIED);
            res = false;
        } else if (!StringUtils.equals(password, confirm)) {
            MessageBox.showInfo(R.string.E_PASSWORD_AND_CONF_NOT_MATCH);
            res = false;
        }

        return res;
    }

    /**
     * Empty input and a bad format get separate messages; true means neither check failed.
     */
    public static boolean checkEmail(String email) {
        boolean res = true;

        if (StringUtils.isEmpty(email)) {
            MessageBox.showInfo(R.string.E_EMAIL_NOT_SPECIFIED);
            res = false;
        } else if (!Utils.isValidEmail(email)) {
            MessageBox.showInfo(R.string.E_INVALID_EMAIL);
            res = false;
        }

        return res;
    }

    public static boolean checkNickname(String nickname) {
        boolean res = true;

        if (StringUtils.isEmpty(nickname)) {
            MessageBox.showInfo(R.string.E_NICKNAME_NOT_SPECIFIED);
            res = false;
        }

        return res;
    }
}
