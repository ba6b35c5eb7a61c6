/*
 * Runs from main as well as under JUnit: main runs the start test through JUnitCore, prints each
 * failure's trace, and exits with 0 on success or 1 otherwise. The test starts the server on 1,
 * waits until News has its first list, prints the tab labels, channel names, focus titles and news
 * titles, then stops the server.
 */
package cn.lornelor.news;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.lornelor.news.model.NewsEnty;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import server.NewsServer;

/**
 * The app's start (README): the stand-in server, then Main as the launcher starts it, hosted by
 * Robolectric, printing what the first screen shows once loaded.
 */
@RunWith(AppTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws IOException {
		NewsServer server = AppTestCase.startServer(1);
		Main main = AppTestCase.startMain();
		final News news = (News) main.getLocalActivityManager().getActivity("news");
		AppTestCase.waitFor("the news list", () -> news.adapter != null);
		System.out.println("Tabs: " + texts((ViewGroup) main.findViewById(R.id.radiogroup)));
		System.out.println("Channels: " + texts(news.titleGroup));
		for (NewsEnty enty : news.firstEnties) {
			System.out.println("Focus: " + enty.getTitle());
		}
		for (NewsEnty enty : news.newsEntyList) {
			System.out.println("News: " + enty.getTitle());
		}
		server.stop();
	}

	/**
	 * Every child of the group must be a TextView, or the cast throws.
	 */
	private static List<CharSequence> texts(ViewGroup group) {
		List<CharSequence> texts = new ArrayList<CharSequence>();
		for (int i = 0; i < group.getChildCount(); i++) {
			texts.add(((TextView) group.getChildAt(i)).getText());
		}
		return texts;
	}
}
