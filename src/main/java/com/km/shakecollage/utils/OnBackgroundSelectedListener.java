/*
 * Callback that receives the drawable resource id of a chosen background.
 */
package com.km.shakecollage.utils;

public interface OnBackgroundSelectedListener 
{
	void onBackgroundSelected(int drawableId);
}
