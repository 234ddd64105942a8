/*
 * Writes PNG files that are each filled with one solid colour, and looks for exact colours in
 * bitmaps, so the tests can tell which photo or background ended up in a drawn image.
 */
package com.km.shakecollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Photo files of one solid colour each, written for the tests, and looks for colours in bitmaps.
 */
public class TestPhotos
{
	/**
	 * A wide red, a tall green and a square blue photo.
	 */
	public static ArrayList<String> writeMixed(File folder) throws IOException
	{
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(write(folder, "wide", 300, 150, Color.RED));
		paths.add(write(folder, "tall", 150, 300, Color.GREEN));
		paths.add(write(folder, "square", 200, 200, Color.BLUE));
		return paths;
	}

	/**
	 * Writes a width x height PNG filled with one colour into folder as name.png and returns its
	 * absolute path. PNG is lossless, so the decoded pixels keep that exact colour.
	 */
	public static String write(File folder, String name, int width, int height, int colour)
			throws IOException
	{
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(colour);
		File file = new File(folder, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file))
		{
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/**
	 * Takes the drawable's top-left pixel as its colour.
	 */
	public static int colourOf(Context context, int drawableId)
	{
		return BitmapFactory.decodeResource(context.getResources(), drawableId).getPixel(0, 0);
	}

	/**
	 * Scans row by row and stops at the first pixel equal to colour, alpha included. Returns false
	 * for a bitmap with no pixels.
	 */
	public static boolean contains(Bitmap bitmap, int colour)
	{
		for (int y = 0; y < bitmap.getHeight(); y++)
		{
			for (int x = 0; x < bitmap.getWidth(); x++)
			{
				if (bitmap.getPixel(x, y) == colour)
				{
					return true;
				}
			}
		}
		return false;
	}
}
