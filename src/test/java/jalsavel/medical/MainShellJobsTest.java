/*
 * Drives the app's startup and main screen under Robolectric, one scenario per test: background
 * loading and location at start, the splash timing and the intro, the sliding-menu sections and
 * their action-bar icons, the back-to-exit rule, the search bars, the delayed update check, the
 * settings rows and the avatar upload. Time moves only when the main looper is advanced by hand,
 * so delays such as the two-second splash or the five-second update check are checked at their
 * exact edges. Tests that need a logged-in user register one with direct form posts before driving
 * the login screen. devicePhoto and near are shared with the other test class, which builds its
 * album contents and checks its photos with them.
 */
package jalsavel.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.activity.assaycheck.KSAssayCheckActivity;
import jalsavel.medical.activity.drugstore.KSDrugActivity;
import jalsavel.medical.activity.healthtip.KShealthTipQueryActivity;
import jalsavel.medical.activity.map.KSMultiPoiActivity;
import jalsavel.medical.activity.mycircle.KSCircleSearchActivity;
import jalsavel.medical.activity.personcenter.KSAboutUsActivity;
import jalsavel.medical.activity.personcenter.KSLoginActivity;
import jalsavel.medical.activity.personcenter.KSSuggestActivity;
import jalsavel.medical.activity.personcenter.MyRecommendActivity;
import jalsavel.medical.activity.seekadvice.KSHospitalListActivity;
import jalsavel.medical.activity.seekbaike.KSBaikeCaseActivity;
import jalsavel.medical.comm.KSSharedPrefers;
import jalsavel.medical.customui.gallery.KSGalleryActivity;
import jalsavel.medical.local.KSLocalMemory;
import jalsavel.medical.viewpager.KSNewFeatureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The app's start, splash and intro, the main screen's menus, search bars and settings, the avatar. */
public class MainShellJobsTest extends AppTestBase {

	/**
	 * Runs the main-looper tasks due within the next ms milliseconds of virtual time, so posted
	 * delays fire exactly when the clock crosses them and never on wall time.
	 */
	private static void advance(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void startLoadsConfigsErrorCodesCitiesAndTheLocatedCity() {
		KSApplication app = (KSApplication) RuntimeEnvironment.getApplication();
		// Startup work runs off the test thread; the isInstalled flag turning true is taken as the
		// sign that configs and activation are done, so the memory reads below see loaded data.
		waitUntil("the configs and the activation", () -> KSSharedPrefers.getValue(app, "isInstalled", false));
		KSLocalMemory memory = KSLocalMemory.getInstance();
		assertTrue(memory.getShareContent(), memory.getShareContent().startsWith("我在用「健康助手」"));
		assertTrue(com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited());
		assertEquals("用户名或密码错误", memory.getErrorMessage("3"));
		assertFalse(memory.getAllCitys(app).isEmpty());

		// City, province and location are cleared first so that the wait below sees a fresh answer
		// from the geocoder, not the values left by the first startup pass.
		memory.setCity(null);
		memory.setProvince(null);
		memory.setLocation(null);
		app.mLocationClient.start();// the device reports its position again
		waitUntil("the city from the geocoder", () -> !memory.getProvince().isEmpty());
		assertEquals("厦门", memory.getCity());
		assertEquals("福建省", memory.getProvince());
		assertEquals(24.4796, memory.getLocation().getLatitude(), 1e-6);
	}

	@Test
	public void splashOpensTheIntroOnAFirstRunAndTheMainScreenLater() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		KSIndexActivity splash = start(KSIndexActivity.class, launch);
		// At 1900 ms the splash must still be open, and the next 100 ms reach 2000 ms, when it
		// finishes, so the delay is pinned to within 100 ms.
		advance(1900);
		assertFalse(splash.isFinishing());
		advance(100);
		assertTrue(splash.isFinishing());
		// On a first run the intro opens instead of the main screen; its pager has six pages and
		// the start button is tapped on the last one, index 5.
		KSNewFeatureActivity intro = next(splash, KSNewFeatureActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) intro.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(intro.findViewById(R.id.indicator) instanceof com.viewpagerindicator.CirclePageIndicator);
		pager.setCurrentItem(5);
		idle();
		click(intro, R.id.start);
		assertTrue(intro.isFinishing());
		next(intro, KSMainActivity.class);

		// A second launch after the intro was finished goes straight to the main screen after the
		// same 2000 ms, so the first-run state must last between activities.
		KSIndexActivity later = start(KSIndexActivity.class, launch);
		advance(2000);
		next(later, KSMainActivity.class);
	}

	/**
	 * Starts the main activity and drains the looper so that its fragments and menus are built
	 * before a test touches them.
	 */
	private static KSMainActivity main() {
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		return main;
	}

	/**
	 * Gives the drawable resource id the ImageView's drawable was created from, so icon checks
	 * compare ids and not bitmaps.
	 */
	private static int iconOf(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void leftMenuRowsSwitchTheContentAndTheRightIconActs() {
		KSMainActivity main = main();
		assertEquals(main.getString(R.string.app_name), text(main, R.id.actionbar_center));
		// Each row holds the menu item id, the expected action-bar title, the expected right icon
		// and the activity the right icon opens; null means the right icon opens the secondary
		// menu instead.
		Object[][] rows = { { R.id.mycircle, R.string.main_mycircle, R.drawable.navigation_search, KSCircleSearchActivity.class },
				{ R.id.seektest, R.string.main_seektest, R.drawable.navigation_center, null },
				{ R.id.healthtip, R.string.healthtip_recommend, R.drawable.navigation_search, KShealthTipQueryActivity.class },
				{ R.id.seekbaike, R.string.main_seekbaike, R.drawable.navigation_center, null },
				{ R.id.drugstore, R.string.main_drugstore, R.drawable.navigation_center, null },
				{ R.id.assaycheck, R.string.main_assaycheck, R.drawable.navigation_center, null },
				{ R.id.nearhospital, R.string.main_nearhospital, R.drawable.navigation_location, KSMultiPoiActivity.class },
				{ R.id.nearpharmacy, R.string.main_nearpharmacy, R.drawable.navigation_location, KSMultiPoiActivity.class },
				{ R.id.seekadvice, R.string.app_name, R.drawable.navigation_center, null } };
		// Re-selecting the shown section must still leave exactly one fragment view; the last row
		// returns to seekadvice as well, so the loop ends where it began.
		showSection(main, R.id.seekadvice);// the section already shown, tapped again
		assertContentShown(main);
		for (Object[] row : rows) {
			int id = (Integer) row[0];
			// Every row reopens the left menu first; picking an item must close it within the 50
			// ms given.
			click(main, R.id.actionbar_left);
			assertTrue(main.isMenuShown());
			click(main, id);
			advance(50);
			assertFalse(main.isMenuShown());
			assertEquals(main.getString((Integer) row[1]), text(main, R.id.actionbar_center));
			// The resource entry name is the assertion message, so a failure names the row it came
			// from.
			assertEquals(main.getResources().getResourceEntryName(id), (int) (Integer) row[2], iconOf(main, R.id.actionbar_right));
			assertContentShown(main);

			// The two map sections load nearby places asynchronously, so the test waits until the
			// list has at least one group before tapping the right icon.
			if (row[3] == KSMultiPoiActivity.class) {
				jalsavel.medical.listview.KSBaseListView list = (jalsavel.medical.listview.KSBaseListView) main.findViewById(R.id.listView);
				waitUntil("the nearby places", () -> list.getExpandableListAdapter().getGroupCount() > 0);
			}
			click(main, R.id.actionbar_right);
			if (row[3] == null) {
				assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
				main.getSlidingMenu().showContent();
			} else {
				// Both map rows open the same activity class, so the opened screen's title is what
				// tells them apart here.
				Activity opened = next(main, (Class<? extends Activity>) row[3]);
				if (row[3] == KSMultiPoiActivity.class) {
					assertEquals(main.getString((Integer) row[1]), text(opened, R.id.navigationbar_title));
				}
			}
		}
	}

	/** The shown section's fragment is added and its view, the only one, is in the content frame. */
	private static void assertContentShown(KSMainActivity main) {
		android.support.v4.app.Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		android.view.ViewGroup frame = (android.view.ViewGroup) main.findViewById(R.id.content_frame);
		assertTrue(shown.isAdded());
		// Exactly one child catches a section switch that adds the new view without removing the
		// old one.
		assertEquals(1, frame.getChildCount());
		assertTrue(shown.getView() != null && shown.getView().getParent() == frame);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		KSMainActivity main = main();
		// The same ACTION_UP event is reused for every back press below.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		for (boolean right : new boolean[] { false, true }) {// BACK with a menu open closes the menu only
			if (right) {
				main.showSecondaryMenu();
			} else {
				main.toggle();
			}
			// Both the DOWN and the UP are consumed while a menu is open: the left one opened with
			// toggle, the right one with showSecondaryMenu.
			assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertTrue(main.dispatchKeyEvent(back));
			assertFalse(main.isMenuShown());
			assertFalse(main.isFinishing());
		}
		// The first back with no menu open only shows the logout toast; the second, sent straight
		// after and so within two seconds, leaves the app.
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.comm_logout), toast());
		try {
			main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
			fail("the app did not leave");
		} catch (ExitCalled e) {
			assertEquals(10, e.status);
		}
		assertTrue(main.isFinishing());
	}

	/**
	 * Types a word and sends ENTER as a key-up on the search box, so the box's key listener is
	 * tested and not the search button.
	 */
	private static void enter(Activity a, String word) {
		EditText search = (EditText) a.findViewById(R.id.searchText);
		search.setText(word);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Opens the left menu, picks a section and gives the switch 50 ms of looper time.
	 */
	private static void showSection(KSMainActivity main, int id) {
		click(main, R.id.actionbar_left);
		click(main, id);
		advance(50);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> dataOf(Activity a) {
		return (Map<String, Object>) a.getIntent().getSerializableExtra("data");
	}

	@Test
	public void searchBarsOpenTheResultsOfTheWordOrFilterTheSelfTests() {
		KSMainActivity main = main();
		// A single space counts as an empty search and is refused with a toast.
		enter(main, " ");
		assertEquals(main.getString(R.string.comm_emptysearch), toast());
		type(main, R.id.searchText, "医院");
		click(main, R.id.searchButton);
		// On the home section the button opens the hospital list with the typed word as "query".
		assertEquals("医院", dataOf(next(main, KSHospitalListActivity.class)).get("query"));

		// Each row holds the section's menu item, the result activity and the word sent with
		// ENTER; every result screen shares the same search-result title.
		Object[][] sections = { { R.id.seekbaike, KSBaikeCaseActivity.class, "感冒" }, { R.id.drugstore, KSDrugActivity.class, "阿莫西林" },
				{ R.id.assaycheck, KSAssayCheckActivity.class, "血常规" } };
		for (Object[] section : sections) {
			showSection(main, (Integer) section[0]);
			enter(main, (String) section[2]);
			Activity result = next(main, (Class<? extends Activity>) section[1]);
			assertEquals(section[2], dataOf(result).get("query"));
			assertEquals(main.getString(R.string.title_searchresult), text(result, R.id.navigationbar_title));
		}

		// The self-test section filters its own list in place: after the search there are fewer
		// groups and no activity was started.
		showSection(main, R.id.seektest);
		android.widget.ExpandableListView tests = (android.widget.ExpandableListView) main.findViewById(R.id.listView);
		waitUntil("the self-tests", () -> tests.getExpandableListAdapter().getGroupCount() > 0);
		int all = tests.getExpandableListAdapter().getGroupCount();
		type(main, R.id.searchText, "糖尿病");
		click(main, R.id.searchButton);
		assertTrue(tests.getExpandableListAdapter().getGroupCount() < all);
		assertTrue(shadowOf(main).getNextStartedActivity() == null);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theUpdateCheckFiveSecondsAfterStartOffersTheApkAndDownloadsIt() {
		// External storage is marked mounted so that the update download has somewhere to be
		// written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		KSMainActivity main = main();
		// No dialog exists at 4900 ms; the check is due at 5000 ms, and after that only the
		// network answer is awaited.
		advance(4900);
		assertTrue(dialog() == null);
		advance(100);
		waitUntil("the update dialog", () -> dialog() != null && dialog().isShowing());
		assertEquals(main.getString(R.string.comm_ver_update), shadowOf(dialog()).getMessage().toString());
		// Accepting the update downloads the package and then starts the installer on the file's
		// path.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the installer", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file lands in download/ under external storage as medical_1.1.apk, with the same 22
		// bytes the Httptools test downloads from the update link.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/medical_1.1.apk"), apk);
		assertEquals(22, apk.length());
		// Notification id 1 belongs to the download, and its text must be the completion message
		// once it is done.
		android.app.Notification done = shadowOf((android.app.NotificationManager) main.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getNotification(1);
		assertEquals("下载完成,点击安装！", shadowOf(done).getContentText().toString());
	}

	@Test
	public void settingsRowsOfTheRightMenu() {
		KSMainActivity main = main();
		// Marks the intro as seen for the current version name, so the intro opened from settings
		// must not start the main screen again when it closes.
		KSSharedPrefers.putValue(main, main.getString(R.string.app_versionName), true);// the intro was seen
		click(main, R.id.actionbar_right);
		assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());

		click(main, R.id.checkupdate);
		waitUntil("the update dialog", () -> dialog() != null && dialog().isShowing());
		// Declining the update leaves the right menu ready for the next row.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		click(main, R.id.clearcache);
		assertEquals(main.getString(R.string.success_clear), toast());
		click(main, R.id.share);
		idle();
		assertEquals(main.getString(R.string.success_share), toast());
		click(main, R.id.newfeature);
		KSNewFeatureActivity intro = next(main, KSNewFeatureActivity.class);
		((android.support.v4.view.ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(5);
		idle();
		click(intro, R.id.start);
		assertTrue(intro.isFinishing());
		assertTrue(shadowOf(intro).peekNextStartedActivity() == null);
		click(main, R.id.aboutus);
		next(main, KSAboutUsActivity.class);
		click(main, R.id.website);
		KSWebViewActivity web = next(main, KSWebViewActivity.class);
		assertEquals("http://www.clinicapp.example/", dataOf(web).get("url"));
		click(main, R.id.recommend);
		next(main, MyRecommendActivity.class);
		// Advice first demands a login; after login() the same row opens the suggestion screen.
		click(main, R.id.advice);
		next(main, KSLoginActivity.class);
		login();
		click(main, R.id.advice);
		next(main, KSSuggestActivity.class);
	}

	/** A verified user of this test's own, registered at the stand-in server: {phone, password}. */
	private static String[] newUser() throws Exception {
		// A random nine-digit suffix after "16" gives a new phone number on each run, which makes
		// a clash with an earlier registration unlikely.
		String phone = "16" + String.format("%09d", new java.util.Random().nextInt(1000000000));
		org.json.JSONObject r = post("/app/appuser/regist.htm", "userName=" + phone + "&nickName=avatar" + phone + "&userPass=pw1234&location=X");
		String userId = r.getJSONObject("result").get("userId").toString();
		// The SMS code is read by user id and sent back to verify; the verify answer must carry
		// statusCode 8.
		String code = new String(new java.net.URL(HOST + "/stub/smscode?userId=" + userId).openStream().readAllBytes(), "UTF-8").trim();
		assertEquals(8, post("/app/appuser/verify.htm", "userId=" + userId + "&code=" + code).getInt("statusCode"));
		return new String[] { phone, "pw1234" };
	}

	/**
	 * Base address shared by post and by the SMS code fetch.
	 */
	private static final String HOST = "http://api.example:83";

	/**
	 * Posts a UTF-8 form body and parses the whole reply as JSON; an HTTP error status surfaces as
	 * an IOException from getInputStream.
	 */
	private static org.json.JSONObject post(String path, String form) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(HOST + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** A photo on the device: listed in the media store (which names its file) and written there as a PNG. */
	static String devicePhoto(String name, int color) throws Exception {
		// The row is inserted first and its DATA column read afterwards, because the media store
		// decides the file's path.
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		android.content.ContentValues v = new android.content.ContentValues();
		v.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
		v.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/png");
		v.put(android.provider.MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		android.net.Uri uri = resolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		File f;
		try (android.database.Cursor c = resolver.query(uri, new String[] { android.provider.MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			f = new File(c.getString(0));
		}
		// Parent directories are made so that the FileOutputStream can open the path the store
		// named.
		f.getParentFile().mkdirs();
		// A 40x30 bitmap of a single colour, so any pixel read later stands for the whole image.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** Colours alike but for the loss of JPEG and RGB_565. */
	static boolean near(int a, int b) {
		// Compares the blue, green and red bytes at shifts 0, 8 and 16 and ignores alpha; each may
		// differ by at most 12. For example 0x3366CC against 0x3468CA differs by 1, 2 and 2, so it
		// passes.
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs((a >> shift & 0xFF) - (b >> shift & 0xFF)) > 12) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void avatarOpensLoginThenTakesTheAlbumPhotoUploadsAndShowsIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The user is registered before the screen starts so that the login below can succeed.
		String[] user = newUser();
		String photo = devicePhoto("avatar", 0xFF3366CC);
		KSMainActivity main = main();
		click(main, R.id.pc_icon);
		KSLoginActivity login = next(main, KSLoginActivity.class);
		type(login, R.id.phonenumber, user[0]);
		type(login, R.id.password, user[1]);
		click(login, R.id.login);
		waitUntil("the login", () -> login.isFinishing());

		click(main, R.id.pc_icon);
		shadowOf(dialog()).clickOnItem(1);
		// The first pick hands back an empty singlepath; the upload must be refused with a toast
		// and no dialog left showing.
		org.robolectric.shadows.ShadowActivity.IntentForResult refused = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(refused.intent, Activity.RESULT_OK, new Intent().putExtra("singlepath", ""));// a photo without a path
		waitUntil("the refusal", () -> "请求失败".equals(toast()));
		assertFalse(dialogShown());

		click(main, R.id.pc_icon);
		shadowOf(dialog()).clickOnItem(1);// the album
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		// The album is started from the exact request intent, so it sees the caller's extras.
		KSGalleryActivity gallery = start(KSGalleryActivity.class, pick.intent);
		android.widget.GridView grid = (android.widget.GridView) gallery.findViewById(R.id.gridGallery);
		waitUntil("the album", () -> grid.getAdapter().getCount() > 0);
		grid.performItemClick(null, 0, 0);
		// Only one photo exists, so position 0 is the one written above and its path comes back as
		// singlepath.
		assertEquals(photo, shadowOf(gallery).getResultIntent().getStringExtra("singlepath"));
		shadowOf(main).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		// The user's photo field turns non-empty once the upload is accepted; then the avatar must
		// show a bitmap whose pixel is near the chosen colour, allowing for recompression.
		waitUntil("the upload", () -> !String.valueOf(KSLocalMemory.getInstance().getUserInfo().get("photo")).isEmpty());
		ImageView icon = (ImageView) main.findViewById(R.id.pc_icon);
		waitUntil("the photo on the avatar", () -> icon.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& near(((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1), 0xFF3366CC));
	}
}
