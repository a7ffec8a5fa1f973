/*
 * Lets the user change their password from a form with old, new and confirmation fields. On
 * confirm, clickHandler runs validForm, which checks the old password against the userPass held in
 * memory and requires the new one to match the confirmation. It then calls doSubmit, which posts
 * userId, the old password and the new one. When the reply's statusCode is 8, the new password is
 * written into the user-info map. That map is saved as the first stored user and the last user,
 * set back into memory, and the activity finishes.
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
 * @ClassName: KSChangePasswordActivity
 * @Description: 修改密码
 */

public class KSChangePasswordActivity extends KSBaseActivity {

	private static final String TAG = "修改密码activity";

	private EditText oldPassword;
	private EditText newPassword;
	private EditText checkPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pc_changepassword);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			setTitleValue(getString(R.string.title_changepassword));

			oldPassword = (EditText) findViewById(R.id.text1);
			newPassword = (EditText) findViewById(R.id.text2);
			checkPassword = (EditText) findViewById(R.id.text3);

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
				// Without a network the click is dropped before the form is validated.
				if (notNetwork()) {
					return;
				}
				if (validForm()) {
					doSubmit();
				}
				break;

			default:
				super.clickHandler(v);
				break;
		}
	}

	private boolean validForm() {
		// Each failed check appends its message string and the form passes only when none was
		// appended; the old-password and new-password checks are independent, so both can report
		// at once.
		boolean flag = false;
		String oldPsw = KSStringUtil.getString(oldPassword.getText());
		String newPsw = KSStringUtil.getString(newPassword.getText());
		String checkPsw = KSStringUtil.getString(checkPassword.getText());
		StringBuilder msg = new StringBuilder();
		if (KSStringUtil.isEmpty(oldPsw)) {
			msg.append(getString(R.string.valid_emptyoldpsw));
		} else if (!oldPsw.equals(KSLocalMemory.getInstance().getUserInfo().get("userPass"))) {
			msg.append(getString(R.string.valid_oldpswerror));
		}
		if (KSStringUtil.isEmpty(newPsw)) {
			msg.append(getString(R.string.valid_emptynewpsw));
		} else if (!newPsw.equals(checkPsw)) {
			msg.append(getString(R.string.valid_newpswcheck));
		}

		if (KSStringUtil.isEmpty(msg.toString())) {
			flag = true;
		} else {
			// The text is cut at its last newline. For example, a wrong old password plus a
			// mismatched confirmation gives two messages joined together, and the toast shows them
			// as two lines without a trailing break.
			String alertMsg = msg.substring(0, msg.lastIndexOf("\n"));
			KSToast.showToastBottom(this, alertMsg);
		}
		return flag;
	}

	private void doSubmit() {
		// The fields are read again here rather than passed from validForm; the final locals are
		// captured by the response handler.
		final String oldPsw = KSStringUtil.getString(oldPassword.getText());
		final String newPsw = KSStringUtil.getString(newPassword.getText());
		progressDialog.setMessage(getString(R.string.process_modify));
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("userId", KSLocalMemory.getInstance().getUserId());
		// The old password is sent as userPass alongside newPass, so the server receives both
		// values.
		params.put("userPass", oldPsw);
		params.put("newPass", newPsw);
		KSHttp.post("/app/appuser/update.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					Map<String, Object> map = KSJson.toMap(response);
					int statusCode = KSStringUtil.getInt(map.get("statusCode"));
					// Only a statusCode of 8 counts as success; other values go to
					// showErrorMessage as an int.
					if (statusCode == 8) {
						KSToast.showSuccessMessage(KSChangePasswordActivity.this, getString(R.string.success_modify));

						// 更新所有用户
						Map<String, Object> userInfo = KSLocalMemory.getInstance().getUserInfo();
						// The new password is stored in the user-info map so later local checks in
						// validForm compare against it.
						userInfo.put("userPass", newPsw);
						List<Map<String, Object>> allUsers = KSLocalFile.getInstance().getAllUsers(KSChangePasswordActivity.this);
						if (allUsers != null && allUsers.size() > 0) {
							// When the stored list is non-empty its first entry is replaced by the
							// current user info with no userName check, unlike the nickname
							// screen.
							allUsers.remove(0);
							allUsers.add(0, userInfo);
						}
						KSLocalFile.getInstance().saveAllUsers(KSChangePasswordActivity.this, allUsers);

						// 保存最后用户
						KSLocalFile.getInstance().saveLastUser(KSChangePasswordActivity.this, userInfo);

						// 更新内存
						KSLocalMemory.getInstance().setUserInfo(userInfo);

						// Closes with plain finish, so no result code is set for the caller.
						KSChangePasswordActivity.this.finish();
					} else {
						KSToast.showErrorMessage(KSChangePasswordActivity.this, statusCode);
					}
				} catch (Exception e) {
					// An exception in parsing or saving, even after the success toast, shows the
					// generic failure message.
					KSToast.showErrorMessage(KSChangePasswordActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Both onFailure overloads, for JSON and for text error bodies, handle the error
				// the same way.
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSChangePasswordActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFailure(Throwable e, String response) {
				super.onFailure(e, response);
				KSToast.showErrorMessage(KSChangePasswordActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after success or failure, dismissing the dialog opened in
				// doSubmit; exceptions here are swallowed.
				try {
					progressDialog.dismiss();
					KSUIUtil.hideKeyboard(KSChangePasswordActivity.this);
				} catch (Exception e) {
				}
			}
		});
	}
}
