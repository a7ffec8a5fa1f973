/*
 * Custom LinearLayout that inflates the assaycheck_view layout into itself and gives each of its
 * ten tab labels an icon above the text. Every icon is sized to the same square, taken from
 * KSUIUtil.dip2px(context, 43), so all tabs line up whatever the sizes of the source images.
 */
package jalsavel.medical.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalsavel.medical.R;
import jalsavel.medical.comm.KSUIUtil;

public class KSAssayCheckView extends LinearLayout{
	
	private String TAG = "化验检测主页";
	private Context context;
	
	/**
	 * Two-argument constructor, the one Android calls when this view is inflated from XML. It
	 * builds the children straight away.
	 */
	public KSAssayCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(this.context);
		
	}
	
	private void initView(Context context){
		
		//文字图片的宽高
		int iconWidth = KSUIUtil.dip2px(context, 43); 
		
		// attachToRoot is true, so the inflated children become children of this view and the
		// findViewById calls below can find them.
		LayoutInflater.from(context).inflate(R.layout.assaycheck_view, this, true);
		
		TextView textView = (TextView) findViewById(R.id.tabText1);
		Drawable tabImage1 = getResources().getDrawable(R.drawable.assay_tab1);
		// setCompoundDrawables draws the drawable with its current bounds, so they must be set
		// first. Without them the icon keeps empty bounds and does not show.
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		// The same steps repeat for tabText2 to tabText10, pairing each label with the assay_tab
		// drawable of the same number and reusing one local variable.
		textView = (TextView) findViewById(R.id.tabText2);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab2);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		textView = (TextView) findViewById(R.id.tabText3);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab3);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		textView = (TextView) findViewById(R.id.tabText4);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab4);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		textView = (TextView) findViewById(R.id.tabText5);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab5);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		textView = (TextView) findViewById(R.id.tabText6);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab6);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		textView = (TextView) findViewById(R.id.tabText7);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab7);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		textView = (TextView) findViewById(R.id.tabText8);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab8);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		textView = (TextView) findViewById(R.id.tabText9);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab9);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
		
		textView = (TextView) findViewById(R.id.tabText10);
		tabImage1 = getResources().getDrawable(R.drawable.assay_tab10);
		tabImage1.setBounds(0, 0, iconWidth, iconWidth);
		textView.setCompoundDrawables(null, tabImage1, null, null);
	}
	
}
