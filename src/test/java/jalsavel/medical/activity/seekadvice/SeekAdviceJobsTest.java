/*
 * Drives the seek-advice screens end to end under Robolectric, from the department home through
 * hospitals, questions, doctor profiles, reviews, asking and both pickers. Each test builds its
 * chain of screens with helpers such as home, questions, profile and search. It gets each newly
 * opened screen from its parent with next, taps views, rows or footers, and checks texts, started
 * intents and returned results. Lists load asynchronously, so every read of a row sits behind a
 * wait. Counters on the server can lag, so refreshes repeat until the expected number shows. Tests
 * that write data add a nanoTime suffix so each run's row is unique.
 */
package jalsavel.medical.activity.seekadvice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import jalsavel.medical.AppTestBase;
import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.KSSelectCityActivity;
import jalsavel.medical.activity.KSSelectKeshiActivity;
import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.activity.map.KSSinglePoiActivity;
import jalsavel.medical.activity.mycircle.KSCircleTopicListActivity;
import jalsavel.medical.activity.personcenter.KSAdviceRecordActivity;
import jalsavel.medical.activity.personcenter.KSAskRecordActivity;
import jalsavel.medical.local.KSLocalMemory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The seek-advice jobs, run as a user runs them against the stand-in server: departments, hospitals,
 * doctors' questions and profiles, reviews, asking, and the city and department pickers. A tall screen keeps
 * every row of a page laid out.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class SeekAdviceJobsTest extends AppTestBase {


	/** The device's media scanner as a camera intent meets it: a file is scanned to its own file Uri. */
	public static class MediaScanner extends android.content.ContentProvider {
		/**
		 * Every call is answered the same way, whatever the method and extras: the path argument
		 * comes back as a file Uri under EXTRA_STREAM. A screen that asks about a photo path
		 * therefore gets a Uri to that same file.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		// the rest of a provider, unused
		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	// ------------------------------------------------------------------ helpers

	private static ExpandableListView list(Activity a) {
		// Every screen in these tests keeps its list under this one id, so the same cast serves
		// the main, hospital, question, profile, picker and review screens.
		return (ExpandableListView) a.findViewById(R.id.listView);
	}

	/** The laid-out row of a list that shows the text, or null. */
	private static View row(ListView lv, String text) {
		// Only children currently attached are searched, so a row scrolled out of view counts as
		// absent; the tall screen keeps whole pages attached. The first child whose texts contain
		// the string as one element wins.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static View waitRow(ListView lv, String text) {
		// The row is searched again after the wait, so the view returned is the one laid out at
		// that moment.
		waitUntil("a row showing " + text, () -> row(lv, text) != null);
		return row(lv, text);
	}

	/** Taps a list row as the user does (a group row opens or closes, a child row is chosen). */
	private static void tapRow(ListView lv, String text) {
		View v = waitRow(lv, text);
		// The adapter position and id are taken from the found view, so the click reaches the list
		// as a touch would, whether the row is a group or a child.
		int pos = lv.getPositionForView(v);
		lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
		idle();
	}

	/** The row laid out under the given one (a hospital's action row). */
	private static View below(ListView lv, View row) {
		// This relies on layout order: once a group is expanded, its first child occupies the next
		// attached slot. If the row is the last attached child, getChildAt returns null.
		return lv.getChildAt(lv.indexOfChild(row) + 1);
	}

	private static int rows(ExpandableListView lv) {
		// Only group 0's children are counted; the question and review lists keep all their rows
		// under that single group, as the getChild(0, ...) lookup in the question test shows.
		return lv.getExpandableListAdapter().getChildrenCount(0);
	}

	/** Drags the list down from its top and lets go, as the user refreshes it. */
	private static void pull(ListView lv) {
		// All four events share the down time t, and their y values run 10, 20, 600, 600. That is
		// a drag of about 590 pixels downward from near the top, released at the bottom of the
		// drag. Each event is recycled after dispatch because obtain hands out pooled objects.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 20 },
				{ MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			MotionEvent ev = MotionEvent.obtain(t, t, e[0], 50, e[1], 0);
			lv.dispatchTouchEvent(ev);
			ev.recycle();
		}
		idle();
	}

	/** Pulls the list until a row shows the text (a count posted just before may reach the server after the refresh). */
	private static void pullUntil(ListView lv, String text) {
		// Each check that finds no matching row makes one more pull, so the list is refetched
		// until the server has applied the earlier post. A row that is already showing costs no
		// refresh.
		waitUntil("a refresh showing " + text, () -> {
			if (row(lv, text) != null) {
				return true;
			}
			pull(lv);
			return false;
		});
	}

	/** Taps the "more" footer of a paged list. */
	private static void loadMore(ListView lv) {
		View footer = lv.findViewById(R.id.xlistview_footer_content);
		// Checking visibility first makes the test fail when no further page is offered, instead
		// of clicking a hidden footer. performClick returns true only when a click listener is
		// attached.
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertTrue(footer.performClick());
		idle();
	}

	/** Taps the "more" footer until the list has no more pages (others' tests may add rows). */
	private static void loadAll(ListView lv) {
		View footer = lv.findViewById(R.id.xlistview_footer_content);
		waitUntil("every page", () -> {
			// GONE is the footer's state after the last page, as the hospital search test asserts;
			// each check that still finds it showing asks for one more page.
			if (footer.getVisibility() == View.GONE) {
				return true;
			}
			footer.performClick();
			return false;
		});
	}

	/** Hands the finished screen's result back to the screen that opened it, as the system does. */
	private static void back(Activity caller, Activity callee) {
		// The callee must already be finishing. Its own starting intent, result code and result
		// intent are delivered to the caller's onActivityResult as the framework would deliver
		// them.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> data(Intent i) {
		// Screens pass their arguments as one serializable map under the key data. The cast is
		// unchecked, so a wrong value type only surfaces where an entry is read.
		return (Map<String, Object>) i.getSerializableExtra("data");
	}

	/** The "data" of the screen that the activity started last (one the test does not open itself). */
	private static Map<String, Object> started(Activity a, Class<?> cls) {
		// getNextStartedActivity removes the oldest recorded start, so two calls read two
		// successive starts. The class check catches a tap that opened some other screen.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return data(i);
	}

	private static int drawable(Activity a, int id) {
		// This reads back the resource id the drawable was created from, so favourite icons are
		// compared by resource rather than by pixels.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int number(String text) {
		// Every non-digit is stripped and the rest parsed, so "提问数:12" gives 12. Digits in two
		// places would run together, which is why the review count is split at the comma first. A
		// text with no digits throws NumberFormatException.
		return Integer.parseInt(text.replaceAll("\\D", ""));
	}

	/** The main screen as the app opens it: located (the stand-in device is in Xiamen), the departments loaded. */
	private static KSMainActivity home() {
		// The main screen starts only after the location has set the city, so later screens that
		// show the city find it already set.
		waitUntil("the city from the location", () -> "厦门".equals(KSLocalMemory.getInstance().getCity()));
		KSMainActivity main = start(KSMainActivity.class, null);
		// Advancing the main looper's clock by 1100 ms runs that 1000 ms delayed load with a small
		// margin, without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));// the list loads 1 s after it is built
		waitRow(list(main), "内科");
		return main;
	}

	/** Department home, "ask doctor" on a department: its question list, loaded. */
	private static KSDoctorListActivity questions(String dept) {
		KSMainActivity main = home();
		// home has already waited for the department rows, so the row lookup here cannot miss.
		row(list(main), dept).findViewById(R.id.askDoc).performClick();
		KSDoctorListActivity dl = next(main, KSDoctorListActivity.class);
		// The wait requires at least one question under group 0 before callers look rows up.
		waitUntil("questions", () -> rows(list(dl)) > 0);
		return dl;
	}

	/** The avatar of a question row: the doctor's profile, loaded. */
	private static KSDoctorInfoActivity profile(KSDoctorListActivity dl, String question) {
		waitRow(list(dl), question).findViewById(R.id.icon).performClick();
		KSDoctorInfoActivity di = next(dl, KSDoctorInfoActivity.class);
		// The profile counts as loaded once its introduction section row is laid out.
		waitRow(list(di), "个人简介");
		return di;
	}

	/** A hospital search from the main screen's search bar. */
	private static KSHospitalListActivity search(KSMainActivity main, String word) {
		type(main, R.id.searchText, word);
		click(main, R.id.searchButton);
		KSHospitalListActivity hl = next(main, KSHospitalListActivity.class);
		// Each hospital is a group in this list, so the wait counts groups rather than children.
		waitUntil("hospitals", () -> list(hl).getExpandableListAdapter().getGroupCount() > 0);
		return hl;
	}

	/** Plays the camera that the screen started: a photo is written where the screen asked, and the camera returns. */
	private static void takePhoto(Activity a) throws Exception {
		// The capture intent's EXTRA_OUTPUT Uri names the file the screen expects. A 64x48 RGB
		// JPEG is written to that path, then RESULT_OK comes back with no data intent, as a camera
		// reports a photo saved to the requested output.
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
				new File(out.getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
	}

	// ------------------------------------------------------------------ department home

	@Test
	public void departmentHomeShowsCountsAndItsButtonsOpenTheirScreens() {
		KSMainActivity main = home();
		ListView lv = list(main);
		View neike = row(lv, "内科");
		// The ask count must be exactly the label followed by digits. The read count is kept as a
		// number so the later refresh can look for one more than it.
		String asks = ((TextView) neike.findViewById(R.id.askNum)).getText().toString();
		int reads = number(((TextView) neike.findViewById(R.id.readNum)).getText().toString());
		assertTrue(asks, asks.matches("提问数:\\d+"));
		assertEquals(View.VISIBLE, neike.findViewById(R.id.circle).getVisibility());
		assertEquals(View.INVISIBLE, row(lv, "外科").findViewById(R.id.circle).getVisibility());// no circle for it

		// The circle tap is checked only through the groupName in the topic list's data, because
		// that screen is never opened by the test.
		neike.findViewById(R.id.circle).performClick();
		assertEquals("糖友之家", started(main, KSCircleTopicListActivity.class).get("groupName"));
		neike.findViewById(R.id.askDoc).performClick();
		KSDoctorListActivity dl = next(main, KSDoctorListActivity.class);
		assertEquals("内科", text(dl, R.id.navigationbar_title));

		// asking a doctor counted one read, the circle none
		pullUntil(lv, "浏览数:" + (reads + 1));
	}

	@Test
	public void anEmptySearchWordOpensNothing() {
		KSMainActivity main = home();
		EditText word = (EditText) main.findViewById(R.id.searchText);
		// Releasing the enter key on the empty field must only raise the prompt toast. The button
		// is then tried as well, and the single assertNull shows that neither path started a
		// screen.
		word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入搜索内容", toast());
		click(main, R.id.searchButton);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	// ------------------------------------------------------------------ hospitals by search word

	@Test
	public void searchWordListsHospitalsByPageAndSearchesAgainInTheList() {
		KSHospitalListActivity hl = search(home(), "厦门");
		ExpandableListView lv = list(hl);
		// The search word also becomes the city button's text, and the first page holds 10
		// hospitals.
		assertEquals("选择科室", text(hl, R.id.navigationbar_title));
		assertEquals("厦门", text(hl, R.id.searchText));
		assertEquals("厦门", text(hl, R.id.navigationbar_right_button));
		assertEquals(10, lv.getExpandableListAdapter().getGroupCount());
		assertTrue(texts(lv.getChildAt(1)).get(2).matches("距离:\\d+米"));// nearest first, in metres

		// The second page brings the total to 12. A farther hospital shows kilometres with two
		// decimals where the nearest showed whole metres, and the hidden footer confirms that 12
		// is everything for this word.
		loadMore(lv);
		waitUntil("the second page", () -> lv.getExpandableListAdapter().getGroupCount() == 12);
		assertTrue(texts(row(lv, "厦门同安医院")).get(2).matches("距离:\\d+\\.\\d\\d公里"));
		assertEquals(View.GONE, lv.findViewById(R.id.xlistview_footer_content).getVisibility());// no more pages

		// A search typed inside the list replaces the results rather than appending to them: the
		// group count drops to 1.
		type(hl, R.id.searchText, "鹭岛");
		click(hl, R.id.searchButton);
		waitUntil("the new search", () -> lv.getExpandableListAdapter().getGroupCount() == 1);
		waitRow(lv, "鹭岛第一医院");
	}

	// ------------------------------------------------------------------ hospitals of a department, pickers

	@Test
	public void departmentHospitalsFollowTheCityAndDepartmentPicked() {
		KSMainActivity main = home();
		row(list(main), "内科").findViewById(R.id.findHos).performClick();
		KSHospitalListActivity hl = next(main, KSHospitalListActivity.class);
		ExpandableListView lv = list(hl);
		assertEquals("内科", text(hl, R.id.navigationbar_title));
		assertEquals("厦门", text(hl, R.id.navigationbar_right_button));
		// A department's hospital list is filtered by department, so a hospital of the city
		// without that department must be absent.
		waitRow(lv, "鹭岛第一医院");
		assertNull(row(lv, "鹭江妇幼保健院"));// no internal medicine there

		click(hl, R.id.navigationbar_right_button);
		KSSelectCityActivity city = next(hl, KSSelectCityActivity.class);
		// Tapping a province group expands it, and tapping a city child ends the choice; the
		// result is inspected before it is handed back.
		tapRow(list(city), "直辖市");
		tapRow(list(city), "北京");
		assertNull(data(shadowOf(city).getResultIntent()).get("province"));// a city of the first groups has none
		back(hl, city);
		assertEquals("北京", text(hl, R.id.navigationbar_right_button));
		waitRow(lv, "北京海淀中医医院");
		// After the city changes, the same department yields exactly two hospitals.
		assertEquals(2, lv.getExpandableListAdapter().getGroupCount());

		// Tapping the centre title opens the department picker. Choosing a sub-department both
		// retitles the list and reloads it, so the earlier hospital disappears.
		click(hl, R.id.navigationbar_center);
		KSSelectKeshiActivity keshi = next(hl, KSSelectKeshiActivity.class);
		tapRow(list(keshi), "儿科");
		tapRow(list(keshi), "新生儿科");
		back(hl, keshi);
		assertEquals("新生儿科", text(hl, R.id.navigationbar_title));
		waitRow(lv, "北京朝阳儿童医院");
		assertNull(row(lv, "北京海淀中医医院"));
	}

	// ------------------------------------------------------------------ a hospital's quick actions

	@Test
	public void hospitalActionsOpenDetailMapAndFreePhone() {
		KSHospitalListActivity hl = search(home(), "鹭岛");
		ExpandableListView lv = list(hl);
		// The visit count is read from the row's second text before the detail is opened, so the
		// refresh can wait for one more.
		int visits = number(texts(waitRow(lv, "鹭岛第一医院")).get(1));
		// Tapping the hospital group expands it, showing its action row directly beneath.
		tapRow(lv, "鹭岛第一医院");
		View actions = below(lv, row(lv, "鹭岛第一医院"));

		actions.findViewById(R.id.icon1).performClick();
		KSHospitalDetailActivity detail = next(hl, KSHospitalDetailActivity.class);
		assertEquals("1", String.valueOf(data(detail.getIntent()).get("hospId")));
		pullUntil(lv, "咨询:" + (visits + 1));// the detail counted a visit

		// The row is tapped and looked up afresh after the refresh, since the views found earlier
		// may no longer be attached.
		tapRow(lv, "鹭岛第一医院");
		actions = below(lv, row(lv, "鹭岛第一医院"));
		actions.findViewById(R.id.icon2).performClick();
		// The map screen receives the hospital's name and a location map whose coordinates are
		// strings with six decimals.
		Map<String, Object> poi = started(hl, KSSinglePoiActivity.class);
		assertEquals("鹭岛第一医院", poi.get("name"));
		assertEquals("24.456300", ((Map<?, ?>) poi.get("location")).get("lat"));
		assertEquals("118.086200", ((Map<?, ?>) poi.get("location")).get("lng"));

		actions.findViewById(R.id.icon3).performClick();
		assertEquals("http://call.ludao-hospital.example/", started(hl, KSWebViewActivity.class).get("url"));
	}

	// ------------------------------------------------------------------ hospital detail

	@Test
	public void hospitalDetailShowsSectionsFavoursCallsAndRecordsTheChat() {
		// A logged-in user is needed for the favourite toggle and for the chat to appear in the
		// advice record.
		login();
		KSHospitalListActivity hl = search(home(), "思明中心");
		tapRow(list(hl), "厦门思明中心医院");
		below(list(hl), row(list(hl), "厦门思明中心医院")).findViewById(R.id.icon1).performClick();
		KSHospitalDetailActivity d = next(hl, KSHospitalDetailActivity.class);
		ExpandableListView lv = list(d);
		// The departments section starts with the first department, its sub-departments in
		// brackets, a line break and the next department; startsWith leaves the rest of the text
		// open.
		waitUntil("its departments", () -> texts(lv).stream().anyMatch(t -> t.startsWith("内科（呼吸内科、消化内科、心血管内科）\n外科")));
		for (String section : new String[] { "科室", "乘车路线", "医院简介", "其他信息" }) {
			assertNotNull(section, row(lv, section));
		}
		assertEquals("三级甲等", text(d, R.id.grade));

		// The starting icon decides which toast comes first, so the test passes whether or not the
		// hospital was already a favourite. Two taps restore the original state for later runs.
		int before = drawable(d, R.id.navigationbar_right_image);
		boolean was = before == R.drawable.navigation_favour_on;
		click(d, R.id.navigationbar_right_image);
		waitUntil("the favourite", () -> (was ? "已取消收藏" : "收藏成功").equals(toast()));
		click(d, R.id.navigationbar_right_image);
		waitUntil("the favourite back", () -> (was ? "收藏成功" : "已取消收藏").equals(toast()));
		assertEquals(before, drawable(d, R.id.navigationbar_right_image));

		click(d, R.id.icon3);
		// The confirm dialog's message is the first number alone. Its positive button starts a
		// direct call to the same number as a tel Uri.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("05925550202", shadowOf(confirm).getMessage().toString());// the first of its numbers
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:05925550202", call.getDataString());

		click(d, R.id.icon1);
		assertEquals("http://www.siming-center.example/", started(d, KSWebViewActivity.class).get("url"));
		// The chat page opens flagged with ischat, and the advice record screen then lists this
		// hospital, which shows that opening the chat records it.
		click(d, R.id.icon4);
		Map<String, Object> chat = started(d, KSWebViewActivity.class);
		assertEquals(true, chat.get("ischat"));
		KSAdviceRecordActivity records = start(KSAdviceRecordActivity.class, null);
		waitRow(list(records), "厦门思明中心医院");

		// Started with a name but no hospId, the detail must still load without leaving any dialog
		// showing; idle first lets that load finish.
		java.util.HashMap<String, Object> noId = new java.util.HashMap<String, Object>();// a hospital known by name only
		noId.put("hospName", "厦门思明中心医院");
		start(KSHospitalDetailActivity.class, new Intent(d, KSHospitalDetailActivity.class).putExtra("data", noId));
		idle();
		assertFalse(dialogShown());
	}

	// ------------------------------------------------------------------ questions of a department

	@Test
	public void departmentQuestionsByPageOpenTheirConversation() {
		KSDoctorListActivity dl = questions("内科");
		ExpandableListView lv = list(dl);
		// The first page holds 10 questions; loadAll then pages until the footer goes. The last
		// child of group 0 is then the oldest question, so the order is newest first.
		assertEquals(10, rows(lv));
		assertTrue(texts(row(lv, "胸口闷要做什么检查")).containsAll(java.util.Arrays.asList("黄志强",
				"活动后胸闷需警惕冠心病，建议尽快做心电图、运动平板或冠脉CT检查。")));
		loadMore(lv);
		waitUntil("the second page", () -> rows(lv) > 10);
		loadAll(lv);
		Map<?, ?> last = (Map<?, ?>) lv.getExpandableListAdapter().getChild(0, rows(lv) - 1);
		assertEquals("饭后胃胀、反酸怎么办？", last.get("questionTitle"));// the oldest last

		tapRow(lv, "饭后胃胀、反酸怎么办？");
		KSDoctorDetailActivity dd = next(dl, KSDoctorDetailActivity.class);
		waitRow(list(dd), "需要吃药吗？");
		assertEquals(View.GONE, dd.findViewById(R.id.input).getVisibility());// only the asker replies

		Map<String, Object> other = new java.util.HashMap<String, Object>();// a message of neither side
		other.put("answerType", 0);
		other.put("msgType", 1);
		other.put("content", "问题已关闭");
		java.util.List<Map<String, Object>> group = new java.util.ArrayList<Map<String, Object>>();
		group.add(other);
		// Building the adapter by hand with one empty group map and one child list lets
		// getChildView(0, 0, ...) render that single message without server data. The null
		// convertView forces a freshly inflated row.
		jalsavel.medical.adapter.seekadvice.KSDoctorDetailAdapter rows = new jalsavel.medical.adapter.seekadvice.KSDoctorDetailAdapter(
				dd, new java.util.ArrayList<Map<String, Object>>(java.util.Arrays.asList(new java.util.HashMap<String, Object>())),
				new java.util.ArrayList<java.util.List<Map<String, Object>>>(java.util.Arrays.asList(group)));
		View row = rows.getChildView(0, 0, true, null, list(dd));
		assertEquals("问题已关闭", ((TextView) row.findViewById(R.id.content)).getText().toString());
	}

	// ------------------------------------------------------------------ a question's conversation

	@Test
	public void askerRepliesWithTextAndAnEmotion() {
		login();
		// The reply input shows only for the asker, so the test logs in and opens the question
		// from that user's own record.
		KSMainActivity main = home();
		click(main, R.id.text2);// my questions
		KSAskRecordActivity mine = next(main, KSAskRecordActivity.class);
		tapRow(list(mine), "拉肚子三天");
		KSDoctorDetailActivity dd = next(mine, KSDoctorDetailActivity.class);
		ExpandableListView lv = list(dd);
		waitRow(lv, "注意补液防止脱水，可以口服补液盐，清淡饮食；如有发热、便血请及时就诊。");
		assertEquals("陈建华", text(dd, R.id.name));
		assertEquals(View.VISIBLE, dd.findViewById(R.id.input).getVisibility());

		// nanoTime makes the reply unique per run, so the row found afterwards is this run's. The
		// cursor sits at the end, so the emotion is appended after the text.
		String reply = "谢谢医生" + System.nanoTime();
		EditText input = (EditText) dd.findViewById(R.id.input_edit);
		input.setText(reply);
		input.setSelection(reply.length());
		click(dd, R.id.input_face);
		// The emotion picker is a dialog holding a grid. The grid's first cell is built from its
		// adapter and clicked, which appends that emotion's code to the input.
		GridView emotions = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.GridViewEmotion);
		emotions.getAdapter().getView(0, null, emotions).performClick();
		assertEquals(reply + "[微笑]", input.getText().toString());
		// A successful send raises the toast, shows the new text in the conversation and empties
		// the input.
		click(dd, R.id.input_send);
		waitUntil("the reply", () -> "回复成功".equals(toast()));
		waitRow(lv, reply + "[微笑]");
		assertEquals("", input.getText().toString());
	}

	// ------------------------------------------------------------------ a doctor's profile

	@Test
	public void doctorProfileFavoursAndListsTheDoctorsQuestions() {
		login();
		KSDoctorInfoActivity di = profile(questions("内科"), "胸口闷要做什么检查");
		assertEquals("黄志强", text(di, R.id.name));
		assertEquals("擅长：高血压、冠心病", text(di, R.id.goodat));
		waitRow(list(di), "心血管内科主治医师，擅长高血压的个体化治疗。");

		int before = drawable(di, R.id.navigationbar_right_image);
		boolean was = before == R.drawable.navigation_favour_on;
		click(di, R.id.navigationbar_right_image);
		waitUntil("the favourite", () -> (was ? "已取消收藏" : "收藏成功").equals(toast()));
		click(di, R.id.navigationbar_right_image);
		waitUntil("the favourite back", () -> (was ? "收藏成功" : "已取消收藏").equals(toast()));
		assertEquals(before, drawable(di, R.id.navigationbar_right_image));

		// The record button lists only this doctor's questions: two of the doctor's appear, and
		// another doctor's does not.
		click(di, R.id.record);
		KSAskRecordActivity asked = next(di, KSAskRecordActivity.class);
		waitRow(list(asked), "血压150/95要紧吗");
		assertNotNull(row(list(asked), "经常心慌是怎么回事"));
		assertNull(row(list(asked), "饭后胃胀、反酸怎么办？"));// another doctor's
	}

	@Test
	public void aQuestionWithoutDoctorOpensAnEmptyProfileThatStopsLoading() {
		// This question has no doctor, so the profile opens with an empty name. No loading dialog
		// may remain once idle has run.
		KSDoctorListActivity dl = questions("内科");
		waitRow(list(dl), "幽门螺杆菌阳性怎么治").findViewById(R.id.icon).performClick();
		KSDoctorInfoActivity di = next(dl, KSDoctorInfoActivity.class);
		idle();
		assertFalse(dialogShown());
		assertEquals("", text(di, R.id.name));
	}

	// ------------------------------------------------------------------ rating a doctor

	@Test
	public void ratingPostsStarsAndTextAndTheReviewListRefreshes() {
		login();
		KSDoctorInfoActivity di = profile(questions("内科"), "经常心慌是怎么回事");
		click(di, R.id.scorelist);
		KSDoctorScoreListActivity sl = next(di, KSDoctorScoreListActivity.class);
		waitUntil("reviews", () -> rows(list(sl)) > 0);
		// The times label begins with the count before a comma; for a text starting "共有7次评论," the
		// split and number give 7.
		int count = number(text(sl, R.id.times).split(",")[0]);

		click(sl, R.id.navigationbar_right_image);
		KSDoctorScoreActivity score = next(sl, KSDoctorScoreActivity.class);
		// Submitting empty text only raises the toast and leaves the screen open.
		click(score, R.id.navigationbar_right_button);
		assertEquals("请输入评价内容", toast());
		assertFalse(score.isFinishing());

		String review = "很负责" + System.nanoTime();
		((RatingBar) score.findViewById(R.id.rating)).setRating(4);
		type(score, R.id.content, review);
		// The counter shows the typed length against the 100-character limit.
		assertEquals(review.length() + "/100", text(score, R.id.describe));
		click(score, R.id.navigationbar_right_button);
		waitUntil("the rating", () -> score.isFinishing());
		assertEquals("评价成功", toast());
		// Handing the result back makes the review list reload, so the new review, its four stars
		// and the count plus one appear.
		back(sl, score);
		View mine = waitRow(list(sl), review);
		assertEquals(4f, ((RatingBar) mine.findViewById(R.id.rating)).getRating(), 0);
		waitUntil("the new count", () -> text(sl, R.id.times).startsWith("共有" + (count + 1) + "次评论"));
	}

	// ------------------------------------------------------------------ a doctor's reviews

	@Test
	public void reviewsArePagedAndTheHeaderShowsTheirRoundedAverage() {
		KSDoctorInfoActivity di = profile(questions("内科"), "拉肚子三天");
		click(di, R.id.scorelist);
		KSDoctorScoreListActivity sl = next(di, KSDoctorScoreListActivity.class);
		ExpandableListView lv = list(sl);
		// All pages are loaded so every review row is attached. Attached views without a RatingBar
		// are skipped, and the number of rated rows must equal the review count.
		waitUntil("reviews", () -> rows(lv) == 10);
		loadAll(lv);
		double sum = 0;
		int n = 0;
		for (int i = 0; i < lv.getChildCount(); i++) {
			RatingBar stars = (RatingBar) lv.getChildAt(i).findViewById(R.id.rating);
			if (stars != null) {
				sum += stars.getRating();
				n++;
			}
		}
		assertEquals(rows(lv), n);
		assertTrue(text(sl, R.id.times).startsWith("共有" + n + "次评论"));
		// The header shows the average rounded up to a half star: an average of 3.6 gives
		// ceil(7.2) / 2 = 4.0, while 3.5 stays 3.5.
		assertEquals(Math.ceil(sum / n * 2) / 2, ((RatingBar) sl.findViewById(R.id.rating)).getRating(), 0);
	}

	// ------------------------------------------------------------------ asking a question

	@Test
	public void askingChecksTheFormThenPostsItWithFourPhotos() throws Exception {
		// MediaScanner is registered under the authority media, so a call made there during the
		// photo step returns a file Uri for the path it is given.
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		login();
		KSDoctorListActivity dl = questions("内科");
		click(dl, R.id.navigationbar_right_image);
		KSAskActivity ask = next(dl, KSAskActivity.class);
		// The form arrives filled with the list's department and the located city.
		assertEquals("内科", text(ask, R.id.keshi));
		assertEquals("厦门", text(ask, R.id.area));

		// With the age cleared and the title and content empty, submitting lists all three missing
		// fields in one toast, one per line.
		type(ask, R.id.age, "");
		click(ask, R.id.navigationbar_right_button);
		assertEquals("请输入年龄\n请输入标题\n请输入内容", toast());

		// Each slot opens a chooser whose first item is the camera. After the fourth photo,
		// upload4's tag is true and the upload prompt hides.
		int[] slots = { R.id.upload1, R.id.upload2, R.id.upload3, R.id.upload4 };
		for (int slot : slots) {
			ask.findViewById(slot).performClick();
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);// the camera
			takePhoto(ask);
		}
		assertEquals(true, ask.findViewById(R.id.upload4).getTag());// four photos, no slot left
		assertEquals(View.INVISIBLE, ask.findViewById(R.id.uploadText).getVisibility());

		String title = "晚上睡不着" + System.nanoTime();
		ask.findViewById(R.id.woman).performClick();
		type(ask, R.id.age, "33");
		type(ask, R.id.title, title);
		type(ask, R.id.content, "最近一周每天凌晨三点醒来");
		ask.findViewById(R.id.anonymity).performClick();
		click(ask, R.id.navigationbar_right_button);
		waitUntil("the question", () -> "提问成功".equals(toast()));
		// After a successful post the form resets: the title empties and upload1's tag is false
		// again.
		assertEquals("", text(ask, R.id.title));// the form starts over
		assertEquals(false, ask.findViewById(R.id.upload1).getTag());

		// The new question is found by refreshing the department list until its unique title
		// appears.
		pullUntil(list(dl), title);
		tapRow(list(dl), title);
		KSDoctorDetailActivity dd = next(dl, KSDoctorDetailActivity.class);
		ExpandableListView lv = list(dd);
		waitRow(lv, "最近一周每天凌晨三点醒来");
		ImageView fourth = null;
		// The last visible icon4 view in the conversation is kept. Its tag holds the question's
		// photo references separated by commas.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View photos = lv.getChildAt(i).findViewById(R.id.icon4);
			if (photos != null && photos.getVisibility() == View.VISIBLE) {
				fourth = (ImageView) photos;
			}
		}
		assertNotNull("a fourth photo", fourth);
		assertEquals(4, String.valueOf(fourth.getTag()).split(",").length);// the question's four photos
	}

	// ------------------------------------------------------------------ the city picker

	@Test
	public void cityPickerHandsItsChoiceBackToTheAskForm() {
		login();
		KSDoctorListActivity dl = questions("内科");
		click(dl, R.id.navigationbar_right_image);
		KSAskActivity ask = next(dl, KSAskActivity.class);
		click(ask, R.id.area);
		KSSelectCityActivity city = next(ask, KSSelectCityActivity.class);
		assertEquals("选择城市", text(city, R.id.navigationbar_title));
		// Choosing a city inside a province returns that province with the city.
		tapRow(list(city), "福建");
		tapRow(list(city), "泉州");
		Map<String, Object> picked = data(shadowOf(city).getResultIntent());
		assertEquals("福建", picked.get("province"));
		// Only the area takes the new city; the department chosen earlier stays.
		back(ask, city);
		assertEquals("泉州", text(ask, R.id.area));
		assertEquals("内科", text(ask, R.id.keshi));
	}

	// ------------------------------------------------------------------ the department picker

	@Test
	public void departmentPickerHandsItsChoiceBackToTheQuestionList() {
		KSDoctorListActivity dl = questions("内科");
		click(dl, R.id.navigationbar_center);
		KSSelectKeshiActivity keshi = next(dl, KSSelectKeshiActivity.class);
		ExpandableListView lv = list(keshi);
		// The picker lists every department, including ones the home list lacks.
		waitRow(lv, "中医科");// every department, not only the home's
		// Expanding a department shows the department itself as its first child. Clicking that
		// child returns its deptId, and the question list retitles and reloads with only that
		// department's questions.
		tapRow(lv, "皮肤科");
		View self = below(lv, row(lv, "皮肤科"));
		assertEquals("皮肤科", texts(self).get(0));// the department itself comes first
		lv.performItemClick(self, lv.getPositionForView(self), 0);
		assertEquals("6", String.valueOf(data(shadowOf(keshi).getResultIntent()).get("deptId")));
		back(dl, keshi);
		assertEquals("皮肤科", text(dl, R.id.navigationbar_title));
		waitRow(list(dl), "脸上长痘痘");
		assertNull(row(list(dl), "胸口闷要做什么检查"));
	}
}
