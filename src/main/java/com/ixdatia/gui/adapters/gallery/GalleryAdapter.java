/*
 * Fills gallery list rows, one per GalleryInfo in the adapter's list. getView inflates
 * item_gallery when no recycled view is given, caches a ViewHolder in the view's tag on first use,
 * and binds the item at the position. The holder shows a thumbnail with a picture or video overlay
 * when the item has a media id. It shows the name and comments only when they are non-empty, and
 * always shows the formatted time.
 */
package com.ixdatia.gui.adapters.gallery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdatia.common.model.GalleryInfo;
import com.ixdatia.common.model.MediaType;
import com.ixdatia.common.utils.TimeHelper;
import com.ixdatia.gui.adapters.base.BaseListSectionAdapter;
import com.ixdatia.gui.controls.ThumbnailHelper;
import com.ixdatia.hunting.R;

import org.apache.commons.lang.StringUtils;

public class GalleryAdapter extends BaseListSectionAdapter<GalleryInfo>
{
    //--------------------------------------------------
    // Constructor
    //--------------------------------------------------

    public GalleryAdapter(Context context)
    {
        // This getView inflates its own layout and never calls super.getView, so it does not read
        // the 0 passed here.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convert_view, ViewGroup parent)
    {
        if (null == convert_view)
        {
            convert_view = inflater.inflate(R.layout.item_gallery, null);
        }

        if (null == convert_view.getTag())
        {
            convert_view.setTag(new ViewHolder(convert_view));
        }

        ViewHolder holder = (ViewHolder) convert_view.getTag();
        holder.populate(getList().get(position));
        // Asks for a fresh layout pass after the holder has shown or hidden views, since a
        // recycled row can change height between items.
        convert_view.requestLayout();
        return convert_view;
    }


    //--------------------------------------------------
    // Holder
    //--------------------------------------------------

    private class ViewHolder
    {
        private ImageView iv_thumb;
        private ImageView iv_picture_overlay, iv_video_overlay;
        private TextView txt_name, txt_time, txt_comments;

        public ViewHolder(View convert_view)
        {
            iv_thumb = (ImageView) convert_view.findViewById(R.id.iv_thumb);
            iv_picture_overlay = (ImageView) convert_view.findViewById(R.id.iv_picture_overlay);
            iv_video_overlay = (ImageView) convert_view.findViewById(R.id.iv_video_overlay);
            txt_name = (TextView) convert_view.findViewById(R.id.txt_name);
            txt_comments = (TextView) convert_view.findViewById(R.id.txt_comments);
            txt_time = (TextView) convert_view.findViewById(R.id.txt_time);
        }

        /**
         * Each branch sets visibility both ways because the view is recycled: any view left
         * untouched would keep the state of the previous item it showed.
         */
        public void populate(GalleryInfo item)
        {
            if (null != item.media_item_id)
            {
                iv_thumb.setVisibility(View.VISIBLE);
                ThumbnailHelper.display(item.media_item_id, iv_thumb);

                // If reading the media type throws, the trace is printed and both overlays keep
                // the visibility they had before this call.
                try
                {
                    if (item.getMediaType() == MediaType.MEDIA_TYPE_PICTURE)
                    {
                        iv_picture_overlay.setVisibility(View.VISIBLE);
                        iv_video_overlay.setVisibility(View.GONE);
                    }
                    else if (item.getMediaType() == MediaType.MEDIA_TYPE_VIDEO)
                    {
                        iv_picture_overlay.setVisibility(View.GONE);
                        iv_video_overlay.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        iv_picture_overlay.setVisibility(View.GONE);
                        iv_video_overlay.setVisibility(View.GONE);
                    }
                }
                catch (Throwable ex)
                {
                    ex.printStackTrace();
                }
            }
            else
            {
                // With no media id, the thumbnail and both overlays are hidden and ThumbnailHelper
                // is not called.
                iv_thumb.setVisibility(View.GONE);
                iv_picture_overlay.setVisibility(View.GONE);
                iv_video_overlay.setVisibility(View.GONE);
            }

            // StringUtils.isEmpty is true for null or "", so either one hides the name view.
            if (!StringUtils.isEmpty(item.name))
            {
                txt_name.setText(item.name);
                txt_name.setVisibility(View.VISIBLE);
            }
            else
            {
                txt_name.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(item.comments))
            {
                txt_comments.setText(item.comments);
                txt_comments.setVisibility(View.VISIBLE);
            }
            else
            {
                txt_comments.setVisibility(View.GONE);
            }

            // The time is set without an emptiness check; it is the one text field that is always
            // shown.
            txt_time.setText(TimeHelper.dateToDateTimeString(item.time));
        }
    }
}
