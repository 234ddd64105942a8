package com.km.shakecollage.screens;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.shakecollage.R;
import com.km.shakecollage.bean.Constants;
import com.km.shakecollage.bean.GalleryBean;
import com.km.shakecollage.utils.ScalingUtilities;

import java.util.ArrayList;

/**
 * The app's start: lists the device's photos, lets the user pick some and hands the picked paths
 * to CollageActivity.
 */
public class PhotosSelectorActivity extends Activity
{
	// As many as the layout's GridView has.
	private static final int COLUMNS = 3;

	/**
	 * An index in this list is the cell's position in the grid.
	 */
	private ArrayList<GalleryBean> galleryItems = new ArrayList<GalleryBean>();
	private int thumbSize;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photos_selector);

		// Cells are square. On a screen 1080 pixels wide each cell is 360 x 360.
		thumbSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		loadGallery();

		GridView gridView = findViewById(R.id.gridViewPhotos);
		gridView.setAdapter(new GalleryAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				GalleryBean item = galleryItems.get(position);
				// Each tap toggles the pick, so a second tap on the same photo takes it back.
				item.isSelected = !item.isSelected;
				// Only the tapped cell changes, so no thumbnail is decoded again.
				showPicked((ImageView) view, item.isSelected);
			}
		});
	}

	private void loadGallery()
	{
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		// When the query returns null, the grid stays empty.
		if (cursor == null)
		{
			return;
		}
		while (cursor.moveToNext())
		{
			GalleryBean item = new GalleryBean();
			// Column 0 is DATA, the only column asked for.
			item.sdcardPath = cursor.getString(0);
			galleryItems.add(item);
		}
		cursor.close();
	}

	/**
	 * Click handler of the Done button. Back to the collage screen when it asked for other photos,
	 * else a new collage screen.
	 */
	public void onDone(View v)
	{
		ArrayList<String> imagePaths = new ArrayList<String>();
		// Paths come out in gallery order, not in the order they were tapped.
		for (GalleryBean item : galleryItems)
		{
			if (item.isSelected)
			{
				imagePaths.add(item.sdcardPath);
			}
		}

		if (CollageActivity.isForChangePhoto)
		{
			// CollageActivity.onResume redraws from the new list.
			CollageActivity.imagePaths = imagePaths;
			finish();
		}
		else
		{
			Intent intent = new Intent(this, CollageActivity.class);
			intent.putStringArrayListExtra(Constants.EXTRA_IMG_PATHLIST, imagePaths);
			// The picker isn't finished here, so going back returns to it.
			startActivity(intent);
		}
	}

	/**
	 * A picked photo is framed in a thick blue border and dimmed.
	 */
	private void showPicked(ImageView imageView, boolean isSelected)
	{
		// A tenth of the cell. At 360 pixels the border is 36 on each side.
		int border = isSelected ? thumbSize / 10 : 0;
		imageView.setPadding(border, border, border, border);
		imageView.setBackgroundColor(isSelected ? Color.rgb(0x29, 0x79, 0xFF) : Color.TRANSPARENT);
		// An alpha of 160 out of 255 leaves the photo at about 63 % opacity.
		imageView.setImageAlpha(isSelected ? 160 : 255);
	}

	private class GalleryAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return galleryItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return galleryItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled cell already has its size and scale type. It still needs the new item's
			// image and picked state.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null)
			{
				imageView = new ImageView(PhotosSelectorActivity.this);
				imageView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			GalleryBean item = galleryItems.get(position);
			// When the file can't be decoded, the decoder returns null and the cell shows no
			// image.
			imageView.setImageBitmap(ScalingUtilities.decodeScaledBitmapFromSdCard(
					item.sdcardPath, thumbSize, thumbSize));

			// This is set every time, since a recycled cell may still carry the border of a picked
			// photo.
			showPicked(imageView, item.isSelected);
			return imageView;
		}
	}
}
