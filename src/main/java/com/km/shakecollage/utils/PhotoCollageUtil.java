/*
 * Builds photo collages into the shared static bitmap field and saves them as PNG files on
 * external storage. Each generate method places image files in rows from left to right, with
 * padding between them and a rounded stroke around each picture. When the next picture would
 * overflow the width, the method starts a new row or re-fits the picture to the gap, then crops
 * the result to the drawn area; bitmap is set to null when nothing was drawn. The two unbounded
 * variants first run a bounds-only pass that estimates row breaks and records row heights, and
 * these size the canvas and feed the drawing pass. createBackground fills bitmapBackground from
 * the drawable id that PreferenceUtil stores, and saveCollageToDisk draws bitmap over it at the
 * origin, so both must have been produced first.
 */
package com.km.shakecollage.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.km.shakecollage.R;
import com.km.shakecollage.utils.ScalingUtilities.ScalingLogic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class PhotoCollageUtil
{
	/**
	 * Filled by createBackground; saveCollageToDisk draws the collage onto it in place, so after a
	 * save it also holds the collage.
	 */
	public static Bitmap bitmapBackground;
	/**
	 * Result of the latest generate call; each generate method recycles it first, and it is null
	 * when no picture could be drawn.
	 */
	public static Bitmap bitmap = null;
	/**
	 * Picture currently being placed; it is recycled and reset to null at the end of each loop
	 * pass that decoded it.
	 */
	public static Bitmap bitmapImage = null;

	/**
	 * Lays images out in rows whose heights vary randomly around rowHeight; context and height are
	 * not read. rowHeight must be at least 2, since rowHeight / 2 of zero makes Random.nextInt
	 * throw.
	 */
	public static void generateCollage(Context context, List<String> listImages,
			int width, int height, int rowHeight, int padding)
	{
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		Paint paintRoundRect = new Paint();
		paintRoundRect.setStyle(Style.STROKE);
		// Integer division: padding 5 gives a 2 pixel stroke, and padding 1 gives 0, which Paint
		// draws as a one pixel hairline.
		paintRoundRect.setStrokeWidth(padding / 2);

		paintRoundRect.setColor(Color.parseColor("#CED8F6"));
		int y = padding;
		int x = padding;

		Paint paint = new Paint();
		List<Integer> listHeights = new ArrayList<Integer>();

		Random random = new Random();
		// Each nextInt adds 0 to rowHeight / 2 - 1, so rowHeight 200 gives a row height from 101
		// to 299.
		int randomHeight = rowHeight - random.nextInt(rowHeight / 2)
				+ random.nextInt(rowHeight / 2);

		// Holds one height per estimated row, first row first; the drawing pass starts from index
		// 0 and later picks from this list at random.
		listHeights.add(randomHeight);
		int i;
		for (i = 0; i < listImages.size(); i++)
		{

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Reads only the image dimensions into options without allocating pixels, which keeps
			// the estimate pass cheap.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(listImages.get(i), options);
			if (options != null)
			{
				// Width the image would have at this row height: a 4000 x 3000 photo in a 150
				// pixel row gives ratio 0.05 and rowWidth 200.
				float ratio = (float) randomHeight / (float) options.outHeight;
				int rowWidth = (int) (options.outWidth * ratio);
				// An image wider than an empty row still takes that row; it is scaled down when
				// drawn.
				if (x == padding || x + rowWidth + padding <= width)
				{
					x += options.outWidth + padding;
				}
				else
				{
					x = padding;
					y = y + randomHeight + padding;

					randomHeight = rowHeight - random.nextInt(rowHeight / 2)
							+ random.nextInt(rowHeight / 2);
					listHeights.add(randomHeight);
					// Stepping i back makes the loop retry the same image on the new row, where x
					// equals padding and the image is always accepted.
					i--;
				}

			}
		}
		// The canvas allows for the estimated rows plus one more rowHeight and 4 * padding of
		// margin; it is cropped after drawing.
		bitmap = Bitmap.createBitmap(width + 4 * padding, y + rowHeight + 4
				* padding, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		int maxWidth = 0, maxHeight = 0;
		y = padding;
		x = padding;
		// Drawing restarts at the top-left corner with the first estimated row height.
		if (listHeights != null && listHeights.size() > 0)
			randomHeight = listHeights.get(0);
		// Set when a picture didn't fit but a wide gap remained, so that the retry targets the
		// remaining row width instead of the full width.
		boolean adjustWidth = false;

		for (i = 0; i < listImages.size(); i++)
		{
			try
			{
				// On OutOfMemoryError this image is skipped and the loop moves on; an unreadable
				// file leaves bitmapImage null and is skipped as well.
				bitmapImage = BitmapFactory.decodeFile(listImages.get(i));
			}
			catch (OutOfMemoryError err)
			{
				err.printStackTrace();
				continue;
			}

			if (bitmapImage != null)
			{

				if (adjustWidth)
				{
					adjustWidth = false;
					// The target width is the space left in the row after x and the trailing
					// padding.
					ScalingUtilities.createScaledBitmap(width
							- (x + padding), randomHeight,
							ScalingLogic.FIT);
				}
				else
				{
					ScalingUtilities.createScaledBitmap(width,
							randomHeight, ScalingLogic.FIT);
				}

				// A picture is drawn only if it ends at least padding before the right edge.
				if ((bitmapImage != null)
						&& (bitmapImage.getWidth() + x + padding <= width))
				{

					canvas.drawBitmap(bitmapImage, x, y, paint);

					// draw a rounded rect
					canvas.drawRoundRect(new RectF(x, y, x
							+ bitmapImage.getWidth(), y
							+ bitmapImage.getHeight()), 5, 5, paintRoundRect);

					// x moves past the picture and one padding gap, while maxWidth and maxHeight
					// track the furthest right and bottom edges drawn, for the final crop.
					x += bitmapImage.getWidth() + padding;

					if (maxWidth < x)
					{
						maxWidth = x;
					}
					if (maxHeight < y + bitmapImage.getHeight() + padding)
					{

						maxHeight = y + bitmapImage.getHeight() + padding;
					}
				}
				else
				{
					// Free width left in this row. With width 1200 and padding 10, x = 900 leaves
					// 290, which is more than 1200 / 6 = 200, so the same image is retried against
					// that gap; x = 1050 leaves 140 and starts a new row.
					int extraGap = width - (x + padding);

					if (extraGap > width / 6) // adjust the bitmap only if gap
												// is more than 1/6th of width
					{
						adjustWidth = true;
						i--;
					}
					else
					{
						x = padding;
						y = y + randomHeight + padding;
						// Any recorded height, including the last, even if only one was recorded.
						randomHeight = listHeights.get(random
								.nextInt(listHeights.size()));
						i--;
					}

				}

				// Recycling after each pass keeps only one decoded picture in memory; the canvas
				// already holds the drawn pixels.
				bitmapImage.recycle();
				bitmapImage = null;
			}
		}

		if (bitmapImage != null)
		{
			bitmapImage.recycle();

		}

		// Crop to the area actually drawn. If nothing was drawn there is no collage.
		if (maxWidth == 0)
		{
			bitmap = null;
			return;
		}
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, maxWidth,
				maxHeight > bitmap.getHeight() ? bitmap.getHeight() : maxHeight);

		canvas = new Canvas(bitmap);
		// The frame is stroked along the cropped bitmap's edges, so the outer half of the stroke
		// falls outside and is clipped.
		canvas.drawRoundRect(
				new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 5, 5,
				paintRoundRect);
	}

	/**
	 * Timestamp to the second in the default time zone, 14 digits plus .png, so two saves within
	 * the same second get the same name.
	 */
	public static String getCurrentImageName()
	{
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		return df.format(new Date()) + ".png";
	}

	/*
	 * 
	 * Save photocollage to disk as PNG
	 */
	public static void saveCollageToDisk(Context context)
	{

		// Does nothing unless both createBackground and a generate method have produced their
		// bitmaps.
		if (bitmapBackground != null && bitmap != null)
		{

			// Drawing here changes bitmapBackground itself, with the collage's top-left corner at
			// the background's origin.
			Canvas canvas = new Canvas(bitmapBackground);

			canvas.drawBitmap(bitmap, 0, 0, new Paint());

			try
			{
				String filePath = Environment.getExternalStorageDirectory()
						.toString()
						+ context.getString(R.string.image_path);

				// Drops the last six characters of the configured image path to form the directory
				// that mkdirs creates; the file path is then built from the full configured path
				// plus the timestamp name.
				filePath = filePath.substring(0, filePath.length() - 6);
				File file = new File(filePath);

				if (!file.exists())
					file.mkdirs();

				filePath = Environment.getExternalStorageDirectory().toString()
						+ context.getString(R.string.image_path)
						+ getCurrentImageName();

				file = new File(filePath);

				try
				{

					Toast.makeText(context,
							context.getString(R.string.saving_wait_msg),
							Toast.LENGTH_SHORT).show();
					// FileOutputStream truncates an existing file, so a name collision replaces
					// the earlier PNG.
					OutputStream fOut = new FileOutputStream(file);
					// compress reports a failed write, such as a full disk, by returning false.
					boolean written = bitmapBackground.compress(Bitmap.CompressFormat.PNG, 100,
							fOut);
					fOut.flush();
					fOut.close();
					if (!written)
						throw new IOException("PNG not written");

					Toast.makeText(
							context,
							context.getString(R.string.saved_at) + " " + file.getAbsolutePath(),
							Toast.LENGTH_LONG).show();

				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					Toast.makeText(context,
							context.getString(R.string.save_fail),
							Toast.LENGTH_SHORT).show();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					Toast.makeText(context,
							context.getString(R.string.write_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception ex)
			{
				// Catches failures outside the write itself, such as building the path or creating
				// the directories.
				ex.printStackTrace();
				Toast.makeText(context, context.getString(R.string.save_fail),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Same row layout as generateCollage, with three differences: each row advances by the tallest
	 * picture actually drawn in it, the canvas starts from the stored background drawable, and
	 * once the last row is detected its images share the width equally. rowHeight must be at least
	 * 4, because rowHeight / 4 of zero makes nextInt throw.
	 */
	public static void generateCollageAutoFit(Context context,
			List<String> listImages, int width, int height, int rowHeight,
			int padding)
	{
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		Paint paintRoundRect = new Paint();
		paintRoundRect.setStyle(Style.STROKE);
		paintRoundRect.setStrokeWidth(padding / 2);

		paintRoundRect.setColor(Color.parseColor("#CED8F6"));
		int y = padding;
		int x = padding;

		Paint paint = new Paint();
		List<Integer> listHeights = new ArrayList<Integer>();

		Random random = new Random();
		// The first row varies by up to rowHeight / 4 either way, so rowHeight 200 gives 151 to
		// 249; later estimated rows use the wider rowHeight / 2 spread.
		int randomHeight = rowHeight - random.nextInt(rowHeight / 4)
				+ random.nextInt(rowHeight / 4);

		listHeights.add(randomHeight);
		int i;
		for (i = 0; i < listImages.size(); i++)
		{

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(listImages.get(i), options);
			if (options != null)
			{
				float ratio = (float) randomHeight / (float) options.outHeight;
				int rowWidth = (int) (options.outWidth * ratio);
				if (x == padding || x + rowWidth + padding <= width)
				{
					x += options.outWidth + padding;
				}
				else
				{
					x = padding;
					y = y + randomHeight + padding;

					randomHeight = rowHeight - random.nextInt(rowHeight / 2)
							+ random.nextInt(rowHeight / 2);
					listHeights.add(randomHeight);
					i--;
				}

			}
		}

		// The stored value is a drawable resource id, decoded directly as in createBackground.
		int backgroundId = PreferenceUtil.getBackgroundDrawableId(context);

		// The background picture is stretched to the canvas size; if it can't be decoded, a blank
		// transparent canvas is used instead.
		bitmap = BitmapFactory
				.decodeResource(context.getResources(), backgroundId);

		if (bitmap != null)
			bitmap = Bitmap.createScaledBitmap(bitmap, 4 * padding + width, y
					+ rowHeight + 4 * padding, true);
		else
			bitmap = Bitmap.createBitmap(4 * padding + width, y + rowHeight + 4
					* padding, Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		int maxWidth = 0, maxHeight = 0;
		y = padding;
		x = padding;
		int extraGap;
		if (listHeights != null && listHeights.size() > 0)
			randomHeight = listHeights.get(0);
		boolean adjustWidth = false, adjustWidthWithLastImage = false, isLastLine = false;

		Paint paintFillGap;

		int lastLineItems = 1; // this value is used to fill last line of the
								// collage with same height for all the images
								// in last line
		int rowCount = 1;
		// Tallest picture drawn in the current row; the next row starts that far down plus
		// padding, and the value then resets to 0.
		int maxHeightInTheRow = 0;
		// Position and size of the last picture drawn, reset after each successful draw.
		int lastX = padding, lastY = padding, lastWidth = 0, lastHeight = 0;
		for (i = 0; i < listImages.size(); i++)
		{
			try
			{
				bitmapImage = BitmapFactory.decodeFile(listImages.get(i));
			}
			catch (OutOfMemoryError err)
			{
				err.printStackTrace();
				Log.e(" exception ", "exception occure at " + i);

				// error making bitmap
				continue;
			}

			if (bitmapImage != null)
			{
				if (isLastLine)
				{
					// Last-row pieces split the width evenly after padding at both ends and
					// between them: width 1000, padding 10 and 2 items give (1000 - 30) / 2 = 485
					// each. The height target here is the height argument, not the row height.
					ScalingUtilities.createScaledBitmap(
							(width - ((lastLineItems + 1) * padding))
									/ lastLineItems, height,
							ScalingLogic.FIT);
				}
				else
				{
					if (adjustWidthWithLastImage)
					{
						adjustWidthWithLastImage = false;
						paintFillGap = new Paint();

						paintFillGap.setColor(Color.WHITE);
						paintFillGap.setStyle(Style.FILL);

						canvas.drawRect(lastX, lastY, x + lastWidth, y
								+ lastHeight, paintFillGap);

						ScalingUtilities.createScaledBitmap(
								width - (lastX + (padding)),
								(width - (lastX + (padding))) * 2,
								ScalingLogic.FIT);
					}
					else
					{
						if (adjustWidth)
						{
							adjustWidth = false;
							ScalingUtilities.createScaledBitmap(
									width - (x + (padding)), randomHeight,
									ScalingLogic.FIT);
						}
						else
						{
							ScalingUtilities.createScaledBitmap(
									width, randomHeight, ScalingLogic.FIT);
						}
					}
				}

				if ((bitmapImage != null)
						&& (bitmapImage.getWidth() + x + padding <= width))
				{
					canvas.drawBitmap(bitmapImage, x, y, paint);

					// draw a rounded rect
					canvas.drawRoundRect(new RectF(x, y, x
							+ bitmapImage.getWidth(), y
							+ bitmapImage.getHeight()), 5, 5, paintRoundRect);

					lastX = x;
					lastY = y;
					lastWidth = bitmapImage.getWidth();
					lastHeight = bitmapImage.getHeight();

					x += bitmapImage.getWidth() + padding;

					if (maxHeightInTheRow < lastHeight)
						maxHeightInTheRow = lastHeight;

					if (maxWidth < x)
					{
						maxWidth = x;
					}
					if (maxHeight < y + bitmapImage.getHeight() + padding)
					{

						maxHeight = y + bitmapImage.getHeight() + padding;
					}
					Log.e(" index drawn", String.valueOf(i));
				}
				else
				{
					if (!isLastLine)
					{
						extraGap = width - (x + (padding));

						if (extraGap > width / 6) // adjust the bitmap only if
													// gap is more than 1/6th of
													// width
						{
							adjustWidth = true;
							i--;
						}
						else
						{
							x = padding;
							rowCount++;
							i--;

							// After i-- the current image sits at i + 1, so listImages.size() - 1
							// - i images remain. With 10 images and a new row starting at index 8,
							// i is 7, the test 3 < rowCount holds once rowCount reaches 4, and
							// lastLineItems becomes 2.
							if (listImages.size() - i < rowCount)
							{
								// this row is the last row of the collage so
								// set the lastLineItems value

								lastLineItems = listImages.size() - 1 - i;
								isLastLine = true;
								Log.e("last itemes ", "last items "
										+ lastLineItems);
								// Kept at least 1 so the last-row width division never divides by
								// zero.
								if (lastLineItems <= 0)
									lastLineItems = 1;
							}

							y = y + maxHeightInTheRow + padding;
							maxHeightInTheRow = 0;
							// Rows after a break take a random recorded height rather than the
							// estimated heights in order.
							randomHeight = listHeights.get(random
									.nextInt(listHeights.size()));

							Log.e("total index and current index",
									(listImages.size() - 1) + " " + i);
						}
					}

				}
				bitmapImage.recycle();
				bitmapImage = null;

			}
		}

		if (bitmapImage != null)
		{
			bitmapImage.recycle();
		}

		// If nothing was drawn there is no collage.
		if (maxWidth == 0)
		{
			bitmap = null;
			return;
		}
		// Crops to the drawn area, which discards the background outside it.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, maxWidth,
				maxHeight > bitmap.getHeight() ? bitmap.getHeight() : maxHeight);

		canvas = new Canvas(bitmap);
		canvas.drawRoundRect(
				new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), 5, 5,
				paintRoundRect);

	}

	/**
	 * Fills a fixed width x height canvas with rows based on rowHeight and runs no estimate pass.
	 * Pictures that would cross the bottom edge are not drawn, the last picture can be redrawn
	 * wider to close its row, and the last row shares out both the width and the height left below
	 * it.
	 */
	public static void generateCollageAutoFitFixedHeight(Context context, List<String> listImages, int width,
			int height, int rowHeight, int padding)
	{
		if (bitmap != null)
		{
			bitmap.recycle();
			bitmap = null;
		}
		Paint paintRoundRect = new Paint();
		paintRoundRect.setStyle(Style.STROKE);
		paintRoundRect.setStrokeWidth(padding / 2);

		paintRoundRect.setColor(Color.WHITE);

		Paint paint = new Paint();

		// The canvas has its final size from the start and stays transparent wherever nothing is
		// drawn.
		bitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		int i = 0;
		int maxWidth = 0, maxHeight = 0;
		int y = padding;
		int x = padding;
		int extraGap;
		// Half the padding; this margin is cleared around a picture before it is redrawn.
		int bitmapDrawGap = padding / 2;
		
		boolean adjustWidth = false, adjustWidthWithLastImage = false, lastImage = false, isLastLine = false, lastImageDrawn = false;

		Paint paintFillGap;

		int lastLineItems = 1; // this value is used to fill last line of the
								// collage with same height for all the images
								// in last line
		int rowCount = 1;
		int maxHeightInTheRow = 0;
		int lastX = padding, lastY = padding, lastWidth = 0, lastHeight = 0;
		for (i = 0; i < listImages.size(); i++)
		{
			try
			{
				// Pictures are loaded through ScalingUtilities with rowHeight and width as
				// arguments instead of being decoded at full size.
				bitmapImage = ScalingUtilities
						.decodeScaledBitmapFromSdCard(listImages.get(i),
								rowHeight, width);
			}
			catch (OutOfMemoryError err)
			{
				err.printStackTrace();
				Log.e(" exception ", "exception occure at " + i);

				// error making bitmap
				continue;
			}

			if (bitmapImage != null)
			{
				if (isLastLine)
				{
					ScalingUtilities.createScaledBitmap(
							(width - ((lastLineItems + 1) * padding))
									/ lastLineItems, rowHeight,
							ScalingLogic.FIT);
				}
				else
				{
					if (adjustWidthWithLastImage)
					{
						adjustWidthWithLastImage = false;
						paintFillGap = new Paint();

						// CLEAR mode erases the earlier drawing of the picture, its frame and a
						// half-padding margin to transparent, whatever the paint colour is.
						paintFillGap.setColor(Color.TRANSPARENT);
						paintFillGap.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.CLEAR));
						paintFillGap.setStyle(Style.FILL);

						extraGap = bitmapDrawGap;

						// clear the previously drawn image so it can be redrawn wider
						canvas.drawRect(lastX - extraGap, lastY - extraGap, x + lastWidth + extraGap, y
								+ lastHeight + extraGap, paintFillGap);

						ScalingUtilities.createScaledBitmap(
								width - (lastX + (padding)), height, ScalingLogic.FIT);

						// If the widened picture would cross the bottom edge, the target height
						// shrinks to the space left below lastY, and lastImageDrawn stops another
						// widening on the next miss.
						if (bitmapImage.getHeight() + y + padding > height)
						{
							ScalingUtilities
									.createScaledBitmap(
											width
													- (lastX + (padding)),
											height
													- (lastY + (padding)),
											ScalingLogic.FIT);
							lastImageDrawn = true;
						}
					}
					else
					{
						if (adjustWidth)
						{
							adjustWidth = false;
							ScalingUtilities.createScaledBitmap(
									width - (x + (padding)), height,
									ScalingLogic.FIT);
						}
						else
						{
							ScalingUtilities.createScaledBitmap(
									width, rowHeight, ScalingLogic.FIT);
						}
					}
				}

				// Both the right and the bottom edge must leave padding free.
				if ((bitmapImage != null)
						&& (bitmapImage.getWidth() + x + padding <= width)
						&& (bitmapImage.getHeight() + y + padding <= height))
				{
					canvas.drawBitmap(bitmapImage, x, y, paint);

					// draw a rounded rect
					canvas.drawRoundRect(new RectF(x, y, x
							+ bitmapImage.getWidth(), y
							+ bitmapImage.getHeight()), 5, 5, paintRoundRect);

					lastX = x;
					lastY = y;
					lastWidth = bitmapImage.getWidth();
					lastHeight = bitmapImage.getHeight();

					x += bitmapImage.getWidth() + padding;

					if (maxHeightInTheRow < lastHeight)
						maxHeightInTheRow = lastHeight;

					if (maxWidth < x)
					{
						maxWidth = x;
					}
					if (maxHeight < y + bitmapImage.getHeight() + padding)
					{

						maxHeight = y + bitmapImage.getHeight() + padding;
					}
					Log.e(" index drawn", String.valueOf(i));

					// Once the final image is drawn on a row that isn't the last line, x is
					// rewound and i stepped back, so the same image is processed again with
					// adjustWidthWithLastImage; lastImage limits this to one repeat.
					if (listImages.size() - 1 == i
							&& lastImage == false
							&& isLastLine == false)
					{
						Log.e("last image", "last image");
						adjustWidthWithLastImage = true;
						lastImage = true;
						i--;
						x = x - (lastWidth + padding);
					}

				}
				else
				{

					if (!isLastLine)
					{
						// A picture too tall for the remaining height ends the loop, so no later
						// image is placed.
						if (bitmapImage != null && bitmapImage.getHeight() + y + padding > height )
						{
							break;
						}

						extraGap = width - (x + (padding));

						// The threshold here is width / 7: with width 1400, padding 10 and x =
						// 1100, the gap is 290, which exceeds 200, so the same image is retried
						// against that gap.
						if (extraGap > width / 7 && !lastImageDrawn) // adjust the
																		// bitmap only
																		// if gap is
																		// more than
																		// 1/7th of
																		// width
						{
							adjustWidth = true;
							lastImageDrawn = false;
							i--;
						}

						else if (width - (x - (padding)) > padding && !lastImageDrawn) // re-fit
																						// the
																						// previous
																						// image
																						// to
																						// close
																						// the
																						// gap
						{
							// Stepping i back twice and rewinding x by the previous picture's
							// width returns to that earlier image, which is then cleared and
							// redrawn to fill the rest of the row.
							adjustWidthWithLastImage = true;
							lastImageDrawn = false;
							i--;
							i--;
							x = x - (lastWidth + padding);
						}
						else
						{
							lastImageDrawn = false;

							x = padding;
							rowCount++;
							i--;

							if (listImages.size() - i < rowCount)
							{
								// this row is the last row of the collage
								// so
								// set the lastLineItems value

								lastLineItems = listImages.size() - 1 - i;
								isLastLine = true;
								
								// With height 1000, y 600, a 200 pixel tallest picture and padding
								// 10, 190 pixels remain, so rowHeight becomes 180.
								if(height-(y + maxHeightInTheRow + padding) > padding)
								{										
									// The last row takes all the remaining vertical space, less
									// the padding below it, when more than padding is left.
									rowHeight = height - (y + maxHeightInTheRow + 2 * padding);
								}
								
								Log.e("last itemes ", "last items "
										+ lastLineItems);
								if (lastLineItems <= 0)
									lastLineItems = 1;
							}

							y = y + maxHeightInTheRow + padding;
							maxHeightInTheRow = 0;

							Log.e("total index and current index",
									(listImages.size() - 1) + " " + i);
						}
					}

				}
				bitmapImage.recycle();
				bitmapImage = null;

			}
		}

		if (bitmapImage != null)
		{
			bitmapImage.recycle();
		}

		// Keeps the full width and crops the height to the drawn content. If nothing was drawn
		// there is no collage.
		bitmap = maxHeight == 0 ? null : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				maxHeight > bitmap.getHeight() ? bitmap.getHeight() : maxHeight);

	}
	
	//create photo collage background

	public static void createBackground(Context context, int width, int height, int borderWidth)
	{
		// The earlier background is recycled before it is replaced, so any reference still held to
		// it must not be drawn.
		if (bitmapBackground != null)
		{
			bitmapBackground.recycle();
			bitmapBackground = null;
		}

		// The stored preference value is a drawable resource id.
		bitmapBackground = BitmapFactory.decodeResource(context.getResources(),
				PreferenceUtil.getBackgroundDrawableId(context));

		// Stretched to exactly width x height, whatever the drawable's aspect ratio.
		bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, width,
				height, true);

		Paint paintRoundRect = new Paint();
		paintRoundRect.setStyle(Style.STROKE);
		// The border is stroked centred on the bitmap's outer edge, so only the inner half of
		// borderWidth shows.
		paintRoundRect.setStrokeWidth(borderWidth);

		paintRoundRect.setColor(Color.WHITE);
		
		Canvas canvas = new Canvas(bitmapBackground);
		canvas.drawRoundRect(new RectF(0, 0, width,
				height), 5, 5, paintRoundRect);
		
	}

}
