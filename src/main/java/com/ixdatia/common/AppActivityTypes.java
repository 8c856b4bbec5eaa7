/*
 * Lists the app's screens, each carrying a fixed integer code from getCode(). App uses MAP and
 * CAMERA to choose tracking modes.
 */
package com.ixdatia.common;

public enum AppActivityTypes {

	DASHBOARD(1),
	MAP(2),
	CAMERA(3),
	NOTES(4),
	
	TAG_EDIT(5),
	HIT_EDIT(6),
	MAP_POSITION(7),
	RSS_LIST(8),
	
	PREFS(9),
	
	REGISTER(11),
	MYACCOUNT(12),
	PICTURES(13),
	HELP(14),
	
	AMMO_EDIT(15),
	WEAPON_EDIT(16),
	
	GALLERY_EDIT(17),
	
	PLAN(19),
	TRACK_EDIT(20),
	MAP_GRAPH(21),
	USER_STATE(22),
	LAYERS(23),
	DIRECTION(24);
	
	private int code;
	
	public int getCode() {
		return code;
	}
	
	private AppActivityTypes(int code) {
		this.code = code;
	}
	
}
