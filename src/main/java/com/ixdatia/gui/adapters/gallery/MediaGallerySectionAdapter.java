/*
 * Holds a single media cell for a gallery item. The cell gets the enclosing sectioned adapter as
 * its adapter rather than this section, as the common gallery section's cells do.
 */
package com.ixdatia.gui.adapters.gallery;

import android.content.Context;

import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.gui.adapters.base.EditSectionAdapter;
import com.ixdatia.gui.adapters.base.SectionedAdapter;
import com.ixdatia.gui.adapters.cells.MediaCell;
import com.ixdatia.hunting.R;

public class MediaGallerySectionAdapter extends EditSectionAdapter<GalleryInfo>
{
	//--------------------------------------------------
	// Constructor
	//--------------------------------------------------
	
	public MediaGallerySectionAdapter(Context context, SectionedAdapter parent, GalleryInfo item)
	{
		super(context, item);
		addCell(new MediaCell<GalleryInfo>(parent, "media", R.string.gallery_media, item));
	}
}
