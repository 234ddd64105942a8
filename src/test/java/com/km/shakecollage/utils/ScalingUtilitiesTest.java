/*
 * Tests the decoding and fit-scaling helpers, and the three row layouts that build
 * PhotoCollageUtil.bitmap from photo files. It covers mixed photo shapes, the stored background,
 * rows that are hard to measure, and photos that cannot be read. The layouts write their result to
 * shared static fields, so each check reads them right after the call that set them.
 */
package com.km.shakecollage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.km.shakecollage.R;
import com.km.shakecollage.TestPhotos;
import com.km.shakecollage.utils.ScalingUtilities.ScalingLogic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScalingUtilitiesTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	private static void assertSize(int width, int height, Bitmap bitmap)
	{
		assertEquals(width, bitmap.getWidth());
		assertEquals(height, bitmap.getHeight());
	}

	/**
	 * Makes a blank srcWidth x srcHeight bitmap the shared PhotoCollageUtil.bitmapImage, fits it,
	 * and returns the replacement. The asserted recycle holds only when the size changes, so
	 * callers must ask for a size that differs from the source.
	 */
	private static Bitmap fit(int srcWidth, int srcHeight, int dstWidth, int dstHeight)
	{
		Bitmap unscaled = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
		PhotoCollageUtil.bitmapImage = unscaled;
		ScalingUtilities.createScaledBitmap(dstWidth, dstHeight, ScalingLogic.FIT);
		assertTrue(unscaled.isRecycled());
		return PhotoCollageUtil.bitmapImage;
	}

	@Test
	public void fitScalesDownAndUpWithTheLimitingSideExact()
	{
		// 300 x 200 into 100 x 100: width limits, since 300·100 > 200·100, and height is
		// round(200·100 / 300) = round(66.7) = 67. 150 x 300 into 400 x 400: height limits, and
		// width is round(150·400 / 300) = 200.
		assertSize(100, 67, fit(300, 200, 100, 100));
		assertSize(200, 400, fit(150, 300, 400, 400));
		// 53 / 100 as a float scale factor comes out a hair under 53 pixels.
		assertSize(53, 53, fit(100, 100, 53, 1000));
	}

	@Test
	public void decodeSamplesDownByPowersOfTwoButNotBelowTheAskedSize() throws IOException
	{
		File folder = context.getFilesDir();
		String path = TestPhotos.write(folder, "large", 800, 600, Color.RED);
		// 800 x 600 asked for 100 x 100: the sample grows 1, 2, 4 and stops before 8, because 600
		// / 8 = 75 falls below 100. That leaves 800 / 4 by 600 / 4 = 200 x 150. A file that does
		// not exist decodes to null.
		assertSize(200, 150, ScalingUtilities.decodeScaledBitmapFromSdCard(path, 100, 100));
		assertNull(ScalingUtilities.decodeScaledBitmapFromSdCard(folder + "/missing.png", 100, 100));
	}

	/**
	 * The timeout fails the test instead of hanging if the layout never finishes.
	 */
	@Test(timeout = 60000)
	public void fixedHeightCollageOfMixedShapesFillsTheWidth() throws IOException
	{
		File folder = context.getFilesDir();
		List<String> photos = TestPhotos.writeMixed(folder);
		// A panorama and a narrow photo join the wide, tall and square ones, giving five shapes.
		photos.add(TestPhotos.write(folder, "panorama", 600, 100, Color.YELLOW));
		photos.add(TestPhotos.write(folder, "narrow", 100, 400, Color.CYAN));

		// What CollageActivity passes for five photos on a 1080 x 1920 screen.
		int padding = 1080 / 30;
		// Row height 1920 / 4 = 480 and padding 1080 / 30 = 36.
		PhotoCollageUtil.generateCollageAutoFitFixedHeight(context, photos, 1080, 1920, 1920 / 4,
				padding);

		Bitmap collage = PhotoCollageUtil.bitmap;
		assertEquals(1080, collage.getWidth());
		// The collage fills the width exactly and never grows past the screen's height.
		assertTrue(collage.getHeight() <= 1920);
		// Cropped to the lowest photo's white frame and the padding under it.
		assertTrue(TestPhotos.contains(
				Bitmap.createBitmap(collage, 0, collage.getHeight() - padding - 1, 1080, 1), Color.WHITE));
		for (int colour : new int[] { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN })
		{
			assertTrue(TestPhotos.contains(collage, colour));
		}
	}

	@Test
	public void autoFitDrawsOnTheStoredBackground() throws IOException
	{
		// The background is stored before the layout runs, and the layout must draw on it.
		PreferenceUtil.setBackgroundDrawableId(context, R.drawable.bg_3);
		List<String> photos = TestPhotos.writeMixed(context.getFilesDir());
		// Only the blue square, in a 320 x 470 area with padding 10. The pixel (5, 5) lies inside
		// that padding.
		PhotoCollageUtil.generateCollageAutoFit(context, photos.subList(2, 3), 320, 470, 100, 10);
		assertEquals(TestPhotos.colourOf(context, R.drawable.bg_3),
				PhotoCollageUtil.bitmap.getPixel(5, 5));
	}

	@Test(timeout = 60000)
	public void rowLayoutsDrawRowsThatTheirMeasureMissed() throws IOException
	{
		File folder = context.getFilesDir();
		// Ten small squares measure as one row but take several when drawn.
		List<String> squares = new ArrayList<String>();
		for (int i = 0; i < 10; i++)
		{
			squares.add(TestPhotos.write(folder, "square" + i, 10, 10, Color.RED));
		}
		// Wider than an empty row at any row height.
		List<String> panorama = Collections.singletonList(
				TestPhotos.write(folder, "panorama", 100, 10, Color.RED));

		// Both lists go through both row layouts, and red must show in each result.
		for (List<String> photos : Arrays.asList(squares, panorama))
		{
			PhotoCollageUtil.generateCollage(context, photos, 600, 800, 200, 10);
			assertTrue(TestPhotos.contains(PhotoCollageUtil.bitmap, Color.RED));
			PhotoCollageUtil.generateCollageAutoFit(context, photos, 600, 800, 200, 10);
			assertTrue(TestPhotos.contains(PhotoCollageUtil.bitmap, Color.RED));
		}
	}

	@Test
	public void nothingDrawnLeavesNoCollage()
	{
		// This path was never written, so no photo can be decoded.
		List<String> deleted = Collections.singletonList(context.getFilesDir() + "/deleted.png");
		// Each of the three layouts must leave PhotoCollageUtil.bitmap null when it draws nothing,
		// even right after the call before it.
		PhotoCollageUtil.generateCollage(context, deleted, 600, 800, 200, 10);
		assertNull(PhotoCollageUtil.bitmap);
		PhotoCollageUtil.generateCollageAutoFit(context, deleted, 600, 800, 200, 10);
		assertNull(PhotoCollageUtil.bitmap);
		PhotoCollageUtil.generateCollageAutoFitFixedHeight(context, deleted, 600, 800, 200, 10);
		assertNull(PhotoCollageUtil.bitmap);
	}
}
