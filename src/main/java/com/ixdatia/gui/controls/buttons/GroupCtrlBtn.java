/*
 * Sets the image and background for a group control button. Public and group states keep the
 * button background, disabled clears it to transparent, and any other state triggers an assertion.
 */
package com.ixdatia.gui.controls.buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.hunting.R;

public class GroupCtrlBtn extends ControlButton
{
	public static final String STATE_GROUP = "GROUP";
	public static final String STATE_PUBLIC = "PUBLIC";
	public static final String STATE_DISABLED = "DISABLED";
	
	
	public GroupCtrlBtn( Context context )
	{
		super( context );
	}
	
	public GroupCtrlBtn( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public GroupCtrlBtn( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	/**
	 * Only the disabled state uses color 0, a fully transparent background, so it looks inactive
	 * next to the two enabled states.
	 */
	@Override
	protected void onChangeState( String state )
	{
		if ( state == STATE_PUBLIC )
		{
			setImageResource( R.drawable.btn_group_public );
			setBackgroundResource( R.drawable.btn_ctrl_bg );
		}
		else if ( state == STATE_GROUP )
		{
			setImageResource( R.drawable.btn_group );
			setBackgroundResource( R.drawable.btn_ctrl_bg );
		}
		else if ( state == STATE_DISABLED )
		{
			setImageResource( R.drawable.btn_group_disabled );
			setBackgroundColor( 0 );
		}
		else
		{
			AppAssert.fire();
		}
	}
}
