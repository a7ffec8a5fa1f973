package jalsavel.medical.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;

/**
 * 自定义控件-确认框，创建后即显示；点击确定调用ok()
 */
public class KSAlertDialog {
	private AlertDialog alertDialog;

	public KSAlertDialog(Context context, String title, String message) {
		this(context, title, message, context.getString(R.string.comm_confirm), context.getString(R.string.comm_cancle));
	}

	public KSAlertDialog(Context context, String title, String message, String okText, String cancelText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// An empty title shows the message alone.
		if (KSStringUtil.isNotEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ok();
			}
		});
		builder.setNegativeButton(cancelText, null);
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 点击确定，子类重写后调用super.ok()关闭
	 */
	public void ok() {
		alertDialog.dismiss();
	}
}
