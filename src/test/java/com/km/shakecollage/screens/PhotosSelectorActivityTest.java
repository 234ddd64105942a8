/*
 * Replaces the device's media store with a provider that answers with the photos the test wrote,
 * and drives PhotosSelectorActivity through its two ways out. From the launcher, Done must start
 * CollageActivity with the picked paths. When started from the collage's change-photo button, Done
 * must hand the paths back through CollageActivity.imagePaths and finish, so that the collage is
 * redrawn on resume.
 */
package com.km.shakecollage.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.km.shakecollage.R;
import com.km.shakecollage.TestPhotos;
import com.km.shakecollage.bean.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosSelectorActivityTest
{
	/**
	 * Stands for the device's media store: it answers for the images with the photos that the
	 * test wrote.
	 */
	public static class MediaStoreProvider extends ContentProvider
	{
		/**
		 * Filled by setUp after the provider is registered. query reads it on every call, so paths
		 * added later are still answered.
		 */
		final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
				String sortOrder)
		{
			// Any other URI gets null, the case in which loadGallery lists no photos.
			if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri))
			{
				return null;
			}
			// A single DATA column, matching the projection that loadGallery reads with
			// getString(0).
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths)
			{
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		/**
		 * The remaining operations are not used by the picker and answer with null or zero.
		 */
		@Override
		public String getType(Uri uri)
		{
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	private ArrayList<String> photos;

	@Before
	public void setUp() throws IOException
	{
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		photos = TestPhotos.writeMixed(context.getFilesDir());
		// Registered under "media", the authority of MediaStore URIs, so the activity's content
		// resolver queries reach this provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media").paths.addAll(photos);
	}

	/**
	 * Each click toggles the photo at that position, so a repeated position takes its pick back.
	 * All three cells are laid out, so getChildAt finds a view for every position. Done is pressed
	 * last.
	 */
	private static void pickAndDone(PhotosSelectorActivity picker, int... positions)
	{
		GridView grid = (GridView) picker.findViewById(R.id.gridViewPhotos);
		for (int position : positions)
		{
			grid.performItemClick(grid.getChildAt(position), position, position);
		}
		picker.findViewById(R.id.buttonDone).performClick();
	}

	@Test
	public void theLauncherPicksPhotosForANewCollage()
	{
		// The launcher entry must open the picker.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(PhotosSelectorActivity.class.getName(), launch.getComponent().getClassName());
		PhotosSelectorActivity picker = Robolectric.buildActivity(PhotosSelectorActivity.class, launch)
				.setup().get();
		// One grid cell for each of the three photos.
		assertEquals(3, ((GridView) picker.findViewById(R.id.gridViewPhotos)).getChildCount());

		// The first tap on the tall photo is taken back by the second.
		pickAndDone(picker, 2, 1, 0, 1);

		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(CollageActivity.class.getName(), next.getComponent().getClassName());
		// onDone walks the gallery in its own order, not in tap order, so taps 2, 1, 0, 1 give
		// photo 0 then photo 2.
		assertEquals(Arrays.asList(photos.get(0), photos.get(2)),
				next.getStringArrayListExtra(Constants.EXTRA_IMG_PATHLIST));
	}

	/**
	 * The collage starts from the red and green photos. Change photo opens the picker, which picks
	 * only the blue square. Done must finish the picker rather than start a new collage.
	 */
	@Test
	public void changePhotoDrawsANewCollageFromTheNewPicks()
	{
		ActivityController<CollageActivity> collage = CollageActivityTest.startCollage(context,
				new ArrayList<String>(photos.subList(0, 2)));
		Bitmap first = CollageActivityTest.shown(collage.get(), R.id.imageViewCollage);
		collage.get().findViewById(R.id.buttonChangePhoto).performClick();
		Intent next = shadowOf(collage.get()).getNextStartedActivity();
		assertEquals(PhotosSelectorActivity.class.getName(), next.getComponent().getClassName());
		collage.pause();

		PhotosSelectorActivity picker = Robolectric.buildActivity(PhotosSelectorActivity.class, next)
				.setup().get();
		pickAndDone(picker, 2);
		assertTrue(picker.isFinishing());

		collage.resume();
		// Idling lets the redraw that resume started reach the screen before the collage is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(photos.get(2)), CollageActivity.imagePaths);
		Bitmap drawn = CollageActivityTest.shown(collage.get(), R.id.imageViewCollage);
		assertNotSame(first, drawn);
		assertTrue(TestPhotos.contains(drawn, Color.BLUE));
		// Red must be gone, which shows the collage was drawn from the new list and not from the
		// old one.
		assertFalse(TestPhotos.contains(drawn, Color.RED));
	}
}
