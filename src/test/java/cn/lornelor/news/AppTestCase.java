/*
 * Base for the app's Robolectric tests, run by AppTestRunner. Before each test it clears
 * AppConfig's static config, puts the instrumentation in touch mode and starts a NewsServer, which
 * it stops after the test. Its static helpers start Main from the launch intent, switch tabs, fake
 * pulls and load-more taps on ListViews, turn the mobile network on or off, and read started
 * intents and toasts. Work the app does on its own threads is met with waitFor, which drains the
 * main looper until a condition holds or ten seconds pass.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.NewsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets a fresh stand-in server, reached through the JVM's proxy setting, and a fresh
 * AppConfig (it keeps the first context it is given).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
	/**
	 * The running test's server, set by startServer and stopped by stopServer.
	 */
	protected NewsServer server;

	@Before
	public void startServer() throws IOException {
		// Clearing the static field first makes the next AppConfig lookup take this test's context
		// instead of one left over from an earlier test.
		ReflectionHelpers.setStaticField(AppConfig.class, "config", null);
		// as a phone is once touched: lists lay out from the top, with no selection
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		server = startServer(1);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Starts the stand-in on a free port and points the app's hosts at it.
	 */
	public static NewsServer startServer(int version) throws IOException {
		// Port 0 leaves the choice of port to the system; getPort reads back the port in use once
		// the server has started.
		NewsServer newsServer = new NewsServer(0, version);
		newsServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(newsServer.getPort()));
		return newsServer;
	}

	/**
	 * Starts Main as the launcher starts it, from the manifest's launch intent.
	 */
	public static Main startMain() {
		return Robolectric.buildActivity(Main.class, launchIntent()).setup().get();
	}

	public static Intent launchIntent() {
		// Returns null if the package has no launcher activity.
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("cn.lornelor.news");
	}

	/**
	 * Shows a tab and gives its activity, which runs inside Main.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T showTab(Main main, String tag) {
		// Idling after the switch lets the tab's activity be started before it is looked up by the
		// same tag; a wrong T fails at the caller's cast.
		main.getTabHost().setCurrentTabByTag(tag);
		ShadowLooper.idleMainLooper();
		return (T) main.getLocalActivityManager().getActivity(tag);
	}

	/**
	 * Pulls the list's header down and lets go.
	 */
	public static void pullDown(ListView list) {
		// All events share t as their down time. The finger goes down at y 10, moves through 110,
		// 210, 310 and 410, and lifts at 410, a 400-pixel drag down at x 50.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 110; y <= 410; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 410, 0));
	}

	/**
	 * Taps the list's load-more footer.
	 */
	public static void tapLoadMore(ListView list) {
		// Takes the footer as the adapter's last row, built fresh by getView, and clicks its first
		// child, so the footer must be a ViewGroup.
		ListAdapter adapter = list.getAdapter();
		((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0).performClick();
	}

	public static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is always reported as available and is connected only when on is true.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, on));
	}

	public static Intent nextStartedActivity() {
		// Each call removes the intent it returns and gives null when none is left, so two checks
		// need two starts.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static String latestToast() {
		// Idles first so that a toast posted to the main looper is shown before the latest one is
		// read.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Runs the main looper until the condition holds; the app works on its own threads meanwhile.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Polls every 20 ms for up to ten seconds. The last assert checks once more, so a
		// condition met at the deadline still passes; otherwise it fails with the given
		// description.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}
}
