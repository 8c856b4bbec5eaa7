/*
 * Holds bitmaps shared by every party marker as static fields, decoded once from app resources.
 * init decodes the two arrows, the unknown and empty overlays, and seven status icons, scaling
 * each status icon to the white arrow's size. getForUserStatus maps a status code to its icon.
 * PartyItem calls init from its constructor, so the fields are filled before its setData reads
 * them.
 */
package com.ixdatia.gui.controls.map.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdatia.common.App;
import com.ixdatia.common.model.UserStatus;
import com.ixdatia.hunting.R;

public class PartyBitmaps
{
    // party bitmaps
    public static Bitmap arrow_white;
    public static Bitmap arrow_black;
    public static Bitmap unknown;
    public static Bitmap empty;
    public static Bitmap status_ready;
    public static Bitmap status_wait;
    public static Bitmap status_searching;
    public static Bitmap status_dog;
    public static Bitmap status_target;
    public static Bitmap status_exit;
    public static Bitmap status_sos;

    public static void init()
    {
        // arrow_white guards the whole load, so every call after the first returns at once, even
        // if some status icons failed to load.
        if (arrow_white == null) {
            Context ctx = App.instance().getContext();

            Resources resources = ctx.getResources();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // ARGB_8888 is requested so decoded bitmaps keep a full alpha channel.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            arrow_white = BitmapFactory.decodeResource(resources, R.drawable.map_party_arrow_white, opts);
            arrow_black = BitmapFactory.decodeResource(resources, R.drawable.map_party_arrow_black, opts);
            unknown = BitmapFactory.decodeResource(resources, R.drawable.map_party_unknown, opts);
            empty = BitmapFactory.decodeResource(resources, R.drawable.map_party_empty, opts);

            // Status icons take the white arrow's dimensions, so every overlay shares one size.
            final int status_width = arrow_white.getWidth();
            final int status_height = arrow_white.getHeight();
            // A failure here leaves that icon and every later one null. The trace is printed and
            // no exception leaves init.
            try {
                Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.user_status_ready, opts);
                // filter=false scales without bilinear smoothing.
                status_ready = Bitmap.createScaledBitmap(bm, status_width, status_height, false);

                bm = BitmapFactory.decodeResource(resources, R.drawable.user_status_wait, opts);
                status_wait = Bitmap.createScaledBitmap(bm, status_width, status_height, false);

                bm = BitmapFactory.decodeResource(resources, R.drawable.user_status_searching, opts);
                status_searching = Bitmap.createScaledBitmap(bm, status_width, status_height, false);

                bm = BitmapFactory.decodeResource(resources, R.drawable.user_status_dog, opts);
                status_dog = Bitmap.createScaledBitmap(bm, status_width, status_height, false);

                bm = BitmapFactory.decodeResource(resources, R.drawable.user_status_target, opts);
                status_target = Bitmap.createScaledBitmap(bm, status_width, status_height, false);

                bm = BitmapFactory.decodeResource(resources, R.drawable.user_status_exit, opts);
                status_exit = Bitmap.createScaledBitmap(bm, status_width, status_height, false);

                bm = BitmapFactory.decodeResource(resources, R.drawable.user_status_sos, opts);
                status_sos = Bitmap.createScaledBitmap(bm, status_width, status_height, false);
            }
            catch (final Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns null for any code not listed, and for icons that failed to load in init.
     */
    public static Bitmap getForUserStatus(final int user_status)
    {
        Bitmap bitmap = null;

        switch (user_status) {
            case UserStatus.Ready:
                bitmap = PartyBitmaps.status_ready;
                break;

            case UserStatus.Wait:
                bitmap = PartyBitmaps.status_wait;
                break;

            case UserStatus.Searching:
                bitmap = PartyBitmaps.status_searching;
                break;

            case UserStatus.Dog:
                bitmap = PartyBitmaps.status_dog;
                break;

            case UserStatus.SOS:
                bitmap = PartyBitmaps.status_sos;
                break;

            case UserStatus.Target:
                bitmap = PartyBitmaps.status_target;
                break;

            case UserStatus.Exit:
                bitmap = PartyBitmaps.status_exit;
                break;
        }

        return bitmap;
    }
}
