/*
 * Lets the user write a topic with a title, a content body and up to eight images, then posts it
 * with the group id. selectPaths is the shared state: onActivityResult extends it with a camera
 * shot (request 400), replaces it with a gallery pick (request 200), or replaces it with the list
 * from a preview (result code 300). showUploadImageViews redraws the eight image slots from
 * selectPaths. Publishing validates the form and builds the request on a background thread. The
 * request then travels through handler to doSubmit, which posts it and, on status code 8, clears
 * the form and finishes with result code 600.
 */
package jalsavel.medical.activity.mycircle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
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
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;

/**
 * 发布话题
 */
public class KSCirclePublishActivity extends KSBaseActivity implements View.OnClickListener {

	private static final String TAG = "发布话题activity";
	private EditText titleText;
	private EditText contentText;
	private TextView descView;
	private KSEmotionDialog emotionDialog;
	/**
	 * The camera output file returned by openCameraActivity; onActivityResult only adds it when it
	 * exists on disk.
	 */
	private File file;
	/**
	 * Local image paths in slot order: entry i is shown in slot i, and the tapped slot index is
	 * passed to the photo viewer.
	 */
	private List<String> selectPaths = new ArrayList<String>();
	/**
	 * The eight image slots, upload1 to upload8 in order; the list size also caps how many images
	 * the gallery picker allows.
	 */
	private List<ImageView> uploadImageViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mycircle_publish);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();

		try {
			// 设置标题
			setTitleValue(getString(R.string.title_newtopic));

			// 发表
			Button rightButton = (Button) findViewById(R.id.navigationbar_right_button);
			rightButton.setText(getString(R.string.comm_publish));
			rightButton.setVisibility(View.VISIBLE);

			// 初始化
			titleText = (EditText) findViewById(R.id.title);
			contentText = (EditText) findViewById(R.id.content);
			descView = (TextView) findViewById(R.id.describe);

			contentText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The counter shows the current length over 800, e.g. 25 characters gives
					// "25/800"; this code displays the count but does not enforce the limit.
					int length = contentText.getText().toString().length();
					descView.setText(length + "/800");
				}
			});

			// 初始化图片
			ImageView iv = null;

			iv = (ImageView) findViewById(R.id.upload1);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);

			iv = (ImageView) findViewById(R.id.upload2);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);

			iv = (ImageView) findViewById(R.id.upload3);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);

			iv = (ImageView) findViewById(R.id.upload4);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);

			iv = (ImageView) findViewById(R.id.upload5);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);

			iv = (ImageView) findViewById(R.id.upload6);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);

			iv = (ImageView) findViewById(R.id.upload7);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);

			iv = (ImageView) findViewById(R.id.upload8);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);

			// Drawn first so the slot tags are set before any click can be handled.
			showUploadImageViews();

			initViewData();
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initViewData() {
		titleText.setText("");
		contentText.setText("");
		// Clearing contentText also fires the watcher; this line sets the same "0/800" explicitly.
		descView.setText("0/800");
	}

	/**
	 * 展示上传图片
	 */
	private void showUploadImageViews() {
		// Slot i shows selectPaths[i] when that path exists and is non-empty and tags itself true.
		// Otherwise it is hidden, shows the placeholder and is tagged false. onClick reads the tag
		// to choose between viewing and adding an image.
		int i = 0;
		for (ImageView imageView : uploadImageViews) {
			String path = "";

			if (selectPaths.size() >= (i + 1)) {
				path = selectPaths.get(i);
			}

			if (KSStringUtil.isNotEmpty(path)) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setTag(true);
				ImageLoader.getInstance().displayImage("file://" + path, imageView);
			} else {
				imageView.setVisibility(View.INVISIBLE);
				imageView.setTag(false);
				imageView.setImageResource(R.drawable.placeholder_upload);
			}
			i++;
		}

		// 显示下一个可选的imageView
		if (selectPaths.size() < uploadImageViews.size()) {
			ImageView nextView = uploadImageViews.get(selectPaths.size());
			nextView.setVisibility(View.VISIBLE);
		}

		TextView uploadText = (TextView) findViewById(R.id.uploadText);
		// The upload hint is shown only while no image is selected.
		if (selectPaths.size() > 0) {
			uploadText.setVisibility(View.INVISIBLE);
		} else {
			uploadText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		try {
			// The camera branch ignores resultCode and intent and relies on the file having been
			// written. The media-scanner broadcast registers the new photo before its path is
			// appended.
			if (requestCode == 400) { // 拍照
				if (file != null && file.exists()) {
					String path = file.getPath();
					Uri uri = Uri.parse("file://" + path);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					selectPaths.add(path);
					showUploadImageViews();
				}
			} else if (intent != null) {
				// The gallery returns the whole selection under "allpath", so it replaces
				// selectPaths rather than adding to it.
				if (requestCode == 200) { // 选择图片
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						selectPaths = bundle.getStringArrayList("allpath");
						showUploadImageViews();
					}
				} else if (resultCode == 300) { // 预览
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						// The preview returns a Map under "data" whose own "data" entry is the
						// remaining path list.
						Map<String, Object> obj = (Map<String, Object>) bundle.getSerializable("data");
						selectPaths = (List<String>) obj.get("data");
						showUploadImageViews();
					}
				}
			}
		} catch (Exception e) {
			KSLog.printException(TAG + "===onActivityResult", e);
		}
	}

	@Override
	public void onClick(View v) {
		// Maps the slot id to its index 0–7. An unknown id leaves index 0.
		int curIndex = 0;
		switch (v.getId()) {
		case R.id.upload1:
			curIndex = 0;
			break;
		case R.id.upload2:
			curIndex = 1;
			break;
		case R.id.upload3:
			curIndex = 2;
			break;
		case R.id.upload4:
			curIndex = 3;
			break;
		case R.id.upload5:
			curIndex = 4;
			break;
		case R.id.upload6:
			curIndex = 5;
			break;
		case R.id.upload7:
			curIndex = 6;
			break;
		case R.id.upload8:
			curIndex = 7;
			break;
		default:
			break;
		}

		// The tag is set by showUploadImageViews: true opens the viewer at the tapped image, false
		// asks for a picture source.
		boolean b = KSStringUtil.getBoolean(v.getTag());
		if (b) {// 显示大图
			KSLog.print(TAG + "===点击显示图片");
			KSUIUtil.openPhotoActivity(this, selectPaths, curIndex, true);
		} else {// 添加图片
			KSLog.print(TAG + "===点击添加图片");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.comm_picsource));
			builder.setNegativeButton(getString(R.string.comm_cancle), null);
			builder.setItems(new String[] { getString(R.string.comm_camera), getString(R.string.comm_album) }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Item 0 opens the camera and keeps the target file for onActivityResult. Item
					// 1 opens the multi-select gallery with the current selection and the
					// eight-slot limit.
					switch (which) {
					case 0: // 摄像头
						file = KSUIUtil.openCameraActivity(KSCirclePublishActivity.this);
						break;
					case 1: // 相册
						KSUIUtil.openMultipleGalleryActivity(KSCirclePublishActivity.this, selectPaths, uploadImageViews.size());
						break;
					default:
						break;
					}
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.navigationbar_left:// 关闭
			doClose();
			break;
		case R.id.navigationbar_right_button:// 发表
		{
			KSLog.print(TAG + "===发表");
			// The request is only built when notNetwork reports a connection and validForm passes.
			// The progress dialog stays up until doSubmit's onFinish dismisses it.
			if (!notNetwork()) {
				boolean b = validForm();
				if (b) {
					progressDialog.setMessage(getString(R.string.process_publish));
					progressDialog.show();

					// The parameters, including the image files from selectPaths, are assembled on
					// a worker thread. They are then posted to handler so the HTTP call starts
					// from the handler's thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							RequestParams params = new RequestParams();
							params.put("userId", KSLocalMemory.getInstance().getUserId());
							// groupId is taken from the base activity's data map.
							params.put("groupId", KSStringUtil.getString(data.get("groupId")));
							params.put("title", KSStringUtil.getString(titleText.getText()));
							params.put("content", KSStringUtil.getString(contentText.getText()));

							// 添加文件
							KSHttp.addFiles(params, selectPaths);

							Message msg = new Message();
							msg.obj = params;
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		}
			break;
		case R.id.keyboard:// 表情
		{
			KSLog.print(TAG + "===点击表情");
			if (emotionDialog == null) {
				// The emotion dialog is created once and reused. Each emotion inserts its tag text
				// at the content cursor before the base callback runs.
				emotionDialog = new KSEmotionDialog(this) {
					@Override
					public void clickCallback(View v) {
						// 光标所在位置插入文字
						int cursor = contentText.getSelectionStart();
						contentText.getText().insert(cursor, (CharSequence) v.getTag());
						super.clickCallback(v);
					}
				};
				emotionDialog.create();
			}
			emotionDialog.show();
		}

			break;
		default:
			super.clickHandler(view);
			break;
		}
	}

	/**
	 * 提交话题数据
	 *
	 * @param params
	 */
	private void doSubmit(RequestParams params) {
		KSHttp.post("/app/groups/addtopic.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				try {
					// statusCode 8 means the topic was accepted. Any other code is passed to
					// showErrorMessage.
					int code = KSStringUtil.getInt(KSJson.toMap(object).get("statusCode"));
					if (code == 8) {
						KSToast.showSuccessMessage(KSCirclePublishActivity.this, getString(R.string.success_publish));

						// 清空已选图片
						selectPaths.clear();
						showUploadImageViews();
						initViewData();

						KSUIUtil.finishActivityForResult(KSCirclePublishActivity.this, null, 600);
					} else {
						KSToast.showErrorMessage(KSCirclePublishActivity.this, code);
					}
				} catch (Exception e) {
					KSToast.showErrorMessage(KSCirclePublishActivity.this, getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject obj) {
				super.onFailure(e, obj);
				KSToast.showErrorMessage(KSCirclePublishActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFailure(Throwable e, String string) {
				super.onFailure(e, string);
				KSToast.showErrorMessage(KSCirclePublishActivity.this, getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				try {
					// 删除已上传文件
					KSFileUtil.deleteUploadFile();
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Created in a field initializer without an explicit Looper, so it is bound to the thread that
	 * constructs the activity, and doSubmit runs there.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			RequestParams params = (RequestParams) msg.obj;
			doSubmit(params);
			return false;
		}
	});

	/**
	 * 校验用户提交数据是否合法
	 */
	private boolean validForm() {
		// Each empty field appends its message. The toast shows the collected text cut at its last
		// line break, and the form is valid only when nothing was collected.
		boolean valid = false;
		StringBuilder sb = new StringBuilder();

		if (KSStringUtil.isEmpty(KSStringUtil.getString(titleText.getText()))) {
			sb.append(getString(R.string.valid_emptytitle));
		}

		if (KSStringUtil.isEmpty(KSStringUtil.getString(contentText.getText()))) {
			sb.append(getString(R.string.valid_emptycontent));
		}

		if (KSStringUtil.isEmpty(sb.toString())) {
			valid = true;
		} else {
			String msg = sb.substring(0, sb.lastIndexOf("\n"));
			KSToast.showToastBottom(this, msg);
		}

		return valid;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back dismisses the emotion dialog and finishes, then still passes the key to super.
			doClose();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 关闭当前窗口
	 */
	private void doClose() {
		// 取消表情窗口
		if (emotionDialog != null) {
			emotionDialog.cancel();
		}
		finish();
	}
}
