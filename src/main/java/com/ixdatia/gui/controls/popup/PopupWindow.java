/*
 * Wraps an android.widget.PopupWindow created in the constructor, which also installs a touch
 * interceptor that dismisses the popup on an outside touch. A subclass sets the content view after
 * super(ctx), since setPopupView(int) needs the inflater, and calls prepare() before
 * showAtLocation(): prepare() applies the background, sizes the window to its content, enables
 * touches and attaches popup_view.
 */
package com.ixdatia.gui.controls.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base class for popup window, each class must declare new layout and show method.
 *
 */
public class PopupWindow
{
    public static final String TAG = "PopupWindow";

    protected LayoutInflater inflater;
    protected WindowManager window_manager;
    protected android.widget.PopupWindow popup_window;
    protected View popup_view;
    protected Drawable background; // Popup background

    public void setPopupView(int layout_res_id)
    {
        // Inflating with a null parent leaves the view detached, so the layout root's own layout
        // parameters are not applied.
        setPopupView(inflater.inflate(layout_res_id,null));
    }

    public void setPopupView(View content_view)
    {
        popup_view = content_view;
    }

    public void setBackground(Drawable background)
    {
        this.background = background;
    }

    public void setOnDismissListener(android.widget.PopupWindow.OnDismissListener listener)
    {
        popup_window.setOnDismissListener(listener);
    }

    public boolean isShowing()
    {
        return popup_window.isShowing();
    }

    public PopupWindow(Context ctx)
    {
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        window_manager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
        popup_window = new android.widget.PopupWindow(ctx);
        popup_window.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                // ACTION_OUTSIDE reaches here because prepare() makes the window
                // outside-touchable; returning false lets the event continue to normal handling.
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE) dismiss();
                return false;
            }
        });
    }

    protected void prepare()
    {
        // With no background set, an empty BitmapDrawable is used so the window still gets a
        // background drawable.
        if(background == null) popup_window.setBackgroundDrawable(new BitmapDrawable()); // Default by no background
        else popup_window.setBackgroundDrawable(background);

        popup_window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_window.setTouchable(true);
        popup_window.setOutsideTouchable(true);
        popup_window.setContentView(popup_view);
    }

    protected void showAtLocation(View parent,int x, int y)
    {
        // NO_GRAVITY makes x and y offsets from the screen's top-left corner.
        popup_window.showAtLocation(parent,Gravity.NO_GRAVITY, x, y);
        popup_window.setFocusable(true);
    }

    public void dismiss()
    {
        popup_window.dismiss();
    }
}
