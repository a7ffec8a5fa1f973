/*
 * Nearby-hospital list that takes all its behaviour from KSHospitalListView and only starts the
 * first load once built.
 */
package jalsavel.medical.listview;

import android.content.Context;
import android.util.AttributeSet;

import jalsavel.medical.listview.seekadvice.KSHospitalListView;

/**
 * 附近的医院
 */
public class KSNearHospitalListView extends KSHospitalListView {
	
	public KSNearHospitalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		firstLoad();
	}

}
