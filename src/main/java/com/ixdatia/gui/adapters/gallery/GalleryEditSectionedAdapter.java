/*
 * Builds the gallery edit screen from two sections over one GalleryInfo: first the media section
 * under a null header, then the common fields under an empty header, each given this adapter as
 * parent.
 */
package com.ixdatia.gui.adapters.gallery;

import android.content.Context;

import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.gui.adapters.base.EditSectionedAdapter;

public class GalleryEditSectionedAdapter extends EditSectionedAdapter
{

	public GalleryEditSectionedAdapter(Context context, GalleryInfo item)
	{
		super(context);
		addSection(null, new MediaGallerySectionAdapter(context, this, item));
		addSection("", new CommonGallerySectionAdapter(context, this, item));
	}
}
