/*
 * Holds a fragment together with its display title.
 */
package jalsavel.medical.fragment;

public class KSFragmentModel {
	public KSBaseFragment mFragment;
	public String mTitle = "";
	
	public KSFragmentModel (String title, KSBaseFragment fg){
		this.mTitle = title;
		this.mFragment = fg;
	}
}
