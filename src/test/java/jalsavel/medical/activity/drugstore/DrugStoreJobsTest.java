/*
 * Tests of the drug section: the category tree on the main screen, including a failed first load
 * and a pull-down retry, and the drug list opened by a sub-type or by a search word, with its
 * paging footer. They also cover a drug's detail with its prescription and insurance labels and
 * its favourite star. Screens are reached as a user would reach them and followed with sent and
 * next.
 */
package jalsavel.medical.activity.drugstore;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.Map;

import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.KnowledgeTestBase;

import org.junit.Test;

public class DrugStoreJobsTest extends KnowledgeTestBase {

	/** The drug categories with their sub-types; a sub-type and a search word open the drugs. */
	@Test
	public void categoriesOpenTheirDrugs() throws Exception {
		// Makes the next request to the type-tree path fail, so the tree's first load ends in the
		// failure toast.
		serverFailsNext("/app/drugs/querytypetree.htm");
		KSMainActivity main = home(R.id.drugstore);
		ExpandableListView tree = (ExpandableListView) main.findViewById(R.id.listView);
		waitUntil("the failure shown", () -> "请求失败".equals(toast()));
		// After the failure the header's progress bar is hidden again, leaving the list ready for
		// another pull.
		assertEquals(View.GONE, tree.findViewById(R.id.xlistview_header_progressbar).getVisibility());
		((jalsavel.medical.listview.KSDrugstoreListView) tree).onRefresh();// pulled down again
		// The onRefresh call above stands for the pull-down; the failure has been used up, so this
		// request returns the tree.
		waitUntil("the categories", () -> texts(tree).containsAll(Arrays.asList("西药", "感冒发烧", "消化系统", "中成药")));

		clickRow(tree, "消化系统");
		// A sub-type row sends its own text as typeName, which also becomes the drug screen's
		// title.
		Map<String, Object> sent = sent(main);
		assertEquals("消化系统", sent.get("typeName"));
		KSDrugActivity drugs = next(main, KSDrugActivity.class);
		assertEquals("消化系统", text(drugs, R.id.navigationbar_title));
		ExpandableListView list = (ExpandableListView) drugs.findViewById(R.id.listView);
		waitUntil("the category's drugs", () -> texts(list).containsAll(Arrays.asList("奥美拉唑肠溶胶囊", "多潘立酮片", "蒙脱石散")));

		// Searching happens on the main screen, so the result screen is taken from main.
		type(main, R.id.searchText, "胶囊");
		click(main, R.id.searchButton);
		KSDrugActivity found = next(main, KSDrugActivity.class);
		assertEquals(main.getString(R.string.title_searchresult), text(found, R.id.navigationbar_title));
		ExpandableListView foundList = (ExpandableListView) found.findViewById(R.id.listView);
		waitUntil("the drugs found", () -> rows(foundList) == 3);
		assertTrue(texts(foundList).containsAll(Arrays.asList("布洛芬缓释胶囊", "氨咖黄敏胶囊", "奥美拉唑肠溶胶囊")));
	}

	/** A category's drugs with their labels, a page at a time. */
	@Test
	public void drugsOfACategoryPaged() {
		KSMainActivity main = home(R.id.drugstore);
		clickRow((ExpandableListView) main.findViewById(R.id.listView), "感冒发烧");
		KSDrugActivity drugs = next(main, KSDrugActivity.class);
		ExpandableListView list = (ExpandableListView) drugs.findViewById(R.id.listView);
		// Ten rows is one full page; the footer stays visible because more pages can follow.
		waitUntil("the first page", () -> rows(list) == 10);
		View first = row(list, "对乙酰氨基酚片");
		// A drug row carries its manufacturer line, its prescription class and its insurance label
		// beside the name.
		assertTrue(texts(first).containsAll(Arrays.asList("生产厂家：鹭岛制药有限公司", "非处方药", "医保")));
		assertEquals(View.VISIBLE, drugs.findViewById(R.id.xlistview_footer_content).getVisibility());

		click(drugs, R.id.xlistview_footer_content);
		waitUntil("the second page", () -> rows(list) == 11);
		// The second page brought a single drug, and the footer is then hidden: the list knows no
		// further page exists.
		assertEquals(View.GONE, drugs.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	/** A drug's detail and its favourite turned on and off. */
	@Test
	public void drugDetailAndFavourite() {
		login();
		KSMainActivity main = home(R.id.drugstore);
		clickRow((ExpandableListView) main.findViewById(R.id.listView), "感冒发烧");
		KSDrugActivity drugs = next(main, KSDrugActivity.class);
		clickRow((ExpandableListView) drugs.findViewById(R.id.listView), "复方氨酚烷胺片");
		KSDrugDetailsActivity detail = next(drugs, KSDrugDetailsActivity.class);
		assertEquals("复方氨酚烷胺片", text(detail, R.id.navigationbar_title));
		View sections = detail.findViewById(R.id.listView);
		// The sections list shows each heading followed by its text, so a heading and its body are
		// both found among the texts.
		waitUntil("the sections", () -> texts(sections).containsAll(Arrays.asList("适应症", "用于缓解普通感冒及流行性感冒引起的发热、头痛、鼻塞、咽痛等症状。", "用法用量")));
		assertEquals("生产厂家：东方医药集团有限公司", text(detail, R.id.tip));
		assertEquals("非处方药", text(detail, R.id.recipe));
		assertEquals("非医保", text(detail, R.id.medicare));

		toggleFavourite(detail);
	}
}
