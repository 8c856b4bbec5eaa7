/*
 * Group identity with an optional password, where a null group name stands for the single public
 * group. The from factories map an empty name to the shared PUBLIC instance, and checkGroup asks
 * the server to validate a name and password, turning an error code into an exception.
 */
package com.ixdatia.common.model;

import com.ixdatia.common.App;
import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.ServerException;
import com.ixdatia.common.protocol.ServerProtocol;
import com.ixdatia.common.protocol.ServerResponse;

import org.apache.commons.lang.StringUtils;

/**
 * Hunting group
 */
public class GroupInfo {
	public String group_name;
	public String password;
	public boolean is_new;
	
	/**
	 * Public means a null name; from never builds a group with an empty name, returning PUBLIC
	 * instead.
	 */
	public boolean isPublic() { return (group_name == null); }
	public boolean hasPassword() { return StringUtils.isNotEmpty(password); }
	public boolean isNew() { return is_new; }
	public void setNew(boolean is_new) { this.is_new = is_new; }

	//ctor
	GroupInfo(String group_name, String password, boolean is_new) {
		this.group_name = group_name;
		this.password = password;
		this.is_new = is_new;
	}

	//overrides
	@Override
	public boolean equals(Object o) {
		// Groups are equal only when name, password and the new flag all match, so a new and an
		// existing group with the same credentials differ.
		if ((o != null)&&(o instanceof GroupInfo)) {
			GroupInfo group = (GroupInfo)o;
			return 
				StringUtils.equals(group_name, group.group_name) &&
				StringUtils.equals(password,   group.password) &&
				(is_new == group.is_new);
		} else
			return false;
	}

	@Override
	public String toString() {
		return (isPublic()?
			"PublicGroup[]":
			String.format("Group[%s; %s]", group_name, password)
			);
	}
	
	//static
	public static final GroupInfo PUBLIC = new GroupInfo(null, null, false);

	public static GroupInfo from(String group_name, String password) {
		return from(group_name, password, false);
	}
	public static GroupInfo from(String group_name, String password, boolean is_new) {
		// Any empty or null name returns the shared PUBLIC instance, ignoring the password and
		// is_new arguments.
		return (StringUtils.isEmpty(group_name)?PUBLIC:new GroupInfo(group_name, password, is_new));
	}
	public static void checkGroup(String group_name, String password) throws Throwable {
		ServerProtocol protocol = App.instance().getProtocol();
		ServerResponse response = protocol.CheckGroup(group_name, password);
		// Success returns silently; an error code is converted to a ServerException carrying the
		// server's message.
		if (AppCode.isError(response.code)) {
			throw new ServerException(AppCode.get(response.code), response.message);
		}
	}
}
