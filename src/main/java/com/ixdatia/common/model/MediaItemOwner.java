package com.ixdatia.common.model;

/**
 * Values stored in MediaItemInfo.owner.
 */
public class MediaItemOwner {
	public static final int NO_OWNER = 0;
	public static final int TAG = 1;
	public static final int RECORD = 2;
	public static final int WEAPON = 3;
	public static final int GALLERY = 4;
}
