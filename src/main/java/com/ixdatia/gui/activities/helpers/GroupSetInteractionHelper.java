/*
 * Static helpers that decide which group the server poller should join and that drive the dialogs
 * for choosing, joining, creating and inspecting groups. A group-set request from the poller
 * enters through handleGroupSetInteraction. Depending on the case, it restarts a remembered group,
 * falls back to the public group while the app is in the background, or posts a join list or
 * credentials dialog to the UI thread. Dialog handlers finish by calling
 * GroupControlService.startGroup or by restarting the poller. Two static flags carry state between
 * calls: one marks a requested group change, the other a join the user made through a dialog.
 */
package com.ixdatia.gui.activities.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.model.GroupInfo;
import com.ixdatia.common.settings.AccountService;
import com.ixdatia.common.settings.GroupControlService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.settings.TrialsService;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.HelpActivity;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.gui.controls.buttons.GroupCtrlBtn;
import com.ixdatia.gui.controls.dialogs.group.GroupCredentialsDialog;
import com.ixdatia.hunting.R;

import java.util.ArrayList;
import java.util.List;

public class GroupSetInteractionHelper {
	
	public static final String TAG = "GroupSetInteractionHelper"; 	
	
	/**
	 * Set by startGroupChange and cleared after a group-set event is handled. setGroupOrInteract
	 * reads it to decide whether an empty group list should still open the credentials dialog.
	 */
	private static boolean is_group_changing = false;
	/**
	 * Set when the user picks or enters a group in a dialog; handleGroupJoined checks it and
	 * clears it once.
	 */
	private static boolean is_group_join_interactive = false; 			
	    	
    public static void handleGroupSetInteraction (ServerPollerService.OnServerPollerNotificationListener.GroupSetInteractionEvent event) {  
    	Log.d(TAG, "handleGroupSetInteraction()");  
    	setGroupOrInteract();
    	// Cleared only after setGroupOrInteract has run, and that method has already copied the
    	// flag for the UI task it posts.
    	is_group_changing = false;
    	event.setHandled();
    } 	
    
	public static void handleGroupJoined(ServerPollerService server_poller) { 		 
    	if (is_group_join_interactive) {
    		is_group_join_interactive = false; 
		   	// Joining the public group never touches the join-trial count.
		   	if (!server_poller.getGroup().isPublic()) { 
		   		AccountService account = App.instance().getAccount(); 
		   		if (account.isEffectiveBasic()) {  		             			   			
		   			TrialsService trials = App.instance().getTrials();
			   		// This is the only call that passes true; the count checks in showGroupInfoUI
			   		// and canJoinGroup pass false.
			   		trials.getJoinGroupTrialsCount(true);
		   		}		   		    		
		   	}	 
		}
    }  
	
	public static void updateGroupBtn(final GroupCtrlBtn btn_group) {		
		TrackControlService track_control = App.instance().getTrackControl();		
		ServerPollerService server_poller = App.instance().getPoller();

		boolean group_joined;
		GroupInfo group; 
		
		// Both values are read under the poller's lock, so the joined flag and the group come from
		// the same state.
		synchronized(server_poller.syncRoot()) {
			group_joined = server_poller.groupJoined();	
			group = server_poller.getGroup();
		}
			
		// The button is enabled only while tracking is on with a joined group, and public and
		// private groups get different states.
		if (track_control.isTracking() && group_joined) { 
			if (group.isPublic()) {
				btn_group.setState("PUBLIC");
			} else {		
				btn_group.setState("GROUP");
			}
		} else { 		
			btn_group.setState("DISABLED");		
		}
	}   	    

    public static void setGroupOrInteract() {
    	
    	Log.d(TAG, "setGroupOrInteract()");    	    	
    	
    	GroupControlService group_control = App.instance().getGroupControl();    	
    	final GroupInfo group = group_control.getRemembered();
    	if (group != null) {
    		// A public group, or one with a stored password, is restarted without asking, and
    		// passing true keeps it remembered.
    		if (group.isPublic() || group.hasPassword()) {
    			group_control.startGroup(group, true);
    		} else { 
    			if (!AppGui.instance().isAppForeground()) {    				    						    				    		
    				Log.d(TAG, "starting public because the app is in background");    				
    				// With the app in the background no dialog can be shown, so the public group
    				// is joined and not remembered.
    				group_control.startGroup(GroupInfo.PUBLIC, false);
    			} else {
    				AppGui.instance().runOnUiThread(new Runnable() { 
    	    			public void run() { 
    	    				// Asks only for the remembered group's credentials, with remember
    	    				// already checked.
    	    				showGroupCredentialsUI(group.group_name, false, true);
    	    			}
    	    		});
    			}
    		}
    	} else {    
    		if (!AppGui.instance().isAppForeground()) {
    			Log.d(TAG, "starting public because the app is in background");
    			group_control.startGroup(GroupInfo.PUBLIC, false);
    		} else {  
    			// Copied before posting, so clearing the flag afterwards in
    			// handleGroupSetInteraction doesn't change what the UI task sees.
    			final boolean ask_if_no_groups = is_group_changing;
    			AppGui.instance().runOnUiThread(new Runnable() { 
	    			public void run() { 
	    				setGroupUsingUI(true, ask_if_no_groups);
	    			}
    			});
    		}
    	}
    }  
      
    public static void setGroupUsingUI(boolean use_remembered, boolean ask_if_no_groups) { 
    	
    	Log.d(TAG, "setGroupUsingUI(), use_remembered: " + use_remembered + ", ask_if_no_groups: " + ask_if_no_groups);
		
    	ServerPollerService server_poller = App.instance().getPoller();			
		// Does nothing while the poller isn't started.
		if (server_poller.isStarted()) {			
			List<String> groups = new ArrayList<String>(server_poller.availGroups());											
			// With no groups, the credentials dialog opens only when ask_if_no_groups is true, as
			// during a change begun by startGroupChange. Otherwise the public group is set and
			// polling is restarted.
			if (groups.size() > 0) {    				
    			showGroupJoinUI(groups, use_remembered);    					    			
			} else {   				    				
				if (ask_if_no_groups) {
					showGroupCredentialsUI(null, false, false);					
				} else {
    				server_poller.setGroup(GroupInfo.PUBLIC);
    				server_poller.start();
    			}
			}		
		} 	
	}

	public static void showGroupInfoUI() { 
		
		Log.d(TAG, "showGroupInfoUI()");
		
    	TrackControlService track_control = App.instance().getTrackControl();	
    	// Shows nothing unless tracking is on and a group is joined.
    	if(!track_control.isTracking()) {    		
    		Log.d(TAG, "tracking is off");
    	} else {    
    		
    		String info;
	    	GroupInfo group;	    	
	    	
	    	ServerPollerService server_poller = App.instance().getPoller();    	
	    	synchronized(server_poller.syncRoot()) {
	    		if(!server_poller.groupJoined()) {    		
		    		Log.d(TAG, "group is not joined"); 
		    		return; 
		    	}
	    		group = server_poller.getGroup();
	    	}
    		
    		// Membership of the public group is reported as not being joined.
    		if (group.isPublic()) {
	    		
		    	info = App.instance().format(R.string.group_not_joined);
	    	} else {    		      		
	    		info = App.instance().format(R.string.group_joined_1, group.group_name);	 
	    	}
	    	
	    	String trials_info = null;
	    	AccountService account = App.instance().getAccount();  
			// Only basic accounts see the number of join trials left; for other accounts
			// trials_info stays null.
			if (account.isEffectiveBasic()) {
				TrialsService trials = App.instance().getTrials();
				int trials_count = trials.getJoinGroupTrialsCount(false);
				trials_info = App.instance().format(R.string.join_group_trials_1, trials_count);
			}
	    	      		    	
			Context themed_context = new ContextThemeWrapper(App.instance().getContext(), R.style.AlertDialog); 			
			
			View view = LayoutInflater.from(themed_context).inflate(R.layout.dlg_groupinfo, null);  
			TextView tv_info = (TextView)view.findViewById(R.id.tv_info);
			TextView tv_trials_info = (TextView)view.findViewById(R.id.tv_trials_info);
			final ImageButton btn_help = (ImageButton)view.findViewById(R.id.btn_help);
			
			tv_info.setText(info);  			
			tv_trials_info.setText(trials_info);
			
			// The buttons get null listeners here and their real ones in onShow. That way a click
			// doesn't close the dialog by itself, and each handler decides; create, for example,
			// closes it only when the credentials dialog actually opened.
			AlertDialog.Builder builder = new AlertDialog.Builder(AppGui.instance().currentActivity())
				.setTitle(R.string.group_info)
				.setIcon(R.drawable.icon_group) 
				.setView(view)
				.setPositiveButton(R.string.change, null)
				.setNeutralButton(R.string.group_create, null)
				.setNegativeButton(R.string.close, null);   						
		    	
			final AlertDialog dialog = builder.create();    		
			
			final View.OnClickListener btn_help_on_click = new View.OnClickListener() { 
				public void onClick(View v) {  
					HelpActivity.showHelpForGroups(); 
				} 
			};			
			
			final View.OnClickListener btn_change_on_click = new View.OnClickListener() { 
				public void onClick(View v) {  
					// Starts the group change, with its flag set, and then closes the info dialog.
					startGroupChange();
					dialog.dismiss();
				} 
			};     
			
			final View.OnClickListener btn_create_on_click = new View.OnClickListener() { 
				public void onClick(View v) {  
					if (showGroupCredentialsUI(null, true, false)) 
						dialog.dismiss();						
				} 
			};
			
			final View.OnClickListener btn_close_on_click = new View.OnClickListener() { 
				public void onClick(View v) {  
					dialog.dismiss();
				} 
			}; 
			
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {  		
		        public void onShow(DialogInterface dlg_int) {
		        	
		        	btn_help.setOnClickListener(btn_help_on_click); 
		        	
		        	Button btn_change = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        	if (btn_change != null) btn_change.setOnClickListener(btn_change_on_click); 
		        	
		        	Button btn_create = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
		        	if (btn_create != null) btn_create.setOnClickListener(btn_create_on_click);  
		        	
		        	Button btn_close = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		        	if (btn_close != null) btn_close.setOnClickListener(btn_close_on_click);
		        }
		    }); 
			
	    	AppGui.instance().showDialog(dialog);
    	}
    }  
    
    public static void showGroupJoinUI(List<String> groups, final boolean use_remembered) { 
		
		Log.d(TAG, "showGroupJoinUI(), use_remembered: " + use_remembered);
		
		Context themed_ctx = new ContextThemeWrapper(App.instance().getContext(), R.style.AlertDialogList);
		
		final ArrayAdapter<String> group_adapter = new ArrayAdapter<String>(themed_ctx, android.R.layout.simple_spinner_dropdown_item, groups);    						
		
		View view = LayoutInflater.from(themed_ctx).inflate(R.layout.dlg_groupjoin, null);  
		final CheckBox cb_remember = (CheckBox)view.findViewById(R.id.cb_remember); 
		final ImageButton btn_help = (ImageButton)view.findViewById(R.id.btn_help);  
		final ListView lv_groups = (ListView)view.findViewById(R.id.lv_groups);  		
    	
		// The dialog can't be cancelled, so the user must pick a listed group, join another group
		// or choose no group.
		final AlertDialog dialog = new AlertDialog.Builder(AppGui.instance().currentActivity())
			.setTitle(R.string.group_join)    			    						
			.setIcon(R.drawable.icon_group) 
			.setView(view)
			.setPositiveButton(R.string.group_join_another, null)
			.setNegativeButton(R.string.group_no_group, null)
			.setCancelable(false).create();    					
		
		final View.OnClickListener btn_help_on_click = new View.OnClickListener() { 
			public void onClick(View v) {  
				HelpActivity.showHelpForGroups();
			} 
		};  
		
		final AdapterView.OnItemClickListener lv_groups_on_item_click = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		

				// A basic account with no join trials left stays in the dialog after seeing a
				// message.
				if (!canJoinGroup()) {
					Log.d(TAG, "lv_groups_on_item_click: canJoinGroup(): false");
				} else {			
					final String group_name = group_adapter.getItem(position);						
						
					GroupControlService group_control = App.instance().getGroupControl();
					// In remembered mode the group is first tried without a password; if
					// startGroup returns false, the credentials dialog asks for one.
					if (use_remembered) { 
						if (!group_control.startGroup(GroupInfo.from(group_name, null), cb_remember.isChecked())) {
							showGroupCredentialsUI(group_name, false, cb_remember.isChecked());
						}
					} else {
						showGroupCredentialsUI(group_name, false, cb_remember.isChecked());
					}
					
					// Marks the join as user-driven, so handleGroupJoined will handle it.
					is_group_join_interactive = true; 	
					dialog.dismiss();
				}
			}    						    	  
		};

		final View.OnClickListener btn_join_another_on_click = new View.OnClickListener() { 
			public void onClick(View v) {  
				if (canJoinGroup()) {
					showGroupCredentialsUI(null, false, cb_remember.isChecked());
					dialog.dismiss();
				}
			}
		}; 

		final View.OnClickListener btn_no_group_on_click = new View.OnClickListener() { 
			public void onClick(View v) {  							
				GroupControlService group_control = App.instance().getGroupControl();
				// Joins the public group, remembered only if the checkbox is ticked.
				group_control.startGroup(GroupInfo.PUBLIC, cb_remember.isChecked());
				dialog.dismiss();
			}
		};

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {  		
			public void onShow(DialogInterface dlg_int) {

				btn_help.setOnClickListener(btn_help_on_click);				
				
				// The adapter and handlers are attached once the dialog is shown, when its buttons
				// exist.
				lv_groups.setChoiceMode(ListView.CHOICE_MODE_SINGLE); 

				lv_groups.setAdapter(group_adapter);  
				lv_groups.setOnItemClickListener(lv_groups_on_item_click);

				Button btn_join_other = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				btn_join_other.setOnClickListener(btn_join_another_on_click);

				Button btn_no_group = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				btn_no_group.setOnClickListener(btn_no_group_on_click);
			}
		}); 

		AppGui.instance().showDialog(dialog);
	}
    
	/**
	 * Returns true only when the dialog was actually shown. It returns false when the poller isn't
	 * started, when a basic account tries to create a group, or when showDialog fails. The create
	 * flag picks the title and is passed to GroupInfo.from on OK.
	 */
	public static boolean showGroupCredentialsUI(String group_name, final boolean create, boolean remember) { 
		
		Log.d(TAG, "showGroupCredentialsUI(), group_name: " + group_name + ", remember:" + remember);		
				
		ServerPollerService server_poller = App.instance().getPoller();			
		if (!server_poller.isStarted()) 			
			return false;  		
				
    	if (create) { 
    		AccountService account = App.instance().getAccount(); 
    		if (account.isEffectiveBasic()) {     			
    			MessageBox.showWithSettings(R.drawable.icon_info, App.instance().getString(R.string.create_group_advanced_account_only), null);    			
    			return false;
    		}
    	}			

		// The password field always starts empty, even when a group name is given.
		final GroupCredentialsDialog dialog = new GroupCredentialsDialog(AppGui.instance().currentActivity(), create ? R.string.group_create_join : R.string.group_join, remember, group_name, "");

		final View.OnClickListener btn_ok_on_click = new View.OnClickListener() {
			public void onClick(View view) { 
				String group_name = dialog.getGroupName();
				String password = dialog.getPassword();
				boolean remember = dialog.isRememberChecked();
				GroupControlService group_control = App.instance().getGroupControl();   				
				group_control.startGroup(GroupInfo.from(group_name, password, create), remember);    									
				dialog.dismiss();
			} 
		}; 

		final View.OnClickListener btn_cancel_on_click = new View.OnClickListener() {
			public void onClick(View view) { 
				GroupControlService group_control = App.instance().getGroupControl();
				// Cancel forgets the remembered group and then restarts the poller.
				group_control.clearRemembered();
				ServerPollerService server_poller = App.instance().getPoller();
				server_poller.start();
				dialog.dismiss();
			} 
		};		

		if(!AppGui.instance().showDialog(dialog)) return false; 				

		// The handlers and the interactive flag are set only once the dialog has really been
		// shown.
		dialog.setOnOkClickListener(btn_ok_on_click);
		dialog.setOnCancelClickListener(btn_cancel_on_click); 		
		is_group_join_interactive = true; 
		return true;
    }     

	public static void showErrorMessage(final AppCode code, String message) {
		
		// Any group error clears the remembered group and password first, so a later
		// setGroupOrInteract can't restart them without asking.
		GroupControlService group_control = App.instance().getGroupControl();   		
		group_control.clearRemembered();		
		group_control.clearPassword();
		
		MessageBox.showError(message, new DialogInterface.OnClickListener() {	            			 
            public void onClick(DialogInterface dialog, int which) {  	          
            	// After the message is closed, a name clash reopens the create dialog; any other
            	// error starts a group change.
            	if (code == AppCode.E_GROUP_ALREADY_EXISTS) {
            		showGroupCredentialsUI(null, true, false);
            	} else {
            		startGroupChange(); 
            	}	
            }
        });
	}
		
	private static void startGroupChange() {
		// The flag is set before resetGroup, so the next setGroupOrInteract opens the credentials
		// dialog even when no groups are listed.
		is_group_changing = true; 
		GroupControlService group_control = App.instance().getGroupControl();
		group_control.resetGroup();    		
	}
    
	/**
	 * A basic account needs at least one join trial left, while other accounts can always join.
	 * When the result is false, the user has already been shown a message.
	 */
	private static boolean canJoinGroup() {			
		boolean can_join = false;
		
		AccountService account = App.instance().getAccount();    	
		if (account.isEffectiveBasic()) {
			TrialsService trials = App.instance().getTrials();
			int trials_count = trials.getJoinGroupTrialsCount(false); 			
			if (trials_count > 0) {
				can_join = true;
			} else {
				MessageBox.showWithSettings(R.drawable.icon_info, App.instance().getString(R.string.join_group_advanced_account_only), null);
			}
		} else {
			can_join = true;
		}
		return can_join;
	}
}
