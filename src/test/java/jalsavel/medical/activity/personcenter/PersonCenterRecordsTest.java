/*
 * Robolectric tests that drive the person-center screens from KSMainActivity. Each test seeds
 * records through post, starts the main screen, clicks a panel row, and picks up the screen it
 * started with next or nextController. It then reads the rows back through the list adapters and
 * checks texts, toasts, dialogs and the intents that were started. The helpers at the end read the
 * one group of an ExpandableListView, fire long presses the way the list would, count list items
 * without headers and footers, and reach the pull-to-refresh listener by reflection. post,
 * newUser, clickChild and okDialog come from PersonCenterJobsTest; the other calls come from
 * AppTestBase.
 */
package jalsavel.medical.activity.personcenter;

import static jalsavel.medical.activity.personcenter.PersonCenterJobsTest.HOST;
import static jalsavel.medical.activity.personcenter.PersonCenterJobsTest.clickChild;
import static jalsavel.medical.activity.personcenter.PersonCenterJobsTest.newUser;
import static jalsavel.medical.activity.personcenter.PersonCenterJobsTest.okDialog;
import static jalsavel.medical.activity.personcenter.PersonCenterJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jalsavel.medical.AppTestBase;
import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.activity.drugstore.KSDrugDetailsActivity;
import jalsavel.medical.activity.seekadvice.KSDoctorDetailActivity;
import jalsavel.medical.activity.seekadvice.KSDoctorInfoActivity;
import jalsavel.medical.activity.seekadvice.KSHospitalDetailActivity;
import jalsavel.medical.comm.KSJson;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The screens that the person-center panel opens for the user's records and the settings rows' own screens, run from
 * the main screen against the stand-in server.
 */
public class PersonCenterRecordsTest extends AppTestBase {

	/** Counts by type from the login's favourites, one type's list paged, an item opened, one deleted. */
	@Test
	public void favouritesByTypeThenOneTypePagedOpenedAndDeleted() throws Exception {
		// u[0] and u[1] are later passed to login, and u[3] is the userId that the favourites are
		// stored under.
		String[] u = newUser("收藏");
		// Eleven drug favourites, one more than a page of ten, so the drug list only reaches
		// eleven rows after a second page is loaded.
		for (int drug = 1; drug <= 11; drug++) {
			post("/app/appuser/addcollect.htm", "userId", u[3], "collectType", "3", "collectData", "" + drug);
		}
		// Type 5 is the single hospital favourite, which is why the first row reads 医院[1] while
		// type 3 shows up as 药品.
		post("/app/appuser/addcollect.htm", "userId", u[3], "collectType", "5", "collectData", "1");
		login(u[0], u[1]);
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		click(main, R.id.text4);
		ActivityController<KSFavoursActivity> fc = nextController(main, KSFavoursActivity.class);
		ExpandableListView types = (ExpandableListView) fc.get().findViewById(R.id.listView);
		// Only the hospital and drug counts are nonzero; every other type still gets a row with
		// [0].
		assertEquals(Arrays.asList("医院[1]", "医生[0]", "话题[0]", "药品[11]", "疾病百科[0]", "化验检查[0]", "健康贴士[0]"),
				rows(types));

		// Child 3 of the only group is the drug row, so the result screen is titled 药品.
		clickChild(types, 0, 3);
		KSFavoursResultActivity drugs = next(fc.get(), KSFavoursResultActivity.class);
		assertEquals("药品", text(drugs, R.id.navigationbar_title));
		ExpandableListView list = (ExpandableListView) drugs.findViewById(R.id.listView);
		// Loading is asynchronous, so the test polls until the first page of ten rows has arrived.
		waitUntil("the first page", () -> rows(list).size() == 10);
		// Tapping the list footer requests the next page, which holds the eleventh drug.
		click(drugs, R.id.xlistview_footer_content);
		waitUntil("the second page", () -> rows(list).size() == 11);
		// The first row is remembered so the test can check that the delete removed exactly this
		// row.
		String newest = rows(list).get(0);

		clickChild(list, 0, 0);
		KSDrugDetailsActivity detail = next(drugs, KSDrugDetailsActivity.class);
		// The first row opens drug 11, the last one added, so the list runs newest first.
		assertEquals("11", String.valueOf(data(detail).get("drugId")));

		// The long press asks for confirmation, and nothing is deleted until okDialog accepts it.
		longPress(list, 0);
		okDialog();
		waitUntil("the deleted favourite", () -> rows(list).size() == 10);
		assertEquals("已取消收藏", toast());
		assertFalse(rows(list).contains(newest));
		// The local favourites cache must drop drug 11 too, not just the on-screen list.
		assertFalse(KSLocalMemory.getInstance().isUserFavour(3, "11"));
		// Pausing and resuming the counts screen makes it reload its counts, so the drug row drops
		// from 11 to 10.
		fc.pause().resume();
		assertEquals("药品[10]", rows(types).get(3));
	}

	/** The hospitals consulted online are listed newest first, open again, and are deleted one by one or all. */
	@Test
	public void consultationRecordsOpenDeleteAndClear() throws Exception {
		// Takes the first two hospitals on page one whose onlineChat is nonempty. If the page has
		// fewer than two, getJSONObject throws once the index runs past the end.
		List<Map<String, Object>> chats = new ArrayList<Map<String, Object>>();
		JSONArray hospitals = post("/app/hospital/query.htm", "curPage", "1").getJSONObject("result").getJSONArray("curPageDatas");
		for (int i = 0; chats.size() < 2; i++) {
			if (hospitals.getJSONObject(i).optString("onlineChat").length() > 0) {
				chats.add(KSJson.toMap(hospitals.getJSONObject(i)));
			}
		}
		// Opening a hospital's detail and tapping icon4 is what records a consultation. No login
		// happens in this test.
		for (Map<String, Object> h : chats) {
			Activity hospital = start(KSHospitalDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					KSHospitalDetailActivity.class).putExtra("data", (Serializable) h));
			click(hospital, R.id.icon4);
		}
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		click(main, R.id.text1);
		KSAdviceRecordActivity records = next(main, KSAdviceRecordActivity.class);
		ExpandableListView list = (ExpandableListView) records.findViewById(R.id.listView);
		// The hospital opened second comes first, so the records are listed newest first.
		assertEquals(Arrays.asList(chats.get(1).get("hospName"), chats.get(0).get("hospName")), names(list));

		// Child 1 is therefore the first hospital opened, and its detail screen gets that
		// hospital's map as data.
		clickChild(list, 0, 1);
		assertEquals(chats.get(0).get("hospName"), data(next(records, KSHospitalDetailActivity.class)).get("hospName"));
		// Deleting row 0 after confirming removes the newer record, which leaves chats[0] alone.
		longPress(list, 0);
		okDialog();
		assertEquals(Arrays.asList(chats.get(0).get("hospName")), names(list));

		// The right title-bar button clears every record once the dialog is accepted, and the
		// empty-list text then becomes visible.
		click(records, R.id.navigationbar_right_button);
		okDialog();
		assertEquals(0, names(list).size());
		assertEquals(View.VISIBLE, records.findViewById(R.id.xlistview_empty_textview).getVisibility());
		// The latest dialog is kept so the next tap can be shown not to open another one.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		click(records, R.id.navigationbar_right_button);
		assertSame(last, ShadowAlertDialog.getLatestAlertDialog());// nothing left to clear: no question
	}

	/** The user's questions with their departments from the panel; a doctor's questions, with the askers, from the profile. */
	@Test
	public void myQuestionsAndADoctorsQuestions() throws Exception {
		login();
		String userId = KSLocalMemory.getInstance().getUserId();
		KSMainActivity main = start(KSMainActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));// the department list loads a second after start
		// The row shows the department name through getDeptName, so the cached department list has
		// to exist before the rows are read.
		waitUntil("the departments", () -> KSLocalMemory.getInstance().getAllDepts() != null);
		click(main, R.id.text2);
		KSAskRecordActivity mine = next(main, KSAskRecordActivity.class);
		assertEquals("我的提问", text(mine, R.id.navigationbar_title));
		// The expected rows come straight from the server, queried by userId with the newest
		// questionId first, matching the screen's order.
		JSONArray asked = post("/app/ask/query.htm", "userId", userId, "sort", "questionId", "dir", "desc", "curPage", "1")
				.getJSONObject("result").getJSONArray("curPageDatas");
		ExpandableListView list = (ExpandableListView) mine.findViewById(R.id.listView);
		// The check only passes once the screen's single group holds as many children as the
		// server's first page.
		waitUntil("the questions", () -> list.getExpandableListAdapter().getChildrenCount(0) == asked.length());
		JSONObject first = asked.getJSONObject(0);
		// A question row holds the title, the 科室： label, the department name resolved from its id,
		// and the date.
		assertEquals(Arrays.asList(first.getString("questionTitle"), "科室：",
				KSLocalMemory.getInstance().getDeptName(first.get("dept").toString()), first.getString("questionDate")),
				texts(row(list, 0)));
		clickChild(list, 0, 0);
		assertEquals(first.get("questionId").toString(),
				String.valueOf(data(next(mine, KSDoctorDetailActivity.class)).get("questionId")));

		// Doctor 1's record is handed to the profile as its data extra, the same way a list would
		// open it.
		Map<String, Object> doctor = KSJson.toMap(post("/app/doctor/load.htm", "docId", "1").getJSONObject("result"));
		KSDoctorInfoActivity profile = start(KSDoctorInfoActivity.class,
				new Intent(main, KSDoctorInfoActivity.class).putExtra("data", (Serializable) doctor));
		click(profile, R.id.record);
		KSAskRecordActivity his = next(profile, KSAskRecordActivity.class);
		assertEquals("咨询记录", text(his, R.id.navigationbar_title));
		JSONArray toHim = post("/app/ask/query.htm", "docId", "1", "sort", "questionId", "dir", "desc", "curPage", "1")
				.getJSONObject("result").getJSONArray("curPageDatas");
		ExpandableListView hisList = (ExpandableListView) his.findViewById(R.id.listView);
		waitUntil("his questions", () -> hisList.getExpandableListAdapter().getChildrenCount(0) == toHim.length());
		JSONObject q = toHim.getJSONObject(0);
		// An anonymous question shows *** in place of the asker's nickName.
		String asker = "true".equals(q.optString("isAnonymous")) ? "***" : q.getJSONObject("userInfo").getString("nickName");
		// subList(1, 3) skips the title and checks only the asker label and name.
		assertEquals(Arrays.asList("提问人：", asker), texts(row(hisList, 0)).subList(1, 3));
	}

	/** Feedback refuses an empty text and thanks the user for a sent one. */
	@Test
	public void feedback() throws Exception {
		login();
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		click(main, R.id.advice);
		KSSuggestActivity suggest = next(main, KSSuggestActivity.class);
		// Sending with the content empty only shows a toast, and the screen stays open.
		click(suggest, R.id.navigationbar_right_button);
		assertEquals("请输入内容", toast());
		type(suggest, R.id.content, "希望增加夜间门诊的信息");
		click(suggest, R.id.navigationbar_right_button);
		// The screen finishes after a successful send, so finishing is the signal the test waits
		// for.
		waitUntil("the feedback sent", () -> suggest.isFinishing());
		assertEquals("提交成功，感谢您的反馈", toast());
	}

	/** About us shows the version; its links open the terms page and, after asking, call the hotline. */
	@Test
	public void aboutUs() throws Exception {
		// No login is needed for About us.
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		click(main, R.id.aboutus);
		KSAboutUsActivity about = next(main, KSAboutUsActivity.class);
		assertEquals("v 1.0", text(about, R.id.text2));
		TextView content = (TextView) about.findViewById(R.id.content);
		Spanned text = (Spanned) content.getText();
		// The content text carries exactly two clickable spans: the first for the terms page, the
		// second for the hotline.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(2, links.length);

		links[0].onClick(content);
		Intent terms = shadowOf(about).getNextStartedActivity();
		assertEquals(KSWebViewActivity.class.getName(), terms.getComponent().getClassName());
		// The web view receives the page address as the url entry of its data map.
		assertEquals(HOST + "/service.html", ((Map<?, ?>) terms.getSerializableExtra("data")).get("url"));

		links[1].onClick(content);
		// The second link only asks first, and the call intent is started once okDialog confirms.
		assertEquals(null, shadowOf(about).getNextStartedActivity());// not before the user agrees
		okDialog();
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-000-0000", call.getDataString());
	}

	/** The recommended apps come from the recommend host a page at a time: pull up for the next, down to start again. */
	@Test
	public void recommendedAppsPaged() throws Exception {
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		click(main, R.id.recommend);
		MyRecommendActivity apps = next(main, MyRecommendActivity.class);
		// The recommend screen hides the action bar.
		assertFalse(apps.getActionBar().isShowing());
		PullToRefreshListView pull = (PullToRefreshListView) apps.findViewById(R.id.pullToRefreshListView);
		ListView list = pull.getRefreshableView();
		waitUntil("the first page", () -> appCount(list) == 10);
		// BOTH means both pulls are allowed while more pages may follow.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		PullToRefreshBase.OnRefreshListener2<ListView> pulls = refreshListener(pull);
		// The next request to this path fails, so the pull-down below ends without new data.
		serverFailsNext("/tongue/my/recommends.htm");
		// setRefreshing(false) puts the view into its refreshing state without scrolling, which is
		// the state a real pull leaves it in before the listener runs.
		pull.setRefreshing(false);// pulled down, and the recommend host fails
		pulls.onPullDownToRefresh(pull);
		// Even a failed pull has to end the refreshing state, or later pulls would be stuck.
		waitUntil("the failed pull to end", () -> !pull.isRefreshing());
		pulls.onPullUpToRefresh(pull);
		// The failed pull left the first page of ten in place, so pulling up appends the eleventh
		// app.
		waitUntil("the second page", () -> appCount(list) == 11);
		// With all eleven loaded the mode drops to PULL_FROM_START, so no further pull-up is
		// offered.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		pulls.onPullDownToRefresh(pull);
		// Pulling down starts again from the first page and replaces the list with ten apps.
		waitUntil("the first page again", () -> appCount(list) == 10);

		// List positions include the header views, so the first app sits at index
		// getHeaderViewsCount().
		Map<?, ?> app = (Map<?, ?>) list.getAdapter().getItem(list.getHeaderViewsCount());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(Arrays.asList(app.get("appName"), app.get("appDesc")), texts(row).subList(0, 2));
		// The download button opens the app's appLink with ACTION_VIEW.
		row.findViewById(R.id.buttonDown).performClick();
		Intent open = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(app.get("appLink"), open.getDataString());
	}

	// ------------------------------------------------------------------------------------ helpers

	static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
		// Takes the intent that from started and checks that it targets cls. It then builds that
		// activity and runs setup, handing back the controller so a test can later drive its
		// lifecycle, as with pause and resume.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup();
	}

	static Map<?, ?> data(Activity a) {
		// Each screen gets its record as a Map under the data extra, and this reads it back from
		// the intent.
		return (Map<?, ?>) a.getIntent().getSerializableExtra("data");
	}

	/** The row that an expandable list shows for a child of its one group. */
	static View row(ExpandableListView list, int child) {
		// Passing no convertView makes the adapter build a fresh row view on every call.
		return list.getExpandableListAdapter().getChildView(0, child, false, null, list);
	}

	/** The one-text rows of an expandable list's one group. */
	static List<String> rows(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int i = 0; i < adapter.getChildrenCount(0); i++) {
			// All texts of a row are joined with spaces. A single-text row such as 药品[11] comes
			// back unchanged.
			out.add(String.join(" ", texts(row(list, i))));
		}
		return out;
	}

	/** The first text of each row: the hospital names of the consultation records. */
	static List<String> names(ExpandableListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getChildrenCount(0); i++) {
			// Only the first text is kept, so the rows must have at least one text view.
			out.add(texts(row(list, i)).get(0));
		}
		return out;
	}

	/** A long press on a child row of the one group, as the list hands it to its listener. */
	static void longPress(ExpandableListView list, int child) {
		// The flat position counts the group header row, so child 0 of group 0 is not at flat
		// position 0.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child));
		// The registered listener is called directly with the child index as the id. Without a
		// listener, the call on null throws.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, child), flat, child);
	}

	static int appCount(ListView list) {
		// Headers and footers are counted by the adapter, so they are subtracted: an adapter count
		// of 12 with one header and one footer gives 10 apps.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The listener that the pull gestures call (the library keeps it to itself). */
	@SuppressWarnings("unchecked")
	static PullToRefreshBase.OnRefreshListener2<ListView> refreshListener(PullToRefreshListView pull) throws Exception {
		// The field is read by its private name. If the library names it differently,
		// getDeclaredField throws NoSuchFieldException.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(pull);
	}
}
