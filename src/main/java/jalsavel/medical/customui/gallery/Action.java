/*
 * Intent actions that KSGalleryActivity checks to choose multiple or single image picking.
 */
package jalsavel.medical.customui.gallery;

public class Action {
	public static final String ACTION_MULTIPLE_PICK = "jalsavel.medical.ACTION_MULTIPLE_PICK";

	public static final String ACTION_PICK = "jalsavel.medical.ACTION_PICK";
}
