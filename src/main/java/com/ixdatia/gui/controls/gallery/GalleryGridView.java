/*
 * Plain GridView subclass; only the layout-inflation constructor exists, so code cannot create it
 * from a Context alone.
 */
package com.ixdatia.gui.controls.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of gallery thumbnails.
 */
public class GalleryGridView extends GridView {

	public GalleryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
