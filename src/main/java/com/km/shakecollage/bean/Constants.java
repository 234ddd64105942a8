/*
 * Holds the intent extra key under which the list of image paths is passed.
 */
package com.km.shakecollage.bean;

public class Constants {
	public final static String EXTRA_IMG_PATHLIST = "image_path_list";

}
