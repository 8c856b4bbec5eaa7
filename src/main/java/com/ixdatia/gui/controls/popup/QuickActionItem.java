package com.ixdatia.gui.controls.popup;

import android.graphics.drawable.Drawable;

import com.ixdatia.common.App;

/**
 * Action item, displayed as menu with icon and text.
 * @see QuickActions.
 */
public class QuickActionItem
{
    private Drawable icon;
    private String text; // action name or note description

    public void setText(String text)
    {
        this.text = text;
    }

    public void setText(int text_id)
    {
        // Resolves the resource right away through the App instance, so the text is fixed when
        // set.
        this.text = App.instance().getString(text_id);
    }

    public String getText()
    {
        return text;
    }

    public void setIcon(int icon_id)
    {
        // The icon is loaded at once, not kept as an id.
        this.icon = App.instance().getDrawable(icon_id);
    }

    public void setIcon(Drawable icon)
    {
        this.icon = icon;
    }

    public Drawable getIcon()
    {
        return icon;
    }
}
