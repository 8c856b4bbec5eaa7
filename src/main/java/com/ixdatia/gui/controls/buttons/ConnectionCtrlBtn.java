/*
 * Drives a connection indicator button through OK, error and progress states. Only the error state
 * is clickable and keeps the button background. In progress, a worker thread alternates two images
 * every 500 ms by posting runnables to the UI thread through AppGui. The thread, the posted
 * runnables and the window callbacks share the stop and resume flags. An animation running when
 * the view leaves the window is therefore restarted when it returns.
 */
package com.ixdatia.gui.controls.buttons;

import android.content.Context;
import android.util.AttributeSet;

import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

public class ConnectionCtrlBtn extends ControlButton
{	
	public static final String STATE_OK = "OK";
	public static final String STATE_ERROR = "ERROR";
	public static final String STATE_PROGRESS = "PROGRESS";
		
	public ConnectionCtrlBtn( Context context )
	{
		super( context );
	}
	
	public ConnectionCtrlBtn( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public ConnectionCtrlBtn( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}
	
	/**
	 * OK and error both stop any running animation before setting their image. Otherwise a pending
	 * frame could replace the final image. Progress sets the first frame itself before the thread
	 * starts.
	 */
	@Override
	protected void onChangeState( String state )
	{
		if ( state == STATE_OK )
		{
			setClickable( false );			
			stopConnAnimation();
			
			setImageResource( R.drawable.btn_connection_ok );
			setBackgroundColor( 0 );
		}
		else if ( state == STATE_ERROR )
		{
			setClickable( true );
			stopConnAnimation();
			
			setImageResource( R.drawable.btn_connection_error );
			setBackgroundResource( R.drawable.btn_ctrl_bg );
		}
		else if ( state == STATE_PROGRESS )
		{
			setClickable( false );
			
			setImageResource( R.drawable.btn_connection_progress1 );
			setBackgroundColor( 0 );
			
			// The thread flips its switch before its first post, so the first frame it posts is
			// progress2. Frames then alternate every 500 ms, a full cycle taking 1 s.
			startConnAnimation();
		}
		else
		{
			AppAssert.fire();
		}
	}
	

	///////////////////////////////////////////////////////////////////////////////////////////////////

	private boolean conn_animation_stop;
	/**
	 * Null whenever no animation thread is running. onDetachedFromWindow uses this to tell whether
	 * one was running.
	 */
	private Thread conn_animation;
	/**
	 * Set only by onDetachedFromWindow when an animation was running. It is consumed, and cleared,
	 * by the next onAttachedToWindow.
	 */
	private boolean conn_animation_resume;
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Restart only if an animation was running at detach time and none has been started since.
		if ( conn_animation_resume && conn_animation == null )
		{
			startConnAnimation();
		}
		conn_animation_resume = false;
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		// Captured before stopping, because stopConnAnimation nulls the thread and resets the
		// resume flag. It is written back after the stop so the reset does not erase it.
		boolean running = ( conn_animation != null );
		stopConnAnimation();
		conn_animation_resume = running;
		super.onDetachedFromWindow();
	}
	
	private void startConnAnimation()
	{
		conn_animation_stop = false;		
		conn_animation = new Thread( new Runnable()
		{
			public void run()
			{
				boolean image_switch = false;
				while ( true )
				{
					synchronized ( this )
					{
						if ( conn_animation_stop )
						{
							break;
						}
					}
					
					// Toggles each pass, so consecutive iterations post different frames.
					if ( !image_switch )
					{
						image_switch = true;
					}
					else
					{
						image_switch = false;
					}
					
					if ( image_switch )
					{
						AppGui.instance().runOnUiThread( set_progress2_runnable );
					}
					else
					{
						AppGui.instance().runOnUiThread( set_progress1_runnable );
					}					
					
					try
					{
						Thread.sleep( 500 );
					}
					catch ( InterruptedException e )
					{
						// stopConnAnimation interrupts the thread, which usually ends the loop
						// while it sleeps here. Otherwise it ends at the stop-flag check.
						break;
					}
				}
			}
		});
		conn_animation.start();
	}
	
	/**
	 * The stop check matters because a frame posted just before stopping can run afterwards.
	 * Without it, that frame would overwrite the OK or error image.
	 */
	private Runnable set_progress1_runnable = new Runnable() 
	{
		public void run() 
		{
			if ( !conn_animation_stop )
			{
				setImageResource( R.drawable.btn_connection_progress1 );
			}
		}
	};
	private Runnable set_progress2_runnable = new Runnable() 
	{
		public void run() 
		{
			if ( !conn_animation_stop )
			{
				setImageResource( R.drawable.btn_connection_progress2 );
			}
		}
	};
	
	/**
	 * Clears the resume flag in every case. A thread is signalled through both the flag and an
	 * interrupt, then dropped, so conn_animation is null afterwards.
	 */
	private void stopConnAnimation()
	{
		conn_animation_resume = false;
		if ( conn_animation != null )
		{
			conn_animation_stop = true;
			conn_animation.interrupt();
			conn_animation = null;
		}
	}
}
