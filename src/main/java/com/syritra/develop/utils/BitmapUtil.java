package com.syritra.develop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapUtil {

	/**
	 * Decodes the file, halving its size until it has at most maxPixels pixels; maxPixels of 0 or
	 * less keeps the full size. Null when the file is no image.
	 */
	public static Bitmap getBitmapFromFile(File file, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		if (maxPixels > 0) {
			while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
