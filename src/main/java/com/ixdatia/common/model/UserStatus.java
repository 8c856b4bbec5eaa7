/*
 * Integer status codes 0 to 7; UserStateProxy writes SOS (5) to settings as soon as it is set.
 */
package com.ixdatia.common.model;

public class UserStatus
{
	public final static int Normal = 0;

    public final static int Ready = 1;

	public final static int Wait = 2;

	public final static int Searching = 3;

	public final static int Dog = 4;
	
	public final static int SOS = 5;
	
	public final static int Target = 6;
	
	public final static int Exit = 7;
}
