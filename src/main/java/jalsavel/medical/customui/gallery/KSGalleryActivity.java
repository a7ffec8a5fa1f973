/*
 * Lets the user pick one or several images from the device's MediaStore and returns their file
 * paths to the caller. onCreate reads the preselected paths and the limit from the extras, and
 * closes at once if the intent has no action. init then sets up the grid for multiple or single
 * picking and loads the image list on a worker thread, filling the adapter back on the main
 * thread. Multiple picking returns an allpath list when the OK button is pressed; single picking
 * returns singlepath on the first tap.
 */
package jalsavel.medical.customui.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jalsavel.medical.KSCrashHandler;
import jalsavel.medical.R;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;

public class KSGalleryActivity extends Activity {
	String action;
	GridView gridGallery;
	Handler handler;
	KSGalleryAdapter adapter;

	ImageView imgNoMedia;
	Button btnGalleryOk;
	int selectStatus; //0：当前未全选，1：当前为全选
	/**
	 * These are the paths passed in as curpaths; images with a matching path start out selected.
	 */
	List<String> curPaths;
	/**
	 * The limit comes from the maxnum extra and stays 0 when there are no extras. A value of 0
	 * also hides the select-all button and drops the count from the title.
	 */
	int maxNum;
	/**
	 * This is set by the first single-pick tap so that later taps do not send a second result.
	 */
	boolean isSelected;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.gallery);

		KSCrashHandler.getInstance().init(this);
		if(getIntent() != null && getIntent().getExtras() != null){
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				curPaths = bundle.getStringArrayList("curpaths");
				maxNum = KSStringUtil.getInt(bundle.get("maxnum"));
			}
		}
		action = getIntent().getAction();
		// Without an action the picking mode is unknown, so the activity closes and init never
		// runs.
		if (action == null) {
			this.finish();
			return;
		}
		init();
	}
	private void setTitle(){
		TextView titleView = (TextView)this.findViewById(R.id.navigationbar_title);
		// With maxNum 0 the title has no count and the right button is hidden. This runs after
		// init's setSelectButton, so it overrides the VISIBLE set there. Otherwise the title shows
		// the count, for example (3/9) for 3 selected out of 9.
		if(maxNum == 0){
			Button rightButton = (Button)this.findViewById(R.id.navigationbar_right_button);
			titleView.setText(getString(R.string.comm_selectphoto));
			rightButton.setVisibility(View.GONE);
		}else{
			int curNum = 0;
			if(adapter != null){
				curNum = adapter.getSelected().size();
			}
			titleView.setText(getString(R.string.comm_selectphoto)+"("+curNum+"/"+maxNum+")");
		}
	}

	private void setSelectButton(){
		Button rightButton = (Button)this.findViewById(R.id.navigationbar_right_button);
		rightButton.setVisibility(View.VISIBLE);
		if(selectStatus == 0){
			rightButton.setText(getString(R.string.comm_selectall));
		}else{
			rightButton.setText(getString(R.string.comm_cancleall));
		}
	}

	private void init() {
		try{
			setSelectButton();
			handler = new Handler();
			gridGallery = (GridView) findViewById(R.id.gridGallery);
			gridGallery.setFastScrollEnabled(true);
			adapter = new KSGalleryAdapter(getApplicationContext(),maxNum);
			// Actions are compared case-insensitively. Any other action leaves the grid without a
			// click listener and leaves the bottom bar as the layout sets it.
			if (action.equalsIgnoreCase(Action.ACTION_MULTIPLE_PICK)) {
				findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
				gridGallery.setOnItemClickListener(mItemMulClickListener);
				adapter.setMultiplePick(true);

			} else if (action.equalsIgnoreCase(Action.ACTION_PICK)) {
				findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
				gridGallery.setOnItemClickListener(mItemSingleClickListener);
				adapter.setMultiplePick(false);

			}

			gridGallery.setAdapter(adapter);
			imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);

			btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
			btnGalleryOk.setOnClickListener(mOkClickListener);

			// The photos are queried on this thread; the grid is filled on the main thread.
			new Thread() {
				@Override
				public void run() {
					final ArrayList<KSGallery> photos = getGalleryPhotos();
					// handler was created on the main thread in init, so the adapter and views are
					// only changed there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							adapter.addAll(photos);
							setTitle();
							checkImageStatus();
						}
					});
				};
			}.start();
		}catch(Exception e){
			KSLog.printException("相册初始化出错！",e);
		}
	}

	private void checkImageStatus() {
		if (adapter.isEmpty()) {
			imgNoMedia.setVisibility(View.VISIBLE);
		} else {
			imgNoMedia.setVisibility(View.GONE);
		}
	}

	OnClickListener mOkClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ArrayList<KSGallery> selected = adapter.getSelected();
			List<String> allPath = new ArrayList<String>();
			for (KSGallery data : selected) {
				allPath.add(data.sdcardPath);
			}


			Intent data = new Intent().putStringArrayListExtra("allpath",
					(ArrayList<String>) allPath);
			// An empty selection still returns RESULT_OK, with an empty allpath list.
			setResult(RESULT_OK, data);
			finish();
		}
	};


	private ArrayList<KSGallery> getGalleryPhotos() {
		ArrayList<KSGallery> galleryList = new ArrayList<KSGallery>();
		try {
			final String[] columns = { MediaStore.Images.Media.DATA,MediaStore.Images.Media._ID };
			// Rows come back sorted by _ID ascending; the list is reversed before returning so the
			// highest IDs come first.
			Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media._ID);

			if(imagecursor != null){
				if (imagecursor.getCount() > 0) {
					while (imagecursor.moveToNext()) {
						KSGallery item = new KSGallery();
						int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
						String path = imagecursor.getString(dataColumnIndex);

						item.sdcardPath = path;
						// Preselection uses an exact path match against curpaths.
						if(curPaths != null && curPaths.contains(path)){
							item.isSeleted = true;
						}
						galleryList.add(item);
					}
				}
			}
			KSLog.print("------galleryList:"+galleryList.size());
		}catch (Exception e) {
			KSLog.printException("获取相册数据出错!",e);
		}
		// This also runs after a failed query, so any images read before the failure are still
		// returned, highest IDs first.
		Collections.reverse(galleryList);
		return galleryList;
	}

	OnItemClickListener mItemMulClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			// The adapter toggles the tapped item's selection, and then the title refreshes its
			// count.
			adapter.changeSelection(v, position);
			setTitle();
		}
	};

	OnItemClickListener mItemSingleClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			try{
				// The guard stops a second tap from sending another result before finish takes
				// effect.
				if(!isSelected){
					isSelected = true;
					KSGallery item = adapter.getItem(position);
					Intent data = new Intent().putExtra("singlepath",item.sdcardPath);
					setResult(RESULT_OK, data);
					finish();
				}
			}catch(Exception e){
				KSLog.printException("选择相册出错!",e);
			}
		}
	};

	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.navigationbar_left: {
			// Finishing without setResult gives the caller RESULT_CANCELED.
			this.finish();
			break;
		}
		case R.id.navigationbar_right_button: {
			// selectStatus flips between 0 and 1 and drives both the adapter's select-all and the
			// button text. For that reason the title count and the button are refreshed after each
			// toggle.
			if(selectStatus == 0){
				selectStatus = 1;
				adapter.selectAll(true);
			}else{
				selectStatus = 0;
				adapter.selectAll(false);
			}
			setTitle();
			setSelectButton();
		}
		}
	}

}
