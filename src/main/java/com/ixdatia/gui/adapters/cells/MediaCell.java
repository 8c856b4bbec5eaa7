/*
 * Displays a media item's thumbnail, with a play arrow overlaid for videos. The cell's object is
 * expected to be a GalleryInfo. The holder casts it in populate and sets the arrow's visibility
 * from the item's media type. It then hands the item's media item id and the thumbnail view to
 * ThumbnailHelper.
 */
package com.ixdatia.gui.adapters.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.gui.controls.ThumbnailHelper;
import com.ixdatia.hunting.R;

/**
 * Cell showing the thumbnail of a media item
 */
public class MediaCell<T> extends BaseCell<T> {
	
	public MediaCell(Object adapter, String key, int name_id, T media) {
		// No icon is shown for media, so -1 is passed as the icon id.
		super(adapter, key, -1, name_id, media);
	}

	@Override
	public int getViewLayoutId() {
		return R.layout.cell_media;
	}

	@Override
	protected BaseViewHolder<?> createViewHolder(View cell_view) {
		return new MediaViewHolder(cell_view);
	}
	
	// *********************************************************************
	// inner classes
	// *********************************************************************	
	
	static class MediaViewHolder extends BaseViewHolder<MediaCell<?>> {
		
		private ImageView iv_thumb;
		private ImageView iv_arrow_play;
		private TextView txt_info;
		
		MediaViewHolder(View view) {
			super(view);
			
			iv_thumb = (ImageView)view.findViewById(R.id.iv_thumb);
			iv_arrow_play = (ImageView)view.findViewById(R.id.iv_arrow_play);
		}
		
		// *********************************************************************
        // populate ViewHolder
        // *********************************************************************
		
		@Override
		public void populate(MediaCell<?> cell) {
			// The base holder is populated first, then the media-specific views.
			super.populate(cell);
			
			GalleryInfo item = (GalleryInfo)cell.getObject();
			
			// INVISIBLE rather than GONE keeps the arrow's space in the layout for items that are
			// not videos.
			try {
				// Show the play arrow only for a video
				if (item.getMediaType() == MediaType.MEDIA_TYPE_VIDEO) 
					iv_arrow_play.setVisibility(View.VISIBLE);
				else iv_arrow_play.setVisibility(View.INVISIBLE);
				
				// Display thumbnail
				ThumbnailHelper.display(item.media_item_id, iv_thumb);
			} catch(Throwable ex) {
				// Any failure, including one from ThumbnailHelper, is printed, and the views keep
				// whatever state they had reached.
				ex.printStackTrace();
			}
			
		}
	}
}
