/*
 * Drives the circle screens end to end under Robolectric, the way a user would: each test starts
 * an activity, waits until server data shows in its lists, taps views, and passes started
 * activities and their results between screens as the system would. The helpers read list data
 * from group 0 of an expandable list adapter, find laid-out rows by their shown text, and reach
 * private fields by reflection (the operations popup, the pull-to-refresh listener). They also
 * write PNG files into the cache dir to act as gallery picks. Many assertions rely on fixed server
 * content, such as circle names, a topic with exactly eleven floors, and their authors.
 */
package jalsavel.medical.activity.mycircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jalsavel.medical.AppTestBase;
import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.personcenter.KSTopicRecordActivity;
import jalsavel.medical.comm.KSStringUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/** The circle jobs, run as a user runs them against the stand-in server. */
public class CircleJobsTest extends AppTestBase {


	/**
	 * JUnit runs this after every test, failed ones too, so a ticker started in one test cannot
	 * change views while the next test runs.
	 */
	@After
	public void stopTickers() {
		KSStringUtil.cancleTimer();// what the app does on exit: the rolling topic titles stop
	}

	// ------------------------------------------------------------------ helpers

	/** The main screen with My circles chosen in the left menu and its circles loaded. */
	private static KSMainActivity openMyCircles() {
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		// My circles is tapped only after the first idle, once the main screen has built its menu
		// and run its own start-up work.
		main.findViewById(R.id.mycircle).performClick();
		idle();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
		// A child count above one is taken to mean the list has loaded; the loaded list also holds
		// the row with the more-circles text that moreCirclesJoinAndLeaveHandBackToMyCircles taps.
		waitUntil("my circles", () -> list.getExpandableListAdapter().getChildrenCount(0) > 1);
		return main;
	}

	private static Intent withData(Class<?> cls, Map<String, Object> data) {
		// The screens read their input from the "data" extra, as the history and terms checks
		// show. The cast works because map builds a HashMap, which is Serializable.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("data", (java.io.Serializable) data);
	}

	/**
	 * Takes keys and values in turn. For example, map("groupId", 3, "groupName", "x") gives two
	 * entries, with groupId kept as the Integer 3. A later duplicate key overwrites an earlier
	 * one, and an odd-length array throws on kv[i + 1].
	 */
	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The shown child (list row, history word) of a view group that shows the given text. */
	private static View row(ViewGroup g, String text) {
		for (int i = 0; i < g.getChildCount(); i++) {
			// Uses List.contains, so one of the row's texts must equal the given text exactly; a
			// substring is not enough. Only children already laid out are searched.
			if (texts(g.getChildAt(i)).contains(text)) {
				return g.getChildAt(i);
			}
		}
		throw new AssertionError("no " + text + " in " + texts(g));
	}

	private static void tapRow(ListView list, String text) {
		View r = row(list, text);
		// Turns the laid-out view back into its adapter position, so performItemClick fires the
		// list's item listener with the same position and id that a real tap would give.
		int pos = list.getPositionForView(r);
		list.performItemClick(r, pos, list.getItemIdAtPosition(pos));
	}

	/** The rows (child maps) of a list's one group. */
	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> rows(Activity a) {
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.listView);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		int n = list.getExpandableListAdapter().getChildrenCount(0);
		for (int i = 0; i < n; i++) {
			out.add((Map<String, Object>) list.getExpandableListAdapter().getChild(0, i));
		}
		return out;
	}

	/**
	 * Gives the titles in list order, for example "[a, b]". The literal comparisons in
	 * circleTopicsPagedWithFilters therefore check the sort order as well as the content.
	 */
	private static String titles(Activity a) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : rows(a)) {
			out.add(t.get("title"));
		}
		return out.toString();
	}

	private static IntentForResult asked(Activity from) {
		// This consumes the start record, so a second call returns the next request or null.
		IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertTrue("nothing started for a result", r != null);
		return r;
	}

	/** Hands the finished callee's result back to the caller, as the system does. */
	private static void giveBack(Activity caller, IntentForResult request, Activity callee) {
		// The callee must already have finished. Its result code and intent are then delivered
		// with the original request intent, so the caller's onActivityResult sees the request code
		// it used. The idle afterwards lets the caller's reaction run.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	/** A pull on a pull-to-refresh scroll view, as its gesture ends. */
	@SuppressWarnings("unchecked")
	private static void pull(Activity a, boolean up) throws Exception {
		// The private mOnRefreshListener2 is read by reflection, so the screen must have
		// registered an OnRefreshListener2; if it has not, l is null and the call throws. The
		// listener is called directly, skipping the gesture and header animation: up asks for the
		// next page, down for a refresh.
		PullToRefreshBase<android.widget.ScrollView> v = (PullToRefreshBase<android.widget.ScrollView>) a.findViewById(R.id.scrollView);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView> l = (PullToRefreshBase.OnRefreshListener2<android.widget.ScrollView>) f.get(v);
		if (up) {
			l.onPullUpToRefresh(v);
		} else {
			l.onPullDownToRefresh(v);
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the runtime class, so a field declared in a superclass
		// throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Opens the topic screen's operations popup and taps an item; answers the item titles shown. */
	private static List<String> popup(Activity detail, int item) throws Exception {
		// The popup must be open before its list is read. Titles are collected before the tap, so
		// they show the state before the chosen operation runs; replyToTopicFavourAndShare relies
		// on this to see the favour label toggle.
		click(detail, R.id.navigationbar_right_image);
		idle();
		PopupWindow w = (PopupWindow) field(detail, "operWindow");
		assertTrue(w.isShowing());
		ListView lv = (ListView) w.getContentView().findViewById(R.id.listView);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			titles.add(texts(lv.getAdapter().getView(i, null, lv)).get(0));
		}
		lv.performItemClick(null, item, item);
		idle();
		return titles;
	}

	private static ViewGroup floors(Activity a) {
		return (ViewGroup) a.findViewById(R.id.reply);
	}

	private static String floorNo(ViewGroup floor) {
		// Each child of the reply container is one floor, and its describe label carries the floor
		// number, for example "1楼".
		return ((TextView) floor.findViewById(R.id.describe)).getText().toString();
	}

	/** Taps an emotion in the open emotion dialog. */
	private static void tapEmotion(int index) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		GridView grid = (GridView) d.findViewById(R.id.GridViewEmotion);
		idle();
		// When the grid has laid out index or fewer cells, for example index 10 with only eight
		// cells shown, the cell is built by the adapter and clicked detached from the grid.
		View cell = grid.getChildCount() > index ? grid.getChildAt(index) : grid.getAdapter().getView(index, null, grid);
		cell.performClick();
		idle();
	}

	/** A picture file as the gallery would hand over. */
	private static String picture(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Makes a 40 by 30 bitmap filled with one colour and saves it as a PNG. The same name
		// overwrites the earlier file, and the path is returned in the form the gallery result
		// extras carry.
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** The topic screen opened from search results for a word that finds one topic. */
	private static KSCircleTopicDetailActivity openTopic(String word, String title) {
		// The word must find the topic: the search results screen gets the query in "data", and
		// the floors of the chosen topic must show before the method returns.
		KSCircleTopicListActivity results = start(KSCircleTopicListActivity.class, withData(KSCircleTopicListActivity.class, map("query", word)));
		ExpandableListView list = (ExpandableListView) results.findViewById(R.id.listView);
		waitUntil("search results", () -> texts(list).contains(title));
		tapRow(list, title);
		KSCircleTopicDetailActivity detail = next(results, KSCircleTopicDetailActivity.class);
		waitUntil("the floors", () -> floors(detail).getChildCount() > 0);
		return detail;
	}

	// ------------------------------------------------------------------ the jobs

	@Test
	public void myCirclesShowJoinedCirclesWithRollingTopics() {
		KSMainActivity main = openMyCircles();
		assertEquals(main.getString(R.string.main_mycircle), text(main, R.id.actionbar_center));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.listView);
		List<String> shown = texts(list);
		for (String circle : new String[] { "健康杂谈", "糖友之家", "妈妈育儿圈" }) {
			assertTrue(shown.toString(), shown.contains(circle));
		}
		assertFalse(shown.contains("减肥瘦身"));
		View row = row(list, "健康杂谈");
		// Compares against the topicNum of child 0, so the circle 健康杂谈 is expected to be the first
		// row.
		assertTrue(texts(row).toString(), texts(row).contains("话题：" + ((Map<?, ?>) list.getExpandableListAdapter().getChild(0, 0)).get("topicNum")));
		View news = row.findViewById(R.id.news);
		String first = texts(news).get(0);
		// Passes only once the first text of the news view changes, which is the rolling of latest
		// topics that stopTickers halts.
		waitUntil("the next latest topic", () -> !texts(news).isEmpty() && !texts(news).get(0).equals(first));
	}

	@Test
	public void moreCirclesJoinAndLeaveHandBackToMyCircles() {
		KSMainActivity main = openMyCircles();
		ExpandableListView mine = (ExpandableListView) main.findViewById(R.id.listView);
		row(mine, main.getString(R.string.layg_morecircle)).findViewById(R.id.more).performClick();
		IntentForResult request = asked(main);
		KSCircleMoreActivity more = start(KSCircleMoreActivity.class, request.intent);
		ExpandableListView all = (ExpandableListView) more.findViewById(R.id.listView);
		waitUntil("all circles", () -> texts(all).contains("减肥瘦身"));
		// Leaves two circles, then tries to leave the last joined one. That attempt is refused
		// with the alert_onecircle toast, and its button keeps the comm_out label.
		row(all, "糖友之家").findViewById(R.id.button).performClick();
		row(all, "妈妈育儿圈").findViewById(R.id.button).performClick();
		View last = row(all, "健康杂谈").findViewById(R.id.button);
		last.performClick();
		assertEquals(more.getString(R.string.alert_onecircle), toast());
		assertEquals(more.getString(R.string.comm_out), ((TextView) last).getText().toString());
		row(all, "减肥瘦身").findViewById(R.id.button).performClick();
		// A circle that was left shows comm_in again, ready to be joined.
		assertEquals(more.getString(R.string.comm_in), ((TextView) row(all, "糖友之家").findViewById(R.id.button)).getText().toString());
		click(more, R.id.navigationbar_left);
		// Going back sets result code 500, and the main screen reloads my circles only after
		// giveBack delivers it.
		assertEquals(500, shadowOf(more).getResultCode());
		giveBack(main, request, more);
		waitUntil("my circles changed", () -> texts(mine).contains("减肥瘦身") && !texts(mine).contains("糖友之家"));
		assertTrue(texts(mine).contains("健康杂谈"));
		assertFalse(texts(mine).contains("妈妈育儿圈"));
	}

	@Test
	public void circleTopicsPagedWithFilters() {
		KSMainActivity main = openMyCircles();
		tapRow((ListView) main.findViewById(R.id.listView), "健康杂谈");
		KSCircleTopicListActivity topics = next(main, KSCircleTopicListActivity.class);
		// One page is exactly ten topics, and each must belong to groupId "1"; getString compares
		// the id whatever type it was parsed as.
		waitUntil("a page of topics", () -> rows(topics).size() == 10);
		assertEquals("健康杂谈", text(topics, R.id.navigationbar_title));
		for (Map<String, Object> t : rows(topics)) {
			assertEquals("1", KSStringUtil.getString(((Map<?, ?>) t.get("groupInfo")).get("groupId")));
		}
		// A tap on the list footer loads the next page, which is appended, so the count grows past
		// ten.
		topics.findViewById(R.id.xlistview_footer_content).performClick();
		waitUntil("the next page", () -> rows(topics).size() > 10);

		// The title tap opens a panel with the recommended option (sorted by last reply), the
		// published option (sorted by creation) and search. Choosing an option hides the panel and
		// renames the title.
		click(topics, R.id.navigationbar_center);
		View panel = topics.findViewById(R.id.tuijian);
		assertTrue(panel.isShown());
		click(topics, R.id.tuijian);
		assertEquals(topics.getString(R.string.comm_jian), text(topics, R.id.navigationbar_title));
		waitUntil("recommended topics by last reply", () -> "[每天走一万步真的有用吗？, 晨跑前要不要吃东西]".equals(titles(topics)));
		assertFalse(panel.isShown());
		click(topics, R.id.navigationbar_center);
		click(topics, R.id.fabiao);
		waitUntil("recommended topics by creation", () -> "[晨跑前要不要吃东西, 每天走一万步真的有用吗？]".equals(titles(topics)));
		click(topics, R.id.navigationbar_center);
		click(topics, R.id.searchButton);
		next(topics, KSCircleSearchActivity.class);
	}

	@Test
	public void topicSearchWithHistory() {
		KSMainActivity main = openMyCircles();
		click(main, R.id.actionbar_right);
		KSCircleSearchActivity search = next(main, KSCircleSearchActivity.class);
		// An empty query is refused with a toast, and no screen is started.
		click(search, R.id.searchButton);
		assertEquals(search.getString(R.string.comm_emptysearch), toast());
		assertTrue(shadowOf(search).getNextStartedActivity() == null);

		type(search, R.id.searchText, "泡脚");
		click(search, R.id.searchButton);
		KSCircleTopicListActivity results = next(search, KSCircleTopicListActivity.class);
		assertEquals(results.getString(R.string.title_searchresult), text(results, R.id.navigationbar_title));
		waitUntil("the topics found", () -> rows(results).size() > 0);
		for (Map<String, Object> t : rows(results)) {
			// Each result must contain the word in its title or content; the + "" join turns a
			// null field into "null" instead of throwing.
			assertTrue(t.toString(), (t.get("title") + "" + t.get("content")).contains("泡脚"));
		}
		assertTrue(texts(results.findViewById(R.id.listView)).contains("老中医推荐的泡脚方子"));

		// After a search, the word appears in the search screen's history. Tapping it starts the
		// results again with the same query.
		ViewGroup history = (ViewGroup) search.findViewById(R.id.content);
		View word = row(history, "泡脚");
		word.performClick();
		Intent again = shadowOf(search).getNextStartedActivity();
		assertEquals("泡脚", ((Map<?, ?>) again.getSerializableExtra("data")).get("query"));
	}

	@Test
	public void publishTopicWithEmotionAndPhotos() throws Exception {
		login();
		KSCircleTopicListActivity topics = start(KSCircleTopicListActivity.class,
				withData(KSCircleTopicListActivity.class, map("groupId", 3, "groupName", "妈妈育儿圈")));
		waitUntil("the circle's topics", () -> rows(topics).size() > 0);
		click(topics, R.id.navigationbar_right_image);
		IntentForResult request = asked(topics);
		KSCirclePublishActivity publish = start(KSCirclePublishActivity.class, request.intent);

		type(publish, R.id.content, "宝宝晚上总醒");
		((android.widget.EditText) publish.findViewById(R.id.content)).setSelection(6);
		click(publish, R.id.navigationbar_right_button);
		// Content without a title is refused before anything is sent.
		assertEquals("请输入标题", toast());
		// nanoTime makes the title unique, so the later check finds this topic rather than one
		// left by an earlier run.
		String title = "夜醒怎么办" + System.nanoTime();
		type(publish, R.id.title, title);
		click(publish, R.id.keyboard);
		tapEmotion(0);
		assertEquals("宝宝晚上总醒[微笑]", text(publish, R.id.content));

		click(publish, R.id.upload1);
		// Item 1 of the photo dialog leads to the gallery, whose request code must be 200.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = asked(publish);
		assertEquals(200, gallery.requestCode);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture("p1.png", 0xffff0000));
		paths.add(picture("p2.png", 0xff00ff00));
		shadowOf(publish).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("allpath", paths));
		// After two picks, the second slot is tagged TRUE and the third slot is shown, ready for
		// the next picture.
		assertEquals(Boolean.TRUE, publish.findViewById(R.id.upload2).getTag());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.upload3).getVisibility());

		click(publish, R.id.navigationbar_right_button);
		waitUntil("the topic published", () -> publish.isFinishing());
		assertEquals(publish.getString(R.string.success_publish), toast());
		// The publish screen finishes with result code 600, which makes the topic list reload with
		// the new topic first.
		assertEquals(600, shadowOf(publish).getResultCode());
		giveBack(topics, request, publish);
		waitUntil("the new topic in the circle", () -> title.equals(rows(topics).get(0).get("title")));
		Map<String, Object> t = rows(topics).get(0);
		assertEquals("宝宝晚上总醒[微笑]", t.get("content"));
		assertEquals(2, KSStringUtil.string2List(KSStringUtil.getString(t.get("pics"))).size());
	}

	@Test
	public void topicFloorsPagedGoToPageAndOnlyAuthor() throws Exception {
		login();
		KSCircleTopicDetailActivity detail = openTopic("发帖须知", "【置顶】圈子发帖须知");
		// Floors come ten to a page, numbered from "1楼"; the topic used here has eleven.
		waitUntil("a page of floors", () -> floors(detail).getChildCount() == 10);
		assertEquals("【置顶】圈子发帖须知", text(detail, R.id.title));
		assertEquals("鹭岛小健", text(detail, R.id.pc_nickname));
		assertEquals("1楼", floorNo((ViewGroup) floors(detail).getChildAt(0)));

		pull(detail, true);
		waitUntil("the next floors", () -> floors(detail).getChildCount() > 10);
		assertEquals("11楼", floorNo((ViewGroup) floors(detail).getChildAt(10)));

		// Item 2 opens the page dialog, whose count starts with "2/" because two pages have been
		// loaded. Entering 2 shows page 2 alone, starting at the eleventh floor.
		popup(detail, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.count)).getText().toString().startsWith("2/"));
		((TextView) dialog.findViewById(R.id.pager)).setText("2");
		dialog.findViewById(R.id.confirm).performClick();
		waitUntil("page 2", () -> "11楼".equals(floorNo((ViewGroup) floors(detail).getChildAt(0))));
		assertEquals(View.GONE, detail.findViewById(R.id.content1).getVisibility());

		// The second tab shows only the author's floors. The expected floors, 4 and 11, are both
		// by 鹭岛小健.
		click(detail, R.id.comm_tab2);
		waitUntil("the author's floors", () -> detail.findViewById(R.id.content1).getVisibility() == View.VISIBLE);
		idle();
		List<String> nos = new ArrayList<String>();
		for (int i = 0; i < floors(detail).getChildCount(); i++) {
			ViewGroup floor = (ViewGroup) floors(detail).getChildAt(i);
			assertEquals("鹭岛小健", ((TextView) floor.findViewById(R.id.pc_nickname)).getText().toString());
			nos.add(floorNo(floor));
		}
		assertEquals("[4楼, 11楼]", nos.toString());

		click(detail, R.id.comm_tab1);
		waitUntil("all floors again", () -> floors(detail).getChildCount() == 10);
		assertEquals("1楼", floorNo((ViewGroup) floors(detail).getChildAt(0)));

		// in reversed order, a reply after a jump to page 2 reloads from page 1 with no floor lost
		popup(detail, 3);
		waitUntil("the reversed floors", () -> "11楼".equals(floorNo((ViewGroup) floors(detail).getChildAt(0))));
		// This reuses the dialog fetched at the first jump, so it passes only if the screen shows
		// the same page dialog instance again.
		popup(detail, 2);
		((TextView) dialog.findViewById(R.id.pager)).setText("2");
		dialog.findViewById(R.id.confirm).performClick();
		waitUntil("page 2", () -> "1楼".equals(floorNo((ViewGroup) floors(detail).getChildAt(0))));
		type(detail, R.id.input_edit, "倒序回帖");
		click(detail, R.id.input_send);
		// In reversed order the new twelfth floor appears first. The pull then reloads, so floors
		// twelve down to one all show, with none lost or doubled.
		waitUntil("the reply on top", () -> "12楼".equals(floorNo((ViewGroup) floors(detail).getChildAt(0))));
		pull(detail, true);
		waitUntil("the last floors", () -> floors(detail).getChildCount() == 12);
		for (int i = 0; i < 12; i++) {
			assertEquals((12 - i) + "楼", floorNo((ViewGroup) floors(detail).getChildAt(i)));
		}
	}

	@Test
	public void replyToTopicFavourAndShare() throws Exception {
		login();
		KSCircleTopicDetailActivity detail = openTopic("一万步", "每天走一万步真的有用吗？");
		int before = floors(detail).getChildCount();
		String words = "回帖" + System.nanoTime();
		type(detail, R.id.input_edit, words);
		click(detail, R.id.input_face);
		((android.widget.EditText) detail.findViewById(R.id.input_edit)).setSelection(words.length());
		tapEmotion(10);
		click(detail, R.id.input_capture);
		// Item 1 again means the gallery; a single picture comes back under "singlepath".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = asked(detail);
		shadowOf(detail).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("singlepath", picture("r.png", 0xff0000ff)));
		click(detail, R.id.input_send);
		waitUntil("the new floor", () -> floors(detail).getChildCount() == before + 1);
		assertEquals(detail.getString(R.string.success_reply), toast());
		// The new floor lands at index before and is numbered before + 1, which holds only while
		// every earlier floor of the topic is on screen.
		ViewGroup floor = (ViewGroup) floors(detail).getChildAt(before);
		assertEquals(words + "[赞]", ((TextView) floor.findViewById(R.id.content)).getText().toString());
		assertEquals((before + 1) + "楼", floorNo(floor));
		assertEquals(1, ((ViewGroup) floor.findViewById(R.id.image)).getChildCount());
		assertEquals("", text(detail, R.id.input_edit));

		String favour = detail.getString(R.string.oper_favour), disfavour = detail.getString(R.string.oper_disfavour);
		// The first title before the tap tells whether the topic was already favoured. Toggling
		// twice and then reading the titles again proves the state is back where it started.
		String was = popup(detail, 0).get(0);
		waitUntil("the favour toggled", () -> toast() != null && toast().equals(detail.getString(favour.equals(was) ? R.string.success_favour : R.string.success_disfavour)));
		assertEquals(favour.equals(was) ? disfavour : favour, popup(detail, 0).get(0));
		waitUntil("the favour toggled back", () -> toast().equals(detail.getString(favour.equals(was) ? R.string.success_disfavour : R.string.success_favour)));
		assertEquals(was, popup(detail, 1).get(0));
		waitUntil("the share", () -> detail.getString(R.string.success_share).equals(toast()));
	}

	@Test
	public void floorDetailShowsQuotedRepliesAndTakesOne() throws Exception {
		login();
		KSCircleTopicDetailActivity detail = openTopic("发帖须知", "【置顶】圈子发帖须知");
		ViewGroup floor1 = (ViewGroup) floors(detail).getChildAt(0);
		// The first floor shows three quoted replies, the third carrying the more link that opens
		// the full reply screen.
		ViewGroup quoted = (ViewGroup) floor1.findViewById(R.id.replyreply);
		assertEquals(3, quoted.getChildCount());
		assertTrue(texts(quoted.getChildAt(0)).get(0).startsWith("鹭岛小健 回复 阳光妈妈: "));
		View more = quoted.getChildAt(2).findViewById(R.id.more);
		assertTrue(((TextView) more).getText().toString().startsWith("更多"));
		more.performClick();
		KSCircleTopicReplyActivity reply = next(detail, KSCircleTopicReplyActivity.class);
		ViewGroup subs = (ViewGroup) reply.findViewById(R.id.replyreply);
		waitUntil("all quoted replies", () -> subs.getChildCount() > 3);
		assertEquals("1楼", text(reply, R.id.describe));
		int before = subs.getChildCount();

		// The loop keeps the last quoted reply by 跑步达人; if none is found, target stays null and
		// the click throws.
		View target = null;
		for (int i = 0; i < before; i++) {
			if (texts(subs.getChildAt(i)).get(0).startsWith("跑步达人 ")) {
				target = subs.getChildAt(i).findViewById(R.id.main_layout);
			}
		}
		target.performClick();
		assertEquals("回复 跑步达人", ((TextView) reply.findViewById(R.id.input_edit)).getHint().toString());
		String words = "同意" + System.nanoTime();
		type(reply, R.id.input_edit, words);
		click(reply, R.id.input_send);
		waitUntil("the new quoted reply", () -> subs.getChildCount() == before + 1);
		assertEquals("鹭岛小健 回复 跑步达人: " + words, texts(subs.getChildAt(before)).get(0));

		// The reply button switches the target back to the floor's author, so the next reply
		// quotes 阳光妈妈 and the hint returns to hint_sendmsg.
		click(reply, R.id.replybutton);
		assertEquals(reply.getString(R.string.hint_sendmsg), ((TextView) reply.findViewById(R.id.input_edit)).getHint().toString());
		type(reply, R.id.input_edit, words + "!");
		click(reply, R.id.input_send);
		waitUntil("the reply to the floor", () -> subs.getChildCount() == before + 2);
		assertEquals("鹭岛小健 回复 阳光妈妈: " + words + "!", texts(subs.getChildAt(before + 1)).get(0));

		offline();
		for (Activity a : new Activity[] { detail, reply }) {// a pull without network ends at once
			PullToRefreshBase<?> pulled = (PullToRefreshBase<?>) a.findViewById(R.id.scrollView);
			// setRefreshing(false) puts the view into the refreshing state without scrolling. The
			// offline pull-down callback must then end that state at once.
			pulled.setRefreshing(false);
			pull(a, false);
			assertFalse(pulled.isRefreshing());
		}
	}

	@Test
	public void userTopicsFromAnAvatar() {
		KSCircleTopicListActivity topics = start(KSCircleTopicListActivity.class,
				withData(KSCircleTopicListActivity.class, map("groupId", 1, "groupName", "健康杂谈")));
		ExpandableListView list = (ExpandableListView) topics.findViewById(R.id.listView);
		waitUntil("the circle's topics", () -> rows(topics).size() > 0);
		idle();
		// The first topic's userInfo gives the expected nickname, city and userId for the user
		// screen that its avatar opens.
		Map<?, ?> author = (Map<?, ?>) rows(topics).get(0).get("userInfo");
		row(list, (String) rows(topics).get(0).get("title")).findViewById(R.id.icon).performClick();
		KSCircleUserActivity user = next(topics, KSCircleUserActivity.class);
		assertEquals(author.get("nickName"), text(user, R.id.navigationbar_title));
		assertEquals(author.get("location"), text(user, R.id.pc_city));
		waitUntil("the user's topics", () -> rows(user).size() > 0);
		for (Map<String, Object> t : rows(user)) {
			assertEquals(author.get("userId"), ((Map<?, ?>) t.get("userInfo")).get("userId"));
		}
		idle();
		String first = (String) rows(user).get(0).get("title");
		View r = row((ListView) user.findViewById(R.id.listView), first);
		// Each row of the user screen names the circle the topic was posted in, taken from the
		// groupName in its groupInfo.
		assertTrue(texts(r).contains("在" + ((Map<?, ?>) rows(user).get(0).get("groupInfo")).get("groupName") + "发表了新话题"));
		tapRow((ListView) user.findViewById(R.id.listView), first);
		KSCircleTopicDetailActivity detail = next(user, KSCircleTopicDetailActivity.class);
		assertEquals(first, text(detail, R.id.title));
		assertEquals(author.get("nickName"), text(detail, R.id.pc_nickname));
	}

	@Test
	public void myTopicsInPersonCenterOpenATopic() {
		login();
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		// text3 on the main screen opens the record of the logged-in user's topics.
		click(main, R.id.text3);
		KSTopicRecordActivity record = next(main, KSTopicRecordActivity.class);
		assertEquals(record.getString(R.string.title_mytopic), text(record, R.id.navigationbar_title));
		waitUntil("my topics", () -> rows(record).size() >= 5);
		// Every topic must belong to userId "1", and topicIds must fall strictly, newest first.
		// Starting from Long.MAX_VALUE lets the first row pass.
		long last = Long.MAX_VALUE;
		for (Map<String, Object> t : rows(record)) {
			assertEquals("1", KSStringUtil.getString(((Map<?, ?>) t.get("userInfo")).get("userId")));
			assertTrue(KSStringUtil.getInt(t.get("topicId")) < last);
			last = KSStringUtil.getInt(t.get("topicId"));
		}
		idle();
		String first = (String) rows(record).get(0).get("title");
		tapRow((ListView) record.findViewById(R.id.listView), first);
		KSCircleTopicDetailActivity detail = next(record, KSCircleTopicDetailActivity.class);
		assertEquals(first, text(detail, R.id.title));
		assertEquals("鹭岛小健", text(detail, R.id.pc_nickname));
	}
}
