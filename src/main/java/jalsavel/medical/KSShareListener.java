/*
 * Shows the result of a share as a bottom toast on the stored context. All three completion
 * callbacks show the success message, an error shows the failure message, and a cancel shows
 * nothing.
 */
package jalsavel.medical;

import android.content.Context;

import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;

import jalsavel.medical.customui.KSToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享
 *
 *
 */
public class KSShareListener implements IBaiduListener {
	/**
	 * This context is used for both the toast and the string lookup, so it must stay valid until
	 * the share callback arrives.
	 */
	private Context context;

    public KSShareListener(Context _context){
    	context = _context;
    }

    @Override
    public void onComplete(JSONObject response) {
    	KSToast.showToastBottom(context, context.getString(R.string.success_share));
    }

    @Override
    public void onComplete(JSONArray response) {
    	KSToast.showToastBottom(context, context.getString(R.string.success_share));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(BaiduException e) {
    	KSToast.showToastBottom(context, context.getString(R.string.error_share));
    }

    @Override
    public void onComplete() {
    	KSToast.showToastBottom(context, context.getString(R.string.success_share));
    }
}
