/*
 * Shows a grid of emotion images in a dialog and hides the dialog when a cell is tapped. The
 * constructor creates and shows an AlertDialog and inflates the frame layout; create() then fills
 * the frame's grid from KSUIUtil.emotions and puts the frame into the dialog window, so create()
 * must be called after construction. Each cell carries its emotion key as its view tag, and every
 * tap goes through clickCallback with the tapped view.
 */
package jalsavel.medical.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSUIUtil;

public class KSEmotionDialog {
	private Context context;
	private AlertDialog alertDialog;
	private LinearLayout ll_frame;// 表情框,可以是任意布局

	public KSEmotionDialog(Context context){
		this.context = context;
		alertDialog = new AlertDialog.Builder(context).create();
		// The dialog is already visible before any content is set; create() later replaces its
		// window content with ll_frame.
		alertDialog.show();
		//用于自定义对话框的样式,main_msg_emotion是个自定义的布局
		ll_frame = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.main_msg_emotion, null);
	}

	/**
	 * 加载表情图片
	 */
	public void create(){
		// 显示表情
		Object[][] emotions = KSUIUtil.emotions;
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		int len = emotions.length;
		int len2 = len;
		// Pads the cell count up to a multiple of 6. For example, 20 emotions give (20/6+1)*6 = 24
		// cells, so 4 are padding.
		if(len%6 != 0 ){ //如果能被6整除，则不需要填补；否则长度需对齐
			len2 = (len/6 + 1)*6;
		}
		for (int i = 0; i < len2; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			// Padding cells get image 0 and an empty key. Real cells take the image from index 0
			// and the key from index 1 of each emotions entry.
			if(i > len - 1){
				listItem.put("emo",0);
				listItem.put("emokey", "");
			}else{
				listItem.put("emo",emotions[i][0]);
				listItem.put("emokey", emotions[i][1]);
			}
			listItems.add(listItem);
		}

		SimpleAdapter sa = new SimpleAdapter(this.context, listItems,
				R.layout.main_msg_emotion_uint,
				new String[] { "emo" }, new int[] { R.id.ivEmotion }){

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The key is stored as the tag so a click handler can read it with v.getTag().
				// Padding cells are tagged with an empty string and are clickable too.
				view.setTag(listItems.get(position).get("emokey"));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						KSEmotionDialog.this.clickCallback(v);
					}
				});
				return view;

			}

		};


		GridView gridView = (GridView) ll_frame.findViewById(R.id.GridViewEmotion);
		gridView.setAdapter(sa);

		alertDialog.getWindow().setContentView(ll_frame);
	}


	public void show(){
		if (alertDialog != null) {
			alertDialog.show();
		}
	}

	public void cancel(){
		alertDialog.cancel();
	}

	/**
	 * 选中表情后的回调事件
	 */
	public void clickCallback(View v){
		alertDialog.hide();
	}
}
