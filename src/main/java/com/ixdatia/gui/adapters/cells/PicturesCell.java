/*
 * Shows up to three picture slots of its object, either as link icons for URLs or as thumbnails of
 * media items. populateHolder first hides all three views and clears their URLs. It then walks
 * slots 2 down to 0, filling views from the last one leftwards and moving on only after a slot
 * that holds something, so the shown pictures sit together at the right end. URL mode applies when
 * the object is a MediaByUrls whose picturesByUrls is true; otherwise a MediaEntity object
 * supplies media item ids.
 */
package com.ixdatia.gui.adapters.cells;

import android.view.View;

import com.ixdatia.common.model.MediaByUrls;
import com.ixdatia.common.model.MediaContainer;
import com.ixdatia.common.model.MediaEntity;
import com.ixdatia.gui.controls.ThumbnailHelper;
import com.ixdatia.hunting.R;

import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class PicturesCell<T> extends ImagesCell<T> {
	
	public PicturesCell(Object adapter, String key, int name_id, T object) {
		super(adapter, key, -1, name_id, object);
	}
	
	// *********************************************************************
    // accessing properties
    // *********************************************************************
	
	public MediaEntity getMediaEntity() {
		final Object obj = getObject();
		return (obj instanceof MediaEntity) ? (MediaEntity)obj : null;
	}
	
	public MediaContainer getMediaContainer() {
		final Object obj = getObject();
		return (obj instanceof MediaContainer) ? (MediaContainer)obj : null;
	}
	
	public MediaByUrls getMediaByUrls() {
		return (getObject() instanceof MediaByUrls) ? (MediaByUrls)getObject() : null; 
	}
		
	// *********************************************************************
    // populate holder
    // *********************************************************************
    
	protected void populateHolder(BaseViewHolder holder) {
		super.populateHolder(holder);
		
		final ImagesViewHolder h = (ImagesViewHolder)holder;
		
		try {
			for (int i = 0; i < 3; i++) {
				// Resetting every view and url first ensures nothing set by an earlier populate of
				// this holder stays visible or clickable.
				h.iv_pictures[i].setVisibility(View.GONE);
				h.iv_pictures[i].setClickable(false);
				h.urls[i] = null;
			}
			
			MediaByUrls media_by_urls 		= getMediaByUrls();
			final MediaEntity media_entity 	= getMediaEntity();
			getMediaContainer();
							
			// Pictures are filled in from the last image view backwards
			for (int i = 2, iv_current_idx = 2; i >= 0; i--) {
				
				// Example: with URLs only in slots 0 and 2, slot 2 goes to view 2, slot 1 is
				// skipped, slot 0 goes to view 1, and view 0 stays hidden.
				if (media_by_urls != null && media_by_urls.picturesByUrls()) {
					final String url = media_by_urls.getPictureUrl(i);
					if (StringUtils.isNotBlank(url)) {
						h.iv_pictures[iv_current_idx].setVisibility(View.VISIBLE);
						h.iv_pictures[iv_current_idx].setImageResource(R.drawable.icon_link);
						// Only URL views are made clickable, so ImagesViewHolder opens the stored
						// URL when one is tapped.
						h.iv_pictures[iv_current_idx].setClickable(true);
						
						// Save URL for handling when clicked
						h.urls[iv_current_idx] = url;
						iv_current_idx--;						
					}
				}
				else if (media_entity != null) {
					final UUID media_item_id = media_entity.getMediaItemID(i);
					if (media_item_id != null) {
						h.iv_pictures[iv_current_idx].setVisibility(View.VISIBLE);					
						ThumbnailHelper.display(media_item_id, h.iv_pictures[iv_current_idx]);								
						h.iv_pictures[iv_current_idx].setClickable(false);		
						iv_current_idx--;
					}
				}
			}
		} catch(Exception ex) {
			// A failure is printed, and views filled before it keep what they were given.
			ex.printStackTrace();
		}
	}	
}
