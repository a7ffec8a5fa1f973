/*
 * Shows success, error and plain toasts through three static Toast instances that are created on
 * first use and reused afterwards. Success and error toasts get an icon placed before their text.
 * The first showing of each is LENGTH_LONG; later ones are switched to LENGTH_SHORT and only their
 * text changes. The no-more, empty-search, bottom and center messages all share one plain toast,
 * so each replaces whatever that toast was showing, and cancleToast cancels only that one.
 */
package jalsavel.medical.customui;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.local.KSLocalMemory;

public class KSToast {

	private static Toast toast;
	private static Toast successToast;
	private static Toast errorToast;

	public static void showSuccessMessage(Context context,CharSequence message){
		// The toast is built once from the first caller's context. The icon is inserted at index 0
		// of the toast's own LinearLayout so it sits before the message text.
		if(successToast == null){
			successToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) successToast.getView();
			ImageView iconView = new ImageView(context);
			iconView.setImageResource(R.drawable.icon_success);
			toastView.addView(iconView, 0);
		}else{
			successToast.setDuration(Toast.LENGTH_SHORT);
			successToast.setText(message);
		}
		successToast.setGravity(Gravity.CENTER, 0, 0);
		successToast.show();	
	}

	public static void showErrorMessage(Context context, int errorCode){
		// The code is looked up as a string key in KSLocalMemory. When nothing is found, the
		// generic failure text is used with the code appended; for example, code 404 gives the
		// comm_failure text followed by [404].
		String errorMsg = KSLocalMemory.getInstance().getErrorMessage(errorCode+"");
		if(KSStringUtil.isEmpty(errorMsg)){
			errorMsg = context.getResources().getString(R.string.comm_failure)+"["+errorCode+"]";
		}
		showErrorMessage(context, errorMsg);
	}
	public static void showErrorMessage(Context context,CharSequence message){
		// Follows the same pattern as the success toast, but with the error icon.
		if(errorToast == null){
			errorToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
			LinearLayout toastView = (LinearLayout) errorToast.getView();
			ImageView iconView = new ImageView(context);
			iconView.setImageResource(R.drawable.icon_error);
			toastView.addView(iconView, 0);
		}else{
			errorToast.setDuration(Toast.LENGTH_SHORT);
			errorToast.setText(message);
		}

		errorToast.setGravity(Gravity.CENTER, 0, 0);
		errorToast.show();	
	}

	public static void showNoNetworkMessage(Context context){
		// This goes through the error toast, so it carries the error icon and reuses that
		// instance.
		showErrorMessage(context, context.getString(R.string.error_network));
	}

	public static void showNoMoreMessage(Context context){
		String errorMsg = context.getResources().getString(R.string.comm_nomore);
		// Both this message and the empty-search, bottom and center messages reuse the shared
		// plain toast.
		if(toast == null){
			toast = Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(errorMsg);
		}
		toast.show();
	}

	public static void showEmptySearchMessage(Context context){
		String errorMsg = context.getResources().getString(R.string.comm_emptysearch);
		if(toast == null){
			toast = Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(errorMsg);
		}
		toast.show();
	}

	public static void showToastBottom(Context context,CharSequence message){
		if(toast == null){
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(message);
		}
		toast.show();	
	}

	public static void showToastCenter(Context context, CharSequence message){
		if(toast == null){
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		}else{
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setText(message);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Only the shared plain toast is cancelled; the success and error toasts keep showing.
	 */
	public static void cancleToast(){
		if(toast != null){
			toast.cancel();
		}
	}
}
