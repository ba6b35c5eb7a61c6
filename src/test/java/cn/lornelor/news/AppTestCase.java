package cn.lornelor.news;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.NewsServer;

import static org.junit.Assert.assertTrue;

/**
 * Each test gets a fresh stand-in server, reached through the JVM's proxy setting, and a fresh
 * AppConfig (it keeps the first context it is given).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
	protected NewsServer server;

	@Before
	public void startServer() throws IOException {
		ReflectionHelpers.setStaticField(AppConfig.class, "config", null);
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
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cn.lornelor.news");
		return Robolectric.buildActivity(Main.class, launch).setup().get();
	}

	/**
	 * Shows a tab and gives its activity, which runs inside Main.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T showTab(Main main, String tag) {
		main.getTabHost().setCurrentTabByTag(tag);
		ShadowLooper.idleMainLooper();
		return (T) main.getLocalActivityManager().getActivity(tag);
	}

	/**
	 * Runs the main looper until the condition holds; the app works on its own threads meanwhile.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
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
