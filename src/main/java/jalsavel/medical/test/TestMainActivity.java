/*
 * Cycles three generated text labels through one LinearLayout on a timer, sliding each one out and
 * the next one in with KSAnimation. A java.util.Timer fires after 1000 ms and then every 3000 ms.
 * Each tick posts its work to the layout so the view changes run on the UI thread, and onDestroy
 * cancels the timer.
 */
package jalsavel.medical.test;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import jalsavel.medical.KSAnimation;
import jalsavel.medical.R;

public class TestMainActivity extends Activity {
	
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	
	private LinearLayout linearLayout;
	
	private TextView lastView;
	
	private KSAnimation ksAnimation;
	
	/**
	 * Index of the label to show next. It starts at 1 because textView1 is taken as the current
	 * label, so the ticks show textView2, textView3, textView1 and then repeat.
	 */
	private int curIndex = 1;
	
	private Timer timer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ksAnimation = new KSAnimation();
        setContentView(R.layout.test_main);
        
        linearLayout = (LinearLayout) findViewById(R.id.main_layout);
        
        textView1 = newTextView("测试1");
        textView2 = newTextView("测试2");
        textView3 = newTextView("测试3");
        lastView = textView1;
        
        timer = new Timer();
        timer.schedule(new TimerTask(){

			@Override
			public void run() {
				// Timer tasks run on a background thread, and views may only be changed on the UI
				// thread, so the swap is posted to the layout.
				linearLayout.post(new Runnable(){
					@Override
					public void run() {
						ksAnimation.slideFadeOut(lastView, 2000, 0L);
						linearLayout.removeView(lastView);
						
						switch(curIndex){
							case 0 : {
								lastView = textView1;
								break;
							}
							case 1 : {
								lastView = textView2;
								break;
							}
							case 2 : {
								lastView = textView3;
								break;
							}
						}
						
						linearLayout.addView(lastView);
						ksAnimation.slideFadeIn(lastView, 2000, 0L);
						
						curIndex ++ ;
						if (curIndex==3) curIndex = 0; 
					}
				});
			}}, 1000, 3000);
	}
	
	@Override
	protected void onDestroy() {
		// The slides end with the screen.
		timer.cancel();
		super.onDestroy();
	}
	
	
	private TextView newTextView(String text){
		TextView nameText = new TextView(this);
		nameText.setTextSize(13.0f);
		nameText.setText(text);
		nameText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return nameText;
	}
}
