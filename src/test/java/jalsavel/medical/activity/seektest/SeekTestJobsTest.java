/*
 * Exercises the self-test screens through their views. One test opens the catalogue from the home
 * screen's seektest entry, narrows it with the search box, opens a test from it, and then restores
 * the full catalogue. The other test follows a single test's questions through to its two kinds of
 * result.
 */
package jalsavel.medical.activity.seektest;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;

import java.util.Arrays;
import java.util.List;

import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.KnowledgeTestBase;

import org.junit.Test;

public class SeekTestJobsTest extends KnowledgeTestBase {

	/** The catalogue's groups and tests, filtered by the search word, and a test opened. */
	@Test
	public void catalogueFilteredBySearchWord() {
		KSMainActivity main = home(R.id.seektest);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
		// The catalogue is waited for rather than read at once, because its rows may not be there
		// yet when the screen first shows.
		waitUntil("the tests", () -> texts(list).contains("感冒"));
		assertTrue(texts(list).containsAll(Arrays.asList("常见病自测", "胃炎", "慢性病自测")));

		type(main, R.id.searchText, "颈椎");
		click(main, R.id.searchButton);
		// The list is read only after idle(), so the rows checked are those left by the filter.
		idle();
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("慢性病自测", "颈椎病")));
		// A group stays only when one of its tests matches the word. A test that does not match,
		// such as 糖尿病, is hidden as well.
		assertFalse(shown.toString(), shown.contains("常见病自测") || shown.contains("糖尿病"));

		clickRow(list, "颈椎病");
		// The clicked row's name is sent to the details screen as testName, and that screen then
		// shows it as its title.
		assertEquals("颈椎病", sent(main).get("testName"));
		KSSeekTestDetailsActivity test = next(main, KSSeekTestDetailsActivity.class);
		assertEquals("颈椎病", text(test, R.id.navigationbar_title));

		// Searching with an empty word brings back every group and test.
		type(main, R.id.searchText, "");
		click(main, R.id.searchButton);
		idle();
		assertTrue(texts(list).containsAll(Arrays.asList("常见病自测", "感冒", "慢性病自测")));
	}

	/** The description, then each question answered no or yes, each answer leading to its result. */
	@Test
	public void selfTestAnsweredNoThenYes() {
		KSMainActivity main = home(R.id.seektest);
		clickRow((ExpandableListView) main.findViewById(R.id.listView), "感冒");
		KSSeekTestDetailsActivity a = next(main, KSSeekTestDetailsActivity.class);
		View describe = a.findViewById(R.id.describe), symptom = a.findViewById(R.id.symptom);
		// The description is polled for, since it may not be filled when the details screen opens.
		waitUntil("the description", () -> texts(describe).toString().contains("上呼吸道感染"));
		assertTrue(texts(symptom).toString().contains("鼻塞"));

		// Each answer of no moves on to the next of the four questions: 鼻塞 comes first, then 发热.
		click(a, R.id.seektest_no);
		assertTrue(texts(symptom).toString().contains("发热"));
		click(a, R.id.seektest_no);
		click(a, R.id.seektest_no);
		// the last of the four questions is asked too
		assertTrue(texts(symptom).toString().contains("黄痰"));
		// A yes to the fourth question ends the test and shows the result panel, whose result
		// names 下呼吸道感染.
		click(a, R.id.seektest_yes);
		assertEquals(View.VISIBLE, a.findViewById(R.id.seek_finish).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.finish_title).getVisibility());
		assertTrue(text(a, R.id.finish_count).contains("下呼吸道感染"));

		// seektest_finish hides the result and starts again at the first question.
		click(a, R.id.seektest_finish);
		assertEquals(View.GONE, a.findViewById(R.id.seek_finish).getVisibility());
		assertTrue(texts(symptom).toString().contains("鼻塞"));
		for (int i = 0; i < 4; i++) {
			click(a, R.id.seektest_no);
		}
		// With no yes to any of the four questions, the overall result string is shown and
		// finish_title stays hidden.
		assertEquals(a.getString(R.string.seektest_overall), text(a, R.id.finish_count));
		assertEquals(View.GONE, a.findViewById(R.id.finish_title).getVisibility());
	}
}
