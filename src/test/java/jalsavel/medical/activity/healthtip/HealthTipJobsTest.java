/*
 * Tests of the health-tip section: the recommended list with paging, and the search screen with
 * its word box, history tab, keyword chips and category icons. They also cover the result lists
 * and the article screen, whose web view loads a preview page. Most steps check the data map sent
 * to the next screen through sent before taking the intent with next, so both the request and the
 * screen it opens are checked.
 */
package jalsavel.medical.activity.healthtip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.KnowledgeTestBase;

import org.junit.Test;

public class HealthTipJobsTest extends KnowledgeTestBase {

	/** The recommended tips, newest first, a page at a time; a tip opens its article. */
	@Test
	public void recommendedTipsPaged() {
		KSMainActivity main = home(R.id.healthtip);
		// In this section the action bar's centre shows the recommend title instead of a section
		// name.
		assertEquals(main.getString(R.string.healthtip_recommend), text(main, R.id.actionbar_center));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
		waitUntil("the first page", () -> rows(list) == 10);
		assertTrue(texts(list).containsAll(Arrays.asList("如何辨别变质食用油", "隔夜菜能不能吃")));

		click(main, R.id.xlistview_footer_content);
		// The second page adds two tips to the first ten.
		waitUntil("the second page", () -> rows(list) == 12);

		clickRow(list, "隔夜菜能不能吃");
		// String.valueOf lets the check pass whether the map holds tipId as a number or as text.
		assertEquals("11", String.valueOf(sent(main).get("tipId")));
		next(main, KSHealthTipDetailsActivity.class);
	}

	/** The search page's word, history, keywords and categories; an empty word shows the message. */
	@Test
	public void searchByWordHistoryKeywordAndCategory() {
		KSMainActivity main = home(R.id.healthtip);
		click(main, R.id.actionbar_right);
		KShealthTipQueryActivity query = next(main, KShealthTipQueryActivity.class);

		// With an empty box the button only shows comm_emptysearch; the null peek proves that
		// nothing was started.
		click(query, R.id.searchButton);
		assertEquals(query.getString(R.string.comm_emptysearch), toast());
		assertNull(shadowOf(query).peekNextStartedActivity());

		type(query, R.id.searchText, "失眠");
		click(query, R.id.searchButton);
		Map<String, Object> sent = sent(query);
		assertEquals("失眠", sent.get("query"));
		// A typed word is sent with the generic search-result title as queryName, while a keyword
		// sends itself as both query and queryName.
		assertEquals(query.getString(R.string.title_searchresult), sent.get("queryName"));
		next(query, KSHealthTipQueryResult.class);

		// The history tab shows the history panel and hides the search panel.
		click(query, R.id.comm_tab2);
		View history = query.findViewById(R.id.health_history);
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals(View.GONE, query.findViewById(R.id.health_search).getVisibility());
		assertTrue(texts(history).contains("失眠"));
		ViewGroup chips = (ViewGroup) query.findViewById(R.id.content);
		// The last chip is tapped; after the one search above it holds the typed word, and tapping
		// it starts the same search the button did.
		chips.getChildAt(chips.getChildCount() - 1).performClick();
		assertEquals("失眠", sent(query).get("query"));
		// Every intent is taken with next before the following tap, so the next sent() reads the
		// new intent, not an older one.
		next(query, KSHealthTipQueryResult.class);

		click(query, R.id.comm_tab1);
		click(query, R.id.health_search_text40);
		sent = sent(query);
		assertEquals("隔夜菜", sent.get("query"));
		assertEquals("隔夜菜", sent.get("queryName"));
		// Here typeId is compared with an int, so the map holds a boxed Integer.
		assertEquals(6, sent.get("typeId"));
		next(query, KSHealthTipQueryResult.class);

		click(query, R.id.health_search_icon4);
		sent = sent(query);
		// A category icon sends no query at all, only its name and type id.
		assertNull(sent.get("query"));
		assertEquals(query.getString(R.string.healthtip_emotion), sent.get("queryName"));
		assertEquals(4, sent.get("typeId"));
	}

	/** The tips of a category, and of a keyword within its category. */
	@Test
	public void resultsOfCategoryAndKeyword() {
		KSMainActivity main = home(R.id.healthtip);
		click(main, R.id.actionbar_right);
		KShealthTipQueryActivity query = next(main, KShealthTipQueryActivity.class);
		click(query, R.id.health_search_icon1);
		KSHealthTipQueryResult result = next(query, KSHealthTipQueryResult.class);
		assertEquals(query.getString(R.string.healthtip_emergencyrescue), text(result, R.id.navigationbar_title));
		ExpandableListView list = (ExpandableListView) result.findViewById(R.id.query_listView);
		waitUntil("the category's tips", () -> rows(list) == 3);
		assertTrue(texts(list).containsAll(Arrays.asList("烫伤后的正确处理", "鼻出血怎么止血", "心肺复苏的步骤")));

		// The keyword chip is searched within its category; the result title is the keyword
		// itself.
		click(query, R.id.health_search_text7);
		KSHealthTipQueryResult keyword = next(query, KSHealthTipQueryResult.class);
		assertEquals("出血", text(keyword, R.id.navigationbar_title));
		ExpandableListView keywordList = (ExpandableListView) keyword.findViewById(R.id.query_listView);
		waitUntil("the keyword's tips", () -> rows(keywordList) == 1);
		assertTrue(texts(keywordList).contains("鼻出血怎么止血"));
	}

	/** A tip's article, the preview page in the web view, and its favourite turned on and off. */
	@Test
	public void articleAndFavourite() throws Exception {
		login();
		KSMainActivity main = home(R.id.healthtip);
		click(main, R.id.actionbar_right);
		KShealthTipQueryActivity query = next(main, KShealthTipQueryActivity.class);
		click(query, R.id.health_search_icon3);
		KSHealthTipQueryResult result = next(query, KSHealthTipQueryResult.class);
		clickRow((ExpandableListView) result.findViewById(R.id.query_listView), "泡脚的好处与禁忌");
		KSHealthTipDetailsActivity article = next(result, KSHealthTipDetailsActivity.class);
		WebView web = (WebView) article.findViewById(R.id.health_details);
		// Robolectric's web view fetches nothing; the shadow only records the URL, which the test
		// then opens itself to check the served page.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://api.example:83/app/healthtip/preview.htm?tipId=7", url);
		// try-with-resources closes the stream; readAllBytes needs Java 9 or later.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("泡脚的好处与禁忌") && page.contains("睡前温水泡脚"));
		}
		// the web view tells its client that the page loads and then has loaded
		WebViewClient client = shadowOf(web).getWebViewClient();
		// While the page loads the title shows process_loading; once it has finished, the title
		// switches to the detail title.
		client.onPageStarted(web, url, null);
		assertEquals(article.getString(R.string.process_loading), text(article, R.id.navigationbar_title));
		client.onPageFinished(web, url);
		assertEquals(article.getString(R.string.healthtip_detials), text(article, R.id.navigationbar_title));

		toggleFavourite(article);
	}
}
