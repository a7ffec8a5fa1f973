/*
 * Shows one question's thread with a doctor: a header with the doctor's summary, a list of
 * replies, and, when askMode is 2, an input bar for sending text, emoji and one image. initView
 * fills the header from the doctorInfo map in data, and initData loads the reply list. Picking a
 * picture stores its path, and setUploadImage shows it on the capture button. Pressing send builds
 * the request parameters on a worker thread and passes them to the handler, which calls doSubmit
 * to post them. A successful reply clears the text and image and reloads the list.
 */
package jalsavel.medical.activity.seekadvice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSEmotionDialog;
import jalsavel.medical.customui.KSToast;
import jalsavel.medical.listview.seekadvice.KSDoctorDetailListView;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 问医生详情<br>
 * 1、显示医生概要及本问题的回复信息;<br>
 * 2、可以发送文字、表情和图片回复;
 */
public class KSDoctorDetailActivity extends KSBaseActivity {

	private static final String TAG = "问医生详情activity";
	/**
	 * Doctor summary shown in the header; taken from data in initView and replaceable from outside
	 * through setDocInfo.
	 */
	private Map<String, Object> docInfo;
	/**
	 * Only assigned when askMode is 2, the only case in which the input bar is made visible.
	 */
	private EditText inputEdit;
	private KSEmotionDialog emotionDialog;
	/**
	 * Camera target returned by openCameraActivity; onActivityResult checks whether it exists to
	 * decide if a photo was taken.
	 */
	private File file;
	/**
	 * Local path of the image to attach; empty or null means no image. It decides whether the
	 * delete option is offered, whether an empty message may be sent, and what the capture button
	 * shows.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.seekadvice_doctor_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		doQuery(true);
	}

	/**
	 * The first call lets the list view set itself up from data; later calls, made after a
	 * successful reply, ask it to query again with the same data.
	 */
	private void doQuery(boolean isFirst) {
		KSDoctorDetailListView listView = (KSDoctorDetailListView) findViewById(R.id.listView);
		if (isFirst) {
			listView.initData(data);
		}
		else {
			listView.doQuery(data);
		}
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			setTitleValue(KSStringUtil.getString(data.get("questionTitle")));
			if (KSStringUtil.getInt(data.get("askMode")) == 2) {
				findViewById(R.id.input).setVisibility(View.VISIBLE);
				inputEdit = (EditText) findViewById(R.id.input_edit);
				inputEdit.setHint(getString(R.string.hint_sendmsg));
			}
			else {
				findViewById(R.id.input).setVisibility(View.GONE);
			}
			// A null doctorInfo makes resetDoctorInfoData do nothing; a value that is not a map
			// throws, and the catch below logs it.
			docInfo = (Map<String, Object>) data.get("doctorInfo");
			resetDoctorInfoData();
		}
		catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	/**
	 * 向外部提供修改医生信息的方法
	 * @param docInfo
	 */
	public void setDocInfo(Map<String, Object> docInfo) {
		// A null map is ignored, so the header keeps its current values.
		if (docInfo != null) {
			this.docInfo = docInfo;
			resetDoctorInfoData();
		}
	}

	private void resetDoctorInfoData() {
		if (docInfo != null) {
			ImageView icon = (ImageView) findViewById(R.id.icon);
			TextView name = (TextView) findViewById(R.id.name);
			TextView position = (TextView) findViewById(R.id.position);
			RatingBar ratingBar = (RatingBar) findViewById(R.id.rating);
			TextView consulttime = (TextView) findViewById(R.id.consulttime);
			TextView goodat = (TextView) findViewById(R.id.goodat);
			TextView hospital = (TextView) findViewById(R.id.hospital);
			//设置值
			ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(docInfo.get("icon")), icon, KSUIUtil.getDisplayImageOptions(R.drawable.placeholder_pc));
			name.setText(KSStringUtil.getString(docInfo.get("docName")));
			position.setText(KSStringUtil.getString(docInfo.get("position")));
			consulttime.setText(getString(R.string.form_consulttime) + KSStringUtil.getString(docInfo.get("answerNum")));
			goodat.setText(getString(R.string.form_goodat) + KSStringUtil.getString(docInfo.get("expert")));
			hospital.setText(KSStringUtil.getString(docInfo.get("hospital")));
			// The stars show the average score rounded up to the next half star. For example,
			// evalSum 21 and evalNum 5 give 4.2, doubled to 8.4, ceil 9, halved to 4.5. A zero sum
			// or count leaves 0 and avoids dividing by zero.
			double sum = KSStringUtil.getDouble(docInfo.get("evalSum"));
			double num = KSStringUtil.getDouble(docInfo.get("evalNum"));
			//处理评价星级图片的显示
			double rate = 0;
			if (sum != 0 && num != 0) {
				rate = Math.ceil(sum / num * 2) / 2;//向上取到半颗星
			}
			ratingBar.setRating(KSStringUtil.getFloat(rate));
		}
	}

	@Override
	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.top://查看医生详情
			KSLog.print(TAG + "===点击查看医生详情");
			if (docInfo != null) {
				KSUIUtil.openActivity(this, docInfo, KSDoctorInfoActivity.class);
			}
			break;
		case R.id.input_capture://图片
			KSLog.print(TAG + "===图片按钮");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.comm_picsource));
			builder.setNegativeButton(getString(R.string.comm_cancle), null);
			//已选图片时增加删除选项
			String[] items;
			// The delete entry is added only when an image is chosen, so index 2 in the listener
			// below can only be picked in that case.
			if (KSStringUtil.isNotEmpty(path)) {
				items = new String[] { getString(R.string.comm_camera), getString(R.string.comm_album), getString(R.string.comm_delete) };
			}
			else {
				items = new String[] { getString(R.string.comm_camera), getString(R.string.comm_album) };
			}
			
			builder.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Keeps the camera's target file so that onActivityResult can check for
						// the photo.
						file = KSUIUtil.openCameraActivity(KSDoctorDetailActivity.this);
						break;
					case 1:
						KSUIUtil.openSingleGalleryActivity(KSDoctorDetailActivity.this);
						break;
					case 2:
						// Clearing path and refreshing puts the default capture icon back.
						if (KSStringUtil.isNotEmpty(path)) {
							path = null;
							setUploadImage();
						}
						break;
					}
				}
			});
			builder.create().show();
			break;
		case R.id.input_face://表情
			KSLog.print(TAG + "===表情按钮");
			// Created once and reused; each tapped emoji's tag text is inserted at the cursor
			// position in inputEdit.
			if (emotionDialog == null) {
				emotionDialog = new KSEmotionDialog(this) {

					@Override
					public void clickCallback(View view) {
						int cursor = inputEdit.getSelectionStart();
						inputEdit.getText().insert(cursor, (CharSequence) view.getTag());
						super.clickCallback(view);
					}
				};
				emotionDialog.create();
			}
			emotionDialog.show();
			break;
		case R.id.input_send://发送消息
			KSLog.print(TAG + "===发送按钮");
			if (notNetwork()) {
				return;
			}

			// Either text or an image is enough; only a message with both empty is rejected.
			if (KSStringUtil.isEmpty(KSStringUtil.getString(inputEdit.getText())) && KSStringUtil.isEmpty(path)) {
				KSToast.showToastBottom(this, getString(R.string.valid_emptycontentorimage));
				return;
			}
			//验证回复、评论
			if (KSUIUtil.checkLoginUser(this)) {
				progressDialog.setMessage(getString(R.string.process_reply));
				progressDialog.show();
				// The parameters, including the image file, are built off the main thread. They
				// are then sent as a Message to handler, so doSubmit and its UI updates run on the
				// main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestParams params = new RequestParams();
						params.put("askId", KSStringUtil.getString(data.get("questionId")));
						params.put("userId", KSLocalMemory.getInstance().getUserId());
						params.put("content", KSStringUtil.getString(inputEdit.getText()));
						params.put("answerType", "2");
						if (KSStringUtil.isNotEmpty(path)) { //添加图片
							KSHttp.addFile(params, path);
						}
						Message msg = new Message();
						msg.obj = params;
						handler.sendMessage(msg);
					}
				}).start();
			}
			break;
		default:
			super.clickHandler(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// This branch reads the file recorded when the camera option was chosen and uses it
			// only if the file exists. The media-scan broadcast makes the new photo appear in
			// gallery apps.
			if (requestCode == 400) {
				if (file != null && file.exists()) {
					path = file.getPath();
					//刷新相册
					Uri uri = Uri.parse("file://" + path);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					setUploadImage();
				}
			}
			else if (intent != null && requestCode == 300) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					path = bundle.getString("singlepath");
					setUploadImage();
				}
			}
		}
		catch (Exception e) {
			KSLog.printException(TAG + "===onActivityResult", e);
		}
	}

	/**
	 * Created when the activity is constructed, so its callback runs on the main thread; it only
	 * passes the parameters on to doSubmit.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			RequestParams params = (RequestParams) msg.obj;
			doSubmit(params);
			return false;
		}
	});

	//设置图片
	private void setUploadImage() {
		ImageView imageView = (ImageView) findViewById(R.id.input_capture);
		if (KSStringUtil.isNotEmpty(path)) {
			ImageLoader.getInstance().displayImage("file://" + path, imageView);
		}
		else {
			imageView.setImageResource(R.drawable.input_capture);
		}
	}

	private void doSubmit(RequestParams params) {
		KSHttp.post("/app/answer/add.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject json) {
				try {
					Map<String, Object> map = KSJson.toMap(json);
					//获取状态码
					int code = KSStringUtil.getInt(map.get("statusCode"));
					// Status code 8 is treated as success; any other code is passed to
					// showErrorMessage.
					if (code == 8) {
						KSToast.showSuccessMessage(KSDoctorDetailActivity.this, getString(R.string.success_reply));
						//初始化页面的值
						path = null;
						inputEdit.setText("");
						setUploadImage();
						doQuery(false);//调用doQuery对列表的数据进行刷新
					}
					else {
						KSToast.showErrorMessage(KSDoctorDetailActivity.this, code);
					}
				}
				catch (Exception e) {
					KSToast.showErrorMessage(KSDoctorDetailActivity.this, getString(R.string.error_reply));
					KSLog.printException(TAG, e);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSDoctorDetailActivity.this, getString(R.string.error_reply));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSDoctorDetailActivity.this, getString(R.string.error_reply));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				KSFileUtil.deleteUploadFile();//删除缓存的临时文件
				KSUIUtil.hideKeyboard(KSDoctorDetailActivity.this);//隐藏键盘
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back cancels the emotion dialog and finishes the activity; super.onKeyUp is still called
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按下返回键
			doClose();
		}
		return super.onKeyUp(keyCode, event);
	}

	private void doClose() {
		if (emotionDialog != null) {
			emotionDialog.cancel();
		}
		finish();
	}
}
