/*
 * Checks Main, the tabbed host the launcher opens: its four tabs, the bottom radio buttons that
 * switch them, and the settings button that a version check against the test server marks. Each
 * tab runs as a child activity under Main's LocalActivityManager, so the tests read the current
 * tab's activity from there rather than from the started-activity queue.
 */
package cn.lornelor.news;

import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTestCase {

	@Test
	public void launcherStartsMainWithFourTabsAndNewsRunningInside() {
		Main main = startMain();
		TabHost tabHost = main.getTabHost();
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		assertEquals("news", tabHost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof News);
		// Tab activities are embedded, so their parent is Main itself.
		assertEquals(main, main.getLocalActivityManager().getCurrentActivity().getParent());
	}

	@Test
	public void bottomButtonsSwitchTheTabs() {
		Main main = startMain();
		main.findViewById(R.id.radio_comment).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof Comments);
		main.findViewById(R.id.radio_see).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof See);
		main.findViewById(R.id.radio_hear).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HearGridview);
		main.findViewById(R.id.radio_news).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof News);
	}

	/**
	 * Waits until the version check has set the button's image, checks the background, then taps
	 * it and expects Setting with hasNewVersion equal to the expectation; the default given to
	 * getBooleanExtra is the opposite value, so a missing extra fails the check.
	 */
	private static void assertSettingsButton(Main main, int image, int background, boolean hasNewVersion) {
		ImageButton settings = (ImageButton) main.findViewById(R.id.main_head_topbat_set_bt);
		waitFor("the version check", () -> shadowOf(settings.getDrawable()).getCreatedFromResId() == image);
		assertEquals(background, shadowOf(settings.getBackground()).getCreatedFromResId());
		settings.performClick();
		Intent intent = nextStartedActivity();
		assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
		assertEquals(hasNewVersion, intent.getBooleanExtra("hasNewVersion", !hasNewVersion));
	}

	@Test
	public void versionCheckOnResumeMarksTheSettingsButton() throws Exception {
		// With the server restarted on 2 instead of 1, the check finds a newer version, as the
		// set_tip image and hasNewVersion true then show.
		server.stop();
		server = startServer(2);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launchIntent()).setup();
		assertSettingsButton(controller.get(), R.drawable.set_tip, R.drawable.widget_topbar_down_bg, true);
		server.stop();
		server = startServer(1);
		// Pausing and resuming runs the check again, now against a server started on 1, which must
		// clear the mark and restore the plain image and background.
		controller.pause().resume();
		assertSettingsButton(controller.get(), R.drawable.main_topbar_set, R.drawable.widget_topbar_set_bg, false);
	}
}
