/*
 * Starts the app's launcher activity through Robolectric with the launch intent that the package
 * manager resolves, and prints the splash screen's texts. It then advances the main looper two
 * seconds, builds whatever activity the splash asked to start, and polls the looper until that
 * screen's data has arrived before printing it too. Both prints walk the window's decor view with
 * texts() from AppTestBase.
 */
package jalsavel.medical;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not part of the test run): starts the launcher activity as the system
 * would, with KSApplication from the manifest, follows the splash to the screen that it opens and
 * prints that screen and its visible texts once its data has come from the stand-in server.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// The package manager supplies the launcher component from the manifest, so the splash
		// receives the same intent a home-screen tap would give it.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(KSIndexActivity.class, launch).setup().get();
		print(splash);
		// Without advancing the clock, work the splash posts for later does not run,
		// getNextStartedActivity below returns null, and next.getComponent() throws.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The next screen is known only by the class name in the intent; asSubclass throws if that
		// class is not an Activity.
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(cls, next).setup().get();
		// let the screen load its data from the stand-in server for a few seconds
		for (int i = 0; i < 100; i++) {
			// Each of the 100 rounds runs 100 ms of queued main-thread work and then sleeps 30 ms
			// of real time, so replies from background threads get posted in between: about 10 s
			// of looper time and 3 s of wall time in all.
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		print(screen);
	}

	/**
	 * Prints one header line with the class name, then each visible text indented, with line
	 * breaks turned into spaces so every text stays on one output line.
	 */
	private static void print(Activity a) {
		System.out.println("== screen: " + a.getClass().getName());
		for (String t : texts(a.getWindow().getDecorView())) {
			System.out.println("   " + t.replace('\n', ' '));
		}
	}
}
