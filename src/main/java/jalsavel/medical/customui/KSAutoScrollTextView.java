/*
 * Shows one line of text at a time from a list and, every three seconds, slides the current line
 * out and the next one in. setData builds one TextView per string, shows the first, and schedules
 * a TimerTask on the shared KSStringUtil timer only when there are two or more entries. The task
 * runs on the timer thread and merely posts message 1 to the handler, so all view changes happen
 * on the thread whose looper the handler was created with.
 */
package jalsavel.medical.customui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import jalsavel.medical.KSApplication;
import jalsavel.medical.R;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;

/**
 * 自定义控件-自动滚动文字
 */
@SuppressLint("HandlerLeak")
public class KSAutoScrollTextView extends LinearLayout {
	private List<TextView> views;
	/**
	 * Index of the next view to show; it starts at 1 because setData already displays element 0.
	 */
	private int curIndex = 1;
	private TimerTask task;
	private TextView lastView;
	private Context context;

	public KSAutoScrollTextView(Context context) {
		this(context, null);
	}

	public KSAutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		views = new ArrayList<TextView>();
	}

	/**
	 * 设置滚动显示的文字
	 * 
	 * @param datas
	 */
	public void setData(List<String> datas) {
		removeAllViews();
		// The old task is cancelled before rebuilding so two tasks never drive the same list.
		if (task != null) {
			task.cancel();
			task = null;
		}
		views.clear();
		if (datas != null) {
			if (datas.size() == 0) {
				return;
			}

			for (String string : datas) {
				TextView view = newTextView(string);
				views.add(view);
			}
			if (views.size() == 0) {
				if (task != null) {
					task.cancel();
					task = null;
				}
				return;
			}

			lastView = views.get(0);
			addView(lastView);
			curIndex = 1;

			if (views.size() == 1) {
				if (task != null) {
					task.cancel();
					task = null;
				}
				return;
			}

			autoScorll();
		}
	}

	/**
	 * 自动滚动
	 */
	private void autoScorll() {
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
			// The first tick comes after 3000 ms, then every 3000 ms; KSStringUtil.cancleTimer
			// also stops this task.
			KSStringUtil.getTimer().schedule(task, 3000, 3000);
		}
	}

	public void cancle() {
		// The reference is kept, so scrolling resumes only after a new setData call, which clears
		// it before scheduling again.
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * 新建TextView
	 * 
	 * @param text
	 * @return
	 */
	@SuppressLint("InlinedApi")
	private TextView newTextView(String text) {
		TextView textView = new TextView(context);
		textView.setTextColor(context.getResources().getColor(R.color.gray));
		textView.setTextSize(12);
		textView.setText(text);
		textView.setGravity(Gravity.BOTTOM);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textView.setLayoutParams(params);
		return textView;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 2) {
				removeAllViews();
			} else {
				// A tick is skipped, without advancing curIndex, while the keyguard is shown, the
				// current line is not visible, or the main activity's menu is open.
				boolean isInKeyguard = KSUIUtil.isInKeyguard(context);
				if (!isInKeyguard) {
					boolean isShown = lastView.isShown();
					if (isShown) {
						boolean isMenuShown = ((KSApplication) context.getApplicationContext()).getMainActivity().isMenuShown();
						if (!isMenuShown) {
							KSUIUtil.ksAnimation.slideFadeOut(lastView, 2000, 0);
							removeView(lastView);

							// With three views, setData shows 0 and sets curIndex to 1. Ticks then
							// show 1 (next 2), then show 2 (next wraps from 3 to 0), then show 0
							// (next 1).
							if (curIndex >= views.size()) {
								curIndex = 0;
							} else {
								lastView = views.get(curIndex);
								addView(lastView);
								KSUIUtil.ksAnimation.slideFadeIn(lastView, 2000, 0);
								curIndex++;
								if (curIndex == views.size()) {
									curIndex = 0;
								}
							}
						}
					}
				}
			}
		}
	};
}
