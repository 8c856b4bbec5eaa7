package com.ixdatia.gui.controls.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Image button whose look follows a named state; subclasses draw each state in onChangeState.
 */
public abstract class ControlButton extends ImageButton
{
	/**
	 * Null until the first setState, so the first non-null state always reaches onChangeState.
	 */
	private String state;

	public ControlButton( Context context )
	{
		super( context );
	}

	public ControlButton( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	public ControlButton( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	/**
	 * Passes the state on only when it differs from the current one, so repeated updates with
	 * the same state leave the button (and any running animation) as it is.
	 */
	public void setState( String state )
	{
		if ( this.state != state )
		{
			this.state = state;
			onChangeState( state );
		}
	}

	/**
	 * Called only from setState, after the new state has been stored.
	 */
	protected abstract void onChangeState( String state );
}
