/*
 * Maps a menu view id to a KSFragmentModel, which holds a label and a fragment. A model is created
 * on the first request for an id and is then cached in the process-wide singleton. Each later call
 * returns the same fragment instance. getFragmentModel looks up the label string and delegates
 * creation to createFragmentModel.
 */
package jalsavel.medical;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.fragment.KSAssayCheckFragment;
import jalsavel.medical.fragment.KSBaseFragment;
import jalsavel.medical.fragment.KSDrugStoreFragment;
import jalsavel.medical.fragment.KSFragmentModel;
import jalsavel.medical.fragment.KSHealthTipFragment;
import jalsavel.medical.fragment.KSMyCircleFragment;
import jalsavel.medical.fragment.KSNearHospitalFragment;
import jalsavel.medical.fragment.KSNearPharmacyFragment;
import jalsavel.medical.fragment.KSSeekAdviceFragment;
import jalsavel.medical.fragment.KSSeekBaikeFragment;
import jalsavel.medical.fragment.KSSeekTestFragment;

/**
 * Lint is silenced because the cache is a HashMap keyed by Integer.
 */
@SuppressLint("UseSparseArrays")
public class KSControlCenter {
	private Context mContext;
	private static KSControlCenter instance;
	
	/**
	 * Filled only by createFragmentModel and never cleared, so each id keeps one fragment for the
	 * singleton's lifetime.
	 */
	private Map<Integer, KSFragmentModel> mFragmentModelMaps = new HashMap<Integer, KSFragmentModel>();
	
	private KSControlCenter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Only the context from the first call is kept; the context given on later calls is ignored.
	 */
	public synchronized static KSControlCenter getInstance(Context context){
		if (instance == null) {
			instance = new KSControlCenter(context);
		}
		
		return instance;
	}
	
	public KSFragmentModel getFragmentModel(int id) {
		int keyId = 0;
		switch (id) {
		case R.id.seekadvice:
			// The seekadvice entry is labelled with the app name, not its own string.
			keyId = R.string.app_name;
			break;
		case R.id.mycircle:
			keyId = R.string.main_mycircle;
			break;
		case R.id.seektest:
			keyId = R.string.main_seektest;
			break;
		case R.id.healthtip:
			keyId = R.string.healthtip_recommend;
			break;
		case R.id.seekbaike:
			keyId = R.string.main_seekbaike;
			break;
		case R.id.drugstore:
			keyId = R.string.main_drugstore;
			break;
		case R.id.assaycheck:
			keyId = R.string.main_assaycheck;
			break;
		case R.id.nearhospital:
			keyId = R.string.main_nearhospital;
			break;
		case R.id.nearpharmacy:
			keyId = R.string.main_nearpharmacy;
			break;
		default:
			break;
		}
		
		// The label is resolved on every call, but it is used only when the model is first
		// created.
		String keyValue = mContext.getResources().getString(keyId);
		KSFragmentModel fragmentModel = mFragmentModelMaps.get(id);
		if (fragmentModel == null) {
			fragmentModel = createFragmentModel(id, keyValue);
		}
		
		return fragmentModel;
	}
	
	private KSFragmentModel createFragmentModel(int viewId, String keyValue) {
		KSBaseFragment fragment = null;
		switch (viewId) {
		case R.id.seekadvice:
			fragment = new KSSeekAdviceFragment();
			break;
		case R.id.mycircle:
			fragment = new KSMyCircleFragment();
			break;
		case R.id.seektest:
			fragment = new KSSeekTestFragment();
			break;
		case R.id.healthtip:
			fragment = new KSHealthTipFragment();
			break;
		case R.id.seekbaike:
			fragment = new KSSeekBaikeFragment();
			break;
		case R.id.drugstore:
			fragment = new KSDrugStoreFragment();
			break;
		case R.id.assaycheck:
			fragment = new KSAssayCheckFragment();
			break;
		case R.id.nearhospital:
			fragment = new KSNearHospitalFragment();
			break;
		case R.id.nearpharmacy:
			fragment = new KSNearPharmacyFragment();
			break;
		default:
			break;
		}
		
		// An id outside the switch gives a model with a null fragment, and that model is cached
		// too.
		KSFragmentModel fragmentModel = new KSFragmentModel(keyValue, fragment);
		mFragmentModelMaps.put(viewId, fragmentModel);
		
		return fragmentModel;
	}
}
