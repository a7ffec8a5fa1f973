/*
 * Binds a list of hospital records, one map per group, into an expandable list. Each group row
 * shows icon, name, consultation count, distance and address, and each group always has exactly
 * one child row of up to four action icons. That child row is built from the group's own map, not
 * from the childs list. Every icon carries that map as its tag and shares one click listener,
 * which dispatches by view id to a detail screen, a map screen, a phone or free-phone page, or a
 * web chat. The detail, phone and chat actions first post a count increment to the server.
 */
package jalsavel.medical.adapter.seekadvice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.activity.map.KSSinglePoiActivity;
import jalsavel.medical.activity.seekadvice.KSHospitalDetailActivity;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSHttp;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSAlertDialog;
import jalsavel.medical.local.KSLocalFile;

public class KSHospitalListAdapter extends KSBaseListAdapter {
	private static final String TAG="找医院列表adapter";
	/**按钮事件**/
	private View.OnClickListener listener;
	/**
	 * The shared listener is created here, so it already exists when getChildView first hands it
	 * to the icons.
	 */
	public KSHospitalListAdapter(Context context,List<Map<String,Object>> groups,List<List<Map<String,Object>>> childs) {
		super(context,groups,childs);
		setOnClickListener();
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.listitem_hospital_group, null);
		}
		// Each group map supplies hospIcon, hospName, viewNums, distance and address; the child
		// row reads further keys from the same map.
		Map<String,Object> data=(Map<String,Object>)getGroup(groupPosition);
		ImageView icon=(ImageView) convertView.findViewById(R.id.icon);//图标
		TextView name=(TextView) convertView.findViewById(R.id.name);//名字
		TextView viewNums=(TextView) convertView.findViewById(R.id.viewnums);//咨询数
		TextView distance=(TextView) convertView.findViewById(R.id.distance);//医院与当前位置的距离
		TextView address=(TextView) convertView.findViewById(R.id.address);//地址
		ImageView arrow=(ImageView) convertView.findViewById(R.id.arrow);//查看箭头
		//-------------------------------------------------------------------------------图标
		String iconUrl=KSStringUtil.getImageUrl(data.get("hospIcon"));
		ImageLoader.getInstance().displayImage(iconUrl, icon);
		//-------------------------------------------------------------------------------名称
		name.setText(KSStringUtil.getString(data.get("hospName")));
		//------------------------------------------------------------------------------咨询数
		viewNums.setText(context.getResources().getString(R.string.comm_zixun)+":"+KSStringUtil.getString(data.get("viewNums")));
		//-------------------------------------------------------------------------------距离
		double dis=Double.valueOf(KSStringUtil.getString(data.get("distance")));
		String result="";
		// Values above 1000 show kilometres with two decimals, e.g. 1534.6 gives "1.53" plus the
		// km unit, formatted in the default locale. Values up to and including 1000 show rounded
		// metres, e.g. 999.6 gives "1000" plus the m unit.
		if(dis>1000){
			result=String.format("%.2f", dis/1000)+context.getResources().getString(R.string.comm_km);
		}else{
			result=(int)Math.round(dis)+context.getResources().getString(R.string.comm_m);
		}
		distance.setText(context.getResources().getString(R.string.comm_distance)+":"+result);
		//---------------------------------------------------------------------------详细地址
		address.setText(KSStringUtil.getString(data.get("address")));
		//!!!!!!!!!!!!!!!!!!!设置箭头是否向上、向下
		if (isExpanded) {
			arrow.setImageResource(R.drawable.arrow_up);
		}else{
			arrow.setImageResource(R.drawable.arrow_down);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count ignores the childs list: every hospital gets one action row.
		return 1;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.listitem_hospital_child, null);
		}
		// The child row reads the group's map, not a child entry, so actions always act on the
		// hospital shown above it.
		Map<String,Object> data=(Map<String,Object>)getGroup(groupPosition);
		ImageView icon1=(ImageView) convertView.findViewById(R.id.icon1);//医院详情
		ImageView icon2=(ImageView) convertView.findViewById(R.id.icon2);//地图位置
		ImageView icon3=(ImageView) convertView.findViewById(R.id.icon3);//电话咨询
		ImageView icon4=(ImageView) convertView.findViewById(R.id.icon4);//在线咨询
		String location=KSStringUtil.getString(data.get("location"));
		String onlineChat=KSStringUtil.getString(data.get("onlineChat"));
		String freePhone=KSStringUtil.getString(data.get("freePhone"));
		String url=KSStringUtil.getString(data.get("url"));
		String phone=KSStringUtil.getString(data.get("phone"));
		// The map icon is shown only when a location string is present.
		if (KSStringUtil.isEmpty(location)) {//设置位置
			icon2.setVisibility(View.GONE);
		}else{
			icon2.setVisibility(View.VISIBLE);
		}
		// A free phone number takes precedence and changes the icon. Otherwise the plain phone
		// icon shows only if a regular number exists, and with neither the icon is hidden.
		if (KSStringUtil.isNotEmpty(freePhone)) {//设置免费电话
			icon3.setImageResource(R.drawable.hospital_freephone);
			icon3.setVisibility(View.VISIBLE);
		}else{
			icon3.setImageResource(R.drawable.hospital_phone);
			if (KSStringUtil.isNotEmpty(phone)) {
				icon3.setVisibility(View.VISIBLE);
			}else{
				icon3.setVisibility(View.GONE);
			}
		}
		// Online chat takes precedence over the website link, and the icon is hidden only when
		// both are empty.
		if (KSStringUtil.isNotEmpty(onlineChat)) {//设置在线咨询
			icon4.setImageResource(R.drawable.hospital_zixun);
			icon4.setEnabled(true);
			icon4.setVisibility(View.VISIBLE);
		}else{
			icon4.setImageResource(R.drawable.hospital_website);
			if (KSStringUtil.isNotEmpty(url)) {
				icon4.setVisibility(View.VISIBLE);
			}else{
				icon4.setVisibility(View.GONE);
			}
		}
		// Tags are reset on every bind because convertView is recycled, and the listener reads the
		// hospital from the tag.
		icon1.setTag(data);
		icon2.setTag(data);
		icon3.setTag(data);
		icon4.setTag(data);
		icon1.setOnClickListener(listener);
		icon2.setOnClickListener(listener);
		icon3.setOnClickListener(listener);
		icon4.setOnClickListener(listener);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The child row itself is not selectable; only its icons respond to clicks.
		return false;
	}
	
	/**
	 * 设置按钮被点击以后的事件处理
	 */
	private void setOnClickListener(){
		if (listener==null) {
			listener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// All four icons share this one handler, so the view id selects the action and
					// the tag supplies the hospital map.
					int id=v.getId();
					Map<String,Object> data=(Map<String,Object>)v.getTag();
					String hosId=KSStringUtil.getString(data.get("hospId"));//获取医院ID
					if (id==R.id.icon1) {//医院详情
						KSLog.print(TAG+"===icon1,hosId:"+hosId);
						addReadNum(hosId);
						KSUIUtil.openActivity(context, data,KSHospitalDetailActivity.class);
					}else if (id==R.id.icon2) {//地图位置
						KSLog.print(TAG+"===icon2,hosId:"+hosId);
						Map<String,Object> m=new HashMap<String, Object>();
						String location=KSStringUtil.getString(data.get("location"));
						if (KSStringUtil.isNotEmpty(location)) {
							// The location string is split into a list whose first item is used as
							// lat and second as lng.
							List<String> l=KSStringUtil.string2List(location);
							Map<String,Object> loc=new HashMap<String, Object>();
							loc.put("lat", l.get(0));
							loc.put("lng", l.get(1));
							m.put("location", loc);
						}
						// Name, address and city are passed even when there is no location.
						m.put("name", data.get("hospName"));
						m.put("address", data.get("address"));
						m.put("city", data.get("city"));
						KSUIUtil.openActivity(context, m,KSSinglePoiActivity.class);
					}else if (id==R.id.icon3) {//电话咨询
						KSLog.print(TAG+"===icon3,hosId:"+hosId);
						addReadNum(hosId);
						String freePhone=KSStringUtil.getString(data.get("freePhone"));
						String phone=KSStringUtil.getString(data.get("phone"));
						// A free phone value is opened as a URL in the web view and saved to the
						// local hospital record, instead of dialling.
						if (KSStringUtil.isNotEmpty(freePhone)) {//免费电话
							KSLocalFile.getInstance().saveHospitalRecord(context, data);
							Map<String,Object> obj=new HashMap<String, Object>();
							obj.put("title", data.get("hospName"));
							obj.put("url", freePhone);
							KSUIUtil.openActivity(context, obj,KSWebViewActivity.class);
						}else {
							// Only the first number extracted from the phone string is offered; if
							// none is found nothing happens, although the count was already
							// posted.
							List<String> list=KSStringUtil.getNumberList(phone);
							if (list!=null && list.size()!=0) {
								final String s=list.get(0);
								new KSAlertDialog(context,context.getString(R.string.check_callphone),s){
									@Override
									public void ok() {
										// The call starts only after the user confirms the dialog.
										KSUIUtil.openCallPhone(context,s);
										super.ok();
									}
								};
								
							}
						}
					}else if (id==R.id.icon4) {//在线咨询
						KSLog.print(TAG+"===icon4,hosId:"+hosId);
						addReadNum(hosId);
						Map<String,Object> obj=new HashMap<String, Object>();
						String url=KSStringUtil.getString(data.get("onlineChat"));
						// Without a chat link the plain website is opened with no ischat flag and
						// no local record. With a chat link the visit is saved and the page is
						// flagged as a chat.
						if (KSStringUtil.isEmpty(url)) {
							url=KSStringUtil.getString(data.get("url"));
						}else{
							/**保存记录日志**/
							KSLocalFile.getInstance().saveHospitalRecord(context, data);
							obj.put("ischat", true);
						}
						obj.put("title", data.get("hospName"));
						obj.put("url", url);
						KSUIUtil.openActivity(context, obj,KSWebViewActivity.class);
					}
				}
			};
		}
	}
	
	/**
	 * 点击相应的按钮后需要将咨询数量进行递增
	 * @param hosId
	 */
	private void addReadNum(String hosId){
		RequestParams params=new RequestParams();
		params.put("hospId", hosId);
		// The increment is posted without waiting: the empty response handler ignores both the
		// result and any failure.
		KSHttp.post("/app/hospital/addnum.htm", params, new JsonHttpResponseHandler(){});
	}

}
