package com.km.shakecollage.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding and scaling helpers for the collage layouts, which work on PhotoCollageUtil.bitmapImage.
 */
public class ScalingUtilities
{
	/**
	 * FIT keeps the aspect ratio and scales to the largest size that fits in the given box.
	 */
	public static enum ScalingLogic
	{
		FIT
	}

	/**
	 * Decodes the file downsampled by a power of two, but never below reqHeight x reqWidth, so
	 * large photos don't fill memory. Returns null when the file can't be decoded.
	 */
	public static Bitmap decodeScaledBitmapFromSdCard(String path, int reqHeight, int reqWidth)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int inSampleSize = 1;
		// Example: an 800 x 600 file with 100 x 100 asked for. The sample size goes 2 (400 x 300),
		// then 4 (200 x 150). It stops before 8, which would give a height of 75, under 100.
		while (options.outHeight / (inSampleSize * 2) >= reqHeight
				&& options.outWidth / (inSampleSize * 2) >= reqWidth)
		{
			inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Replaces PhotoCollageUtil.bitmapImage by a copy scaled up or down to fit in dstWidth x
	 * dstHeight, and recycles the old one. The limiting side comes out at exactly the size asked
	 * for, since the layouts test for a row that ends exactly.
	 */
	public static Bitmap createScaledBitmap(int dstWidth, int dstHeight, ScalingLogic scalingLogic)
	{
		Bitmap unscaled = PhotoCollageUtil.bitmapImage;
		int srcWidth = unscaled.getWidth();
		int srcHeight = unscaled.getHeight();

		int width = dstWidth;
		int height = dstHeight;
		// Aspect ratios are compared by cross-multiplying in long, so there's no division and no
		// int overflow. When this is true the source is wider than the box, and the width limits.
		if ((long) srcWidth * dstHeight > (long) srcHeight * dstWidth)
		{
			// Example: 300 x 200 into 100 x 100 gives height round(66.7) = 67. The floor of 1
			// keeps a very flat side from rounding to 0.
			height = Math.max(1, Math.round((float) srcHeight * dstWidth / srcWidth));
		}
		else
		{
			width = Math.max(1, Math.round((float) srcWidth * dstHeight / srcHeight));
		}

		Bitmap scaled = Bitmap.createScaledBitmap(unscaled, width, height, true);
		// createScaledBitmap hands back the same bitmap when the size doesn't change.
		if (scaled != unscaled)
		{
			// The bitmap is recycled only when a new one was made, so the one stored below is
			// never recycled.
			unscaled.recycle();
		}
		PhotoCollageUtil.bitmapImage = scaled;
		return scaled;
	}
}
