/*
 * Shared helpers for the knowledge sections' tests, built on AppTestBase's start, click, idle,
 * waitUntil, texts and toast. A test usually calls home to reach a section and clickRow to open a
 * list entry. It then reads the started intent's "data" map with sent and builds the started
 * screen with next, which is why sent only peeks at the intent. toggleFavourite needs a logged-in
 * user and leaves the favourite as it found it.
 */
package jalsavel.medical.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.Map;

import jalsavel.medical.AppTestBase;
import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;


/**
 * Helpers of the knowledge parts' job tests (self-test, encyclopedia, drugs, assays, health tips):
 * the main screen opened at a left-menu row, list rows clicked by their text, the data a screen
 * was started with, and the favourite star.
 */
public abstract class KnowledgeTestBase extends AppTestBase {


	/** The main screen, switched to a section by its left-menu row as the user does. */
	protected static KSMainActivity home(int menuRow) {
		KSMainActivity main = start(KSMainActivity.class, null);
		// The left menu's views may not exist right after start, and clicking an id that is not
		// there would fail, so the test waits for the row first.
		waitUntil("the left menu", () -> main.findViewById(menuRow) != null);
		click(main, menuRow);
		idle();
		return main;
	}

	/** The rows of a list whose rows are the children of its one group. */
	protected static int rows(ExpandableListView list) {
		// Only the children of group 0 are counted, so rows held in any other group are ignored.
		return list.getExpandableListAdapter().getChildrenCount(0);
	}

	/** The row of a list that shows the text, or null. */
	protected static View row(AbsListView list, String text) {
		// Only the list's current child views are searched, that is the rows laid out now; a row
		// scrolled out of view is not found. contains matches a whole text, not part of one.
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			if (texts(child).contains(text)) {
				return child;
			}
		}
		return null;
	}

	/** Waits for the row showing the text and taps it. */
	protected static void clickRow(AbsListView list, String text) {
		waitUntil("the row " + text, () -> row(list, text) != null);
		// The row is looked up again because the waiting lambda keeps no result. The position
		// comes from the view itself, so the id passed along matches what a real tap would report
		// to the list's item-click listener.
		View row = row(list, text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The "data" map of the next activity that the given one started, left in place for next(). */
	@SuppressWarnings("unchecked")
	protected static Map<String, Object> sent(Activity from) {
		// Peeks rather than pops so that next() can still take the same intent afterwards.
		Intent i = shadowOf(from).peekNextStartedActivity();
		if (i == null) {
			// A start made through the application context is recorded on the application rather
			// than on the activity, so that queue is tried second.
			i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		}
		if (i == null) {
			fail("nothing was started");
		}
		// The extra is cast to a map without a check; an intent without "data" gives null.
		return (Map<String, Object>) i.getSerializableExtra("data");
	}

	/** True when the title bar's star shows the favourite as on. */
	protected static boolean starOn(Activity a) {
		ImageView star = (ImageView) a.findViewById(R.id.navigationbar_right_image);
		// Compares the resource id the drawable was created from, so a star whose drawable came
		// from anything other than navigation_favour_on reads as off.
		return shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.navigation_favour_on;
	}

	/** Taps the star twice, as a logged-in user, and checks that it turns over and back. */
	protected static void toggleFavourite(Activity a) {
		// The toast after the first tap must match the starting state: a star that was on shows
		// success_disfavour, one that was off shows success_favour. The second tap restores the
		// starting state, so a test may call this on any favourite without leaving it changed.
		boolean before = starOn(a);
		click(a, R.id.navigationbar_right_image);
		waitUntil("the favourite turned", () -> starOn(a) != before);
		assertEquals(a.getString(before ? R.string.success_disfavour : R.string.success_favour), toast());
		click(a, R.id.navigationbar_right_image);
		waitUntil("the favourite turned back", () -> starOn(a) == before);
	}
}
