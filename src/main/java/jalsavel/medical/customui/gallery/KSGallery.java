/*
 * One image in the gallery grid: its file path and its selection flag.
 */
package jalsavel.medical.customui.gallery;

public class KSGallery {
	public String sdcardPath;
	public boolean isSeleted = false;
}
