/*
 * Single shared holder of the user's colour and status, kept in memory and synced with user
 * settings. load copies both values from settings; save writes both back and calls
 * exchangeSettings(false). Setting the status to SOS writes and exchanges it at once, without
 * waiting for save. Instance is created when the class loads, so App.instance() must already be
 * available then.
 */
package com.ixdatia.common.model;

import android.util.Log;

import com.ixdatia.common.App;
import com.ixdatia.common.settings.SettingsService;

public class UserStateProxy
{
	private static final String TAG = "UserStateProxy";

    public static final UserStateProxy Instance =  new UserStateProxy();

    protected UserStateProxy()
    {
    }

	private SettingsService settings = App.instance().getSettings();
	
	private String color;
	
	public void setColor(String color)
	{
        this.color = color;
	}
	
	public String getColor()
	{
		return this.color;
	}
	
	private int status;

	public void setStatus(int status)
	{
		Log.d(TAG, "setStatus(), status: " + status);

		this.status = status;

        if (status == UserStatus.SOS)
        {
            settings.userSettings().setStatus(status);
            settings.exchangeSettings(false);
        }
	}
	
	public int getStatus()
	{
		return this.status;
	}

    public void load()
    {
        this.color = settings.userSettings().getColor();
        this.status = settings.userSettings().getStatus();
    }

    public void save()
    {
        settings.userSettings().setColor(this.color);
        settings.userSettings().setStatus(this.status);

        settings.exchangeSettings(false);
    }
}
