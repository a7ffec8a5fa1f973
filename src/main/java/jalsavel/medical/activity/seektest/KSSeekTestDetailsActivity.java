/*
 * Runs a yes/no symptom self-test. initData posts the "testId" to /app/diseasetest/load.htm. On
 * status code 8, the testDesc and testResult strings are split on § into two arrays, one of
 * symptom prompts and one of results, both read by position. The intro is then shown, along with
 * the prompt at slDesc. clickButton walks the prompts through the shared index slDesc. "Yes" shows
 * the result paired with the current prompt. "No" moves on to the next prompt, and after the last
 * one it shows a fixed no-symptom message. "Finish" goes back to the first prompt.
 */
package jalsavel.medical.activity.seektest;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.customui.KSFilletFrame;
import jalsavel.medical.customui.KSToast;

import org.json.JSONObject;

/**
 * 症状自测结果界面
 * 
 */
public class KSSeekTestDetailsActivity extends KSBaseActivity {

	private String TAG = "疾病自测详情";
	private String seekDescs[]; // 症状描述
	private String seekResults[]; // 症状结果
	private LinearLayout btnLalout;// 按钮层
	private LinearLayout seekFinish; // 结果层
	private TextView finishCount; // 结果文字
	private KSFilletFrame symtom; // 症状描述层
	/**
	 * Index into both arrays. It is reset to 0 whenever a result is shown or the test restarts, so
	 * between clicks it stays within 0 to seekDescs.length - 1.
	 */
	private int slDesc; /* 当前症状的下标 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.seektest_details);
		LinearLayout seekfinish = (LinearLayout) findViewById(R.id.seek_finish);
		// The result layer starts hidden; only clickButton makes it visible.
		seekfinish.setVisibility(View.GONE);

		super.onCreate(savedInstanceState);

	}

	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG + "===data:" + data);
		// The request is sent from initData. Its callback looks up the symptom frame with
		// findViewById itself and does not rely on the field set in initView.
		doQuery();
	}

	@Override
	protected void initView() {
		super.initView();

		String testName = KSStringUtil.getString(data.get("testName"));
		setTitleValue(testName);

		// 设置对勾的图片
		TextView finishicn = (TextView) findViewById(R.id.finish_icon);
		Drawable drawable = getResources().getDrawable(R.drawable.icon_finish);
		// setCompoundDrawables draws only drawables whose bounds are already set, so the tick icon
		// is fixed at 39 by 38 pixels.
		drawable.setBounds(0, 0, 39, 38);
		finishicn.setCompoundDrawables(drawable, null, null, null);

		symtom = (KSFilletFrame) findViewById(R.id.symptom);
		btnLalout = (LinearLayout) findViewById(R.id.btn_lay);
		seekFinish = (LinearLayout) findViewById(R.id.seek_finish);// 获取结果层
		finishCount = (TextView) findViewById(R.id.finish_count);

	}

	/** 请求网络提交数据 */
	public void doQuery() {
		if (notNetwork()) {
			return;
		}

		// The dialog is dismissed again in the success handler's finally block, in the JSON
		// failure handler and in onFinish.
		progressDialog.show();

		// 访问网络
		requestHttp();
	}

	/** 访问http协议 */
	public void requestHttp() {
		RequestParams params = new RequestParams();
		String seekId = KSStringUtil.getString(data.get("testId"));
		params.put("testId", seekId); // 获取症状的问题

		KSHttp.post("/app/diseasetest/load.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					Map<String, Object> response = KSJson.toMap(json);
					int statusCode = KSStringUtil.getInt(response.get("statusCode"));

					// Only status 8 loads the test. Any other code is passed to
					// KSToast.showErrorMessage.
					if (statusCode == 8) {
						// The arrays are cleared first, so if parsing below throws, clickButton
						// sees null and ignores taps rather than using an earlier test.
						seekDescs = null;
						seekResults = null;
						@SuppressWarnings("unchecked")
						Map<String, Object> result = (Map<String, Object>) response.get("result");

						// 把症状描述、症状结果，放入数组中，并分开
						String seekDesc = KSStringUtil.getString(result.get("testDesc"));
						// String.split drops trailing empty entries. A testDesc of "A§B§" gives
						// two prompts, and "§§" gives an empty array. Entry i of testResult is
						// shown when the user answers yes to prompt i.
						String seekResult = KSStringUtil.getString(result.get("testResult"));

						// 把症状描述利用§分隔符分开成数组
						seekDescs = seekDesc.split("§");

						// 把症状结果利用§分隔符分开成数组
						seekResults = seekResult.split("§");

						KSFilletFrame desc = (KSFilletFrame) findViewById(R.id.describe);
						String intro = KSStringUtil.getString(result.get("testIntro"));
						// The pattern is a regex matching either a carriage return or a line feed,
						// and each match is deleted, so the intro shows as one run of text.
						intro = intro.replaceAll("\r|\n", "");
						desc.initData(R.string.seektest_describe, intro);

						KSFilletFrame symtom = (KSFilletFrame) findViewById(R.id.symptom);
						symtom.initData(R.string.seektest_symptom, KSStringUtil.getString(seekDescs[slDesc]));

					} else {
						KSToast.showErrorMessage(getBaseContext(), statusCode);
					}

				} catch (Exception e) {
					// Any exception while reading the response, such as a missing "result" map,
					// shows the generic failure text.
					KSToast.showErrorMessage(getBaseContext(), getResources().getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				} finally {
					progressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSSeekTestDetailsActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSSeekTestDetailsActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();

			}

		});

	}

	@Override
	public void clickHandler(View view) {
		switch (view.getId()) {
		// 标题点击事件
		case R.id.navigationbar_center:
			// A tap on the title is only logged.
			KSLog.print(TAG + "===点击标题");
			break;
		default:
			super.clickHandler(view);
			break;
		}

	}

	/**
	 * 点击事件
	 * 
	 * @param view
	 */
	public void clickButton(View view) {

		// seekDescs is null before loading or after a failed parse, and it is empty when testDesc
		// holds only § separators. In either case, taps are ignored.
		if (seekDescs == null || seekDescs.length <= 0) {
			return;
		}
		switch (view.getId()) {
		case R.id.seektest_yes://点击“是”，显示当前症状对应的结果
			// Every path that passes the end of the array resets slDesc to 0, so this test holds
			// whenever the guard above has passed.
			if (slDesc <= seekDescs.length - 1) {
				String descStr = "";
				if (this.seekResults != null) {
					// This is the result paired with the current prompt: answering yes to the
					// second prompt (slDesc 1) shows seekResults[1].
					descStr = seekResults[slDesc];
				}

				btnLalout.setVisibility(View.GONE);
				symtom.setVisibility(View.GONE);
				seekFinish.setVisibility(View.VISIBLE);

				TextView fTitle = (TextView) seekFinish.findViewById(R.id.finish_title);
				fTitle.setVisibility(View.VISIBLE);
				finishCount.setText(KSStringUtil.getString(descStr));
				// 症状描述数组号码归0 从头开始
				this.slDesc = 0;
				// Loads the first prompt into the hidden frame; the finish button loads it again.
				symtom.initData(R.string.seektest_symptom, KSStringUtil.getString(seekDescs[slDesc]));
			}
			break;
		case R.id.seektest_no:
			// 症状描述数组号码+1
			this.slDesc++;
			if (slDesc < seekDescs.length) {// 如果按钮点下去后不足了总数调转到下一页
				symtom.initData(R.string.seektest_symptom, KSStringUtil.getString(seekDescs[slDesc]));
			} else {// 否则显示无症状的结果

				// 跳转到结果层
				btnLalout.setVisibility(View.GONE);
				// With three prompts, the third "no" sets slDesc to 3, which fails the test above
				// and reaches this branch.
				symtom.setVisibility(View.GONE);

				seekFinish.setVisibility(View.VISIBLE);

				// 获取无症状的固定文字去掉计数
				TextView fTitle = (TextView) seekFinish.findViewById(R.id.finish_title);
				fTitle.setVisibility(View.GONE);
				finishCount.setText(R.string.seektest_overall);

				// 症状描述数组号码归0 从头开始
				this.slDesc = 0;
			}
			break;
		case R.id.seektest_finish:

			// Restores the buttons and the prompt frame that either result hid, and restarts from
			// the first prompt.
			btnLalout.setVisibility(View.VISIBLE);
			symtom.setVisibility(View.VISIBLE);
			seekFinish.setVisibility(View.GONE);

			this.slDesc = 0;
			symtom.initData(R.string.seektest_symptom, KSStringUtil.getString(seekDescs[slDesc]));
			break;
		}

	}

}
