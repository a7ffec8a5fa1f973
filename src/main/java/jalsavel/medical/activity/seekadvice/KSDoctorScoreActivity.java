/*
 * Lets the user rate a doctor with a star bar and a written comment, then posts both to the
 * appraisal endpoint. initView wires the confirm button and a live character counter, and
 * clickHandler sends a confirm tap to doRequest. doRequest checks for a network and a non-empty
 * comment, then shows the progress dialog. It sends userId, the docId from the inherited data map,
 * the whole-number rating and the text. On a success status it closes with result code 400, which
 * KSDoctorScoreListActivity watches for, and every finish path dismisses the dialog.
 */
package jalsavel.medical.activity.seekadvice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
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
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

// 问医生评价activity
public class KSDoctorScoreActivity extends KSBaseActivity {

	private static final String TAG = "问医生评价activity";

	private TextView desc;
	private EditText content;
	private RatingBar ratingBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place for any view lookups
		// made while the base class creates the screen.
		setContentView(R.layout.seekadvice_doctor_score);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			setTitleValue(getString(R.string.title_score));
			
			Button rightButton = (Button) findViewById(R.id.navigationbar_right_button);
			rightButton.setText(getString(R.string.comm_confirm));
			rightButton.setVisibility(View.VISIBLE);
			
			ratingBar = (RatingBar) findViewById(R.id.rating);
			content = (EditText) findViewById(R.id.content);
			desc = (TextView) findViewById(R.id.describe);
			// After every edit the counter shows the current length against 100, for example
			// 37/100 after 37 characters; it only displays the count.
			content.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					int num = KSDoctorScoreActivity.this.content.getText().toString().length();
					KSDoctorScoreActivity.this.desc.setText(num + "/100");
				}
			});
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
	
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		if (id == R.id.navigationbar_right_button) {
			KSLog.print(TAG + "===点击确定按钮");
			doRequest();
		} else {
			super.clickHandler(view);
		}
	}
	
	private void doRequest() {
		// Returns without validating or sending anything when the base class reports no network.
		if(super.notNetwork()){
			return;
		}
		String content = KSStringUtil.getString(this.content.getText());
		// An empty comment is refused with a toast and no request is made, even if stars were set.
		if(KSStringUtil.isEmpty(content)){
			KSToast.showToastBottom(this, getString(R.string.valid_emptyscore));
			return;
		}
		progressDialog.setMessage(getString(R.string.process_score));
		progressDialog.show();
		
    	RequestParams params = new RequestParams();
    	params.put("userId", KSLocalMemory.getInstance().getUserId());
    	params.put("docId", KSStringUtil.getString(data.get("docId")));
    	// The float rating is truncated, not rounded, to an int: 3.5 stars is sent as 3 and 0.5 as
    	// 0.
    	params.put("point", KSStringUtil.getString(Double.valueOf(ratingBar.getRating()).intValue()));
    	params.put("content", content);
    	KSHttp.post("/app/appraisal/add.htm", params, new JsonHttpResponseHandler(){
    		@Override
    		public void onSuccess(JSONObject json) {
				try {
					Map<String,Object> root = KSJson.toMap(json);
					int statusCode = KSStringUtil.getInt(root.get("statusCode"));
					// Only status code 8 takes the success branch; any other code is handed to the
					// toast helper to pick its message.
					if (statusCode == 8) {
						KSToast.showSuccessMessage(KSDoctorScoreActivity.this, getString(R.string.success_score));
						// Result code 400 is the code KSDoctorScoreListActivity checks before
						// reloading its list and the doctor's totals.
						KSUIUtil.finishActivityForResult(KSDoctorScoreActivity.this, null, 400);
					} else {
						KSToast.showErrorMessage(KSDoctorScoreActivity.this, statusCode);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(KSDoctorScoreActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			@Override
			public void onFailure(Throwable e, JSONObject json) {
				super.onFailure(e, json);
				KSToast.showErrorMessage(KSDoctorScoreActivity.this,getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFailure(Throwable e, String s) {
				super.onFailure(e, s);
				KSToast.showErrorMessage(KSDoctorScoreActivity.this,getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFinish() {
				// Runs after both success and failure; an exception while dismissing the dialog is
				// swallowed so it cannot escape the callback.
				try {
					super.onFinish();
					progressDialog.dismiss();
				} catch (Exception e) {}
			}
    	});
	}
}
