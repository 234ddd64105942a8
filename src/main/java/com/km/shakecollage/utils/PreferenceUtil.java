package com.km.shakecollage.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.shakecollage.R;

public class PreferenceUtil
{	
	
	public static final String BACKGROUND_INDEX = "background_index";	
	
	public static void setBackgroundDrawableId(Context context, int drawableId)
	{
		SharedPreferences sh = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sh.edit();

		editor.putInt(BACKGROUND_INDEX, drawableId);

		editor.commit();
	}

	public static int getBackgroundDrawableId(Context context)
	{
		SharedPreferences sh = context.getSharedPreferences(
				context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// The default is the bg_1 resource id itself, so callers get a valid drawable id before
		// a background has been stored.
		return sh.getInt(
				BACKGROUND_INDEX, R.drawable.bg_1);
	}

}
