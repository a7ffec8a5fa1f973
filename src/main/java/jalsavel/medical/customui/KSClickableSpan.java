/*
 * Colours a text span with the green_word colour and no underline; a tap only passes the stored
 * value to KSLog.print, which records it only in dev mode.
 */
package jalsavel.medical.customui;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;

public class KSClickableSpan extends ClickableSpan {
	private Context context;
	private String value;

	public KSClickableSpan(Context cx, String string) {
		context = cx;
		value = string;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(context.getResources().getColor(R.color.green_word));
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		KSLog.print("=======value:" + value);
	}

}
