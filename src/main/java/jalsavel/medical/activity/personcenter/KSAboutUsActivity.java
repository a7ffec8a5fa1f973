/*
 * Shows the about page with the version name and an HTML notice whose two links lead to in-app
 * actions. The anchors carry the hrefs 1 and 2 as keys rather than addresses. initView swaps each
 * URLSpan that Html.fromHtml produced for a MyURLSpan, whose onClick opens the service terms in
 * KSWebViewActivity or offers to dial the hotline.
 */
package jalsavel.medical.activity.personcenter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAlertDialog;

public class KSAboutUsActivity extends KSBaseActivity {
	
	private static final String TAG = "个人中心-关于我们activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_aboutus);
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			TextView text2, content;
			setTitleValue(getString(R.string.title_aboutus));
			text2 = (TextView) findViewById(R.id.text2);
			text2.setText("v " + getString(R.string.app_versionName));
			content = (TextView) findViewById(R.id.content);
			String value = "&nbsp;&nbsp;&nbsp;&nbsp;《不想死自医测》是一款医疗软件，此版本适用于Android操作系统（建议使用2.1以上固件），对于在使用其他操作系统的设备上使用本软件，出现的任何问题，示例软件公司不承担责任。本软件的下载、安装和使用完全免费，示例软件公司不收取任何费用，下载、使用过程中产生的GPRS数据流量费用，由运营商收取。本软件的下载、安装及使用等受<a href='1'>《示例服务条例》</a>的约束。<br/>&nbsp;&nbsp;&nbsp;&nbsp;咨询热线：<a href='2'>400-000-0000</a>";
			content.setText(Html.fromHtml(value));
			// LinkMovementMethod is what passes taps to the clickable spans; without it the links
			// would not respond.
			content.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence text = content.getText();
			if (text instanceof Spannable) {
				int end = text.length();
				Spannable sp = (Spannable) content.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				// clearSpans strips every span from the copy so only the replacements remain;
				// their ranges are read from the original sp, which still holds the URLSpans.
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.clearSpans();
				for (URLSpan url : urls) {
					MyURLSpan myURLSpan = new MyURLSpan(KSAboutUsActivity.this, url.getURL());
					style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				content.setText(style);
			}
		} catch (Exception ex) {
			KSLog.printException(TAG, ex);
		}
	}
	
	/**
	 * Draws links in the blue colour resource without an underline and acts on the href key when
	 * clicked.
	 */
	static class MyURLSpan extends ClickableSpan {
		Context context;
        private String url;

        MyURLSpan(Context context, String url) {
        	this.context = context;
            this.url = url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(context.getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        	// href 1 opens service.html on the host returned by KSHttp.getAvailableHost, href 2
        	// asks for confirmation before dialling, and any other value does nothing.
        	if("1".equals(url)) {
				Map<String, Object> obj = new HashMap<String, Object>();
				obj.put("title", context.getString(R.string.title_ksservice));
				obj.put("url", KSHttp.getAvailableHost() + "/service.html");
				KSUIUtil.openActivity(context, obj, KSWebViewActivity.class);
        	} else if("2".equals(url)) {
        		final String callPhone = "400-000-0000";
				// The anonymous dialog overrides ok so that the call is placed first and the base
				// ok runs after it.
				new KSAlertDialog(context, context.getString(R.string.check_callphone), callPhone) {
					@Override
					public void ok() {//点击确定
						KSUIUtil.openCallPhone(context, callPhone);
						super.ok();
					}
				};
        	}
        }
    }

}
