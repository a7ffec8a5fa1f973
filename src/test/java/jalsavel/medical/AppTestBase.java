package jalsavel.medical;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jalsavel.medical.local.KSLocalMemory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the app's tests: the app runs under Robolectric against the stand-in server (stubs/stubserver),
 * which the build starts beside the tests. The app's singletons outlive a test in Robolectric's sandbox,
 * so each test starts from a logged-out user and fresh singletons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.DeviceToast.class)
public abstract class AppTestBase {

	/**
	 * Robolectric makes a text toast with no view, where a device gives the app (target SDK 17) one
	 * that KSToast adds its icon to.
	 */
	@Implements(Toast.class)
	public static class DeviceToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			Toast toast = ShadowToast.makeText(context, text, duration);
			LinearLayout view = new LinearLayout(context);
			TextView message = new TextView(context);
			message.setText(text);
			view.addView(message);
			toast.setView(view);
			return toast;
		}
	}

	/** Thrown instead of ending the JVM where the app calls System.exit. */
	public static class ExitCalled extends SecurityException {
		public final int status;

		ExitCalled(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	@BeforeClass
	public static void waitForServer() throws Exception {
		long end = System.currentTimeMillis() + 60000;
		for (int port : new int[] { 83, 80, 84 }) {
			while (true) {
				try (Socket s = new Socket()) {
					s.connect(new InetSocketAddress("127.0.0.1", port), 500);
					break;
				} catch (Exception e) {
					if (System.currentTimeMillis() > end) {
						fail("the stand-in server does not answer on port " + port);
					}
					Thread.sleep(200);
				}
			}
		}
		if (!(System.getSecurityManager() instanceof NoExit)) {
			System.setSecurityManager(new NoExit());
		}
	}

	static class NoExit extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			for (Class<?> c : getClassContext()) {
				if (c.getName().startsWith("org.apache.maven.surefire")) {
					return;// the test run's own end
				}
			}
			throw new ExitCalled(status);
		}
	}

	@Before
	public void resetSingletons() throws Exception {
		setStatic(KSControlCenter.class, "instance", null);
		for (String toast : new String[] { "toast", "successToast", "errorToast" }) {
			setStatic(jalsavel.medical.customui.KSToast.class, toast, null);
		}
		KSLocalMemory.getInstance().setUserInfo(null);
		idle();
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs what is due on the main looper (responses of the stand-in server arrive there). */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, or fails after 20 s. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
		return c.setup().get();
	}

	/** The next activity that the given one started, created and resumed, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) {
			i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to start, got " + i);
		}
		return start(expected, i);
	}

	/** Logs in through the app's own login screen, as a user does, and waits for the favourites to load. */
	protected static void login(String userName, String userPass) {
		jalsavel.medical.activity.personcenter.KSLoginActivity a = start(jalsavel.medical.activity.personcenter.KSLoginActivity.class, null);
		type(a, R.id.phonenumber, userName);
		type(a, R.id.password, userPass);
		click(a, R.id.login);
		waitUntil("the login", () -> a.isFinishing());
	}

	/** The stand-in server's verified user (stubs/stubserver/data.json). */
	protected static void login() {
		login("13800000000", "123456");
	}

	/** The stand-in server answers the next request for the path with a server error. */
	protected static void serverFailsNext(String path) throws Exception {
		new java.net.URL("http://api.example:83/stub/fail?path=" + path).openStream().close();
	}

	/** The device loses its network. */
	protected static void offline() {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Whether the latest dialog, such as a screen's progress dialog, is still up. */
	protected static boolean dialogShown() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
	}

	protected static String toast() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		return t == null ? null : t.toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) {
			fail("view " + a.getResources().getResourceEntryName(id) + " did nothing on click");
		}
	}

	/** The texts of the visible TextViews under a view, in order. */
	protected static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
