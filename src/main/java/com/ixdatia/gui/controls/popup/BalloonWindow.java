package com.ixdatia.gui.controls.popup;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ixdatia.hunting.R;

/**
 * Base class for create popup information window
 * @see QuickActions
 * @see QuickInfo
 */
public class BalloonWindow extends PopupWindow
{
    protected ScrollView scroll;
    protected ViewGroup content; // actions, notes
    protected ImageView arrow_up, arrow_down;

    /**
     * Constructor.
     */
    public BalloonWindow(Context ctx)
    {
        super(ctx);

        setPopupView(R.layout.popup_balloon);

        // Components
        scroll = (ScrollView)popup_view.findViewById(R.id.scroll);
        content = (ViewGroup)popup_view.findViewById(R.id.content);
        arrow_up = (ImageView)popup_view.findViewById(R.id.arrow_up);
        arrow_down = (ImageView)popup_view.findViewById(R.id.arrow_down);
    }

    /**
     * Show popup at a location with a parent view that serves as an anchor.
     * Call this method when you want to show popup to select the Quick Action.
     *
     * @param parent Parent view to show popup.
     */
    public void show(View parent)
    {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Anchor is the parent's bounds in screen coordinates.
        Rect anchor_rect = new Rect(location[0],
                                    location[1],
                                    location[0] + parent.getWidth(),
                                    location[1] + parent.getHeight());
        show(parent, anchor_rect);
    }

    /**
     * Show popup at a location with a parent view that serves as an anchor
     * and screen touch cordinates.
     *
     * @param parent
     * @param x  x-coordinate where user touched, relative to the parent view
     * @param y  y-coordinate where user touched, relative to the parent view
     */
    public void show(View parent, int x, int y)
    {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        // Expand rect by 30px for sides
        Rect anchor_rect = new Rect(location[0] + x - 30,
                                    location[1] + y,
                                    location[0] + x + 30,
                                    location[1] + y);
        show(parent, anchor_rect);
    }

    /**
     * Show popup at a location with a parent view that serves as an anchor.
     * Call this method when you want to show popup to select the Quick Action.
     *
     * @param parent Parent view to show popup.
     * @param anchor_rect  The rectangle that the popup will be attached to
     */
    public void show(View parent, Rect anchor_rect)
    {
        // Content and background must be applied to the popup window before it is measured and
        // shown.
        prepare();

        popup_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                              ViewGroup.LayoutParams.WRAP_CONTENT));

        // Measure popup content
        popup_view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int height = popup_view.getMeasuredHeight();
        int width = popup_view.getMeasuredWidth();

        int screen_height = window_manager.getDefaultDisplay().getHeight();
        int screen_width = window_manager.getDefaultDisplay().getWidth();
        int x = 0;
        int y = 0;

        // Centre the popup on the anchor, then clamp it to the screen; the left edge wins if the
        // popup is wider than the screen.
        x = anchor_rect.centerX() - width / 2;

        if (x + width > screen_width) {
            x = screen_width - width;
        }

        if (x < 0) {
            x = 0;
        }

        int top_room = anchor_rect.top;
        int bottom_room = screen_height - anchor_rect.bottom;

        if (top_room > bottom_room) {
            // More room above
            if (height > top_room - 20) {
                // Won't fit, need scrollbar, inset popup slightly from top
                y = 20;
                ViewGroup.LayoutParams l = scroll.getLayoutParams();
                l.height = top_room - 20;;
            } else
                y = anchor_rect.top - height;

            // Show arrow down - on bottom
            showArrow(arrow_down, anchor_rect.centerX() - x);
            arrow_up.setVisibility(View.INVISIBLE);
        } else {
            // More room below
            y = anchor_rect.bottom;

            // A popup wider than the room below keeps y at the anchor bottom and only limits the
            // scroll height.
            if (height > bottom_room - 20) {
                // Use up the room that's there
                ViewGroup.LayoutParams l = scroll.getLayoutParams();
                l.height = bottom_room - 20;
            }

            // Show arrow up - on top
            showArrow(arrow_up, anchor_rect.centerX() - x);
            arrow_down.setVisibility(View.INVISIBLE);
        }

        // show it on the screen
        showAtLocation(parent, x, y);
    }

    private void showArrow(ImageView arrow, int delta_x)
    {
        // Compute left margin for the arrow
        int arrow_width = arrow.getMeasuredWidth();
        int width = popup_view.getMeasuredWidth();
        int left_margin = delta_x - arrow_width / 2;

        // Keeps the arrow inside the popup; for example, a 100 px popup with a 20 px arrow gives a
        // margin between 0 and 80.
        if(left_margin < 0) left_margin = 0;
        else if(left_margin > width - arrow_width) left_margin = width - arrow_width;

        // Adjust arrow position
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)arrow.getLayoutParams();
        param.leftMargin = left_margin;

        // Show arrow
        arrow.setVisibility(View.VISIBLE);
    }
}
