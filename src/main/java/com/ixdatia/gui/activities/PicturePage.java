/*
 * Shows the picture stored at one fixed slot of a shared MediaContainer, or an empty-state message
 * when the slot is empty or loading fails. Every read and write goes through media_ctnr at
 * pic_index, so several pages sharing one container each own one slot. Tapping the image opens the
 * stored media, while setMediaItem writes the slot and then redraws from the new item. The enabled
 * flag only decides whether txt_info shows when there is no picture.
 */
package com.ixdatia.gui.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.App;
import com.ixdatia.common.AppExceptionHandler;
import com.ixdatia.common.model.MediaContainer;
import com.ixdatia.common.model.MediaItemInfo;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.utils.BitmapUtils;
import com.ixdatia.gui.AppGui;
import com.ixdatia.gui.activities.base.BasePage;
import com.ixdatia.gui.controls.EmptyView;
import com.ixdatia.gui.controls.MessageBox;
import com.ixdatia.hunting.R;

public class PicturePage extends BasePage implements View.OnClickListener {

	public static final String TAG = "PicturePage";

	/**
	 * Passed as both the width and the height bound to BitmapUtils.loadResizedBitmap.
	 */
	private static final int MAX_PICTURE_SIZE = 800;

	private EmptyView empty_view;
	private ImageView picture_view;
	private TextView txt_info;
	private MediaContainer media_ctnr;
	private int pic_index;
	/**
	 * Defaults to true and is changed by the owning activity; when false and no picture loads,
	 * txt_info is shown beside the empty view.
	 */
	private boolean is_enabled = true;
	/**
	 * True only when the most recent load produced a bitmap; the owner uses it to label and enable
	 * its buttons.
	 */
	private boolean has_picture;

	public PicturePage(Activity activity, View page, MediaContainer media_ctnr, int pic_index) {
        super(activity);

        picture_view = (ImageView) page.findViewById(R.id.picture_view);
        picture_view.setOnClickListener(this);
        empty_view = (EmptyView) page.findViewById(R.id.empty_view);
        txt_info = (TextView) page.findViewById(R.id.txt_info);

        this.media_ctnr = media_ctnr;
        this.pic_index = pic_index;
    }

	public int picIndex() {
		return pic_index;
	}

	public boolean isEnabled() {
		return is_enabled;
	}

  	public void setEnabled(boolean enabled) {
  		is_enabled = enabled;
  	}

	public boolean hasPicture() {
		return has_picture;
	}

	@Override
    public void onResume() {
    	Log.d(TAG, "PicturePage: onResume()");
    	// Reloads on every resume, so a slot changed while the page was paused is redrawn.
    	loadImage();
    }

    @Override
	public void onClick(View view) {
		Log.d(TAG, "PicturePage: onClick()");

		// Any failure while opening the media is shown in a message box instead of escaping the
		// click handler.
		try {
			MediaItemInfo media_item = media_ctnr.getMediaItem(pic_index);

			if (media_item != null) {
				Uri uri = media_item.getMediaUri();
				if (uri !=null)
					AppGui.instance().openMedia(uri, MediaType.MEDIA_TYPE_PICTURE);
			}

		} catch (Throwable ex) {
			ex.printStackTrace();
			MessageBox.show(ex);
		}
	}

    public void setMediaItem(MediaItemInfo media_item) {
		Log.d(TAG, "PicturePage: setMediaItem(), index:" + pic_index + ", media_item:" + media_item);

    	// The container is updated before the display, so the slot and the view agree; passing
    	// null empties the slot and shows the no-picture text.
    	media_ctnr.setMediaItem(pic_index, media_item);
    	loadImage(media_item);
    }

    private void loadImage() {
    	MediaItemInfo media_item = media_ctnr.getMediaItem(pic_index);
    	loadImage(media_item);
    }

    private void loadImage(MediaItemInfo media_item) {

    	Log.d(TAG, "loadImage(), media_item:" + media_item);
   		// Stays null when the item is null, its URI is null or loading throws, and each of these
   		// cases leads to the empty-state branch.
   		Bitmap bitmap = null;
   		String error_message = null;

		if (media_item != null) {
			try {
				Uri uri = media_item.getMediaUri();
				if (uri !=null) {
					bitmap = BitmapUtils.loadResizedBitmap(activity.getContentResolver(), uri, MAX_PICTURE_SIZE, MAX_PICTURE_SIZE, false);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
     			AppExceptionHandler.logError(ex, "PicturePage.loadImage(): ");
				// When set, this message replaces the default no-picture text in the empty view.
				error_message = ex.getMessage();
			}
		}

		// Set even when bitmap is null, so a previously shown image is cleared.
		picture_view.setImageBitmap(bitmap);
		if (bitmap != null) {
			has_picture = true;
			empty_view.setVisibility(View.GONE);
			txt_info.setVisibility(View.GONE);
			picture_view.setVisibility(View.VISIBLE);
		}
		else {
			has_picture = false;

			if (error_message == null)
	    		empty_view.setText(App.instance().getString(R.string.no_picture));
			else
	    		empty_view.setText(error_message);

			empty_view.setVisibility(View.VISIBLE);
    		// For example, a disabled page with no picture shows both the empty view and txt_info,
    		// while an enabled one shows only the empty view.
    		txt_info.setVisibility(is_enabled ? View.GONE : View.VISIBLE);
    		picture_view.setVisibility(View.GONE);
		}
    }
}
