/*
 * Lets the user submit a question with sex, age, city, department, title, content, an anonymity
 * flag and up to four photos. Photo paths in selectPaths drive four image slots, whose tags mark
 * which slots hold a photo. Photos come from the camera or from a multi-select gallery, and city
 * and department come back from picker activities through onActivityResult. On submit the form is
 * validated, and the request parameters and files are gathered on a worker thread. They are then
 * passed through handler to doSubmit on the main thread. A status code of 8 resets the form, and
 * every request ends by dismissing the progress dialog and deleting upload files.
 */
package jalsavel.medical.activity.seekadvice;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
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
import jalsavel.medical.activity.KSSelectCityActivity;
import jalsavel.medical.activity.KSSelectKeshiActivity;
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

/**我要问问题*/
public class KSAskActivity extends KSBaseActivity implements View.OnClickListener {
	private final static String TAG = "问问题activity";
	private RadioButton manButton, womanButton;
	private EditText ageText, titleText, contentText;
	private TextView descView;
	private Button areaButton, keshiButton;
	private CheckBox anonymityBox;
	private KSEmotionDialog emotionDialog;

	/**
	 * Camera output file returned when the camera is opened; it is read when request code 400
	 * comes back.
	 */
	private File file;
	/**
	 * Ordered photo paths where index i is shown in slot i; gallery and viewer results replace the
	 * whole list.
	 */
	private List<String> selectPaths = new ArrayList<String>();
	/**
	 * The four slot views in the order upload1 to upload4, matching the indexes in selectPaths.
	 */
	private List<ImageView> uploadImageViews = new ArrayList<ImageView>();
	/**
	 * Receives the RequestParams built on the worker thread and calls doSubmit from the looper of
	 * the thread that created this activity.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			RequestParams params = (RequestParams)msg.obj;
			doSubmit(params);
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.seekadvice_ask);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		super.initView();
		// Any failure while looking up or setting up views is logged instead of crashing the
		// screen.
		try{
			setTitleValue(this.getString(R.string.comm_seekdesc));
			Button rightButton = (Button)this.findViewById(R.id.navigationbar_right_button);
			rightButton.setText(this.getString(R.string.comm_commit));
			rightButton.setVisibility(View.VISIBLE);
			manButton = (RadioButton)this.findViewById(R.id.man);
			womanButton = (RadioButton)this.findViewById(R.id.woman);
			ageText = (EditText)this.findViewById(R.id.age);
			areaButton = (Button)this.findViewById(R.id.area);
			keshiButton = (Button)this.findViewById(R.id.keshi);
			titleText = (EditText)this.findViewById(R.id.title);
			contentText = (EditText)this.findViewById(R.id.content);
			descView = (TextView)this.findViewById(R.id.describe);
			anonymityBox = (CheckBox)this.findViewById(R.id.anonymity);
			contentText.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before,int count){
				}
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				}
				public void afterTextChanged(Editable s) {
					int length = contentText.getText().toString().length();
					// Counts characters only for display, e.g. 35 characters show "35/800"; input
					// length is not limited here.
					descView.setText(new StringBuilder().append(length).append("/800").toString());
				}
			});

			ImageView iv = (ImageView)this.findViewById(R.id.upload1);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);
			iv = (ImageView)this.findViewById(R.id.upload2);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);
			iv = (ImageView)this.findViewById(R.id.upload3);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);
			iv = (ImageView)this.findViewById(R.id.upload4);
			iv.setOnClickListener(this);
			uploadImageViews.add(iv);
			showUploadImageViews();
			initViewData();
		}catch(Exception e){
			KSLog.printException(TAG, e);
		}
		
	}
	private void initViewData(){
		manButton.setChecked(true);
		womanButton.setChecked(false);
		ageText.setText("20");
		areaButton.setText(KSLocalMemory.getInstance().getCity());
		// The department name comes from the inherited data map, which onActivityResult replaces
		// when a department is picked.
		keshiButton.setText(KSStringUtil.getString(data.get("deptName")));
		
		titleText.setText("");
		contentText.setText("");
		descView.setText("0/800");
		anonymityBox.setChecked(false);
	}
	/**
	 * 显示图片界面
	 */
	private void showUploadImageViews(){
		int i=0;
		for (ImageView imageView : uploadImageViews) {
			String path = "";
			// Slot i takes path i only when the list has at least i+1 entries; otherwise it is
			// treated as empty.
			if(selectPaths.size()>=i+1){
				path = selectPaths.get(i);
			}
			if(KSStringUtil.isNotEmpty(path)){
				imageView.setVisibility(View.VISIBLE);
				// A true tag marks a filled slot, and onClick uses it to choose between viewing
				// and adding.
				imageView.setTag(true);
				ImageLoader.getInstance().displayImage("file://"+path, imageView);
			}else{
				imageView.setVisibility(View.INVISIBLE);
				imageView.setTag(false);
				imageView.setImageResource(R.drawable.placeholder_upload);
			}
			i++;
		}
		// The first empty slot, at index selectPaths.size(), is made visible as the add button;
		// e.g. two paths show slots 0 and 1 as photos, slot 2 as the placeholder and hide slot 3,
		// while four paths show no add slot.
		if(selectPaths.size() < uploadImageViews.size()){
			ImageView nextView = uploadImageViews.get(selectPaths.size());
			nextView.setImageResource(R.drawable.placeholder_upload);
			nextView.setVisibility(View.VISIBLE);
		}
		
		TextView uploadText = (TextView)this.findViewById(R.id.uploadText);
		// The upload hint shows only while no photo is selected.
		if(selectPaths.size()>0){
			uploadText.setVisibility(View.INVISIBLE);
		}else{
			uploadText.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode, resultCode, intent);
		try{
			// Checked before the null-intent test because the camera result is read from the file,
			// not from the intent; the media-scan broadcast makes the new photo visible to the
			// gallery.
			if(requestCode == 400){//拍摄照片
				if(file!=null && file.exists()){
					String path = file.getPath();
					Uri uri = Uri.parse("file://"+path);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					selectPaths.add(path);
					showUploadImageViews();
				}
			}else if(intent!=null){
				if(requestCode == 200){//相册中选择
					Bundle bundle = intent.getExtras();
					if(bundle!=null){
						// The gallery returns the full selection under "allpath", which replaces
						// the current list.
						selectPaths =  bundle.getStringArrayList("allpath");
						showUploadImageViews();
					}
				}else if (resultCode == 100) {
					Map<String,Object> obj = (Map<String,Object>)intent.getSerializableExtra("data");
					if(obj!=null){
						// The department map is stored in data so that submit can send its deptId.
						data = obj;
						keshiButton.setText(KSStringUtil.getString(obj.get("title")));
					}
				}else if(resultCode==200){
					Map<String,Object> obj = (Map<String,Object>)intent.getSerializableExtra("data");
					if(obj!=null){
						areaButton.setText(KSStringUtil.getString(obj.get("title")));
					}
				}else if(resultCode == 300){//查看图片返回
					Bundle bundle = intent.getExtras();
					if(bundle!=null){
						Map<String,Object> bundleMap = (Map<String,Object>)bundle.getSerializable("data");
						selectPaths =  (List<String>)bundleMap.get("data");
						showUploadImageViews();
					}
				}
			}
		}catch(Exception e){
			KSLog.printException(TAG+"===onActivityResult", e);
		}
	}

	public void onClick(View v) {
		// Views other than the four slots keep index 0.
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
		}
		// A filled slot opens the photo viewer at its index, and an empty one offers camera or
		// album.
		boolean b = KSStringUtil.getBoolean(v.getTag());
		if(b){
			KSLog.print(TAG+"===点击显示图片");
			KSUIUtil.openPhotoActivity(this,selectPaths,curIndex,true);
		}else{
			KSLog.print(TAG+"===点击添加图片");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.comm_picsource));
			builder.setNegativeButton(this.getString(R.string.comm_cancle), null);
			builder.setItems(new String[]{this.getString(R.string.comm_camera), this.getString(R.string.comm_album)}, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0://拍摄照片
						file = KSUIUtil.openCameraActivity(KSAskActivity.this);
						break;
					case 1://图库选择
						// Passes the current paths and the slot count 4 as the gallery's limit.
						KSUIUtil.openMultipleGalleryActivity(KSAskActivity.this,selectPaths,uploadImageViews.size());
						break;
					}
				}
			});
			builder.create().show();
		}
		
	}
	@SuppressWarnings("unchecked")
	public void clickHandler(View view) {
		int id = view.getId();
		if(id == R.id.navigationbar_left){
			doClose();
		}else if(id == R.id.navigationbar_right_button){//提交
			KSLog.print(TAG+"===点击提交");
			if(!notNetwork()){
				boolean b = validForm();
				if(b){
					progressDialog.setMessage(this.getString(R.string.process_commit));
					progressDialog.show();
					// Parameters and files are gathered off the main thread and sent back through
					// handler, so doSubmit runs on the handler's thread.
					new Thread(new Runnable() {
						public void run() {
							RequestParams params = new RequestParams();
							params.put("userId", KSLocalMemory.getInstance().getUserId());
							// Sex is sent as "1" when the man button is checked and "2" otherwise.
							if(manButton.isChecked()){
								params.put("sex", "1");
							}else{
								params.put("sex", "2");
							}
							params.put("age", KSStringUtil.getString(ageText.getText()));
							params.put("city", KSStringUtil.getString(areaButton.getText()));
							params.put("deptId", KSStringUtil.getString(data.get("deptId")));
							// Sent as the text form of the boolean, e.g. "true".
							params.put("isAnonymous", KSStringUtil.getBoolean(anonymityBox.isChecked())+"");
							params.put("questionTitle", KSStringUtil.getString(titleText.getText()));
							params.put("questionCondition", KSStringUtil.getString(contentText.getText()));
							
							KSHttp.addFiles(params, selectPaths);
							Message msg = new Message();
							msg.obj = params;
							handler.sendMessage(msg);
						}
					}).start();
				}
			}
		}else if(id == R.id.area){//选择地区
			KSUIUtil.openActivityForResult(this, null, KSSelectCityActivity.class);
			
		}else if(id == R.id.keshi){//选择科室
			KSUIUtil.openActivityForResult(this, null, KSSelectKeshiActivity.class);
			
		}else if(id == R.id.keyboard){//输入表情
			KSLog.print(TAG+"===点击表情");
			// The emotion dialog is built once and reused on later clicks.
			if(emotionDialog == null){
				emotionDialog = new KSEmotionDialog(this){
					public void clickCallback(View v){
						int cursor = contentText.getSelectionStart();
						// Inserts the tapped emotion's tag text at the cursor position in the
						// content field.
						contentText.getText().insert(cursor, (CharSequence)v.getTag());
						super.clickCallback(v);
					} 
				};
				emotionDialog.create();
			}
			emotionDialog.show();
		}else{
			super.clickHandler(view);
		}
	}

	private void doSubmit(RequestParams params){
		// Unlike the recommend list, this posts a path without a host, leaving its resolution to
		// KSHttp.
		KSHttp.post("/app/ask/add.htm", params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject object) {
				try{
					Map<String,Object> map = KSJson.toMap(object);
					int code = KSStringUtil.getInt(map.get("statusCode"));
					// Code 8 clears the photos and restores the default field values; other codes
					// are passed to showErrorMessage.
					if(code == 8){//提交成功
						KSToast.showSuccessMessage(KSAskActivity.this,KSAskActivity.this.getString(R.string.success_askquestion));
						selectPaths.clear();
						showUploadImageViews();
						initViewData();
					}else{
						KSToast.showErrorMessage(KSAskActivity.this,code);
					}
				}catch (Exception e) {
					KSToast.showErrorMessage(KSAskActivity.this, KSAskActivity.this.getString(R.string.comm_failure));
					KSLog.printException(TAG, e);
				}
			}
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				super.onFailure(error, errorResponse);
				KSToast.showErrorMessage(KSAskActivity.this, KSAskActivity.this.getString(R.string.comm_failure));
				KSLog.printException(TAG, error);
			}
			@Override
			public void onFailure(Throwable e, String errorResponse) {
				super.onFailure(e, errorResponse);
				KSToast.showErrorMessage(KSAskActivity.this, KSAskActivity.this.getString(R.string.comm_failure));
				KSLog.printException(TAG, e);
			}
			@Override
			public void onFinish() {
				super.onFinish();
				progressDialog.dismiss();
				KSFileUtil.deleteUploadFile();
			}
		});
	}
	/**表单校验*/
	private boolean validForm(){
		boolean b = false;
		StringBuilder sb = new StringBuilder();
		// Each empty field appends its own message, so several problems are reported in one toast.
		if(KSStringUtil.isEmpty(KSStringUtil.getString(ageText.getText()))){
			sb.append(this.getString(R.string.valid_emptyage));
		}
		if(KSStringUtil.isEmpty(KSStringUtil.getString(areaButton.getText()))){
			sb.append(this.getString(R.string.valid_selectarea));
		}
		if(KSStringUtil.isEmpty(KSStringUtil.getString(keshiButton.getText()))){
			sb.append(this.getString(R.string.valid_selectkeshi));
		}
		if(KSStringUtil.isEmpty(KSStringUtil.getString(titleText.getText()))){
			sb.append(this.getString(R.string.valid_emptytitle));
		}
		if(KSStringUtil.isEmpty(KSStringUtil.getString(contentText.getText()))){
			sb.append(this.getString(R.string.valid_emptycontent));
		}
		if(KSStringUtil.isEmpty(sb.toString())){
			b = true;
		}else{
			// The combined text is cut at its last newline character before it is shown.
			String msg = sb.substring(0, sb.lastIndexOf("\n"));
			KSToast.showToastBottom(this, msg);
		}
		return b;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		switch(keyCode){
			// Back goes through doClose so that an open emotion dialog is cancelled before
			// finishing.
			case KeyEvent.KEYCODE_BACK://点击返回
				doClose();
				break;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**关闭窗口*/
    private void doClose(){
    	if(emotionDialog!=null){
    		emotionDialog.cancel();
    	}
    	this.finish();
    }
}
