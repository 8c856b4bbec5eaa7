/*
 * Shows every VisibilityType entry in a single-choice list and, when the dialog's onClick runs,
 * passes the checked entry's visibility and group_name to the listener. A touch on the
 * selected-group row does not check it directly. It opens a credentials dialog, prefilled with the
 * current private group when tracking is on and a group is joined. OK there runs CheckGroupTask in
 * the background, and only when that succeeds does the callback store the name on the entry and
 * check its row. The group_dialog_showing flag keeps a second credentials dialog from stacking on
 * the first.
 */
package com.ixdatia.gui.controls.dialogs.tag;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.model.GroupInfo;
import com.ixdatia.common.model.VisibilityType;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.ProgressAsyncTask;
import com.ixdatia.gui.controls.dialogs.BaseEditDialog;
import com.ixdatia.gui.controls.dialogs.group.GroupCredentialsDialog;
import com.ixdatia.hunting.R;

public class VisibilityTypeDialog extends BaseEditDialog {
    public static final String TAG = "VisibilityDialog";

    /**
     * Rows are added in VisibilityType.All order, so a list position is the same as an index into
     * All. setSelected and onClick depend on this.
     */
    private ListView list_view;
    private OnVisibilityTypeSetListener listener;

    public VisibilityTypeDialog(Context context, OnVisibilityTypeSetListener listener) {
        super(context, null);
        this.listener = listener;
        list_view = new ListView(context, null, android.R.style.Widget_ListView_DropDown);
        list_view.setBackgroundResource(android.R.drawable.editbox_dropdown_light_frame);
        list_view.setCacheColorHint(0);
        list_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list_view.setDivider(context.getResources().getDrawable(R.drawable.list_divider));
        list_view.setDividerHeight(1);
        list_view.setAdapter(new VisibilityAdapter(context));
        setView(list_view);
    }

    /**
     * VisibilityType.All.indexOf returns -1 when vt is not in All, and in that case the current
     * check is left unchanged.
     */
    public void setSelected(VisibilityType vt) {
        int position = VisibilityType.All.indexOf(vt);
        if (position != -1)
            list_view.setItemChecked(position, true);
    }

    /**
     * Nothing is reported when there is no listener or no row is checked, which
     * getCheckedItemPosition signals with INVALID_POSITION.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            int position = list_view.getCheckedItemPosition();
            if (position != ListView.INVALID_POSITION) {
                VisibilityType vt = VisibilityType.All.get(position);
                listener.onVisibilityTypeSet(vt.visibility, vt.group_name);
            }
        }
    }

    // Region: group dialog

    private boolean group_dialog_showing;

    /**
     * The row's touch handler calls this for each touch event it receives, so the flag check is
     * what stops a single tap from opening several dialogs.
     */
    private void showGroupDialog() {
        if (!group_dialog_showing) {
            Log.d(TAG, "show showGroupDialog");

            // These stay empty unless tracking is on, a group is joined and that group is not
            // public, so public group details are never prefilled.
            String group_name = "";
            String password = "";
            final TrackControlService track_control = App.instance().getTrackControl();
            final ServerPollerService server_poller = App.instance().getPoller();
            if (track_control.isTracking() && server_poller.groupJoined()) {
                GroupInfo group = server_poller.getGroup();
                if (!group.isPublic()) {
                    group_name = group.group_name;
                    password = group.password;
                }
            }

            final GroupCredentialsDialog dialog =
                    new GroupCredentialsDialog(AppGui.instance().currentActivity(),
                            R.string.group_info, true,
                            group_name, password);

            // The callback is invoked from CheckGroupTask.onPostExecute, so it runs on the UI
            // thread and can touch the list and the dialog.
            final CheckGroupCallback callback = new CheckGroupCallback() {
                @Override
                public void onGroupChecked(String group_name) {
                    VisibilityType vt = VisibilityType.get(VisibilityType.SELECTED_GROUP);
                    // This writes group_name onto the entry returned by VisibilityType.get
                    // before it is matched against All, so the name picked here is what onClick
                    // later passes to the listener.
                    vt.group_name = group_name;
                    setSelected(vt);

                    // Dismissing the dialog fires on_dismiss, which clears group_dialog_showing so
                    // the row can open the dialog again.
                    dialog.dismiss();
                }
            };

            View.OnClickListener btn_ok_on_click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "OnOK");

                    String group_name = dialog.getGroupName();
                    String password = dialog.getPassword();
                    // A new task is built on each OK press with the values currently entered,
                    // because an AsyncTask instance can be executed only once.
                    CheckGroupTask check_group_task = new CheckGroupTask(group_name, password, callback);
                    check_group_task.execute();
                }
            };
            View.OnClickListener btn_cancel_on_click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "OnCancel");

                    dialog.dismiss();
                }
            };
            // This runs on every dismissal, whether from OK, Cancel or the back key, so the flag
            // cannot stay set after the dialog closes.
            DialogInterface.OnDismissListener on_dismiss = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    group_dialog_showing = false;
                }
            };
            // The listeners and the flag are set only if showDialog reports that the dialog was
            // shown. Otherwise the flag stays false and the next touch tries again.
            if (AppGui.instance().showDialog(dialog)) {
                dialog.setOnOkClickListener(btn_ok_on_click);
                dialog.setOnCancelClickListener(btn_cancel_on_click);
                dialog.setOnDismissListener(on_dismiss);
                group_dialog_showing = true;
            }
        }
    }

    interface CheckGroupCallback {
        void onGroupChecked(String group_name);
    }

    /**
     * doInBackground runs GroupInfo.checkGroup off the UI thread and keeps any Throwable.
     * onPostExecute, on the UI thread, either shows that error or hands group_name to the
     * callback, and does neither if the task was cancelled.
     */
    class CheckGroupTask extends ProgressAsyncTask<Void, Void> {
        private String group_name, password;
        private Throwable error;
        private CheckGroupCallback callback;

        public CheckGroupTask(String group_name, String password, CheckGroupCallback callback) {
            super(VisibilityTypeDialog.this.getContext());
            this.group_name = group_name;
            this.password = password;
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                GroupInfo.checkGroup(group_name, password);
            } catch (Throwable ex) {
                // The failure is held here because the background thread cannot show UI.
                // onPostExecute reports it instead.
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (!isCancelled()) {
                if (error != null)
                    MessageBox.show(error);
                else
                    callback.onGroupChecked(group_name);
            }
        }
    }

    // Region: visibility adapter

    class VisibilityAdapter extends ArrayAdapter<VisibilityType> {
        private LayoutInflater inflater;

        /**
         * Entries are added in All order, which keeps position i equal to All index i.
         */
        public VisibilityAdapter(Context context) {
            super(context, 0);
            for (VisibilityType vt : VisibilityType.All)
                add(vt);
            inflater = LayoutInflater.from(context);
        }

        /**
         * The item set does not change after construction, so using the position as the id is what
         * lets hasStableIds return true.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The touch listener is attached only when a row is first inflated. It reads the
            // holder from the view's tag at touch time, so a recycled row acts on the flag of
            // whatever entry it currently shows.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_visibilitytype, null);

                holder = new ViewHolder();
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                holder.txt_value = (TextView) convertView.findViewById(R.id.txt_value);
                convertView.setTag(holder);

                convertView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean handled = false;
                        ViewHolder holder = (ViewHolder) v.getTag();
                        // Returning true consumes the touch for the selected-group row. Other rows
                        // return false, so the list handles their touches normally.
                        if (holder != null && holder.is_selected_group_cell) {
                            showGroupDialog();
                            handled = true;
                        }
                        return handled;
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            VisibilityType vt = getItem(position);
            holder.txt_name.setText(vt.name);
            // This is recomputed on every bind because a recycled view may earlier have shown a
            // different entry.
            holder.is_selected_group_cell = (vt.visibility == VisibilityType.SELECTED_GROUP);

            // Only the checked row shows its value. For example, if position 2 is checked, row 2
            // shows vt.getValue() and every other row shows an empty string.
            if (position == list_view.getCheckedItemPosition())
                holder.txt_value.setText(vt.getValue());
            else
                holder.txt_value.setText("");
            return convertView;
        }

        private final class ViewHolder {
            public boolean is_selected_group_cell;
            public TextView txt_name, txt_value;
        }
    }

    /**
     * visibility is the chosen entry's visibility code. group_name is whatever is stored on that
     * entry, including a name set by a successful group check.
     */
    public interface OnVisibilityTypeSetListener {
        public void onVisibilityTypeSet(int visibility, String group_name);
    }
}
