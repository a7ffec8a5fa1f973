package jalsavel.medical.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsavel.medical.R;

/**
 * 自定义控件-圆角框，显示标题和内容
 */
public class KSFilletFrame extends LinearLayout {
	private TextView titleText;
	private TextView contentText;

	public KSFilletFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.customui_filletframe, this, true);
		titleText = (TextView) findViewById(R.id.fillet_title);
		contentText = (TextView) findViewById(R.id.fillet_content);
	}

	/**
	 * 设置标题和内容
	 */
	public void initData(int titleResId, String content) {
		titleText.setText(titleResId);
		contentText.setText(content);
	}
}
