/*
 * Picks the image for a three-state auto-center/auto-rotate control button. Each state string
 * shows its own drawable, and any other value triggers an assertion.
 */
package com.ixdatia.gui.controls.buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.hunting.R;

public class AutoCenterRotateCtrlBtn extends ControlButton
{
	public static final String STATE_ROTATE = "ROTATE";
	public static final String STATE_CENTER = "CENTER";
	public static final String STATE_OFF = "OFF";
		
	public AutoCenterRotateCtrlBtn( Context context )
	{
		super( context );
	}
	
	public AutoCenterRotateCtrlBtn( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public AutoCenterRotateCtrlBtn( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	/**
	 * States are compared with ==. Only the STATE_* constants, or another interned literal with
	 * the same text, reach a branch. An equal string built at run time falls through to
	 * AppAssert.fire().
	 */
	@Override
	protected void onChangeState( String state )
	{
		if ( state == STATE_ROTATE )
		{
			setImageResource( R.drawable.btn_auto_rotate_on );
		}
		else if ( state == STATE_CENTER )
		{
			setImageResource( R.drawable.btn_auto_center_on );
		}
		else if ( state == STATE_OFF )
		{
			setImageResource( R.drawable.btn_auto_center_off );
		}
		else
		{
			AppAssert.fire();
		}
	}

}
