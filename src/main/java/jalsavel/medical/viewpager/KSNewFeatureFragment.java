package jalsavel.medical.viewpager;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jalsavel.medical.comm.KSLog;

@SuppressLint("ValidFragment")
public class KSNewFeatureFragment extends Fragment{

	private int resId;

	public KSNewFeatureFragment(){
	}

	/**
	 * The layout id is kept in the arguments too, so a fragment that the system makes again with
	 * the no-arg constructor gets it back.
	 */
	public KSNewFeatureFragment(int resId){
		this.resId = resId;
		Bundle args = new Bundle();
		args.putInt("resId", resId);
		setArguments(args);
	}

	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = null;
		resId = getArguments().getInt("resId");
		// If inflation fails, the error is logged and the page gets a null view.
		try{
			view = inflater.inflate(resId, null);
		}catch (Exception e){
			KSLog.printException("新版特性出错", e);
		}
		return view;
	}
}
