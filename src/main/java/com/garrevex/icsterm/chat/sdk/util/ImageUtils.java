package com.garrevex.icsterm.chat.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Scales pictures down before they are sent.
 */
public class ImageUtils {

	private static final String TAG = "imageutils";
	/** Pictures wider or taller than this are sent as a scaled copy. */
	public static final int SCALE_IMAGE_WIDTH = 640;
	public static final int SCALE_IMAGE_HEIGHT = 960;

	/** Reads only the size and kind of the picture at imagePath (outWidth, outHeight, outMimeType). */
	public static BitmapFactory.Options getBitmapOptions(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		return options;
	}

	/**
	 * Returns the path of a scaled JPEG copy in the app's cache folder when the picture is bigger
	 * than 640x960, otherwise (or when it cannot be read) the same path.
	 */
	public static String getScaledImage(Context context, String imagePath) {
		BitmapFactory.Options options = getBitmapOptions(imagePath);
		int sample = 1;
		while (options.outWidth / sample > SCALE_IMAGE_WIDTH || options.outHeight / sample > SCALE_IMAGE_HEIGHT) {
			sample *= 2;
		}
		if (sample == 1 || context == null) {
			return imagePath;
		}
		BitmapFactory.Options decode = new BitmapFactory.Options();
		decode.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, decode);
		if (bitmap == null) {
			return imagePath;
		}
		File scaled = new File(context.getCacheDir(), "scaled_" + new File(imagePath).getName());
		try (FileOutputStream out = new FileOutputStream(scaled)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
			return scaled.getAbsolutePath();
		} catch (Exception e) {
			EMLog.e(TAG, "scale image " + imagePath + ": " + e);
			return imagePath;
		} finally {
			bitmap.recycle();
		}
	}
}
