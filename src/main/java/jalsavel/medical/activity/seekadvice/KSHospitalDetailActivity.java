/*
 * Shows one hospital's details and offers favouriting, its website, map navigation, phone contact
 * and online chat. initData gives the inherited data map to KSHospitalDetailListView. initView
 * sets the title, the favourite icon and a header whose four action icons each appear only when
 * their field in data is filled. clickHandler turns a tap into a favour request, a web page, a map
 * screen or a call, building a fresh extras map for the screen it opens. Website, phone and chat
 * taps first post addReadNum, whose response is ignored; map taps do not. setData swaps in a new
 * data map and redraws the header and icons, but not the favourite icon.
 */
package jalsavel.medical.activity.seekadvice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.activity.map.KSSinglePoiActivity;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAlertDialog;
import jalsavel.medical.listview.seekadvice.KSHospitalDetailListView;
import jalsavel.medical.local.KSLocalFile;
import jalsavel.medical.local.KSLocalMemory;

// 医院详情activity
public class KSHospitalDetailActivity extends KSBaseActivity {

	private static final String TAG = "医院详情activity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.seekadvice_hospital_detail);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initData() {
		super.initData();
		doQuery();
	}
	
	private void doQuery() {
		KSHospitalDetailListView listView = (KSHospitalDetailListView) findViewById(R.id.listView);
		listView.initData(data);
	}
	
	@Override
	protected void initView() {
		super.initView();
		try {
			setTitleValue(KSStringUtil.getString(data.get("hospName")));
			initFavourButton();
			initOtherButton();
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}
	
	/**
	 * Replaces data and redraws the header and action icons; the favourite icon keeps its image
	 * until initFavourButton runs again, as it does after loginSuccess.
	 */
	public void setData(Map<String,Object> data){
		this.data = data;
		initOtherButton();
	}
	
	private void initFavourButton() {
		ImageView rightButton = (ImageView) findViewById(R.id.navigationbar_right_image);
		// Favourite state is read from local memory, keyed by type 5 and the hospId, not fetched
		// from the server.
		boolean isFavour = KSLocalMemory.getInstance().isUserFavour(5, KSStringUtil.getString(data.get("hospId")));
		if (isFavour) {
			rightButton.setImageResource(R.drawable.navigation_favour_on);
		} else {
			rightButton.setImageResource(R.drawable.navigation_favour_off);
		}
	}
	
	private void initOtherButton() {
		ImageView icon = (ImageView) findViewById(R.id.icon);
		TextView name = (TextView) findViewById(R.id.name);
		TextView grade = (TextView) findViewById(R.id.grade);
		TextView address = (TextView) findViewById(R.id.address);
		
		ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(data.get("hospIcon")), icon);
		name.setText(KSStringUtil.getString(data.get("hospName")));
		grade.setText(KSStringUtil.getString(data.get("hospLevel")));
		address.setText(KSStringUtil.getString(data.get("address")));
		
		ImageView icon1 = (ImageView) findViewById(R.id.icon1);
		ImageView icon2 = (ImageView) findViewById(R.id.icon2);
		ImageView icon3 = (ImageView) findViewById(R.id.icon3);
		ImageView icon4 = (ImageView) findViewById(R.id.icon4);
		
		String location = KSStringUtil.getString(data.get("location"));
		String onlineChat = KSStringUtil.getString(data.get("onlineChat"));
		String freePhone = KSStringUtil.getString(data.get("freePhone"));
		String url = KSStringUtil.getString(data.get("url"));
		String phone = KSStringUtil.getString(data.get("phone"));
		
		// icon1 opens the website and icon2 the map, so each is hidden when its field, url or
		// location, is empty.
		if (KSStringUtil.isEmpty(url)) {
			icon1.setVisibility(View.GONE);
		} else {
			icon1.setVisibility(View.VISIBLE);
		}
		
		if (KSStringUtil.isEmpty(location)) {
			icon2.setVisibility(View.GONE);
		} else {
			icon2.setVisibility(View.VISIBLE);
		}
		
		// icon3 serves both phone kinds: the free-phone image wins when freePhone is set;
		// otherwise the normal phone image is used and shown only if phone has a value.
		if (KSStringUtil.isNotEmpty(freePhone)) {
			icon3.setImageResource(R.drawable.hospital_freephone);
			icon3.setVisibility(View.VISIBLE);
		} else {
			icon3.setImageResource(R.drawable.hospital_phone);
			if (KSStringUtil.isNotEmpty(phone)) {
				icon3.setVisibility(View.VISIBLE);
			} else {
				icon3.setVisibility(View.GONE);
			}
		}
		
		if (KSStringUtil.isNotEmpty(onlineChat)) {
			icon4.setVisibility(View.VISIBLE);
		} else {
			icon4.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void loginSuccess() {
		initFavourButton();
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		// Created fresh on each tap; it holds the extras for whichever screen the tap opens and
		// stays unused for the favourite tap.
		Map<String,Object> obj = new HashMap<String,Object>();
		
		switch (id) {
			case R.id.navigationbar_right_image:
				KSLog.print(TAG + "===收藏");
				// The favour request needs both a network and a logged-in user; KSHttp.doFavour is
				// given type 5, the hospId and the icon view.
				if(!super.notNetwork()){
					if (KSUIUtil.checkLoginUser(this)) {
						KSHttp.doFavour(this, 5, KSStringUtil.getString(data.get("hospId")), 
								(ImageView)findViewById(R.id.navigationbar_right_image));
					}
				}
				return;
			case R.id.icon1:// 进入网站
				KSLog.print(TAG + "===进入网站");
				addReadNum();
				String url = KSStringUtil.getString(data.get("url"));
				obj.put("title", data.get("hospName"));
				obj.put("url", url);
				KSUIUtil.openActivity(this, obj, KSWebViewActivity.class);
				break;
			case R.id.icon2:// 地图导航
				KSLog.print(TAG + "===地图导航");
				String location = KSStringUtil.getString(data.get("location"));
				if (KSStringUtil.isNotEmpty(location)) {
					// location is split into a list whose first item is sent as lat and second as
					// lng, so it must hold at least two items or get(1) throws.
					List<String> l = KSStringUtil.string2List(location);
					Map<String, Object> loc = new HashMap<String, Object>();
					loc.put("lat", l.get(0));
					loc.put("lng", l.get(1));
					obj.put("location", loc);
				}
				// Name, address and city are passed even when there is no location, in which case
				// no location entry is added.
				obj.put("name", data.get("hospName"));
				obj.put("address", data.get("address"));
				obj.put("city", data.get("city"));
				KSUIUtil.openActivity(this, obj, KSSinglePoiActivity.class);
				break;
			case R.id.icon3:// 电话咨询
				KSLog.print(TAG + "===电话咨询");
				addReadNum();
				String freePhone = KSStringUtil.getString(data.get("freePhone"));
				String phone = KSStringUtil.getString(data.get("phone"));
				// 优先使用免费电话
				if (KSStringUtil.isNotEmpty(freePhone)) {
					// A free phone number is opened as a web page rather than dialled, and the
					// hospital is saved to the local record first.
					KSLocalFile.getInstance().saveHospitalRecord(this, data);
					obj.put("title", data.get("hospName"));
					obj.put("url", freePhone);
					KSUIUtil.openActivity(this, obj, KSWebViewActivity.class);
				} else {
					// Only the first number extracted from phone is offered; a null or empty list
					// means the tap does nothing beyond the read count.
					List<String> list = KSStringUtil.getNumberList(phone);
					if (list != null && list.size() != 0) {
						String value = list.get(0);
						// The dialog asks for confirmation, and ok() dials the number before
						// running the default ok behaviour.
						new KSAlertDialog(this, getString(R.string.check_callphone), value){
							@Override
							public void ok() {
								KSUIUtil.openCallPhone(KSHospitalDetailActivity.this, value);
								super.ok();
							}
						};
					}
				}
				return;
			case R.id.icon4:// 在线咨询
				KSLog.print(TAG + "===在线咨询");
				addReadNum();
				// The chat tap always saves the hospital to the local record and passes ischat
				// true with the chat address as url.
				KSLocalFile.getInstance().saveHospitalRecord(this, data);
				String url1 = KSStringUtil.getString(data.get("onlineChat"));
				obj.put("ischat", true);
				obj.put("title", data.get("hospName"));
				obj.put("url", url1);
				KSUIUtil.openActivity(this, obj, KSWebViewActivity.class);
				break;
			default:
				super.clickHandler(view);
				break;
		}
	}
	
	/**
	 * Posts the hospId to count a read; the empty handler means neither success nor failure is
	 * acted on.
	 */
	private void addReadNum() {
		RequestParams params = new RequestParams();
		params.put("hospId", KSStringUtil.getString(data.get("hospId")));
		KSHttp.post("/app/hospital/addnum.htm", params, new JsonHttpResponseHandler(){});
	}
}
