package cn.lornelor.news;

import android.widget.TabHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTestCase {

	@Test
	public void launcherStartsMainWithFourTabsAndNewsRunningInside() {
		Main main = startMain();
		TabHost tabHost = main.getTabHost();
		assertEquals(4, tabHost.getTabWidget().getTabCount());
		assertEquals("news", tabHost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof News);
		assertEquals(main, main.getLocalActivityManager().getCurrentActivity().getParent());
	}
}
