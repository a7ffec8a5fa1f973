/*
 * Renders a doctor–patient conversation as child rows, each in one of four layouts: left text,
 * left images, right text or right images. getChildType picks the layout from answerType and
 * msgType, and getChildView inflates or reuses a view with the matching holder, then fills in the
 * time, the text (passed through expression spans), the avatar and up to four thumbnails. One
 * click listener, created in the constructor, is shared by every thumbnail view. Each thumbnail is
 * tagged with its row's comma-separated pics string, so the listener can open the photo viewer at
 * the position that was tapped. The rows themselves are not selectable.
 */
package jalsavel.medical.adapter.seekadvice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.adapter.KSBaseListAdapter;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;

public class KSDoctorDetailAdapter extends KSBaseListAdapter {
	public KSDoctorDetailAdapter(Context context, List<Map<String, Object>> parentList, List<List<Map<String, Object>>> childrenList) {
		super(context, parentList, childrenList);
		// The listener has to exist before the first getChildView call, because image rows attach
		// it to their thumbnails when they are inflated.
		setOnClickListener();
	}

	@Override
	public int getChildTypeCount() {
		// Child types run from 1 to 4, so the count must stay 5.
		return 5;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Mapping: (2,1)->3, (2,other)->4, and for any other answerType (1 the doctor's) (x,1)->1,
		// (x,other)->2.
		int type = 0;
        Map<String, Object> data = (Map<String, Object>) getChild(groupPosition, childPosition);
        int answerType = KSStringUtil.getInt(data.get("answerType"));
        int msgType = KSStringUtil.getInt(data.get("msgType"));
	    // Any msgType other than 1 leads to an image layout (type 2 or 4). Only answerType 2 moves
	    // a row to the right-hand layouts.
	    if(answerType != 2){
	    	if(msgType == 1){
		        type = 1;
	    	}else{
		        type = 2;
	    	}
	    }else{
	    	if(msgType == 1){
	    		type = 3;
	    	}else{
	    		type = 4;
	    	}
	    }
		return type;
	}
	
	@SuppressLint("NewApi")
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Map<String, Object> data = (Map<String, Object>) getChild(groupPosition, childPosition);
        ViewHolderText vht = null;
        ViewHolderImage vhi = null;
		int itemType = getChildType(groupPosition, childPosition);
		// Below SDK level 8 the recycled view is discarded, so every row is inflated fresh.
		if(KSUIUtil.SDK < 8){
			convertView = null;
		}
		
	    // Only one of vht and vhi is set for a given row, and the type decides which one.
	    // getChildType only ever returns 1 to 4, so one case always runs.
	    if (convertView == null) {
	    	switch (itemType) {
			case 1:
	    		vht = new ViewHolderText();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_doctor_detail_left, null);
				vht.time = (TextView)convertView.findViewById(R.id.time);
				vht.content = (TextView)convertView.findViewById(R.id.content);
				vht.icon = (ImageView)convertView.findViewById(R.id.icon);
				convertView.setTag(vht);
				break;
			case 2:
				vhi = new ViewHolderImage();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_doctor_detail_leftimg, null);
				vhi.time = (TextView)convertView.findViewById(R.id.time);
				vhi.icon = (ImageView)convertView.findViewById(R.id.icon);
				vhi.icon1 = (ImageView)convertView.findViewById(R.id.icon1);
				vhi.icon2 = (ImageView)convertView.findViewById(R.id.icon2);
				vhi.icon3 = (ImageView)convertView.findViewById(R.id.icon3);
				vhi.icon4 = (ImageView)convertView.findViewById(R.id.icon4);
				vhi.icon1.setOnClickListener(listener);
				vhi.icon2.setOnClickListener(listener);
				vhi.icon3.setOnClickListener(listener);
				vhi.icon4.setOnClickListener(listener);
				convertView.setTag(vhi);
				break;
			// The right-hand text layout has no avatar, so vht.icon stays null and the avatar load
			// below is skipped.
			case 3:
	    		vht = new ViewHolderText();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_doctor_detail_right, null);
				vht.time = (TextView)convertView.findViewById(R.id.time);
				vht.content = (TextView)convertView.findViewById(R.id.content);
				convertView.setTag(vht);
				break;
			case 4:
				// The right-hand image layout also has no avatar; vhi.icon stays null.
				vhi = new ViewHolderImage();
				convertView = LayoutInflater.from(this.context).inflate(R.layout.listitem_doctor_detail_rightimg, null);
				vhi.time = (TextView)convertView.findViewById(R.id.time);
				vhi.icon1 = (ImageView)convertView.findViewById(R.id.icon1);
				vhi.icon2 = (ImageView)convertView.findViewById(R.id.icon2);
				vhi.icon3 = (ImageView)convertView.findViewById(R.id.icon3);
				vhi.icon4 = (ImageView)convertView.findViewById(R.id.icon4);
				vhi.icon1.setOnClickListener(listener);
				vhi.icon2.setOnClickListener(listener);
				vhi.icon3.setOnClickListener(listener);
				vhi.icon4.setOnClickListener(listener);
				convertView.setTag(vhi);
				break;
			}
	    }else{
	    	// The casts rely on the list handing back only a view of the same child type, which
	    	// the type count and getChildType make possible.
	    	switch (itemType) {
			case 1:
			case 3:
	    		vht = (ViewHolderText)convertView.getTag();
				break;
			case 2:
			case 4:
				vhi = (ViewHolderImage)convertView.getTag();
				break;
			}
	    }
	    
	    switch (itemType) {
		case 1:
		case 3:
			vht.time.setText(KSStringUtil.getString(data.get("answerDate")));
			// The raw content goes through KSUIUtil.getExpressionStrings, and the resulting
			// SpannableStringBuilder is what gets displayed.
			SpannableStringBuilder spannableString = KSUIUtil.getExpressionStrings(context, KSStringUtil.getString(data.get("content")));
	        vht.content.setText(spannableString);
			if(vht.icon != null){
				ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(data.get("icon")), vht.icon);
			}
			break;
		case 2:
		case 4:
			vhi.time.setText(KSStringUtil.getString(data.get("answerDate")));
			if(vhi.icon != null){
				ImageLoader.getInstance().displayImage(KSStringUtil.getImageUrl(data.get("icon")), vhi.icon);
			}
			String pics = KSStringUtil.getString(data.get("pics"));
			ImageView icon1 = vhi.icon1;
			ImageView icon2 = vhi.icon2;
			ImageView icon3 = vhi.icon3;
			ImageView icon4 = vhi.icon4;
			// Each of the four thumbnails gets the whole pics string, not a single URL. The
			// listener rebuilds the list and uses the tapped view's id as the index.
			icon1.setTag(pics);
			icon2.setTag(pics);
			icon3.setTag(pics);
			icon4.setTag(pics);
			int index = 0;
			// Empty segments are skipped without advancing index. For example, "a,,b" puts a in
			// icon1 and b in icon2 and ends with index 2. Pictures after the fourth are not
			// displayed.
			for (String str : pics.split(",")) {
				if(!KSStringUtil.isEmpty(str)){
					// 60dp is converted to pixels so the image URL is built for a thumbnail of
					// that width; the value is the same on every pass.
					int picWidth = KSUIUtil.dip2px(context, 60);
					String picUrl = KSStringUtil.getImageUrl(str, picWidth);
					if(index == 0){
						ImageLoader.getInstance().displayImage(picUrl, icon1);
					}else if(index == 1){
						ImageLoader.getInstance().displayImage(picUrl, icon2);
					}else if(index == 2){
						ImageLoader.getInstance().displayImage(picUrl, icon3);
					}else if(index == 3){
						ImageLoader.getInstance().displayImage(picUrl, icon4);
					}
					index++;
				}
			}
			
			// show as many image views as non-empty pictures were loaded
			switch (index) {
			// With no usable picture all four thumbnails are GONE, leaving only the time and
			// avatar.
			case 0:
				icon1.setVisibility(View.GONE);
				icon2.setVisibility(View.GONE);
				icon3.setVisibility(View.GONE);
				icon4.setVisibility(View.GONE);
				break;
			case 1:
				icon1.setVisibility(View.VISIBLE);
				icon2.setVisibility(View.GONE);
				icon3.setVisibility(View.GONE);
				icon4.setVisibility(View.GONE);
				break;
			case 2:
				icon1.setVisibility(View.VISIBLE);
				icon2.setVisibility(View.VISIBLE);
				icon3.setVisibility(View.GONE);
				icon4.setVisibility(View.GONE);
				break;
			case 3:
				icon1.setVisibility(View.VISIBLE);
				icon2.setVisibility(View.VISIBLE);
				icon3.setVisibility(View.VISIBLE);
				icon4.setVisibility(View.GONE);
				break;
			case 4:
				icon1.setVisibility(View.VISIBLE);
				icon2.setVisibility(View.VISIBLE);
				icon3.setVisibility(View.VISIBLE);
				icon4.setVisibility(View.VISIBLE);
				break;
			}
			break;
		}
		return convertView;
	}

	/**
	 * Rows never take a selection; taps are handled only by the thumbnail listeners.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private View.OnClickListener listener;
	/**
	 * The null check means repeated calls keep the one instance shared by all rows.
	 */
	private void setOnClickListener(){
		if(listener == null){
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					String pics = KSStringUtil.getString(v.getTag());
					// A row without pictures produces an empty tag, and a tap on it does nothing.
					if(!KSStringUtil.isEmpty(pics)){
						// Empty segments are dropped here by the same rule as in getChildView, so
						// thumbnail k shows photos[k-1]. With "a,,b", tapping icon2 opens index 1,
						// which is b.
						List<String> photos = new ArrayList<String>();
						for (String str : pics.split(",")) {
							if(!KSStringUtil.isEmpty(str)){
								photos.add(str);
							}
						}
						switch (id) {
						case R.id.icon1:
							KSUIUtil.openPhotoActivity(context, photos, 0, false);
							break;
						case R.id.icon2:
							KSUIUtil.openPhotoActivity(context, photos, 1, false);
							break;
						case R.id.icon3:
							KSUIUtil.openPhotoActivity(context, photos, 2, false);
							break;
						case R.id.icon4:
							KSUIUtil.openPhotoActivity(context, photos, 3, false);
							break;
						}
					}
				}
			};
		}
	}
	
	/**
	 * Used for text rows, types 1 and 3.
	 */
	private class ViewHolderText{
		ImageView icon;		//医生头像阿或用户头像
		TextView time;		//时间
		TextView content;	//回复内容
	}
	
	/**
	 * Used for image rows, types 2 and 4.
	 */
	private class ViewHolderImage{
		ImageView icon;	//医生头像阿或用户头像
		TextView time;	//时间
		ImageView icon1;	//图片1
		ImageView icon2;
		ImageView icon3;
		ImageView icon4;
	}
}
