/*
 * Shows the user-status control button. When tracking is on, the image comes from the user's
 * current status via the status icon service. When tracking is off, a fixed disabled image is
 * shown.
 */
package com.ixdatia.gui.controls.buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdatia.common.App;
import com.ixdatia.common.iconproviders.UserStatusIconsService;
import com.ixdatia.common.settings.SettingsService;
import com.ixdatia.common.settings.TrackControlService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.hunting.R;

public class UserStateCtrlBtn extends ControlButton
{
	public static final String STATE_ON = "ON";
	public static final String STATE_OFF = "OFF";
	
	public UserStateCtrlBtn( Context context )
	{
		super( context );
	}
	
	public UserStateCtrlBtn( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public UserStateCtrlBtn( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	/**
	 * In the ON state the icon is looked up each time from the stored user status. Calling it
	 * again after the status changes therefore refreshes the image.
	 */
	@Override
	protected void onChangeState( String state )
	{
		if ( state == STATE_ON )
		{
			SettingsService settings = App.instance().getSettings();
			int user_status = settings.userSettings().getStatus();
			UserStatusIconsService user_status_icons = App.instance().getUserStatusIcons();
			int res_id = user_status_icons.getIconDrawableID( user_status );
			
			setImageResource( res_id );
			setBackgroundResource( R.drawable.btn_ctrl_bg );
		}
		else if ( state == STATE_OFF )
		{
			setImageResource( R.drawable.user_status_normal_disabled );
			setBackgroundColor( 0 );
		}
		else
		{
			AppAssert.fire();
		}
	}
	
	/**
	 * Derives the state from the track control service and applies it directly: tracking maps to
	 * ON, otherwise OFF.
	 */
	public void updateState()
	{
		TrackControlService track_control = App.instance().getTrackControl();
		
		if ( track_control.isTracking() )
		{
			onChangeState( STATE_ON );
		}
		else
		{
			onChangeState( STATE_OFF );
		}
	}
}
