/*
 * Drives MainActivity's share channel the way Dart code would, by sending method calls through its
 * FlutterView, then checks the share dialog and the share parameters logged for each platform
 * picked. shared() reads those parameters back from the OnekeyShare log tag in the order they were
 * logged, so each pick in a dialog adds exactly one entry to compare.
 */
package cn.lornelor.news;

import android.content.Intent;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {
	private static final String URL = "http://news.example/app/news/10001.html";

	/**
	 * Collects the message of every log entry tagged OnekeyShare, oldest first; each entry reads
	 * as the platform name, a colon, then the share parameters.
	 */
	private static List<String> shared() {
		List<String> shares = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OnekeyShare")) {
			shares.add(item.msg);
		}
		return shares;
	}

	@Test
	public void shareChannelSharesTheLinkAsAWebPageOnWechat() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
		Map<String, Object> link = Map.of("title", "滨江大桥", "url", URL);
		// A method name other than HnrShareLink must open no dialog at all.
		activity.getFlutterView().send("channel:hnrshare", "OtherMethod", link);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		activity.getFlutterView().send("channel:hnrshare", "HnrShareLink", link);
		assertEquals("分享：滨江大桥", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Each pick needs its own dialog, so the channel is called again before SinaWeibo, item 1,
		// is picked.
		activity.getFlutterView().send("channel:hnrshare", "HnrShareLink", link);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		String image = "http://static.example/images/share.png";
		// Wechat gets a web-page share, while SinaWeibo gets share type 0 with the link appended
		// to the text after a space.
		assertEquals(List.of(
				"Wechat: shareType=" + Platform.SHARE_WEBPAGE + ", title=滨江大桥, text=滨江大桥, url=" + URL + ", imageUrl=" + image,
				"SinaWeibo: shareType=0, title=滨江大桥, text=滨江大桥 " + URL + ", url=" + URL + ", imageUrl=" + image),
				shared());
	}
}
