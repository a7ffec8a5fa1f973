/*
 * Exercises the person center's login, registration, account switching and profile edits through
 * their screens, while calling the server at HOST directly over HTTP to set up accounts and check
 * what was stored. newUser registers and verifies a fresh random phone account. Tests then log in
 * through the login screen or login(), and assert on the user held in KSLocalMemory, the saved
 * accounts in KSLocalFile, and the broadcasts Robolectric recorded. The @After clears the users
 * set on the SDK sign-in classes so one test's social sign-in cannot reach the next. RANDOM is
 * unseeded, so numbers and names differ on every run.
 */
package jalsavel.medical.activity.personcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.baidu.cloudsdk.social.oauth.SocialOAuthActivity;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import jalsavel.medical.AppTestBase;
import jalsavel.medical.KSMainActivity;
import jalsavel.medical.R;
import jalsavel.medical.activity.KSSelectCityActivity;
import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.customui.gallery.KSGalleryActivity;
import jalsavel.medical.local.KSLocalFile;
import jalsavel.medical.local.KSLocalMemory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The person center's own jobs: the panel in the main screen's right menu, login, registration and the
 * account screens, run from where the user starts them against the stand-in server.
 */
public class PersonCenterJobsTest extends AppTestBase {


	/**
	 * The base for post and get. The terms page is expected at HOST + "/service.html", so the app
	 * must point at this same host.
	 */
	static final String HOST = "http://api.example:83";
	static final Random RANDOM = new Random();

	@After
	public void signOutOfTheSdks() {
		// Resets the users that weiboLogin and qqLogin hand to the sign-in SDK classes.
		SocialOAuthActivity.setUser(null, null, null, null);
		Tencent.setUser(null, null, null);
	}

	/** The panel shows the login prompt, then the user after login, a changed city (infoChange), and the prompt after logout. */
	@Test
	public void panelFollowsLoginInfoChangeAndLogout() throws Exception {
		String[] u = newUser("面板");
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		assertEquals("我的账号", text(main, R.id.pc_nickname));
		assertEquals("点击登录", text(main, R.id.pc_city));

		click(main, R.id.pc_desc);
		KSLoginActivity login = next(main, KSLoginActivity.class);
		type(login, R.id.phonenumber, u[0]);
		type(login, R.id.password, u[1]);
		click(login, R.id.login);
		// The main screen's panel must update while it stays open; nothing restarts it.
		waitUntil("the panel shows the user", () -> u[2].equals(text(main, R.id.pc_nickname)));
		assertTrue(login.isFinishing());

		click(main, R.id.pc_desc);
		KSPcInfoActivity info = next(main, KSPcInfoActivity.class);
		// Row 2 of the info table opens the city picker. Group 2 must be expanded before its child
		// can be clicked by flat position.
		row(info, R.id.tableView2, 2).performClick();
		KSSelectCityActivity city = next(info, KSSelectCityActivity.class);
		ExpandableListView cities = (ExpandableListView) city.findViewById(R.id.listView);
		waitUntil("the cities", () -> cities.getExpandableListAdapter().getGroupCount() > 2);
		cities.expandGroup(2);
		idle();
		String province = ((Map<?, ?>) cities.getExpandableListAdapter().getGroup(2)).get("title") + " ";
		clickChild(cities, 2, 0);
		returnResult(info, city);
		// The panel shows the location as the province, a space, then the city, and the same
		// string is stored in the user info.
		waitUntil("the new city on the panel", () -> text(main, R.id.pc_city).startsWith(province));
		assertEquals(text(main, R.id.pc_city), KSLocalMemory.getInstance().getUserInfo().get("location"));

		click(info, R.id.logout);
		okDialog();
		waitUntil("the login prompt again", () -> "我的账号".equals(text(main, R.id.pc_nickname)));
		assertEquals("点击登录", text(main, R.id.pc_city));
	}

	/** Empty or wrong input is refused with its message, an unverified account too; a right login loads the favourites and tells the app. */
	@Test
	public void loginChecksInputThenLoadsFavouritesAndTellsTheApp() throws Exception {
		String[] u = newUser("登录");
		// A status of 8 is treated as success, as newUser's retry shows. The favourite added here
		// (type 3, data "2") must be loaded at login.
		assertEquals(8, post("/app/appuser/addcollect.htm", "userId", u[3], "collectType", "3", "collectData", "2")
				.getInt("statusCode"));
		// 100000000 + nextInt(899999999) is always nine digits, so each number is eleven digits
		// long. This account is registered but never verified.
		JSONObject unverified = post("/app/appuser/regist.htm", "userName", "14" + (100000000 + RANDOM.nextInt(899999999)),
				"nickName", "未验证", "userPass", "x1", "location", "北京");
		KSLoginActivity login = start(KSLoginActivity.class, null);

		click(login, R.id.login);
		// When both fields are empty, both messages are joined by a newline in one toast.
		assertEquals("请输入手机号\n请输入密码", toast());
		type(login, R.id.phonenumber, u[0]);
		click(login, R.id.login);
		assertEquals("请输入密码", toast());
		type(login, R.id.password, u[1] + "x");
		click(login, R.id.login);
		waitUntil("the wrong password refused", () -> "用户名或密码错误".equals(toast()));
		type(login, R.id.phonenumber, unverified.getJSONObject("result").getString("userName"));
		type(login, R.id.password, "x1");
		click(login, R.id.login);
		waitUntil("the unverified account refused", () -> "账号未激活，请先完成手机验证".equals(toast()));
		// None of the refused logins may leave a user behind.
		assertEquals(null, KSLocalMemory.getInstance().getUserInfo());

		type(login, R.id.phonenumber, u[0]);
		type(login, R.id.password, u[1]);
		click(login, R.id.login);
		waitUntil("the login", () -> login.isFinishing());
		assertEquals(u[2], KSLocalMemory.getInstance().getUserInfo().get("nickName"));
		assertTrue(KSLocalMemory.getInstance().isUserFavour(3, "2"));
		assertTrue(sent("login"));
		// The account just logged in becomes the first saved account.
		assertEquals(u[0], KSLocalFile.getInstance().getAllUsers(login).get(0).get("userName"));
	}

	/** Weibo's sign-in hands its user to the app's own login, which makes the account; its account screen hides what a phone user has. */
	@Test
	public void weiboLogin() throws Exception {
		String[] phoneUser = newUser("手机");
		// The phone user is logged in first so that the saved accounts list has an entry the Weibo
		// sign-in must not replace.
		login(phoneUser[0], phoneUser[1]);
		String uid = "wb" + RANDOM.nextInt(1000000);
		SocialOAuthActivity.setUser(uid, "微博网友", "http://tp.example/1.png", "厦门");
		KSLoginActivity login = start(KSLoginActivity.class, null);
		click(login, R.id.sina);
		next(login, SocialOAuthActivity.class);
		waitUntil("the login", () -> login.isFinishing());
		Map<String, Object> user = KSLocalMemory.getInstance().getUserInfo();
		assertEquals(uid, user.get("userName"));
		assertEquals("sinaweibo", user.get("userType"));
		assertEquals("微博网友", user.get("nickName"));
		assertEquals("厦门", user.get("location"));
		assertTrue(sent("login"));

		KSPcInfoActivity info = start(KSPcInfoActivity.class, null);
		// A Weibo user sees no saved accounts table and only three info rows, and row 0 names the
		// sign-in kind.
		assertEquals(View.GONE, info.findViewById(R.id.tableView1).getVisibility());
		assertEquals(3, ((ViewGroup) info.findViewById(R.id.tableView2)).getChildCount());
		assertEquals(Arrays.asList("账号信息", "新浪微博登录"), texts(row(info, R.id.tableView2, 0)));
		// a new nickname for the Weibo user keeps the saved phone account
		row(info, R.id.tableView2, 1).performClick();
		KSChangeNicknameActivity nick = next(info, KSChangeNicknameActivity.class);
		type(nick, R.id.content, "微博新名" + RANDOM.nextInt(1000));
		click(nick, R.id.navigationbar_right_button);
		waitUntil("the saved nickname", () -> nick.isFinishing());
		assertEquals(phoneUser[0], KSLocalFile.getInstance().getAllUsers(info).get(0).get("userName"));

		KSLoginActivity again = start(KSLoginActivity.class, null);
		click(again, R.id.sina);
		// The network drops after the SDK screen is started but before it runs. The app's login
		// then fails with "授权失败", and no progress dialog is left showing.
		offline();// the network drops while the user signs in
		next(again, SocialOAuthActivity.class);
		waitUntil("the refusal", () -> "授权失败".equals(toast()));
		assertFalse(dialogShown());
	}

	/** QQ's sign-in hands openid, nickname and picture to the app's own login. */
	@Test
	public void qqLogin() throws Exception {
		String openid = "QQ" + RANDOM.nextInt(1000000);
		Tencent.setUser(openid, "QQ网友", "http://qq.example/1.png");
		KSLoginActivity login = start(KSLoginActivity.class, null);
		click(login, R.id.qq);
		waitUntil("the login", () -> login.isFinishing());
		Map<String, Object> user = KSLocalMemory.getInstance().getUserInfo();
		assertEquals(openid, user.get("userName"));
		assertEquals("qzone", user.get("userType"));
		assertEquals("QQ网友", user.get("nickName"));
		assertEquals("http://qq.example/1.png", user.get("photo"));
	}

	/** Registering from the login screen with its checks and terms, then the SMS code: resend after the countdown, commit, and the automatic login. */
	@Test
	public void registerThenVerifyBySmsAndLogIn() throws Exception {
		// The activity is built with an ActivityController so the test can later deliver the SMS
		// screen's intent with lc.newIntent.
		ActivityController<KSLoginActivity> lc = Robolectric.buildActivity(KSLoginActivity.class).setup();
		KSLoginActivity login = lc.get();
		click(login, R.id.register);
		KSRegisterActivity reg = next(login, KSRegisterActivity.class);
		click(reg, R.id.commit);
		// All four missing items come in one toast, one per line.
		assertEquals("请输入手机号\n请输入昵称\n请输入密码\n请阅读并同意服务条款", toast());
		String phone = "16" + (100000000 + RANDOM.nextInt(899999999)), nick = "新人" + RANDOM.nextInt(100000);
		type(reg, R.id.phonenumber, phone);
		type(reg, R.id.nickname, nick);
		type(reg, R.id.password, "abc123");
		type(reg, R.id.checkpassword, "abc124");
		((CheckBox) reg.findViewById(R.id.check)).setChecked(true);
		click(reg, R.id.commit);
		assertEquals("两次输入的密码不一致", toast());

		click(reg, R.id.button);
		Intent terms = shadowOf(reg).getNextStartedActivity();
		assertEquals(KSWebViewActivity.class.getName(), terms.getComponent().getClassName());
		Map<?, ?> termsData = (Map<?, ?>) terms.getSerializableExtra("data");
		assertEquals("服务条款", termsData.get("title"));
		assertEquals(HOST + "/service.html", termsData.get("url"));

		type(reg, R.id.checkpassword, "abc123");
		click(reg, R.id.commit);
		// The SMS screen starts only after the server accepts the registration, so the test waits
		// for it.
		waitUntil("the SMS screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
		KSRegisterResultActivity sms = next(reg, KSRegisterResultActivity.class);
		TextView count = (TextView) sms.findViewById(R.id.text);
		assertEquals("60", count.getText().toString());
		String code1 = get("/stub/smscode?userName=" + phone);
		Dialog shown = ShadowDialog.getLatestDialog();
		// While counting down, a resend shows no new dialog, so the last dialog stays the same
		// object.
		click(sms, R.id.resend);// refused while counting down
		assertSame(shown, ShadowDialog.getLatestDialog());
		idle();
		count.setText("1");// the countdown keeps its state in the label: skip to its last second
		waitUntil("the countdown's end", () -> count.getVisibility() == View.INVISIBLE);
		click(sms, R.id.resend);
		waitUntil("a new countdown", () -> count.getVisibility() == View.VISIBLE);
		String code2 = get("/stub/smscode?userName=" + phone);

		// A wrong code is refused; code1 is also out of date after the resend.
		type(sms, R.id.code, "x" + code1);
		click(sms, R.id.commit);
		waitUntil("the wrong code refused", () -> "验证码错误".equals(toast()));
		type(sms, R.id.code, code2);
		click(sms, R.id.commit);
		// The SMS screen goes back to login with CLEAR_TOP and SINGLE_TOP, so the existing login
		// screen gets the intent and logs the new user in by itself.
		waitUntil("the way back to login", () -> shadowOf(sms).peekNextStartedActivity() != null);
		Intent back = shadowOf(sms).getNextStartedActivity();
		assertEquals(KSLoginActivity.class.getName(), back.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(flags, back.getFlags() & flags);
		lc.newIntent(back);// the login screen under them is brought back to the top
		waitUntil("the automatic login", () -> login.isFinishing());
		assertEquals(nick, KSLocalMemory.getInstance().getUserInfo().get("nickName"));
	}

	/** The saved accounts with the current one ticked, adding one, switching back, a new avatar, and logout. */
	@Test
	public void accountInfoAddSwitchAvatarLogout() throws Exception {
		String[] a = newUser("甲"), b = newUser("乙");
		login(a[0], a[1]);
		KSPcInfoActivity info = start(KSPcInfoActivity.class, null);
		// The saved accounts are listed with the current one first and its tick shown, followed by
		// the add-account row.
		assertEquals(Arrays.asList(a[2], "添加账号"), accounts(info));
		assertEquals(View.VISIBLE, row(info, R.id.tableView1, 0).findViewById(R.id.check).getVisibility());

		row(info, R.id.tableView1, 1).performClick();
		KSLoginActivity login = next(info, KSLoginActivity.class);
		type(login, R.id.phonenumber, b[0]);
		type(login, R.id.password, b[1]);
		click(login, R.id.login);
		// After b logs in through add-account, b moves to the top and a follows.
		waitUntil("the added account", () -> accounts(info).equals(Arrays.asList(b[2], a[2], "添加账号")));
		assertEquals(b[2], text(info, R.id.pc_nickname));

		// Row 1 is now a, so tapping it switches back, and the order flips again.
		row(info, R.id.tableView1, 1).performClick();
		waitUntil("the switch", () -> "切换账号成功".equals(toast()));
		assertEquals(a[0], KSLocalMemory.getInstance().getUserInfo().get("userName"));
		assertEquals(Arrays.asList(a[2], b[2], "添加账号"), accounts(info));
		assertEquals(a[2], text(info, R.id.pc_nickname));

		click(info, R.id.pc_icon);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult refused = shadowOf(info).getNextStartedActivityForResult();
		// An empty picture path is refused with "请求失败", and no progress dialog is left showing.
		shadowOf(info).receiveResult(refused.intent, Activity.RESULT_OK, new Intent().putExtra("singlepath", ""));// a photo without a path
		waitUntil("the refusal", () -> "请求失败".equals(toast()));
		assertFalse(dialogShown());

		File picture = new File(info.getFilesDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		click(info, R.id.pc_icon);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(KSGalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("singlepath", picture.getPath()));
		// After the upload the user's photo becomes a server path under upload/photo/.
		waitUntil("the new avatar", () -> String.valueOf(KSLocalMemory.getInstance().getUserInfo().get("photo"))
				.startsWith("upload/photo/"));
		assertTrue(sent("infoChange"));

		click(info, R.id.logout);
		okDialog();
		// Logout clears the current user but keeps the saved accounts. It hides the info rows and
		// clears the tick.
		assertEquals(null, KSLocalMemory.getInstance().getUserInfo());
		assertTrue(sent("logout"));
		assertEquals(View.GONE, info.findViewById(R.id.tableView2).getVisibility());
		assertEquals(Arrays.asList(a[2], b[2], "添加账号"), accounts(info));
		assertEquals(View.INVISIBLE, row(info, R.id.tableView1, 0).findViewById(R.id.check).getVisibility());
	}

	/** The nickname screen refuses an empty name, closes on an unchanged one, and saves a new one to the account screen. */
	@Test
	public void changeNickname() throws Exception {
		String[] u = newUser("改名");
		login(u[0], u[1]);
		KSPcInfoActivity info = start(KSPcInfoActivity.class, null);
		row(info, R.id.tableView2, 1).performClick();
		KSChangeNicknameActivity nick = next(info, KSChangeNicknameActivity.class);
		assertEquals(u[2], text(nick, R.id.content));
		click(nick, R.id.navigationbar_right_button);
		assertTrue(nick.isFinishing());// unchanged
		// An unchanged name closes the screen with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(nick).getResultCode());
		// Consumes the first start record, so returnResult below picks up nick2's request rather
		// than this one.
		shadowOf(info).getNextStartedActivityForResult();

		row(info, R.id.tableView2, 1).performClick();
		KSChangeNicknameActivity nick2 = next(info, KSChangeNicknameActivity.class);
		type(nick2, R.id.content, "");
		click(nick2, R.id.navigationbar_right_button);
		assertEquals("请输入昵称", toast());
		String name = "新名" + RANDOM.nextInt(100000);
		type(nick2, R.id.content, name);
		click(nick2, R.id.navigationbar_right_button);
		waitUntil("the saved nickname", () -> nick2.isFinishing());
		returnResult(info, nick2);
		assertEquals(name, text(info, R.id.pc_nickname));
		assertTrue(sent("infoChange"));
		// The server's own login returns the new name, so the change was stored there as well.
		assertEquals(name, post("/app/appuser/login.htm", "userName", u[0], "userPass", u[1]).getJSONObject("result")
				.get("nickName"));
	}

	/** The password screen checks the old password and the repeated new one, then the new password logs in. */
	@Test
	public void changePassword() throws Exception {
		String[] u = newUser("改密");
		login(u[0], u[1]);
		KSPcInfoActivity info = start(KSPcInfoActivity.class, null);
		row(info, R.id.tableView2, 3).performClick();
		KSChangePasswordActivity pw = next(info, KSChangePasswordActivity.class);
		click(pw, R.id.navigationbar_right_button);
		// Each missing field adds its own line to the toast.
		assertEquals("请输入原密码\n请输入新密码", toast());
		type(pw, R.id.text1, u[1] + "x");
		type(pw, R.id.text2, "n1");
		type(pw, R.id.text3, "n2");
		click(pw, R.id.navigationbar_right_button);
		assertEquals("原密码错误\n两次输入的新密码不一致", toast());
		type(pw, R.id.text1, u[1]);
		type(pw, R.id.text3, "n1");
		click(pw, R.id.navigationbar_right_button);
		waitUntil("the change", () -> pw.isFinishing());
		assertEquals("修改成功", toast());
		assertEquals(8, post("/app/appuser/login.htm", "userName", u[0], "userPass", "n1").getInt("statusCode"));
		// The saved account keeps the new password, so the stored login still works.
		assertEquals("n1", KSLocalFile.getInstance().getAllUsers(info).get(0).get("userPass"));
	}

	// ------------------------------------------------------------------------------------ helpers

	/** A verified phone user of this test's own: {phone, password, nickname}, registered at the stand-in server. */
	static String[] newUser(String nick) throws Exception {
		while (true) {
			// Gives "15" followed by nine zero-padded digits; for example, nextInt giving 42
			// yields "15000000042".
			String phone = "15" + String.format("%09d", RANDOM.nextInt(1000000000));
			String pass = "pw" + RANDOM.nextInt(100000);
			String name = nick + RANDOM.nextInt(100000);
			JSONObject r = post("/app/appuser/regist.htm", "userName", phone, "nickName", name, "userPass", pass,
					"location", "北京");
			if (r.getInt("statusCode") != 8) {
				continue;// the number is taken
			}
			String userId = r.getJSONObject("result").get("userId").toString();
			// The verification code is read from the server's stub endpoint by userId, then
			// committed.
			String code = get("/stub/smscode?userId=" + userId);
			assertEquals(8, post("/app/appuser/verify.htm", "userId", userId, "code", code).getInt("statusCode"));
			return new String[] { phone, pass, name, userId };
		}
	}

	static JSONObject post(String path, String... kv) throws Exception {
		// Builds a form body of key=value pairs joined by &. Only the values are URL-encoded, so
		// post(p, "a", "1", "b", "x y") sends "a=1&b=x+y". An odd number of arguments throws.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
		// setDoOutput makes the connection send the body as a POST. The reply must be a JSON
		// object, or the constructor throws.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
		return new JSONObject(read(c));
	}

	static String get(String path) throws Exception {
		return read((HttpURLConnection) new URL(HOST + path).openConnection());
	}

	static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			// Trims the body so that an SMS code compares without trailing whitespace. A failing
			// status makes getInputStream throw.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}

	/** The titles of the saved accounts' table. */
	static List<String> accounts(Activity a) {
		List<String> out = new ArrayList<String>();
		ViewGroup table = (ViewGroup) a.findViewById(R.id.tableView1);
		for (int i = 0; i < table.getChildCount(); i++) {
			out.add(((TextView) table.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return out;
	}

	/** Whether the app sent a broadcast with this action. */
	static boolean sent(String action) {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The index-th row of a UITableView. */
	static View row(Activity a, int tableId, int index) {
		// Returns null when index is past the last row.
		return ((ViewGroup) a.findViewById(tableId)).getChildAt(index);
	}

	/** Clicks a child row of an expandable list as the user's tap does. */
	static void clickChild(ExpandableListView list, int group, int child) {
		// The packed group and child position is turned into the list's flat position; the group
		// must be expanded first, or there is no flat position for the child.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, child);
	}

	/** Hands the result that `child` set back to `caller`, which started it for a result. */
	static void returnResult(Activity caller, Activity child) {
		ShadowActivity c = shadowOf(child);
		assertTrue(child.isFinishing());
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, c.getResultCode(), c.getResultIntent());
	}

	/** Presses OK on the dialog shown last. */
	static void okDialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
