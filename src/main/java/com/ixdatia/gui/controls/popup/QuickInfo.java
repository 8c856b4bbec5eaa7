/*
 * Shows a single-message balloon: the constructor inflates an icon, text and checkbox row, sets a
 * lamp icon, hides the checkbox and adds the row first in the inherited content container.
 * setText() caps the text width to the screen, and setting a checkbox listener reveals the
 * checkbox.
 */
package com.ixdatia.gui.controls.popup;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.hunting.R;

/**
 * Popup information window.
 *
 */
public class QuickInfo extends BalloonWindow
{
    private ImageView iv_icon;
    private TextView tv_txt;
    private CheckBox cb_dont_show;

    /**
     * Constructor.
     */
    public QuickInfo(Context ctx)
    {
        super(ctx);

        View quick_info_view = inflater.inflate(R.layout.popup_quick_info, null);

        iv_icon = (ImageView)quick_info_view.findViewById(R.id.iv_icon);
        tv_txt = (TextView)quick_info_view.findViewById(R.id.tv_txt);
        cb_dont_show = (CheckBox)quick_info_view.findViewById(R.id.cb_dont_show);

        cb_dont_show.setVisibility(View.GONE); // Hide option
        iv_icon.setImageResource(R.drawable.icon_lamp);
        content.addView(quick_info_view,0);
    }

    public void setText(String text)
    {
        int screen_width = window_manager.getDefaultDisplay().getWidth();
        // getWidth() is 0 before the icon is laid out, so a 480-wide screen then gives a cap of
        // 450.
        tv_txt.setMaxWidth(screen_width - iv_icon.getWidth() - 30);
        tv_txt.setText(text);
    }

    public void setOnDontShowChangeListener(CompoundButton.OnCheckedChangeListener listener)
    {
        cb_dont_show.setVisibility(View.VISIBLE);
        cb_dont_show.setOnCheckedChangeListener(listener);
    }
}
