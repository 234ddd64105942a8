/*
 * Shows a title-less set of background choices and stores the tapped one's drawable id through
 * PreferenceUtil, then closes itself so the launching screen resumes. Each background view is
 * expected to use onDone as its click handler.
 */
package com.km.shakecollage.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.km.shakecollage.R;
import com.km.shakecollage.utils.PreferenceUtil;

public class BackgroundActivity extends Activity 
{

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_bg_image);
	}
	
	/**
	 * Maps the tapped view's id to its drawable and saves it. An id that matches no case saves
	 * nothing, but the screen still closes.
	 */
	public void onDone(View v)
	{				
		switch (v.getId()) 
		{
		case R.id.imageViewBg1:
		PreferenceUtil.setBackgroundDrawableId(this, R.drawable.bg_1);
		break;
		case R.id.imageViewBg2:
		PreferenceUtil.setBackgroundDrawableId(this, R.drawable.bg_2);
		break;
		case R.id.imageViewBg3:
		PreferenceUtil.setBackgroundDrawableId(this, R.drawable.bg_3);
		break;
		case R.id.imageViewBg4:
		PreferenceUtil.setBackgroundDrawableId(this, R.drawable.bg_4);
		break;
		case R.id.imageViewBg5:
		PreferenceUtil.setBackgroundDrawableId(this, R.drawable.bg_5);
		break;
		case R.id.imageViewBg6:
		PreferenceUtil.setBackgroundDrawableId(this, R.drawable.bg_6);
		break;

		default:
		break;
		}
		
		finish();
	}
}
