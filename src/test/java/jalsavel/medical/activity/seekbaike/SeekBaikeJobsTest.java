/*
 * Walks the encyclopedia screens from the main screen's tab, following taps from one screen to the
 * next and checking the texts each one shows. The body map switches between man and woman, front
 * and back, and each region opens either a part's organ list or a case list directly. An organ
 * opens its diseases, which a search can also reach; a case list groups diseases under initial
 * letters and adds a letter bar. A disease opens its detail, with sections and a favourite. sent
 * is checked for the names each tap hands over.
 */
package jalsavel.medical.activity.seekbaike;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.KnowledgeTestBase;
import jalsavel.medical.listview.baike.KSBaikeCaseListView;

import org.junit.Test;

public class SeekBaikeJobsTest extends KnowledgeTestBase {

	/** The body map, man and woman, front and back, each part opening its list. */
	@Test
	public void bodyMapPartsOpenTheirLists() {
		KSMainActivity main = home(R.id.seekbaike);
		assertEquals(View.VISIBLE, main.findViewById(R.id.man_rLay).getVisibility());
		click(main, R.id.man_features);
		assertEquals("五官", text(next(main, KSBaikePartActivity.class), R.id.navigationbar_title));

		// switch1 swaps the front figure for the back, and sex2 then shows the woman's back view.
		click(main, R.id.baike_switch1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.man_antirLay).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.man_rLay).getVisibility());
		click(main, R.id.baike_sex2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.woman_antirLay).getVisibility());
		// The back region goes straight to a case list and hands the same name as both the disease
		// name and the query name.
		click(main, R.id.woman_back);
		Map<String, Object> sent = sent(main);
		assertEquals("背部", sent.get("diseaseName"));
		assertEquals("背部", sent.get("queryName"));
		KSBaikeCaseActivity back = next(main, KSBaikeCaseActivity.class);
		ExpandableListView backList = (ExpandableListView) back.findViewById(R.id.baikeCaseListView);
		waitUntil("the back's diseases", () -> texts(backList).containsAll(Arrays.asList("背肌筋膜炎", "强直性脊柱炎")));

		// switch4 returns to the woman's front view, whose region opens a part listing female
		// organs.
		click(main, R.id.baike_switch4);
		assertEquals(View.VISIBLE, main.findViewById(R.id.woman_rLay).getVisibility());
		click(main, R.id.woman_sex);
		KSBaikePartActivity part = next(main, KSBaikePartActivity.class);
		assertEquals("女性生殖", text(part, R.id.navigationbar_title));
		assertTrue(texts(part.findViewById(R.id.baikeListView)).containsAll(Arrays.asList("卵巢", "子宫")));
	}

	/** A part's organs, an organ opening its diseases. */
	@Test
	public void organsOfAPart() {
		KSMainActivity main = home(R.id.seekbaike);
		// The image opens the same part as the label. The nose's case list mixes initial headers
		// such as B with diseases and leaves out other organs' diseases.
		click(main, R.id.man_features_img);
		KSBaikePartActivity part = next(main, KSBaikePartActivity.class);
		ExpandableListView organs = (ExpandableListView) part.findViewById(R.id.baikeListView);
		waitUntil("the organs", () -> texts(organs).containsAll(Arrays.asList("鼻", "耳", "咽喉", "眼")));

		clickRow(organs, "鼻");
		Map<String, Object> sent = sent(part);
		assertEquals("鼻", sent.get("diseaseName"));
		assertEquals("鼻", sent.get("queryName"));
		KSBaikeCaseActivity cases = next(part, KSBaikeCaseActivity.class);
		assertEquals("鼻", text(cases, R.id.navigationbar_title));
		ExpandableListView list = (ExpandableListView) cases.findViewById(R.id.baikeCaseListView);
		waitUntil("the nose's diseases", () -> texts(list).containsAll(Arrays.asList("B", "鼻炎", "鼻窦炎")));
		assertFalse(texts(list).contains("咽炎"));
	}

	/** A search word's diseases by initial, the next page, and the letter bar jumping to a letter. */
	@Test
	public void diseasesByInitialWithLetterBar() {
		KSMainActivity main = home(R.id.seekbaike);
		type(main, R.id.searchText, "炎");
		click(main, R.id.searchButton);
		KSBaikeCaseActivity cases = next(main, KSBaikeCaseActivity.class);
		assertEquals(main.getString(R.string.title_searchresult), text(cases, R.id.navigationbar_title));
		KSBaikeCaseListView list = (KSBaikeCaseListView) cases.findViewById(R.id.baikeCaseListView);
		waitUntil("the first page", () -> texts(list).containsAll(Arrays.asList("B", "鼻炎", "C", "肠炎")));

		// The footer fetches the next page, after which there are 10 groups, one per initial
		// letter.
		click(cases, R.id.xlistview_footer_content);
		waitUntil("the next page", () -> list.getExpandableListAdapter().getGroupCount() == 10);

		// the screen draws the list, and the bar shows one letter per group
		Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
		list.draw(canvas);
		list.draw(canvas);
		float density = cases.getResources().getDisplayMetrics().density;
		float barX = list.getWidth() - 20 * density, top = 10 * density, height = list.getHeight() - 20 * density;
		float y = top + height / 10 * ("BCDFGLQWYZ".indexOf('D') + 0.5f);
		long t = SystemClock.uptimeMillis();
		assertTrue(list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, barX, y, 0)));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, barX, y, 0));
		idle();
		// After the jump, the first attached child is the D header alone.
		assertEquals(Arrays.asList("D"), texts(list.getChildAt(0)));
	}

	/** A disease's detail and its favourite turned on and off. */
	@Test
	public void diseaseDetailAndFavourite() {
		// A logged-in user is needed for the favourite toggle.
		login();
		KSMainActivity main = home(R.id.seekbaike);
		click(main, R.id.man_features);
		KSBaikePartActivity part = next(main, KSBaikePartActivity.class);
		clickRow((ExpandableListView) part.findViewById(R.id.baikeListView), "鼻");
		KSBaikeCaseActivity cases = next(part, KSBaikeCaseActivity.class);
		clickRow((ExpandableListView) cases.findViewById(R.id.baikeCaseListView), "鼻窦炎");
		KSBaikeDetailsActivity detail = next(cases, KSBaikeDetailsActivity.class);
		assertEquals("鼻窦炎", text(detail, R.id.navigationbar_title));
		View sections = detail.findViewById(R.id.baikeDeatilsView);
		waitUntil("the summary", () -> texts(sections).toString().contains("常继发于感冒"));
		// The part and division labels are string resources followed by their values.
		assertEquals(detail.getString(R.string.baike_part) + "鼻", text(detail, R.id.baike_part));
		assertEquals(detail.getString(R.string.baike_divistion) + "耳鼻喉科", text(detail, R.id.baike_division));
		assertTrue(texts(sections).containsAll(Arrays.asList(detail.getString(R.string.baike_summary), detail.getString(R.string.baike_symptom))));

		toggleFavourite(detail);

		// Started with a name but no id, the detail must still load without leaving any dialog
		// showing.
		java.util.HashMap<String, Object> noId = new java.util.HashMap<String, Object>();// a disease known by name only
		noId.put("diseaseName", "鼻窦炎");
		start(KSBaikeDetailsActivity.class, new android.content.Intent(detail, KSBaikeDetailsActivity.class).putExtra("data", noId));
		idle();
		assertFalse(dialogShown());
	}
}
