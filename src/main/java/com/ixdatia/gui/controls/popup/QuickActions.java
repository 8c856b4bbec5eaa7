package com.ixdatia.gui.controls.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.hunting.R;

/**
 * Popup window, shows QuickAction list.
 * @see QuickActionItem.
 *
 */
public class QuickActions extends BalloonWindow
{
    // Listener for item click.
    public interface OnQuickActionItemClickListener
    {
        void onQuickActionItemClick(QuickActionItem item, int pos);
    }

    private OnQuickActionItemClickListener click_listener;

    /**
     * Set listener for action item clicked.
     *
     * @param listener - that will be responsible for click event.
     */
    public void setOnActionItemClickListener(OnQuickActionItemClickListener listener)
    {
        click_listener = listener;
    }

    /**
     * Constructor, inherited.
     *
     * @param ctx
     */
    public QuickActions(Context ctx)
    {
        // Set common part from parent.
        super(ctx);
    }

    /**
     * Add note to popup list
     *
     * @param item
     */
    public void addNote(final QuickActionItem item)
    {
        Drawable icon = item.getIcon();
        String text = item.getText();

        // View with icon and text
        View quick_action_view = inflater.inflate(R.layout.popup_quick_action_note,null);

        ImageView iv_icon = (ImageView)quick_action_view.findViewById(R.id.iv_icon);
        TextView tv_txt = (TextView)quick_action_view.findViewById(R.id.tv_txt);

        if(icon != null) iv_icon.setImageDrawable(icon);
        else iv_icon.setVisibility(View.GONE);

        if(text != null) tv_txt.setText(text);
        else tv_txt.setVisibility(View.GONE);

        // Add view.
        int pos = content.getChildCount();
        content.addView(quick_action_view, pos);
        adjustMargin(quick_action_view);
    }

    /**
     * Add action item to popup list
     *
     * @param item
     */
    public void addItem(final QuickActionItem item)
    {
        Drawable icon = item.getIcon();
        String text = item.getText();

        /// View with icon and text
        View quick_action_view = inflater.inflate(R.layout.popup_quick_action_item, null);
        ImageView iv_icon = (ImageView)quick_action_view.findViewById(R.id.iv_icon);
        TextView tv_txt = (TextView)quick_action_view.findViewById(R.id.tv_txt);

        if(icon != null) iv_icon.setImageDrawable(icon);
        else iv_icon.setVisibility(View.GONE);

        if(text != null) tv_txt.setText(text);
        else tv_txt.setVisibility(View.GONE);

        // Listener
        final int pos = content.getChildCount();

        quick_action_view.setOnClickListener(new View.OnClickListener() {
            /**
             * Invoked for a received click action.
             */
            public void onClick(View v)
            {
                if (click_listener != null) {
                    click_listener.onQuickActionItemClick(item, pos);
                }

                // The popup closes after every item click, whether or not a listener is set.
                dismiss();
            }
        });

        quick_action_view.setFocusable(true);
        quick_action_view.setClickable(true);

        // Add view.
        content.addView(quick_action_view,pos);
        adjustMargin(quick_action_view);
    }


    // Private

    private void adjustMargin(View quick_action_view)
    {
        // Only views after the first one get the 8 dp top gap.
        if(content.getChildCount() > 1)
        {
            // Adjust top margin
            int top_margin = App.instance().getScreenMetrics().convertFromDIPs(8);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)quick_action_view.getLayoutParams();
            params.setMargins(0, top_margin, 0, 0);
            quick_action_view.setLayoutParams(params);
        }
    }
}
