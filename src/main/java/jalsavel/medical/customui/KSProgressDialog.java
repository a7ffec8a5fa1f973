package jalsavel.medical.customui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 自定义控件-进度框
 */
public class KSProgressDialog extends ProgressDialog {

	public KSProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
