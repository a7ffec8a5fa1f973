/*
 * Displays a web page whose title and url come from the intent data, with JavaScript enabled.
 * While a page loads, the title shows the loading text and the shared progress dialog is up. When
 * loading ends, both return to normal. The back key and the navigation back button both go through
 * doClose, which asks for confirmation first when the data flag ischat is true.
 */
package jalsavel.medical.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSAlertDialog;

public class KSWebViewActivity extends KSBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main_webview);

		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		super.initView();


		final String title = KSStringUtil.getString(data.get("title"));
		final String url = KSStringUtil.getString(data.get("url"));

		// 标题
		setTitleValue(title);

		// 网页
		WebView webView = (WebView) findViewById(R.id.webview);

		// 1 加载 URL
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY); // 设置滚动条的样式
		webView.setScrollbarFadingEnabled(true);// 滚动条渐隐

		// 2 资源加载, 开始, 结束
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				
				// This fires on every navigation inside the view, not only for the first url.
				// onPageFinished puts the original title back.
				setTitleValue(getString(R.string.process_loading));
				progressDialog.show();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				setTitleValue(title);
				progressDialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doClose();
			// Returning true consumes the key, so the default back handling does not finish the
			// activity behind doClose's back.
			return true;
		} 
		else{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		
		if (id == R.id.navigationbar_left) {// 返回
			doClose();
		}
		else{
			super.clickHandler(view);
		}
	}

	private void doClose(){
		boolean isChat = KSStringUtil.getBoolean(data.get("ischat"));
		// 正在咨询则提示
		if(isChat){
			new KSAlertDialog(this, this.getString(R.string.comm_alert), this.getString(R.string.check_quitzixun)) {
				@Override
				public void ok() {
					KSWebViewActivity.this.finish();
					super.ok();
				}
			};
		}
		else{
			finish();
		}
	}
}
