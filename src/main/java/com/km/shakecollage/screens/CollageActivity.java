/*
 * Builds a photo collage from image paths taken from the launching intent, renders it on a
 * background task, and reshuffles and redraws it when the device is shaken. CollageMaker recycles
 * the shared PhotoCollageUtil bitmap, generates a new one off the main thread, then shows it over
 * a background sized to match. isDrawingCollage stops a second draw from starting while one runs.
 * The static flags isForChangePhoto and isForChangeBackground tell onResume whether the user is
 * back from photo selection (full redraw) or from background selection (background only).
 */
package com.km.shakecollage.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.km.shakecollage.R;
import com.km.shakecollage.accelerometer.AccelerometerListener;
import com.km.shakecollage.accelerometer.AccelerometerManager;
import com.km.shakecollage.bean.Constants;
import com.km.shakecollage.utils.PhotoCollageUtil;

import java.util.ArrayList;
import java.util.Collections;

public class CollageActivity extends Activity implements AccelerometerListener
{
	/**
	 * Static list; onShake shuffles it in place and onDestroy sets it back to null.
	 */
	public static ArrayList<String> imagePaths = null;

	/**
	 * True from onPreExecute until onPostExecute; onShake and onResume start no new draw while it
	 * is set.
	 */
	public boolean isDrawingCollage = false;

	private int screenHeight, screenWidth;
	private ImageView imgViewCollage, imageViewBackground;

	/**
	 * Portrait values are only defaults: updateLoadingParams replaces them for the real
	 * orientation, and updateRowCount then overrides rowCount whenever paths exist.
	 */
	private int rowCount = rowCountPortrait;
	private int paddingDiv = paddingDivPortrait;
	private int maxRowItem = maxRowItemPortrait;

	private static final int paddingDivLandscape = 60;
	private static final int paddingDivPortrait = 30;

	private static final int maxRowItemLandscape = 6;
	private static final int maxRowItemPortrait =  4;

	private static final int rowCountLandscape = 2;
	private static final int rowCountPortrait = 10;


	private boolean isPortraitMode = true;

	public static boolean isForChangeBackground = false;
	public static boolean isForChangePhoto = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collage);

		// Must run before updateRowCount, or the orientation row count would overwrite the one
		// derived from the photo count.
		updateLoadingParams();
		
		Intent intent = getIntent();
		if (intent != null) 
		{
			// The extra may be absent, leaving this null; every later use checks for null first.
			imagePaths = intent
					.getStringArrayListExtra(Constants.EXTRA_IMG_PATHLIST);
		}

		imgViewCollage = findViewById(R.id.imageViewCollage);
		imageViewBackground = findViewById(R.id.imageViewBackground);


		updateScreenDimen();	
		updateRowCount();
		startAccelerometer();

		new CollageMaker().execute();

	}

	private class CollageMaker extends AsyncTask<Void, Void, Void>
	{
		private ProgressDialog  pDialog = null;
		
		@Override
		protected void onPreExecute() 
		{
			pDialog = new ProgressDialog(CollageActivity.this);
			pDialog.setMessage("Creating collage");
			pDialog.setCancelable(false);
			pDialog.show();
			
			
			// Set on the main thread before the task runs, so a shake arriving mid-draw is
			// ignored. The old bitmap is recycled and the view cleared so it never shows a
			// recycled bitmap.
			isDrawingCollage = true;
			if (PhotoCollageUtil.bitmap != null) 
			{
				PhotoCollageUtil.bitmap.recycle();
			}
			PhotoCollageUtil.bitmap = null;
			imgViewCollage.setImageResource(0);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			try 
			{
				Thread.sleep(1000);
			} 
			catch (InterruptedException e) 
			{
				e.printStackTrace();
			}

			// With no paths, no bitmap is made; onPostExecute then only dismisses the dialog.
			if (imagePaths == null || imagePaths.size() <= 0) 
			{
				return null;
			}

			// Row height is screenHeight / rowCount and padding is screenWidth / paddingDiv; for
			// example, 16 photos give rowCount 8, so a 1280 px screen gets 160 px rows, and 720 px
			// / 30 gives 24 px padding. The result lands in PhotoCollageUtil.bitmap.
			PhotoCollageUtil.generateCollageAutoFitFixedHeight(getApplicationContext()
					, imagePaths, screenWidth, screenHeight, screenHeight / rowCount
					, screenWidth / paddingDiv);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			if (PhotoCollageUtil.bitmap != null && imgViewCollage != null) 
			{
				imgViewCollage.setImageBitmap(PhotoCollageUtil.bitmap);
				
				// The background border is half the collage padding, with integer division: 720 /
				// 30 / 2 = 12 px.
				PhotoCollageUtil.createBackground(CollageActivity.this 
						, PhotoCollageUtil.bitmap.getWidth(), PhotoCollageUtil.bitmap.getHeight()
						, screenWidth/paddingDiv/2);
				
				if(PhotoCollageUtil.bitmapBackground!=null)
				{
					imageViewBackground.setImageBitmap(PhotoCollageUtil.bitmapBackground);
				}
			}
			// Runs whether or not a bitmap was made, so the dialog never stays up and drawing can
			// resume.
			pDialog.dismiss();
			isDrawingCollage = false;
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() 
	{
		// A full redraw happens only when returning from photo selection, with no draw running and
		// no background change pending. Otherwise the background is rebuilt around the existing
		// collage, so a newly chosen background appears.
		if(isDrawingCollage!= true && isForChangeBackground!=true &&
				isForChangePhoto == true)
		{
			isForChangePhoto = false;			
			
			updateRowCount();
			new CollageMaker().execute();
		}
		else
		{
			// Cleared here, so the flag affects only one resume.
			isForChangeBackground = false;
			
			if (PhotoCollageUtil.bitmap != null) 
			{
				PhotoCollageUtil.createBackground(CollageActivity.this 
						, PhotoCollageUtil.bitmap.getWidth(), PhotoCollageUtil.bitmap.getHeight()
						, screenWidth/paddingDiv/2);
				
				if(PhotoCollageUtil.bitmapBackground!=null)
				{
					imageViewBackground.setImageBitmap(PhotoCollageUtil.bitmapBackground);
				}
			}
		}

		super.onResume();
	}

	private void updateLoadingParams() 
	{
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			rowCount = rowCountLandscape;
			paddingDiv = paddingDivLandscape;
			maxRowItem = maxRowItemLandscape;
			isPortraitMode = false;
		}
		else 
		{
			isPortraitMode = true;
			rowCount = rowCountPortrait;
			paddingDiv = paddingDivPortrait;
			maxRowItem = maxRowItemPortrait;
		}
	}

	private void updateScreenDimen() 
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/**
	 * Click handler; it does nothing until a collage bitmap exists.
	 */
	public void saveCollage(View v) 
	{
		if (PhotoCollageUtil.bitmap != null) 
		{
			PhotoCollageUtil.saveCollageToDisk(this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() 
	{
		// Releases the shared bitmap and stops shake events so no callbacks reach a destroyed
		// activity.
		if (PhotoCollageUtil.bitmap != null && !PhotoCollageUtil.bitmap.isRecycled()) 
		{
			PhotoCollageUtil.bitmap.recycle();
			PhotoCollageUtil.bitmap = null;
		}
		imagePaths = null;
		AccelerometerManager.stopListening();

		super.onDestroy();
	}

	private void startAccelerometer() 
	{		
		if (AccelerometerManager.isSupported(this)) 
		{
			AccelerometerManager.startListening(this);
		}
	}

	@Override
	public void onAccelerationChanged(float x, float y, float z) 
	{
	}

	@Override
	public void onShake(float force) 
	{
		if (imagePaths != null) 
		{
			// A shake during a draw is ignored, as CollageMaker is still reading the list.
			if (isDrawingCollage == false) 
			{
				// Shuffles in place, so the new order also holds for later redraws.
				Collections.shuffle(imagePaths);
				new CollageMaker().execute();
			}
		}

	}

	// Row count grows with the number of photos: twice the square root, at least 4
	private void updateRowCount() 
	{
		if(imagePaths != null)
		{
			// Worked values: 0 to 3 photos give a root of 0 or 1, so 4 rows; 9 to 15 photos
			// truncate to 3, so 6 rows; 16 photos give 8 rows.
			rowCount = (int)Math.sqrt(imagePaths.size());
			rowCount = rowCount < 2 ? 4 : rowCount*2;
		}
	}
	
	public void changePhoto(View v)
	{
		// Set before leaving so that onResume on return takes the redraw branch.
		isForChangePhoto = true;
		startActivity(new Intent(CollageActivity.this, PhotosSelectorActivity.class));
	}
	
	public void changeBG(View v)
	{
		startActivity(new Intent(CollageActivity.this, BackgroundActivity.class));
		// Set synchronously, before this activity pauses, so onResume on return sees it and
		// rebuilds only the background.
		isForChangeBackground = true;
	}
}
