/*
 * Base for cells whose layout holds three image views. Its holder finds the views by id and
 * registers itself as the click listener of each one. A view opens a URL on click only when a
 * subclass has stored one at the same index in urls, as PicturesCell does.
 */
package com.ixdatia.gui.adapters.cells;

import android.view.View;
import android.widget.ImageView;

import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

/**
 * Abstract cell showing up to three images
 */
public abstract class ImagesCell<T> extends BaseCell<T> {

	protected ImagesCell(Object adapter, String key, int icon_id, int name_id, T object) {
		super(adapter, key, icon_id, name_id, object);
	}
	
	@Override
	public int getViewLayoutId() { return R.layout.cell_images; }

	@Override
	protected BaseViewHolder createViewHolder(View cell_view) {
		return new ImagesViewHolder(cell_view);
	}
	
	// *********************************************************************
	// inner classes
	// *********************************************************************	
	
	protected static class ImagesViewHolder extends BaseViewHolder<ImagesCell<?>> implements View.OnClickListener {
		
		/**
		 * Indexes 0 to 2 of iv_pictures and urls belong together, and a null url means the view at
		 * that index opens nothing when clicked.
		 */
		public ImageView[] iv_pictures = new ImageView[3];
		public String[] urls = new String[3];
		
		protected ImagesViewHolder(View view) { 
			super(view);
			iv_pictures[0] = (ImageView) view.findViewById(R.id.iv_picture0); iv_pictures[0].setOnClickListener(this);
			iv_pictures[1] = (ImageView) view.findViewById(R.id.iv_picture1); iv_pictures[1].setOnClickListener(this);
			iv_pictures[2] = (ImageView) view.findViewById(R.id.iv_picture2); iv_pictures[2].setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v) {
			// Is it a click on one of the ImagesView?
			for (int i = 0; i < 3; i++)
				if (iv_pictures[i] == v && urls[i] != null) {
					// Only a view with a non-null url at its own index reacts, and the loop stops
					// at the first match.
					AppGui.instance().openUrl(urls[i]);
					break;
				}		
		}
	}
}
