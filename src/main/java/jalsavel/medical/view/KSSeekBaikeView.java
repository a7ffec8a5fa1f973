/*
 * Custom LinearLayout for a body map: it inflates seek_baike, shows one of four body panels (man
 * or woman, front or reverse side) and turns taps on body parts into an activity launch. Two
 * boolean flags pick the panel. The switch and sex buttons flip them through clickHandler, which
 * then calls setPeronShow to make only the matching panel visible. The view sets no click
 * listeners itself; clickHandler does the routing when called with the clicked view and passes
 * every id on to clickCHandler. That method maps body-part ids to a string resource and opens
 * KSBaikePartActivity, or KSBaikeCaseActivity for the back.
 */
package jalsavel.medical.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jalsavel.medical.R;
import jalsavel.medical.activity.seekbaike.KSBaikeCaseActivity;
import jalsavel.medical.activity.seekbaike.KSBaikePartActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSUIUtil;

public class KSSeekBaikeView extends LinearLayout {
    
	/**
	 * True selects the front panel, false the reverse-side panel. It starts true to match the
	 * panel initView leaves visible.
	 */
	private boolean isSWitch=true;
	/**
	 * True selects the man panels, false the woman panels; it starts true.
	 */
	private boolean isSex=true;
	
	private RelativeLayout manRLay;
	private RelativeLayout manAntiRLay;  //反面
	
	private RelativeLayout womanRLay;
	private RelativeLayout womanAntiRLay;
    
    /**
     * Prefix for every log line this view writes.
     */
    private String TAG = "疾病百科主页";
    /**
     * Kept for string lookups and for starting activities in clickCHandler.
     */
    private Context context;
	
    public KSSeekBaikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(this.context);
    }
    
    public void initView(Context context){

    	LayoutInflater.from(context).inflate(R.layout.seek_baike, this, true);
		
    	TextView textView = (TextView) findViewById(R.id.baike_switch1);
   		// Icons here get fixed 43 x 43 bounds in pixels, passed to setBounds with no density
   		// conversion. Bounds are needed because setCompoundDrawables draws with them as set.
   		Drawable drawable = getResources().getDrawable(R.drawable.baike_switch);
	    drawable.setBounds(0, 0, 43, 43);
   		textView.setCompoundDrawables(null, drawable, null, null);
   		
		textView = (TextView) findViewById(R.id.baike_sex1);
		drawable = getResources().getDrawable(R.drawable.baike_sex);
		drawable.setBounds(0, 0, 43, 43);
		textView.setCompoundDrawables(null, drawable, null, null);
		
	    // Each of the four switch labels and four sex labels gets the same pair of images, with
	    // getDrawable called again for each label rather than sharing one drawable object.
	    textView = (TextView) findViewById(R.id.baike_switch2);
	   	drawable = getResources().getDrawable(R.drawable.baike_switch);
		drawable.setBounds(0, 0, 43, 43);
	   	textView.setCompoundDrawables(null, drawable, null, null);
	   	
		textView = (TextView) findViewById(R.id.baike_sex2);
		drawable = getResources().getDrawable(R.drawable.baike_sex);
		drawable.setBounds(0, 0, 43, 43);
		textView.setCompoundDrawables(null, drawable, null, null);
		
		textView = (TextView) findViewById(R.id.baike_switch3);
	   	drawable = getResources().getDrawable(R.drawable.baike_switch);
		drawable.setBounds(0, 0, 43, 43);
	   	textView.setCompoundDrawables(null, drawable, null, null);
	   	
		textView = (TextView) findViewById(R.id.baike_sex3);
		drawable = getResources().getDrawable(R.drawable.baike_sex);
		drawable.setBounds(0, 0, 43, 43);
		textView.setCompoundDrawables(null, drawable, null, null);
		
		textView = (TextView) findViewById(R.id.baike_switch4);
	   	drawable = getResources().getDrawable(R.drawable.baike_switch);
		drawable.setBounds(0, 0, 43, 43);
	   	textView.setCompoundDrawables(null, drawable, null, null);
	   	
		textView = (TextView) findViewById(R.id.baike_sex4);
		drawable = getResources().getDrawable(R.drawable.baike_sex);
		drawable.setBounds(0, 0, 43, 43);
		textView.setCompoundDrawables(null, drawable, null, null);
		
		// Only manRLay is left visible, so the starting screen agrees with isSex and isSWitch both
		// being true. The other three panels are hidden.
		manRLay = (RelativeLayout) findViewById(R.id.man_rLay);
		manAntiRLay = (RelativeLayout) findViewById(R.id.man_antirLay);
		manAntiRLay.setVisibility(View.GONE);
		
		womanRLay = (RelativeLayout) findViewById(R.id.woman_rLay);
		womanRLay.setVisibility(View.GONE);
		womanAntiRLay = (RelativeLayout) findViewById(R.id.woman_antirLay);
		womanAntiRLay.setVisibility(View.GONE);
    }
    
	/* 点击事件 */
	public void clickHandler(View view){
		int viewId = view.getId();
		
		KSLog.print(TAG+"==== id: "+viewId);
		// Any of the four switch ids flips the side and any of the four sex ids flips the gender,
		// and then the panels are redrawn. Other ids leave both flags unchanged.
		switch(viewId){
			case R.id.baike_switch1:
			case R.id.baike_switch2:
			case R.id.baike_switch3:
			case R.id.baike_switch4:{
	 			isSWitch = !isSWitch;
	 			setPeronShow();
				break;
				}
			case R.id.baike_sex1:
			case R.id.baike_sex2:
			case R.id.baike_sex3:
			case R.id.baike_sex4:{
	 			isSex = !isSex;
	 			setPeronShow();
				break;
			}
		}
		
		// Runs for every click, including the switch and sex buttons. Those ids match no case in
		// clickCHandler, so clickType stays -1 and nothing opens.
		clickCHandler(viewId);
	}
	
	/* 男女 正反面切换 */
	private void setPeronShow(){
		KSLog.print(TAG+"==== isSex: "+isSex+" isSWitch: "+isSWitch);
  		// The four branches cover every combination of the two flags, so exactly one panel ends up
  		// VISIBLE and the other three GONE. Example: starting with both flags true, tapping a sex
  		// button sets isSex to false and shows womanRLay. Tapping a switch button next sets
  		// isSWitch to false and shows womanAntiRLay.
  		if(isSex && isSWitch){
  			manRLay.setVisibility(View.VISIBLE);
			manAntiRLay.setVisibility(View.GONE);
			womanRLay.setVisibility(View.GONE);
			womanAntiRLay.setVisibility(View.GONE);
  		} else if(isSex && !isSWitch){ //男 - 反面
  			manRLay.setVisibility(View.GONE);
			manAntiRLay.setVisibility(View.VISIBLE);
			womanRLay.setVisibility(View.GONE);
			womanAntiRLay.setVisibility(View.GONE);
  		} else if(!isSex && isSWitch){
  			manRLay.setVisibility(View.GONE);
			manAntiRLay.setVisibility(View.GONE);
			womanRLay.setVisibility(View.VISIBLE);
			womanAntiRLay.setVisibility(View.GONE);
  		} else if(!isSex && !isSWitch){ //女 - 反面
  			manRLay.setVisibility(View.GONE);
			manAntiRLay.setVisibility(View.GONE);
			womanRLay.setVisibility(View.GONE);
			womanAntiRLay.setVisibility(View.VISIBLE);
  		}
	}
	
	
	/**
	 * Maps a clicked body-part id to a string resource id held in clickType, then opens
	 * KSBaikePartActivity with that id. It covers both genders and both the label and its image;
	 * some parts have two images. Most parts share one resource between man and woman, and only
	 * the reproductive parts differ: baike_mansex versus baike_womansex.
	 */
	private void clickCHandler(int resId){
		try{
			// -1 means no match. Resource ids are positive, so any matched case leaves clickType
			// above -1.
			int clickType = -1;
			
			Map<String,Object> setData = null;
			switch(resId){
				
			    /* 五官 */
		        case R.id.man_features_img:
		        case R.id.man_features:{
		    		KSLog.print(TAG+"=== 男"+" --头(五官)");
		    		clickType = R.string.baike_features;
		        	break;
		        }
		        
			    /* 胸部 */
		        case R.id.man_chest_img:
		        case R.id.man_chest:{
		    		clickType = R.string.baike_chest;
		    		KSLog.print(TAG+"===男"+" -- 胸部");
		        	break;
		        }
		        
			    /* 上肢 */
		        case R.id.man_upperlimb_img1:
		        case R.id.man_upperlimb_img2:
		        case R.id.man_upperlimb:{
		    		KSLog.print(TAG+"===男"+" -- 上肢");
		    		clickType = R.string.baike_upperlimb;
		        	break;
		        }
		        
			    /* 腹部 */
		        case R.id.man_belly_img:
		        case R.id.man_belly:{
		        	KSLog.print(TAG+"===男"+" -- 腹部");
		        	clickType = R.string.baike_belly;
		        	break;
		        }
		        
			    /* 男性生殖 */
		        case R.id.man_sex_img:
		        case R.id.man_sex:{
		    		KSLog.print(TAG+"===男"+" --男性生值");
		    		clickType = R.string.baike_mansex;
		        	break;
		        }
		        
			    /* 下肢 */
		        case R.id.man_lowerlimbs_img1:
		        case R.id.man_lowerlimbs_img2:
		        case R.id.man_lowerlimbs:{
		    		KSLog.print(TAG+"===男"+" --下肢");
		    		clickType = R.string.baike_lowerlimbs;
		        	break;
		        }
		        
			    /* 颈部 */
		        case R.id.man_neck_img:
		        case R.id.man_neck:{
		    		KSLog.print(TAG+"===男"+" --颈部");
		    		clickType = R.string.baike_neck;
		        	break;
		        }
		        
			    /* 背部 */
		        case R.id.woman_back:
		        case R.id.woman_back_img:
		    		KSLog.print(TAG+"===女"+" --背部");
		        // The woman back cases have no break, so after their log line they fall through
		        // into this case and open the same screen, also printing the man log line.
		        case R.id.man_back_img:
		        case R.id.man_back:{
		    		KSLog.print(TAG+"===男"+" --背部");
		    		
		    		// The back is handled apart from the other parts. It opens KSBaikeCaseActivity
		    		// with both diseaseName and queryName set to the resolved text of baike_back,
		    		// then returns so the generic launch below is skipped.
		    		setData = new HashMap<String,Object>();
		    		setData.put("diseaseName", context.getString(R.string.baike_back));
		    		setData.put("queryName", context.getString(R.string.baike_back));
		    		KSUIUtil.openActivity(context,setData, KSBaikeCaseActivity.class);
		    		
		        	return;
		        }
		        
			    /* 骨 */
		        case R.id.man_bone_img:
		        case R.id.man_bone:{
		    		KSLog.print(TAG+"===男"+" -- 骨");
		    		clickType = R.string.baike_bone;
		        	break;
		        }
		        
			    /* 腰部 */
		        case R.id.man_waist_img:
		        case R.id.man_waist:{
		    		KSLog.print(TAG+"===男"+" --腰部");
		    		clickType = R.string.baike_waist;
		        	break;
		        }
		        
			    /* 臀部 */
		        case R.id.man_haunch_img:
		        case R.id.man_haunch:{
		    		KSLog.print(TAG+"===男"+" --臀部");
		    		clickType = R.string.baike_haunch;
		        	break;
		        }
		        
			    /* 全身 */
		        case R.id.man_allover_img:
		        case R.id.man_allover:{
			    	KSLog.print(TAG+"===男"+" --全身");
		    		clickType = R.string.baike_allover;
		        	break;
		        }
		    	/* ----------------------女性------------------------------*/
			    /* 五官 */
		        case R.id.woman_features_img:
		        case R.id.woman_features:{
		    		KSLog.print(TAG+"=== 女"+"--头(五官)");
		    		clickType = R.string.baike_features;
		        	break;
		        }
		        
			    /* 胸部 */
		        case R.id.woman_chest_img:
		        case R.id.woman_chest:{
		    		KSLog.print(TAG+"===女"+" -- 胸部");
		    		clickType = R.string.baike_chest;
		        	break;
		        }
		        
			    /* 上肢 */
		        case R.id.woman_upperlimb_img1:
		        case R.id.woman_upperlimb_img2:
		        case R.id.woman_upperlimb:{
		    		KSLog.print(TAG+"===女"+" -- 上肢");
		    		clickType = R.string.baike_upperlimb;
		        	break;
		        }
		        
			    /* 腹部 */
		        case R.id.woman_belly_img:
		        case R.id.woman_belly:{
		        	KSLog.print(TAG+"===女"+" -- 腹部");
		        	clickType = R.string.baike_belly;
		        	break;
		        }
		        
			    /* 女性生殖 */
		        case R.id.woman_sex_img:
		        case R.id.woman_sex:{
		    		KSLog.print(TAG+"===女"+" --女性生值");
		    		clickType = R.string.baike_womansex;
		        	break;
		        }
		        
			    /* 下肢 */
		        case R.id.woman_lowerlimbs_img1:
		        case R.id.woman_lowerlimbs_img2:
		        case R.id.woman_lowerlimbs:{
		    		KSLog.print(TAG+"===女"+" --下肢");
		    		clickType = R.string.baike_lowerlimbs;
		        	break;
		        }
		        
			    /* 颈部 */
		        case R.id.woman_neck_img:
		        case R.id.woman_neck:{
		    		KSLog.print(TAG+"===女"+"--颈部");
		    		clickType = R.string.baike_neck;
		        	break;
		        }
		        
			    /* 骨 */
		        case R.id.woman_bone_img:
		        case R.id.woman_bone:{
		    		KSLog.print(TAG+"===女"+" -- 骨");
		    		clickType = R.string.baike_bone;
		        	break;
		        }
		        
			    /* 腰部 */
		        case R.id.woman_waist_img:
		        case R.id.woman_waist:{
		    		KSLog.print(TAG+"===女"+" --腰部");
		    		clickType = R.string.baike_waist;
		        	break;
		        }
		        
			    /* 臀部 */
		        case R.id.woman_haunch_img:
		        case R.id.woman_haunch:{
		    		KSLog.print(TAG+"===女"+" --臀部");
		    		clickType = R.string.baike_haunch;
		        	break;
		        }
		        
			    /* 全身 */
		        case R.id.woman_allover_img:
		        case R.id.woman_allover:{
		    		KSLog.print(TAG+"===女"+" --全身");
		    		clickType = R.string.baike_allover;
		        	break;
		        }  
			}
			
			// Example: tapping woman_upperlimb_img2 sets clickType to R.string.baike_upperlimb.
			// The map then holds diseaseName mapped to that integer id, not its text, and
			// KSBaikePartActivity is started with it.
			if(clickType > -1){
				setData = new HashMap<String,Object>();
				setData.put("diseaseName", clickType);
				KSUIUtil.openActivity(context,setData, KSBaikePartActivity.class);
			}
		}catch(Exception ex){
			KSLog.printException(TAG, ex);
		} 
		
	}
	
}
