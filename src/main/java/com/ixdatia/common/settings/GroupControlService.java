/*
 * Starts, remembers and forgets the poller's group, keeping the remembered flag, the group name
 * and a password for each group in custom values. startGroup starts a public group at once. A
 * private group needs either a non-blank password, which is then saved, or a saved one. Without
 * either it returns false and the poller is not started. getRemembered returns null when the flag
 * is off and PUBLIC when no name is stored.
 */
package com.ixdatia.common.settings;

import com.ixdatia.common.App;
import com.ixdatia.common.data.ServerPollerService;
import com.ixdatia.common.model.GroupInfo;
import com.ixdatia.common.services.CustomValuesService;

import org.apache.commons.lang.StringUtils;

public class GroupControlService {
	public static final String GROUP_REMEMBERED_NAME = "group_remembered_name"; 
	public static final String GROUP_REMEMBERED = "group_remembered";
	/**
	 * Prefix for each group's own key: a group named alpha uses the key group_password_alpha.
	 */
	public static final String GROUP_PASSWORD = "group_password_";

	// depends
	private CustomValuesService custom_values;

	public GroupControlService(CustomValuesService custom_values) {
		this.custom_values = custom_values;
	}

	public GroupInfo getRemembered() {
		GroupInfo result = null;
		if (custom_values.getBoolean(GROUP_REMEMBERED, false)) {
			String group_name = custom_values.getString(GROUP_REMEMBERED_NAME, null);
			if (group_name == null)
				result = GroupInfo.PUBLIC;
			else
				result = GroupInfo.from(group_name, getSavedPassword(group_name));
		}
		return result;
	}

	public void resetGroup() {
		clearRemembered();
		ServerPollerService server_poller = App.instance().getPoller();
		server_poller.resetGroup();
		server_poller.start();
	}
	
	public boolean startGroup(GroupInfo group, boolean rememberGroup) {
		boolean result = true;
		// The group is remembered before any password check, so it stays remembered even when the
		// call returns false.
		if (rememberGroup)
			rememberGroup(group.group_name);
		ServerPollerService server_poller = App.instance().getPoller();
		if (group.isPublic()) {
			server_poller.setGroup(group);
			server_poller.start();
		}
		else {
			if (StringUtils.isBlank(group.password)) {
				// try to restore saved password
				if (hasSavedPassword(group.group_name))
					group.password = getSavedPassword(group.group_name);
				else
					result = false;
			}				
			else {
				// save given password
				savePassword(group.group_name, group.password);
			}
			
			if (result) {
				server_poller.setGroup(group);
				server_poller.start();
			}
		}
		return result;
	}

	/**
	 * Only the flag is cleared; the stored name and passwords stay.
	 */
	public void clearRemembered() {
		custom_values.putBoolean(GROUP_REMEMBERED, false);
		custom_values.commit();
	}

	public void clearPassword() {
		ServerPollerService server_poller = App.instance().getPoller();
		GroupInfo group = server_poller.getGroup();
		// Overwrites the current private group's saved password with null; a public group has no
		// password to clear.
		if (!group.isPublic())
			savePassword(group.group_name, null);
	}

	private void rememberGroup(String group_name) {
		custom_values.putBoolean(GROUP_REMEMBERED, true);
		custom_values.putString(GROUP_REMEMBERED_NAME, group_name);
		custom_values.commit();			
	} 

	private void savePassword(String group_name, String password) {
		custom_values.putString(GROUP_PASSWORD + group_name, password);	
		custom_values.commit();			
	}


	private boolean hasSavedPassword(String group_name) {
		return StringUtils.isNotEmpty(getSavedPassword(group_name));
	}

	private String getSavedPassword(String group_name) {	
		return custom_values.getString(GROUP_PASSWORD + group_name, null);
	}
}
