/*
 * Tests of the assay section: the main screen's ten type tabs and search box, the assay list
 * screen opened by a type or a search word, its sub-type strip and paging footer, and an assay's
 * detail screen with its favourite star. Each test reaches the section through home and follows
 * started screens with sent and next. The paging test builds the list screen step by step so it
 * can watch the adapter before any reply has arrived.
 */
package jalsavel.medical.activity.assaycheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.KnowledgeTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AssayCheckJobsTest extends KnowledgeTestBase {

	/**
	 * Tab ids in screen order; index i pairs with name i of the expected list in
	 * tabsOpenTheirAssays.
	 */
	private static final int[] TABS = { R.id.tabText1, R.id.tabText2, R.id.tabText3, R.id.tabText4, R.id.tabText5,
			R.id.tabText6, R.id.tabText7, R.id.tabText8, R.id.tabText9, R.id.tabText10 };

	/** The ten assay tabs name the server's types; a tab and a search word open the assays. */
	@Test
	public void tabsOpenTheirAssays() {
		KSMainActivity main = home(R.id.assaycheck);
		List<String> tabs = new ArrayList<String>();
		for (int id : TABS) {
			tabs.add(text(main, id));
		}
		assertEquals(Arrays.asList("血常规", "尿常规", "粪便常规", "肝功能", "肾功能", "血脂", "血糖", "免疫学", "肿瘤标志物", "内分泌激素"), tabs);

		// The seventh tab sends typeId "7" as a String, so here the type id equals the tab's place
		// counted from one.
		click(main, R.id.tabText7);
		Map<String, Object> sent = sent(main);
		assertEquals("7", sent.get("typeId"));
		assertEquals("血糖", sent.get("typeName"));
		KSAssayCheckActivity assays = next(main, KSAssayCheckActivity.class);
		assertEquals("血糖", text(assays, R.id.navigationbar_title));
		ExpandableListView list = (ExpandableListView) assays.findViewById(R.id.listView);
		waitUntil("the type's assays", () -> texts(list).containsAll(Arrays.asList("空腹血糖(FPG)", "糖化血红蛋白(HbA1c)")));
		// For a chosen type the sub-type strip holds the one entry shown; search results hide the
		// whole strip, as checked below.
		assertEquals(Arrays.asList("血糖检测"), texts(assays.findViewById(R.id.hLay)));

		// The search word is typed on the main screen, so its result screen is started by main and
		// taken from there by next.
		type(main, R.id.searchText, "尿");
		click(main, R.id.searchButton);
		KSAssayCheckActivity found = next(main, KSAssayCheckActivity.class);
		assertEquals(main.getString(R.string.title_searchresult), text(found, R.id.navigationbar_title));
		ExpandableListView foundList = (ExpandableListView) found.findViewById(R.id.listView);
		// Waiting for exactly three rows makes sure no further matches came along with the three
		// checked next.
		waitUntil("the assays found", () -> rows(foundList) == 3);
		assertTrue(texts(foundList).containsAll(Arrays.asList("尿比重(SG)", "尿蛋白(PRO)", "尿糖(GLU)")));
		assertEquals(View.GONE, found.findViewById(R.id.hSView).getVisibility());
	}

	/** A type's sub-types, the first chosen, its assays a page at a time, another sub-type chosen. */
	@Test
	public void assaysOfSubTypesPaged() {
		KSMainActivity main = home(R.id.assaycheck);
		click(main, R.id.tabText1);
		// the type's reply picks its first sub-type, whose own reply comes second: both are counted from
		// the screen's creation on
		ActivityController<KSAssayCheckActivity> screen = Robolectric.buildActivity(KSAssayCheckActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		// Only create() has run, so the adapter exists but nothing has been shown yet.
		KSAssayCheckActivity assays = screen.get();
		ExpandableListView list = (ExpandableListView) assays.findViewById(R.id.listView);
		ViewGroup subTypes = (ViewGroup) assays.findViewById(R.id.hLay);
		// A one-element array, because the anonymous observer can only capture an effectively
		// final local yet must count upwards.
		int[] replies = { 0 };
		list.getExpandableListAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				replies[0]++;
			}
		});
		// The remaining lifecycle steps in the order that setup() would run them, now with the
		// observer already listening.
		screen.start().postCreate(null).resume().visible();
		// Two changes means the sub-type's reply has been applied, not only the type's; 10 rows is
		// one full page.
		waitUntil("the first sub-type's first page", () -> replies[0] == 2 && rows(list) == 10 && texts(list).contains("白细胞计数(WBC)"));
		assertEquals(Arrays.asList("白细胞", "红细胞", "血小板"), texts(subTypes));
		assertEquals(View.VISIBLE, assays.findViewById(R.id.hSView).getVisibility());

		// Tapping the footer asks for the next page; 11 rows means that page held a single assay.
		click(assays, R.id.xlistview_footer_content);
		waitUntil("the second page", () -> rows(list) == 11);
		// the sub-types stay to choose from
		assertEquals(View.VISIBLE, assays.findViewById(R.id.hSView).getVisibility());

		// Choosing the second sub-type replaces the list rather than adding to it (2 rows, not
		// 13), while the strip keeps all three entries.
		subTypes.getChildAt(1).performClick();
		waitUntil("the second sub-type", () -> rows(list) == 2);
		assertTrue(texts(list).containsAll(Arrays.asList("红细胞计数(RBC)", "血红蛋白(HGB)")));
		assertEquals(3, subTypes.getChildCount());
	}

	/** An assay's detail and its favourite turned on and off. */
	@Test
	public void assayDetailAndFavourite() {
		// The favourite star is used at the end and needs a logged-in user.
		login();
		KSMainActivity main = home(R.id.assaycheck);
		click(main, R.id.tabText4);
		KSAssayCheckActivity assays = next(main, KSAssayCheckActivity.class);
		clickRow((ExpandableListView) assays.findViewById(R.id.listView), "丙氨酸氨基转移酶(ALT)");
		// Peeked, not taken, so the same intent can start a screen that is left early, and next()
		// can later build a second detail from it.
		android.content.Intent open = shadowOf(assays).peekNextStartedActivity();
		KSAssayCheckDetailsActivity left = start(KSAssayCheckDetailsActivity.class, open);
		// Leaving before the detail's reply arrives; the wait below checks that the late reply is
		// still applied to the finishing screen without a crash.
		click(left, R.id.navigationbar_left);// back before the detail has come
		assertTrue(left.isFinishing());
		waitUntil("the late answer", () -> texts(left.findViewById(R.id.clinical)).toString().contains("脂肪肝"));
		KSAssayCheckDetailsActivity detail = next(assays, KSAssayCheckDetailsActivity.class);
		assertEquals("丙氨酸氨基转移酶(ALT)", text(detail, R.id.navigationbar_title));
		assertEquals("丙氨酸氨基转移酶(ALT)", text(detail, R.id.name));
		waitUntil("the detail", () -> texts(detail.findViewById(R.id.clinical)).toString().contains("脂肪肝"));
		// The tip line is the assaycheck_their string, a full-width colon, and the assay's other
		// name.
		assertEquals(detail.getString(R.string.assaycheck_their) + "：肝酶", text(detail, R.id.tip));
		assertTrue(texts(detail.findViewById(R.id.basicInfo)).toString().contains("反映肝细胞损伤的敏感指标"));
		assertTrue(texts(detail.findViewById(R.id.normalValue)).toString().contains("0～40U/L"));

		toggleFavourite(detail);
	}
}
