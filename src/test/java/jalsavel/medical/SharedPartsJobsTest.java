/*
 * Exercises screens and helpers shared across the app: the web page screen with its loading title
 * and its leave-chat prompt, the album picker with its limit of eight, the photo viewer with page
 * removal and recreation, the emotion picker and emotion spans, the crash handler, the
 * sliding-text screen and its timer, and the Httptools network calls. Screens are opened with the
 * same map under "data" that the app passes, built by withData, and results travel back through
 * receiveResult so the calling screen reacts as it would on a device. Album contents come from
 * MainShellJobsTest.devicePhoto, and photo checks compare one pixel using near.
 */
package jalsavel.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.comm.util.Httptools;

import jalsavel.medical.activity.KSWebViewActivity;
import jalsavel.medical.activity.mycircle.KSCirclePublishActivity;
import jalsavel.medical.activity.seekadvice.KSHospitalDetailActivity;
import jalsavel.medical.comm.KSFileUtil;
import jalsavel.medical.comm.KSUIUtil;
import jalsavel.medical.customui.gallery.KSGalleryActivity;
import jalsavel.medical.test.TestMainActivity;
import jalsavel.medical.viewpager.KSShowPhotoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The shared screens and parts (web page, photo picker and viewer, emotions, crash handler, rolling text, Httptools). */
public class SharedPartsJobsTest extends AppTestBase {

	/**
	 * Builds an intent whose "data" extra is a HashMap filled from alternating key and value
	 * arguments, which must come in pairs.
	 */
	private static Intent withData(Class<?> cls, Object... kv) {
		HashMap<String, Object> data = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			data.put((String) kv[i], kv[i + 1]);
		}
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("data", (Serializable) data);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void webPageShowsTheCallersTitleAndAddressAndAsksBeforeLeavingAChat() {
		KSMainActivity main = start(KSMainActivity.class, null);
		idle();
		click(main, R.id.website);
		KSWebViewActivity site = next(main, KSWebViewActivity.class);
		WebView web = (WebView) site.findViewById(R.id.webview);
		assertEquals("http://www.clinicapp.example/", shadowOf(web).getLastLoadedUrl());
		assertEquals(site.getString(R.string.pc_website), text(site, R.id.navigationbar_title));
		// The WebViewClient is driven by hand: while a page loads the title shows the loading
		// text, and it returns to the caller's title when the page finishes.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.clinicapp.example/", null);
		assertEquals(site.getString(R.string.process_loading), text(site, R.id.navigationbar_title));
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://www.clinicapp.example/");
		assertEquals(site.getString(R.string.pc_website), text(site, R.id.navigationbar_title));
		// Back on a plain web page finishes it with no prompt.
		site.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(site.isFinishing());

		// A hospital screen opened with an id and a name; its chat icon turns visible only after
		// the hospital's data has loaded.
		KSHospitalDetailActivity hospital = start(KSHospitalDetailActivity.class, withData(KSHospitalDetailActivity.class, "hospId", "1", "hospName", "鹭岛第一医院"));
		waitUntil("the hospital's chat icon", () -> hospital.findViewById(R.id.icon4).getVisibility() == View.VISIBLE);
		click(hospital, R.id.icon4);
		KSWebViewActivity chat = next(hospital, KSWebViewActivity.class);
		assertEquals("鹭岛第一医院", text(chat, R.id.navigationbar_title));
		WebView chatView = (WebView) chat.findViewById(R.id.webview);
		shadowOf(chatView).getWebViewClient().onPageStarted(chatView, "http://chat.ludao-hospital.example/", null);
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();// the user's first back closes the loading dialog
		// Leaving a chat asks first: the negative button keeps the screen and the positive one
		// finishes it.
		click(chat, R.id.navigationbar_left);
		assertEquals(chat.getString(R.string.check_quitzixun), shadowOf(dialog()).getMessage().toString());
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(chat.isFinishing());
		click(chat, R.id.navigationbar_left);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(chat.isFinishing());
		shadowOf(chatView).getWebViewClient().onPageFinished(chatView, "http://chat.ludao-hospital.example/");// loaded after the user left
	}

	/** The topic publish screen, as the topic list opens it, with its album and preview. */
	private static KSCirclePublishActivity publish() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return start(KSCirclePublishActivity.class, withData(KSCirclePublishActivity.class, "groupId", "1"));
	}

	/** Opens the album from a photo slot of the publish screen. */
	private static IntentForResult album(Activity publish) {
		// Taps the first photo slot, picks item 1 of the offered list and returns the request that
		// starts the album.
		click(publish, R.id.upload1);
		shadowOf(dialog()).clickOnItem(1);
		return shadowOf(publish).getNextStartedActivityForResult();
	}

	/**
	 * Starts the album from the request intent and waits until exactly count photos are listed, so
	 * a partly loaded album is not mistaken for the full one.
	 */
	private static KSGalleryActivity gallery(IntentForResult pick, int count) {
		KSGalleryActivity gallery = start(KSGalleryActivity.class, pick.intent);
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		waitUntil("the album", () -> grid.getAdapter().getCount() == count);
		return gallery;
	}

	/**
	 * Hands a finished child's result code and intent to the caller as the system would; the child
	 * must already be finishing.
	 */
	private static void handBack(Activity caller, IntentForResult request, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(caller).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void albumPicksSeveralUpToTheLimitWithSelectAllAndHandsThemBack() throws Exception {
		// Nine photos, one more than the limit of eight, with grey levels stepping by 0x1C per
		// channel so that each is distinct.
		for (int i = 0; i < 9; i++) {
			MainShellJobsTest.devicePhoto("album" + i, 0xFF000000 + i * 0x1C1C1C);
		}
		KSCirclePublishActivity publish = publish();
		IntentForResult pick = album(publish);
		KSGalleryActivity gallery = gallery(pick, 9);
		GridView grid = (GridView) gallery.findViewById(R.id.gridGallery);
		// Waits until no thread has a frame from the gallery class, so the background query has
		// ended before any count is checked.
		waitUntil("the album's query thread to end", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays
				.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(KSGalleryActivity.class.getName()))));
		assertEquals("选择图片(0/8)", text(gallery, R.id.navigationbar_title));
		// Select all takes only eight, which leaves the photo at position 8 unselectable.
		click(gallery, R.id.navigationbar_right_button);
		assertEquals("选择图片(8/8)", text(gallery, R.id.navigationbar_title));
		idle();
		grid.performItemClick(grid.getChildAt(8), 8, 8);// a ninth is refused
		assertEquals("选择图片(8/8)", text(gallery, R.id.navigationbar_title));
		assertEquals(View.GONE, grid.getChildAt(8).findViewById(R.id.gallery_selected).getVisibility());
		// Once full, the right button reads cancel-all, and a second tap clears every selection.
		assertEquals(gallery.getString(R.string.comm_cancleall), text(gallery, R.id.navigationbar_right_button));
		click(gallery, R.id.navigationbar_right_button);
		assertEquals("选择图片(0/8)", text(gallery, R.id.navigationbar_title));
		idle();
		// Positions 2 and then 0 are picked; the list is newest first, so position 0 is album8 and
		// position 2 is album6, and the result follows grid order, not the order of the taps.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals("选择图片(2/8)", text(gallery, R.id.navigationbar_title));
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.gallery_selected).getVisibility());
		click(gallery, R.id.btnGalleryOk);
		List<String> picked = shadowOf(gallery).getResultIntent().getStringArrayListExtra("allpath");
		assertTrue(picked.get(0), new File(picked.get(0)).getName().startsWith("album8-"));// newest first
		assertTrue(picked.get(1), new File(picked.get(1)).getName().startsWith("album6-"));
		handBack(publish, pick, gallery);
		// After two photos upload2 is tagged true, and upload3, tagged false, is shown as the next
		// empty slot.
		assertEquals(true, publish.findViewById(R.id.upload2).getTag());
		assertEquals(false, publish.findViewById(R.id.upload3).getTag());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.upload3).getVisibility());
	}

	/** The photo on the viewer's current page. */
	private static ImageView page(KSShowPhotoActivity viewer) {
		// Asks the adapter for the fragment at the current position; its view is the page's
		// ImageView.
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		return (ImageView) ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
	}

	private static void tap(View v) {
		// Sends a down and an up 50 ms apart at the view's centre, then runs 500 ms of looper time
		// so that delayed tap handling has run.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, v.getHeight() / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2, v.getHeight() / 2, 0));
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	@Test
	public void viewerPagesThePhotosClosesOnATapAndHandsBackTheOnesLeft() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int[] colors = { 0xFFCC3333, 0xFF33CC33, 0xFF3333CC };
		for (int i = 0; i < 3; i++) {
			MainShellJobsTest.devicePhoto("view" + i, colors[i]);
		}
		KSCirclePublishActivity publish = publish();
		IntentForResult pick = album(publish);
		KSGalleryActivity gallery = gallery(pick, 3);
		// Selecting all three and confirming puts them on the publish screen.
		click(gallery, R.id.navigationbar_right_button);
		click(gallery, R.id.btnGalleryOk);
		handBack(publish, pick, gallery);

		// Tapping the second slot opens the viewer on index 1.
		click(publish, R.id.upload2);
		IntentForResult show = shadowOf(publish).getNextStartedActivityForResult();
		KSShowPhotoActivity viewer = start(KSShowPhotoActivity.class, show.intent);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		waitUntil("the device photo", () -> page(viewer).getDrawable() instanceof BitmapDrawable
				&& MainShellJobsTest.near(((BitmapDrawable) page(viewer).getDrawable()).getBitmap().getPixel(1, 1), colors[1]));
		// Photos are newest first, so index 1 holds colors[1] and index 2 holds the first one
		// written, colors[0].
		pager.setCurrentItem(2);
		waitUntil("the next photo", () -> page(viewer).getDrawable() instanceof BitmapDrawable
				&& MainShellJobsTest.near(((BitmapDrawable) page(viewer).getDrawable()).getBitmap().getPixel(1, 1), colors[0]));
		shadowOf(viewer).clickMenuItem(R.id.remove_page);// from the device's menu key
		idle();
		// Removing the current page leaves two pages.
		assertEquals(2, pager.getAdapter().getCount());
		tap(page(viewer));
		// A tap closes the viewer with result code 300 and the paths left, here the first two of
		// the three it was given.
		assertEquals(300, shadowOf(viewer).getResultCode());
		List<String> shown = show.intent.getStringArrayListExtra("data");
		assertEquals(shown.subList(0, 2), ((Map<?, ?>) shadowOf(viewer).getResultIntent().getSerializableExtra("data")).get("data"));
		handBack(publish, show, viewer);
		assertEquals(true, publish.findViewById(R.id.upload2).getTag());
		assertEquals(false, publish.findViewById(R.id.upload3).getTag());

		KSUIUtil.openPhotoActivity(publish, Arrays.asList("images/user/1.png", "images/user/2.png"), 1, false);// as a topic shows its photos
		ActivityController<KSShowPhotoActivity> viewing = Robolectric.buildActivity(KSShowPhotoActivity.class,
				shadowOf(publish).getNextStartedActivityForResult().intent).setup();
		KSShowPhotoActivity server = viewing.recreate().get();// made again by the system, as after a rotation
		// The server's photo must arrive as a 64-pixel-wide bitmap, even in the recreated
		// activity.
		waitUntil("the server's photo", () -> page(server).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) page(server).getDrawable()).getBitmap().getWidth() == 64);
		tap(page(server));
		// Opened with false, the viewer closes on a tap with RESULT_CANCELED instead of 300.
		assertTrue(server.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(server).getResultCode());
	}

	@Test
	public void emotionPickerInsertsAtTheCursorAndTextsShowEmotionsAsImages() {
		KSCirclePublishActivity publish = publish();
		EditText content = (EditText) publish.findViewById(R.id.content);
		// The cursor sits after the second character, so the emotion goes between 好 and 吗.
		content.setText("你好吗");
		content.setSelection(2);
		click(publish, R.id.keyboard);
		AlertDialog emotions = dialog();
		GridView grid = (GridView) emotions.findViewById(R.id.GridViewEmotion);
		// Twelve emotions; index 1 inserts its bracketed code at the cursor and closes the dialog,
		// and the next tap shows the same dialog again.
		assertEquals(12, grid.getAdapter().getCount());
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals("你好[大笑]吗", content.getText().toString());
		assertFalse(emotions.isShowing());
		click(publish, R.id.keyboard);
		assertTrue(emotions.isShowing());

		// Known codes become image spans and unknown ones stay text: [微笑] starts at 0, the second
		// [微笑] at 5 after the four-character code and 好, and [爱心] at 9.
		SpannableStringBuilder shown = KSUIUtil.getExpressionStrings(publish, "[微笑]好[微笑][爱心][不存在]");
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		java.util.Set<Integer> starts = new java.util.TreeSet<Integer>();
		for (ImageSpan span : spans) {
			starts.add(shown.getSpanStart(span));
		}
		assertEquals("[0, 5, 9]", starts.toString());
	}

	@Test
	public void crashHandlerShowsTheMessageLogsAndRestartsTheMainScreen() throws Exception {
		KSWebViewActivity screen = start(KSWebViewActivity.class, withData(KSWebViewActivity.class, "title", "t", "url", "http://www.clinicapp.example/"));
		// A nanoTime suffix makes the message unique, so an older log line cannot satisfy the
		// check.
		String message = "boom" + System.nanoTime();
		// The exception is left uncaught on a new thread, so it reaches the default
		// uncaught-exception handler.
		Thread worker = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		worker.start();
		worker.join(10000);
		waitUntil("the crash message", () -> screen.getString(R.string.error_crash).equals(toast()));
		Intent restart = shadowOf(screen).getNextStartedActivity();
		assertEquals(KSMainActivity.class.getName(), restart.getComponent().getClassName());
		// The restart clears the stack above the main screen.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		boolean logged = false;
		// Every log file is scanned, since the day file holding the entry is not computed here.
		for (File log : new File("/sdcard/ksmedical").listFiles()) {// KSLog's daily files
			logged |= new String(java.nio.file.Files.readAllBytes(log.toPath()), "UTF-8").contains("系统崩溃了:" + message);
		}
		assertTrue(logged);
	}

	@Test
	public void animationScreenSlidesItsTextsInTurn() {
		// Timer threads are counted first so the end of the screen's own timer can be told apart.
		long timers = timerThreads();
		ActivityController<TestMainActivity> controller = Robolectric.buildActivity(TestMainActivity.class).setup();
		TestMainActivity screen = controller.get();
		LinearLayout layout = (LinearLayout) screen.findViewById(R.id.main_layout);
		waitUntil("the second text", () -> texts(layout).equals(Arrays.asList("测试2")));
		// The entering text runs a set of two animations lasting 2000 ms.
		android.view.animation.AnimationSet in = (android.view.animation.AnimationSet) shadowOf(layout.getChildAt(0)).getAnimations().get(0);
		assertEquals(2, in.getAnimations().size());
		assertEquals(2000, in.getDuration());
		waitUntil("the third text", () -> texts(layout).equals(Arrays.asList("测试3")));
		// Destroying the screen must end its timer, bringing the count of Timer- threads back to
		// where it was.
		controller.pause().stop().destroy();
		waitUntil("the slides' timer to end", () -> timerThreads() == timers);
	}

	private static long timerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
	}

	@Test
	public void httptoolsPostsAFormForAStringAndDownloadsAFile() throws Exception {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("v", "1.0");
		form.put("t", "Android");
		JSONObject answer = new JSONObject(Httptools.requestString("http://api.example:83/app/appuser/checkupdateversion.htm", form));
		assertEquals(8, answer.getInt("statusCode"));
		assertEquals(2, answer.getJSONObject("result").getInt("repType"));
		// A new directory per run under the cache keeps the first download from finding an older
		// file.
		String dir = RuntimeEnvironment.getApplication().getCacheDir() + "/dl" + System.nanoTime() + "/";
		File apk = Httptools.requestFile(answer.getJSONObject("result").getString("updateLink"), dir, "update.apk");
		assertEquals(22, apk.length());
		// A second download to the same directory and name gives null while the first file is
		// there.
		assertNull(Httptools.requestFile(answer.getJSONObject("result").getString("updateLink"), dir, "update.apk"));

		for (int i = 0; i < 3; i++) {// each refused answer gives its pooled connection back
			try {
				Httptools.requestString("http://api.map.baidu.com/none", form);
				fail("a 404 answer");
			} catch (org.apache.http.HttpException e) {
				// The 404 is wrapped: the HttpException's cause is an HttpResponseException that
				// carries the status.
				assertEquals(404, ((org.apache.http.client.HttpResponseException) e.getCause()).getStatusCode());
			}
		}
		InputStream cut = new InputStream() {// a download whose connection breaks
			int n;

			@Override
			public int read() throws IOException {
				// Gives 5000 bytes of 'x' and then the break, so writeFile fails partway through
				// the copy.
				if (n++ < 5000) {
					return 'x';
				}
				throw new IOException("connection reset");
			}
		};
		// On a failed copy writeFile returns null and leaves no partial file behind.
		assertNull(KSFileUtil.writeFile(dir, "cut.apk", cut));
		assertFalse(new File(dir, "cut.apk").exists());
	}
}
