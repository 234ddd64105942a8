/*
 * Pairs an image path on storage with whether it is currently selected.
 */
package com.km.shakecollage.bean;

public class GalleryBean  {
	public String sdcardPath = null;
	public boolean isSelected = false;
}
