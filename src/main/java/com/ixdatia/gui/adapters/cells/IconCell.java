/*
 * Shows one icon in the third image view of the inherited three-image layout and edits it through
 * an icon picker dialog. The cell's text value is treated as an icon name. getIcon asks the
 * provider, which must be a NamedIconProvider, for the id of that name and then for its drawable.
 * populateHolder places that drawable only after the base class has filled the holder. The
 * provider given to the constructor is the same one handed to the picker dialog.
 */
package com.ixdatia.gui.adapters.cells;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixdatia.common.iconproviders.base.IconProvider;
import com.ixdatia.common.iconproviders.base.NamedIconProvider;
import com.ixdatia.gui.controls.dialogs.IconPickerDialog;

/**
 * Cell showing a single icon picked from an icon provider
 */
public class IconCell<T> extends ImagesCell<T> {
	
	// Icon Provider
	private IconProvider icon_provider;
	
	public IconCell(Object adapter, String key, int icon_id, int name_id, T object, IconProvider icon_provider) {
		super(adapter, key, icon_id, name_id, object);
		this.icon_provider = icon_provider;
	}	
	
	// *********************************************************************
    // dialog
    // *********************************************************************    
	
	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public Dialog getDialog(Context ctx) {
		// The picker receives the same provider that getIcon later uses to resolve the chosen
		// name.
		IconPickerDialog dialog = new IconPickerDialog(ctx, icon_provider, this); 
		dialog.setTitle(getName());
		return dialog;		
	}	
	
    // *********************************************************************
    // icon
    // *********************************************************************
    
    protected Drawable getIcon() {
	    // Only a named provider can turn the text value into an id, so any other provider makes
	    // this throw unless a subclass overrides getIcon.
	    if (!(icon_provider instanceof NamedIconProvider))
	    	throw new RuntimeException("This method should be overridden if icon_provider does not implement NamedIconProvider");
	    
	    NamedIconProvider named_icon_provider = (NamedIconProvider) icon_provider;
	    
    	String icon_name = getTextValue();
    	
     	int icon_id = named_icon_provider.getIconIDByName(icon_name);
     	return icon_provider.getIconDrawable(icon_id);
    }    
	
    // *********************************************************************
    // populate holder
    // *********************************************************************
    
	@Override
	protected void populateHolder(BaseViewHolder holder) {
		super.populateHolder(holder);
		// The cast holds because ImagesCell creates an ImagesViewHolder for every cell of this
		// kind.
		ImagesViewHolder h = (ImagesViewHolder)holder;
		// Only the last image view is used for the icon
		try {
			h.iv_pictures[0].setVisibility(View.GONE);
			h.iv_pictures[1].setVisibility(View.GONE);
			h.iv_pictures[2].setVisibility(View.VISIBLE);
			h.iv_pictures[2].setClickable(false);
			h.iv_pictures[2].setImageDrawable(getIcon());  
		}
		catch(Exception ex) {
			// A failure, such as the exception getIcon throws for an unnamed provider, is printed
			// and leaves view 2 visible with whatever drawable it already had.
			ex.printStackTrace();
		}
	}		
}
