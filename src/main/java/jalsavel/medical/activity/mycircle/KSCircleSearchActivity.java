/*
 * Searches topics and shows up to 12 recent search words as tappable cells. The history is stored
 * in SharedPreferences under "circlesSearch", joined with "&&". setContentData rebuilds the cells
 * in a RelativeLayout as up to four rows of three, giving each cell an id built from its row and
 * column so later cells can anchor to earlier ones. Searching from the Enter key or the button
 * goes through doSearch, which records a new word, saves it, redraws, and opens
 * KSCircleTopicListActivity with "query". Tapping a cell opens the same screen with that cell's
 * text.
 */
package jalsavel.medical.activity.mycircle;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
 * 话题搜索
 */
public class KSCircleSearchActivity extends KSBaseActivity implements View.OnClickListener {

	private static final String TAG = "话题搜索activity";
	// 内边距
	private int contentMargin = 15;
	// 单元格间距
	private int textMargin = 7;
	private EditText searchText;
	private RelativeLayout content;
	/**
	 * The recent words, newest first; doSearch keeps the list at 12 entries or fewer.
	 */
	private List<String> words;
	private List<Integer> colors;
	private RelativeLayout.LayoutParams params;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.mycircle_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		super.initView();
		try {
			// 设置标题
			setTitleValue(getString(R.string.title_topicsearch));

			// 初始化搜索
			searchText = (EditText) findViewById(R.id.searchText);
			searchText.setHint(getString(R.string.hint_circlesearch));
			searchText.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
						// doSearch returns true only for an empty query, so the Enter event is
						// consumed there and passed on after a real search.
						return doSearch();
					}
					return false;
				}
			});

			// 初始化近期搜索
			content = (RelativeLayout) findViewById(R.id.content);

			// 初始化颜色集合
			colors = new ArrayList<Integer>();
			colors.add(getResources().getColor(R.color.search1));
			colors.add(getResources().getColor(R.color.search2));
			colors.add(getResources().getColor(R.color.search3));
			colors.add(getResources().getColor(R.color.search4));

			// 近期搜索
			words = new ArrayList<String>();
			setContentData();
		} catch (Exception e) {
			KSLog.printException(TAG, e);
		}
	}

	/**
	 * 清除content所有子元素
	 */
	private void clearContent() {
		// Keeps the R.id.text label, removes all other cells and re-adds the label, so it always
		// anchors the first row.
		TextView searchView = (TextView) content.findViewById(R.id.text);
		content.removeAllViews();
		content.addView(searchView);
	}

	/**
	 * 设置content数据
	 */
	private void setContentData() {
		clearContent();
		String value = KSSharedPrefers.getValue(this, "circlesSearch", "");
		if (!KSStringUtil.isEmpty(value)) {
			words = KSStringUtil.string2List(value, "&&");

			int screenWidth = KSUIUtil.getScreenWidth(this);
			int maxWidth = screenWidth - KSUIUtil.dip2px(KSCircleSearchActivity.this, contentMargin) * 2;
			int remainWidth = maxWidth;

			KSLog.print(TAG + "===screenWidth:" + screenWidth + "  maxWidth:" + maxWidth);

			// 文本框
			TextView placeView = newTextView(0, 0);
			// Measuring with a cell built by newTextView means the text size and bold face match
			// the real cells.
			TextPaint paint = placeView.getPaint();
			int searchWidth = (int) paint.measureText(getString(R.string.form_nearsearch));

			int curIndex = 1;
			int curLine = 0;
			for (String word : words) {
				if (curIndex > 12) {
					break;
				}

				// Cell index 1..12 maps to row ceil(index/3) and column 1..3, e.g. index 5 is row
				// 2, column 2. Starting a new row resets the remaining width.
				int newLine = (int) Math.ceil(curIndex / 3.0);
				if (curLine != newLine) {
					curLine = newLine;
					remainWidth = maxWidth;
				}
				int curCell = curIndex % 3 == 0 ? 3 : curIndex % 3;

				int width = (int) paint.measureText(word);
				// A word too wide for column 2 or 3 moves to column 1 of the next row: column 3
				// adds 1 and column 2 adds 2. For example, index 5 jumps to 7, which is row 3,
				// column 1. Column 1 never wraps, and a jump past 12 stops layout.
				if (curCell != 1 && width > remainWidth) {
					if (curCell == 3) {
						curIndex++;
					} else if (curCell == 2) {
						curIndex += 2;
					}

					if (curIndex > 12) {
						break;
					}

					newLine = (int) Math.ceil(curIndex / 3.0);
					if (curLine != newLine) {
						curLine = newLine;
						remainWidth = maxWidth;
					}
					curCell = curIndex % 3 == 0 ? 3 : curIndex % 3;
				}

				KSLog.print(TAG + "===curIndex:" + curIndex + "  remainWidth:" + remainWidth + "  textWidth:" + width + "  " + curLine + curCell);

				TextView textView;
				if (curLine == 1) {
					if (curCell == 1) {
						// The first cell of row 1 sits right of the label, so the label's width is
						// also taken from that row.
						remainWidth = remainWidth - searchWidth;
						textView = newTextView(0, R.id.text);
					} else {
						int toRightOf = KSStringUtil.getInt(curLine + "" + (curCell - 1));
						textView = newTextView(0, toRightOf);
					}

					// Each placed word uses its width plus four cell margins of space.
					remainWidth = remainWidth - width - KSUIUtil.dip2px(KSCircleSearchActivity.this, textMargin) * 4;
				} else {
					// Ids are the row digit followed by the column digit, e.g. row 2, column 3
					// gives 23. Later rows sit below the previous row's column-1 cell and right of
					// the previous cell in the same row.
					int below = KSStringUtil.getInt((curLine - 1) + "" + 1);
					int toRightOf = KSStringUtil.getInt(curLine + "" + (curCell - 1));
					textView = newTextView(below, toRightOf);

					remainWidth = remainWidth - width - KSUIUtil.dip2px(KSCircleSearchActivity.this, textMargin) * 4;
				}

				if (textView != null) {
					textView.setId(KSStringUtil.getInt(curLine + "" + curCell));
					textView.setText(word);

					// 随机分配颜色
					int color = new Random().nextInt(colors.size());
					textView.setTextColor(colors.get(color));
					content.addView(textView);
				}

				curIndex++;
			}
		}
	}

	/**
	 * 生成一个文本框
	 * 
	 * @param below
	 * @param toRightOf
	 * @return
	 */
	private TextView newTextView(int below, int toRightOf) {
		TextView textView = new TextView(this);
		int margin = KSUIUtil.dip2px(this, textMargin);
		// The shared params field is replaced on each call, so each cell gets its own
		// LayoutParams.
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

	@Override
	public void onClick(View v) {
		TextView textView = (TextView) v;
		String value = KSStringUtil.getString(textView.getText());
		KSLog.print(TAG + "===点击关键词搜索");
		Map<String, Object> obj = new HashMap<String, Object>();
		obj.put("query", value);
		KSUIUtil.openActivity(this, obj, KSCircleTopicListActivity.class);
	}

	@Override
	public void clickHandler(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.searchButton:// 搜索
		{
			KSLog.print(TAG + "===搜索");
			doSearch();
		}
			break;
		default:
			super.clickHandler(view);
			break;
		}
	}

	// 搜索
	private boolean doSearch() {
		String searchWord = KSStringUtil.getString(searchText.getText()).trim();
		if (KSStringUtil.isEmpty(searchWord)) {
			KSToast.showEmptySearchMessage(this);
			return true;
		} else {
			// A word already in the history keeps its place and is not saved again. A new word
			// goes to the front, entries from index 12 on are removed, and the list is saved and
			// redrawn before the search opens.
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
				KSSharedPrefers.putValue(this, "circlesSearch", value);
				setContentData();
			}
			Map<String, Object> obj = new HashMap<String, Object>();
			obj.put("query", searchWord);
			KSUIUtil.openActivity(this, obj, KSCircleTopicListActivity.class);
			return false;
		}
	}
}
