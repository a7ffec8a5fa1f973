/*
 * Shows one health tip as a web page loaded from the server's preview address, using the tipId
 * from the inherited data map. While a page loads, the title shows the loading text and the
 * inherited progress dialog is shown. When the page finishes, both are restored from the title
 * field that initView fills. A navigation-bar favourite toggle works as on the drug screen but
 * with type code 7 and tipId, and it is refreshed on view setup and after login.
 */
package jalsavel.medical.activity.healthtip;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.local.KSLocalMemory;

/**
 * 健康贴士--健康贴士详情
 *
 */
public class KSHealthTipDetailsActivity extends KSBaseActivity {

	private String TAG = "健康贴士详情";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.healthtip_details);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG + "===data:" + data);
		this.doQuery();
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			// Assigns the inherited title field, not a local, because onPageFinished puts this
			// value back after each load.
			title=this.getResources().getString(R.string.healthtip_detials);
			setTitleValue(title);
			initFavourButton();
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	private void doQuery() {
		String healthId = KSStringUtil.getString(data.get("tipId"));
		String url = KSHttp.getAbsoluteUrl("/app/healthtip/preview.htm");
		// With a tipId of 42 the request ends in /app/healthtip/preview.htm?tipId=42.
		url += "?" + "tipId" + "=" + healthId;
		KSLog.print(TAG + "===url:" + url);
		WebView webView = (WebView)findViewById(R.id.health_details);
		webView.loadUrl(url);
		// The scrollbar draws over the content instead of taking width.
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		
		// Each page start swaps the title for the loading text and shows the dialog, and each
		// finish reverses both. Having a WebViewClient installed also keeps followed links loading
		// inside this WebView.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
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
	
	/**
	 * 初始化收藏按钮状态
	 */
	private void initFavourButton() {
		ImageView rightButton = (ImageView) findViewById(R.id.navigationbar_right_image);
		boolean isFavour =KSLocalMemory.getInstance().isUserFavour(7, KSStringUtil.getString(data.get("tipId")));
		if (isFavour) {
			rightButton.setImageResource(R.drawable.navigation_favour_on);
		} else {
			rightButton.setImageResource(R.drawable.navigation_favour_off);
		}
	}
	
	@Override
	protected void loginSuccess() {
		this.initFavourButton();
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.navigationbar_right_image:
			KSLog.print(TAG + "===收藏");
			// Toggles the favourite only when notNetwork() returns false and checkLoginUser
			// accepts the current user.
			if(!this.notNetwork() && KSUIUtil.checkLoginUser(KSHealthTipDetailsActivity.this)) {
				KSHttp.doFavour(KSHealthTipDetailsActivity.this, 7, 
						KSStringUtil.getString(data.get("tipId")), (ImageView)findViewById(R.id.navigationbar_right_image));
			}
			break;
		default:
			super.clickHandler(view);
			break;
		}
	}

}
