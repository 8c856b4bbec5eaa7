/*
 * Fills ImageViews with thumbnails from App's ThumbnailService, by URI or by media item UUID. A
 * cache hit is shown at once; a miss shows a wait placeholder and starts an async load whose
 * ThumbnailCallback writes the bitmap back. The key is stored as a view tag, and the callback
 * draws only while the tag still matches, so a view reused for another item does not get a stale
 * image.
 */
package com.ixdatia.gui.controls;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.ixdatia.common.App;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.settings.ThumbnailService;
import com.ixdatia.common.utils.AppAssert;
import com.ixdatia.gui.AppGui;
import com.ixdatia.hunting.R;

import java.util.UUID;

public class ThumbnailHelper {

    /**
     * A null uri clears the image; a cached entry is shown synchronously, otherwise the wait
     * placeholder stays until the callback replaces it.
     */
    public static void display(Uri uri, int media_type, ImageView iv) {
        if (uri == null) {
            iv.setImageDrawable(null);
        } else {
            ThumbnailService thumbnail = App.instance().getThumbnail();

            // The cache can hold a null bitmap for a key, shown as no_picture rather than
            // triggering another load.
            if (thumbnail.hasCached(uri)) {
                iv.setTag(R.id.tag_uri, uri);
                Bitmap bitmap = thumbnail.getCached(uri);
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageResource(R.drawable.no_picture);
                }
            } else {
                // The callback constructor tags the view before loading starts, so the tag is
                // already set when the result arrives.
                thumbnail.loadAsync(uri, null, media_type, new ThumbnailCallback(uri, null, iv));
                iv.setImageResource(R.drawable.no_picture_wait);
            }
        }
    }

    public static void display(UUID media_item_id, ImageView iv) {
        if (media_item_id == null) {
            iv.setImageDrawable(null);
        } else {
            ThumbnailService thumbnail = App.instance().getThumbnail();

            if (thumbnail.hasCached(media_item_id)) {
                iv.setTag(R.id.tag_id, media_item_id);
                Bitmap bitmap = thumbnail.getCached(media_item_id);
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageResource(R.drawable.no_picture);
                }
            } else {
                // Loading by id passes no URI, so the media type is given as unknown.
                thumbnail.loadAsync(null, media_item_id, MediaType.MEDIA_TYPE_UNKNOWN, new ThumbnailCallback(null, media_item_id, iv));

                iv.setImageResource(R.drawable.no_picture_wait);
            }
        }
    }

    public static class ThumbnailCallback implements ThumbnailService.LoadCallback {
        private Uri uri;
        private UUID id;
        private ImageView iv;

        /**
         * Exactly one of uri or id is expected; uri takes precedence, and with both null
         * AppAssert.fire() is called and isValid stays false.
         */
        public ThumbnailCallback(Uri uri, UUID id, ImageView iv) {
            super();

            this.uri = uri;
            this.id = id;
            this.iv = iv;

            if (uri != null) {
                iv.setTag(R.id.tag_uri, uri);
            } else if (id != null) {
                iv.setTag(R.id.tag_id, id);
            } else {
                AppAssert.fire();
            }
        }

        @Override
        public boolean isValid() {
            boolean res;

            if (uri != null) {
                Uri tag_uri = (Uri) iv.getTag(R.id.tag_uri);
                res = tag_uri != null && tag_uri.equals(uri);
            } else if (id != null) {
                UUID tag_id = (UUID) iv.getTag(R.id.tag_id);
                res = tag_id != null && tag_id.equals(id);
            } else {
                res = false;
            }

            return res;
        }

        @Override
        public void completed(Bitmap bitmap) {
            if (isValid()) {
                AppGui.instance().runOnUiThread(new BitmapDisplayer(iv, bitmap));
            }
        }

        private class BitmapDisplayer implements Runnable {
            private ImageView image_view;
            private Bitmap bitmap;

            public BitmapDisplayer(ImageView image_view, Bitmap bitmap) {
                this.image_view = image_view;
                this.bitmap = bitmap;
            }

            @Override
            public void run() {
                if (isValid()) {
                    if (bitmap != null) {
                        image_view.setImageBitmap(bitmap);
                    } else {
                        image_view.setImageResource(R.drawable.no_picture);
                    }
                }
            }
        }
    }
}
