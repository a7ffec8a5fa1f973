/*
 * Lets the user edit their nickname and saves a changed one on the server and on the device. The
 * field is prefilled from the in-memory user info. The navigation bar's confirm button runs
 * clickHandler, which either rejects blank input, closes on an unchanged name, or calls doSubmit.
 * doSubmit posts userId and nickName and treats a statusCode of 8 as success. It then writes the
 * same user-info map to the stored user list, the last-user record and memory, and finishes with
 * result code 700.
 */
package jalsavel.medical.activity.personcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.local.KSLocalFile;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * @ClassName: KSChangeNicknameActivity
 * @Description: 修改昵称
 */

public class KSChangeNicknameActivity extends KSBaseActivity {

	private static final String TAG = "修改昵称activity";

	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_changenickname);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			setTitleValue(getString(R.string.title_changenickname));
			editText = (EditText) findViewById(R.id.content);
			// Prefill with the nickname from the in-memory user info, so an unedited field later
			// matches it and the confirm click just closes the screen.
			editText.setText(KSStringUtil.getString(KSLocalMemory.getInstance().getUserInfo().get("nickName")));

			Button rightButton = (Button) findViewById(R.id.navigationbar_right_button);
			rightButton.setText(getString(R.string.comm_confirm));
			rightButton.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	@Override
	public void clickHandler(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.navigationbar_right_button:
				// Without a network the click is dropped before any validation or request.
				if (notNetwork()) {
					return;
				}
				String nickName = KSStringUtil.getString(editText.getText());
				if (KSStringUtil.isEmpty(nickName)) {
					String alertMsg = getString(R.string.valid_emptynickname);
					// Everything from the last newline on is dropped, the same trimming the
					// password form applies to its joined messages.
					alertMsg = alertMsg.substring(0, alertMsg.lastIndexOf("\n"));
					KSToast.showToastBottom(this, alertMsg);
				} else if (nickName.equals(KSLocalMemory.getInstance().getUserInfo().get("nickName"))) {
					// An unchanged nickname closes with plain finish, sends no request and sets no
					// result code.
					finish();
				} else {
					doSubmit(nickName);
				}
				break;

			default:
				super.clickHandler(v);
				break;
		}
	}

	private void doSubmit(final String nickName) {
		progressDialog.setMessage(getString(R.string.process_modify));
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("userId", KSLocalMemory.getInstance().getUserId());
		params.put("nickName", nickName);

		// Only userId and nickName go with this request; the password screen posts to the same
		// path with password fields instead.
		KSHttp.post("/app/appuser/update.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Map<String, Object> map = KSJson.toMap(response);
					int statusCode = KSStringUtil.getInt(map.get("statusCode"));
					// Only a statusCode of 8 counts as success; any other value is passed to
					// showErrorMessage as an int.
					if (statusCode == 8) {
						KSToast.showSuccessMessage(KSChangeNicknameActivity.this, getString(R.string.success_modify));

						// 更新所有用户
						Map<String, Object> userInfo = KSLocalMemory.getInstance().getUserInfo();
						// The new nickname goes into the user-info map first, so the list,
						// last-user and memory saves below all carry it.
						userInfo.put("nickName", nickName);
						List<Map<String, Object>> allUsers = KSLocalFile.getInstance().getAllUsers(KSChangeNicknameActivity.this);
						// 第三方登录的用户不在列表中，不能替换首位的手机账号
						if (allUsers != null && allUsers.size() > 0 && allUsers.get(0).get("userName").equals(userInfo.get("userName"))) {
							// The first stored user is replaced only when its userName matches the
							// current user; removing and re-adding at index 0 keeps that entry
							// first.
							allUsers.remove(0);
							allUsers.add(0, userInfo);
						}
						// The list is saved whether or not an entry was replaced.
						KSLocalFile.getInstance().saveAllUsers(KSChangeNicknameActivity.this, allUsers);

						// 保存最后用户
						KSLocalFile.getInstance().saveLastUser(KSChangeNicknameActivity.this, userInfo);

						// 更新内存
						KSLocalMemory.getInstance().setUserInfo(userInfo);

						// Closing here with result code 700 and no data means a caller only sees
						// 700 after a saved change.
						KSUIUtil.finishActivityForResult(KSChangeNicknameActivity.this, null, 700);
					} else {
						KSToast.showErrorMessage(KSChangeNicknameActivity.this, statusCode);
					}
				} catch (Exception e) {
					// Any exception in parsing or saving, even after the success toast, also shows
					// the generic failure message.
					KSToast.showErrorMessage(KSChangeNicknameActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Both onFailure overloads, for JSON and for text error bodies, show the same
				// failure message and log the throwable.
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSChangeNicknameActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				KSToast.showErrorMessage(KSChangeNicknameActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, so the dialog opened in doSubmit is
				// always dismissed here; errors from dismissing or hiding the keyboard are
				// ignored.
				try {
					progressDialog.dismiss();
					KSUIUtil.hideKeyboard(KSChangeNicknameActivity.this);
				} catch (Exception e) {
				}
			}
		});
	}
}
