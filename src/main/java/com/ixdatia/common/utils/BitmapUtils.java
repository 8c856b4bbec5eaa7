package com.ixdatia.common.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixdatia.common.model.MediaType;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading of media bytes, thumbnails and pictures reduced to a size.
 */
public class BitmapUtils {

	/** Size of a mini thumbnail, as MediaStore's MINI_KIND. */
	private static final int MINI_THUMB_WIDTH = 512;
	private static final int MINI_THUMB_HEIGHT = 384;

	/** The stored bytes of the media file (a picture or a video), as they are uploaded. */
	public static byte[] bitmapToByteArray(ContentResolver resolver, Uri uri) throws IOException {
		InputStream in = resolver.openInputStream(uri);
		try {
			// Reads the whole file into memory.
			return IOUtils.toByteArray(in);
		} finally {
			in.close();
		}
	}

	/** Thumbnail of a photo (media_type 1) or of the first frame of a video (media_type 2). */
	public static Bitmap loadMiniThumbnail(ContentResolver resolver, Uri uri, int media_type) throws IOException {
		if (media_type == MediaType.MEDIA_TYPE_VIDEO) {
			// Video thumbnails are made from a file path, not from the URI.
			return ThumbnailUtils.createVideoThumbnail(MediaType.getRealPathFromUri(uri),
					MediaStore.Images.Thumbnails.MINI_KIND);
		}
		return loadResizedBitmap(resolver, uri, MINI_THUMB_WIDTH, MINI_THUMB_HEIGHT, false);
	}

	/**
	 * Decodes the picture subsampled by a power of two so that it fits in max_w x max_h; with
	 * exact_fit the result is then scaled to fill that box as far as the aspect ratio allows.
	 */
	public static Bitmap loadResizedBitmap(ContentResolver resolver, Uri uri, int max_w, int max_h, boolean exact_fit) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// The first pass reads only the dimensions. The stream is opened again for the pixels
		// because this decode has consumed it.
		bounds.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(in, null, bounds);
		} finally {
			in.close();
		}

		int sample_size = 1;
		// Smallest power of two that fits: 4000 x 3000 into 512 x 384 needs 8, giving 500 x 375.
		// When decoding fails, outWidth and outHeight are -1 and the size stays 1.
		while (bounds.outWidth / sample_size > max_w || bounds.outHeight / sample_size > max_h)
			sample_size *= 2;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample_size;
		Bitmap bitmap;
		in = resolver.openInputStream(uri);
		try {
			// Null when the data cannot be decoded.
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}

		if (exact_fit && bitmap != null) {
			// The tighter side sets the scale, so the result fits the box and may be enlarged: 500
			// x 375 gives a scale of 1.024 and a size of 512 x 384.
			float scale = Math.min((float) max_w / bitmap.getWidth(), (float) max_h / bitmap.getHeight());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			// createScaledBitmap can return the same bitmap when the size is unchanged, and
			// recycling it then would destroy the result.
			if (scaled != bitmap)
				bitmap.recycle();
			bitmap = scaled;
		}
		return bitmap;
	}
}
