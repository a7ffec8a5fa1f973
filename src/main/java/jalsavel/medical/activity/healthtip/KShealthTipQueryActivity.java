/*
 * Drives a health-tip search screen with two tabs, whose layouts clickHandler shows one at a time.
 * Searches start from the text box (button or Enter key), from tappable chips of recent search
 * words, or from views passed to clickCHandler. Each path opens KSHealthTipQueryResult with a
 * parameter map. Recent words are saved newest first in shared preferences under healthsSearch,
 * joined by &&, and doSearch cuts them to 12. setContentData reads them back and lays them out as
 * coloured chips in the content RelativeLayout, at most three per row over four rows.
 */
package jalsavel.medical.activity.healthtip;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jalsavel.medical.R;
import jalsavel.medical.activity.KSBaseActivity;
import jalsavel.medical.comm.KSLog;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.comm.KSStringUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.KSToast;

/**
 * 健康贴士--健康贴士查询
 * 
 */
public class KShealthTipQueryActivity extends KSBaseActivity implements android.view.View.OnClickListener {

	private String TAG = "健康贴士查询";
	private TextView commTab1;
	private ScrollView layTab1;

	private TextView commTab2;
	private LinearLayout layTab2;

	private EditText searchText;
	/**
	 * Recent search words, newest first; replaced by the list parsed from preferences on each
	 * setContentData that finds a stored value.
	 */
	private List<String> words;
	private RelativeLayout content;
	/**
	 * Layout params of the chip most recently built by newTextView; each call replaces it.
	 */
	private RelativeLayout.LayoutParams params;
	/**
	 * The four chip colours, filled in initData; setContentData picks one at random per chip, so
	 * this list must be set before chips are added.
	 */
	private List<Integer> colors;
	/**
	 * Margins in dp: contentMargin is taken off each side of the screen width to get a row's
	 * space, and textMargin is each chip's margin on all four sides.
	 */
	private int contentMargin = 15;
	private int textMargin = 7;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.healthtip_query);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		KSLog.print(TAG + "===data:" + data);

		try {
			
			// 设置搜索框
			searchText = (EditText) findViewById(R.id.searchText);
			searchText.setHint(getString(R.string.hint_health));
			// Enter is handled on key release only. The listener returns doSearch's result: true,
			// consuming the key, only when the box is empty; otherwise false lets the key event
			// continue.
			searchText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
						return doSearch();
					}
					return false;
				}
			});

			// 设置搜索内容区
			content = (RelativeLayout) findViewById(R.id.content);

			// colors and words must exist before setContentData below, which reads colors for
			// every chip it adds.
			colors = new ArrayList<Integer>();
			colors.add(getResources().getColor(R.color.search1));
			colors.add(getResources().getColor(R.color.search2));
			colors.add(getResources().getColor(R.color.search3));
			colors.add(getResources().getColor(R.color.search4));

			words = new ArrayList<String>();

			setContentData();
		} catch (Throwable e) {
			KSLog.printException(TAG, e);
		}

	}

	@Override
	protected void initView() {
		super.initView();
		// 初始化选项卡
		commTab1 = (TextView) findViewById(R.id.comm_tab1);
		layTab1 = (ScrollView) findViewById(R.id.health_search);
		commTab1.setText(R.string.healthtip_search);

		commTab2 = (TextView) findViewById(R.id.comm_tab2);
		layTab2 = (LinearLayout) findViewById(R.id.health_history);
		commTab2.setText(R.string.healthtip_history);

		// setContentData is also called from initData; each call first clears earlier chips
		// through clearContent, so a second call rebuilds them rather than duplicating them.
		setContentData();
	}

	/**
	 * Opens results for a category view. A Button sends its own text as both query and queryName.
	 * Any other view gets no query, and its category's string becomes queryName; for example,
	 * health_search_icon3 gives typeId 3 and the healthcare title. An empty text falls back to the
	 * generic result title. typeId is sent every time, and is 1 for an id getTypeId does not list.
	 */
	public void clickCHandler(View view) {
		int id = view.getId();
		String text=null;
		Map<String, Object> params = new HashMap<String, Object>();
		int typeId=getTypeId(id);
		if(view instanceof Button){
			Button btn=(Button)view;
			text=KSStringUtil.getString(btn.getText());
			KSLog.print(TAG + "===text: " + text);
			params.put("query", text);
		}else{
			switch (typeId) {
			case 1:
				text=getString(R.string.healthtip_emergencyrescue);
				break;
			case 2:
				text=getString(R.string.healthtip_facial);
				break;
			case 3:
				text=getString(R.string.healthtip_healthcare);
				break;
			case 4:
				text=getString(R.string.healthtip_emotion);
				break;
			case 5:
				text=getString(R.string.healthtip_gender);
				break;
			case 6:
				text=getString(R.string.healthtip_foodsafety);
				break;
			default:
				break;
			}
		}
		if(KSStringUtil.isNotEmpty(text)){
			params.put("queryName", text);
		}else{
			params.put("queryName", getString(R.string.title_searchresult));
		}
		params.put("typeId", typeId);
		KSUIUtil.openActivity(this, params, KSHealthTipQueryResult.class);
	}
	
	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		KSLog.print(TAG + "===id: " + id);
		// Each branch sets both tab backgrounds, so exactly one tab looks selected and only its
		// layout is visible.
		if (id == R.id.comm_tab1) {
			KSLog.print(TAG + "===选项卡1");
			commTab1.setBackgroundResource(R.drawable.icon_title_leftselected);
			commTab2.setBackgroundResource(R.drawable.icon_title_right);

			layTab1.setVisibility(View.VISIBLE);
			layTab2.setVisibility(View.GONE);
		} else if (id == R.id.comm_tab2) {
			KSLog.print(TAG + "===选项卡2");
			commTab1.setBackgroundResource(R.drawable.icon_title_left);

			layTab1.setVisibility(View.GONE);

			commTab2.setBackgroundResource(R.drawable.icon_title_rightselected);
			layTab2.setVisibility(View.VISIBLE);
		} else if (id == R.id.searchButton) {
			KSLog.print(TAG + "===点击查询");
			doSearch();
		} else {
			super.clickHandler(view);
		}
	}

	/**
	 * 关键词搜索
	 * @return boolean
	 */
	private boolean doSearch() {
		// Returns true only for an empty box, after showing the empty-search toast. A non-empty
		// word is always searched. It is added to history only if not already listed; otherwise
		// its position stays the same and nothing is saved.
		boolean flag = false;
		String searchWord = KSStringUtil.getString(searchText.getText());
		if (KSStringUtil.isEmpty(searchWord)) {
			flag = true;
			KSToast.showEmptySearchMessage(KShealthTipQueryActivity.this);
		} else {
			// A new word goes to the front and the list is cut to 12. With 12 stored words, adding
			// one makes 13, and the word at index 12, the oldest, is removed. The list is then
			// saved joined by &&, and setContentData redraws the chips from that saved string.
			if (!words.contains(searchWord)) {
				words.add(0, searchWord);
				if (words.size() > 12) {
					List<String> dels = new ArrayList<String>();
					for (int i = 12; i < words.size(); i++) {
						dels.add(words.get(i));
					}
					words.removeAll(dels);
				}
				String value = KSStringUtil.list2String(words, "&&");
				KSSharedPrefers.putValue(KShealthTipQueryActivity.this, "healthsSearch", value);
				setContentData();
			}

			// Typed searches carry no typeId, unlike clickCHandler, and always use the generic
			// result title.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("query", searchWord);
			params.put("queryName", getString(R.string.title_searchresult));
			KSUIUtil.openActivity(KShealthTipQueryActivity.this, params, KSHealthTipQueryResult.class);
		}
		return flag;
	}

	/**
	 * 生成应用的关键词
	 */
	private void setContentData() {
		// Places history words into up to 12 slots. Slot n sits in row ceil(n/3) and cell n%3,
		// where 0 counts as 3. Each chip's view id is its row digit followed by its cell digit, so
		// row 2 cell 3 gets 23, and the RelativeLayout rules below point at those ids.
		TextView textView = null;
		this.clearContent();
		// An empty stored value leaves only the view that clearContent keeps, and words keeps its
		// earlier contents.
		String value = KSSharedPrefers.getValue(this, "healthsSearch", "");
		if (!KSStringUtil.isEmpty(value)) {
			words = KSStringUtil.string2List(value, "&&");

			// 界面屏幕的宽度
			int screenWidth = KSUIUtil.getScreenWidth(this);
			// 一行中最大允许的宽度
			int maxWidth = screenWidth - KSUIUtil.dip2px(this, contentMargin) * 2;
			// 当前容器中剩余的宽度
			int remainWidth = maxWidth;
			KSLog.print(TAG + "===screenWidth:" + screenWidth + "  maxWidth:" + maxWidth);

			// 以最基本的方式创建一个TextView，测量TextView的宽度，为后面计算该行剩余宽度时提供数据
			textView = this.newTextView(0, 0);
			// A throwaway chip supplies the paint used to measure words and is never added.
			// searchWidth, the measured width of the form_nearsearch string, is later taken from
			// row 1's space, because that row's first chip sits right of the R.id.text view.
			TextPaint paint = textView.getPaint();
			int searchWidth = (int)paint.measureText(getString(R.string.form_nearsearch));
			
			// 循环遍历关键词列表
			int curIndex = 1;
			// curIndex is the slot number starting at 1 and curLine the current row; entering a
			// new row restores remainWidth to maxWidth.
			int curLine = 0;
			for (String word : words) {
				if (curIndex > 12) {
					break;
				}
				// 第几行
				int newLine = (int) Math.ceil((double) curIndex / (double) 3);
				if (curLine != newLine) {
					curLine = newLine;
					// 重新设置当前行的最大宽度
					remainWidth = maxWidth;
				}
				// 在该行中是第几个
				int curCell = curIndex % 3;
				if (curCell == 0) {
					curCell = 3;
				}

				// 测量该文本所占的宽度
				int width = (int) paint.measureText(word);
				// A chip that is not first in its row and is wider than the space left moves to
				// the next row's first slot. From cell 2 it jumps two slots and from cell 3 one;
				// for example, slot 5 (row 2, cell 2) becomes slot 7 (row 3, cell 1). Skipped
				// slots still count toward the 12, so fewer chips may show. A first-cell chip is
				// placed whatever its width.
				if ((curCell != 1) && (width > remainWidth)) {
					if (curCell == 3) {
						curIndex = curIndex + 1;
					} else if (curCell == 2) {
						curIndex = curIndex + 2;
					}
					if (curIndex > 12) {
						break;
					}
					newLine = (int) Math.ceil((double) curIndex / (double) 3);
					if (curLine != newLine) {
						curLine = newLine;
						// 重新设置当前行的最大宽度
						remainWidth = maxWidth;
					}
					curCell = curIndex % 3;
					if (curCell == 0) {
						curCell = 3;
					}
				}

				KSLog.print(TAG + "===curIndex:" + curIndex + "  remainWidth:" + remainWidth + "  textWidth:" + width + "  " + curLine + curCell);
				// Row 1's first chip sits right of R.id.text and also gives up searchWidth; later
				// cells sit right of the previous cell. Each placed chip takes its measured width
				// plus four textMargins from the row's remaining space.
				if (curLine == 1) {
					if (curCell == 1) {
						remainWidth = remainWidth - searchWidth;
						textView = this.newTextView(0, R.id.text);
					} else {
						int toRightOf = KSStringUtil.getInt(String.valueOf(curLine) + String.valueOf(curCell - 1));
						textView = this.newTextView(0, toRightOf);
					}
					remainWidth = remainWidth - width - KSUIUtil.dip2px(this, textMargin) * 4;
				} else {
					// Rows 2 to 4 sit below the previous row's first chip; row 3, for example,
					// sits below id 21.
					int below = KSStringUtil.getInt(String.valueOf(curLine - 1) + String.valueOf(1));
					int toRightOf = KSStringUtil.getInt(String.valueOf(curLine) + String.valueOf(curCell - 1));
					textView = this.newTextView(below, toRightOf);
					remainWidth = remainWidth - width - KSUIUtil.dip2px(this, textMargin) * 4;
				}
				if (textView != null) {
					int viewId = KSStringUtil.getInt(String.valueOf(curLine) + String.valueOf(curCell));
					textView.setId(viewId);
					textView.setText(word);
					// 产生颜色
					int color = new Random().nextInt(colors.size());
					textView.setTextColor(colors.get(color));
					content.addView(textView);
				}
				curIndex++;
			}
		}
	}

	/**
	 * Builds one bold, single-line, 15sp chip sized to its text, with textMargin on each side. A 0
	 * for below or toRightOf adds no rule, so 0 cannot serve as an anchor id. Clicks on the chip
	 * go to this activity's onClick.
	 */
	private TextView newTextView(int below, int toRightOf) {
		TextView textView = new TextView(this);

		int margin = KSUIUtil.dip2px(this, textMargin);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (below != 0) {
			params.addRule(RelativeLayout.BELOW, below);
		}
		if (toRightOf != 0) {
			params.addRule(RelativeLayout.RIGHT_OF, toRightOf);
		}
		params.setMargins(margin, margin, margin, margin);
		textView.setLayoutParams(params);
		textView.setTextSize(15);
		textView.setTypeface(null, Typeface.BOLD);
		textView.setSingleLine(true);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setBackgroundResource(R.drawable.selector_common);
		textView.setClickable(true);
		textView.setOnClickListener(this);
		return textView;
	}

	/**
	 * 清除所有已有的关键词
	 */
	private void clearContent() {
		// The R.id.text view is taken out before removeAllViews and added back, so it survives
		// every redraw and stays available as row 1's anchor.
		TextView searchView = (TextView) content.findViewById(R.id.text);
		content.removeAllViews();
		content.addView(searchView);
	}

	/**
	 * 点击关键词
	 */
	@Override
	public void onClick(View v) {
		// Every chip built by newTextView lands here; its text becomes the query, with the generic
		// result title and no typeId.
		TextView textView = (TextView) v;
		String value = KSStringUtil.getString(textView.getText());
		KSLog.print(TAG + "===点击关键词搜索");
		Map<String, Object> params = new HashMap<String, Object>();
		if (value != null) {
			params.put("query", value);
		}
		params.put("queryName", getString(R.string.title_searchresult));
		KSUIUtil.openActivity(this, params, KSHealthTipQueryResult.class);
	}
	
	private int getTypeId(int id){
		// Text views 1 to 7 map to type 1, 8 to 14 to type 2, and so on in groups of seven up to
		// 36 to 42 for type 6; icon n maps to type n. Any other id keeps the default of 1.
		int typeId=1;
		switch (id) {
			case R.id.health_search_text1:
			case R.id.health_search_text2:
			case R.id.health_search_text3:
			case R.id.health_search_text4:
			case R.id.health_search_text5:
			case R.id.health_search_text6:
			case R.id.health_search_text7:
				typeId=1;//急救护理
				break;
			case R.id.health_search_text8:
			case R.id.health_search_text9:
			case R.id.health_search_text10:
			case R.id.health_search_text11:
			case R.id.health_search_text12:
			case R.id.health_search_text13:
			case R.id.health_search_text14:
				typeId=2;
				break;
			case R.id.health_search_text15:
			case R.id.health_search_text16:
			case R.id.health_search_text17:
			case R.id.health_search_text18:
			case R.id.health_search_text19:
			case R.id.health_search_text20:
			case R.id.health_search_text21:
				typeId=3;//养生保健
				break;
			case R.id.health_search_text22:
			case R.id.health_search_text23:
			case R.id.health_search_text24:
			case R.id.health_search_text25:
			case R.id.health_search_text26:
			case R.id.health_search_text27:
			case R.id.health_search_text28:
				typeId=4;//情绪调理
				break;
			case R.id.health_search_text29:
			case R.id.health_search_text30:
			case R.id.health_search_text31:
			case R.id.health_search_text32:
			case R.id.health_search_text33:
			case R.id.health_search_text34:
			case R.id.health_search_text35:
				typeId=5;   //性别关怀
				break;
			case R.id.health_search_text36:
			case R.id.health_search_text37:
			case R.id.health_search_text38:
			case R.id.health_search_text39:
			case R.id.health_search_text40:
			case R.id.health_search_text41:
			case R.id.health_search_text42:
				typeId=6;//饮食安全
				break;
			case R.id.health_search_icon1:
				typeId=1;
				break;
			case R.id.health_search_icon2:
				typeId=2;
				break;
			case R.id.health_search_icon3:
				typeId=3;
				break;
			case R.id.health_search_icon4:
				typeId=4;
				break;
			case R.id.health_search_icon5:
				typeId=5;
				break;
			case R.id.health_search_icon6:
				typeId=6;
				break;
		}
		return typeId;
	}

}
