/*
 * Mutable holder pairing a path string with a selected flag that starts false.
 */
package cn.zalvalia.star.imagepick;

public class CustomGallery {

	public String sdcardPath;

	public boolean isSeleted = false;
}
