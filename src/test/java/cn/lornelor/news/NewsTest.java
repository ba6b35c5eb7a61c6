/*
 * Tests News, the first tab, against the test server: channel loading and its cache under the key
 * news_titles, fallback when the network or the server is gone, paging, the focus pager, comment
 * and view counts, opening articles and the channel editor. Helpers start Main and wait for News
 * to build its first adapter, read the channel labels off the radio buttons, and act out a drag in
 * MoreTitle's grid. Several tests stop the server partway so that later requests fail, and results
 * arrive later through News's handler, so the tests poll with waitFor or waitQueued instead of
 * asserting at once.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lornelor.news.adapter.NewsAdapter;
import cn.lornelor.news.model.NewsEnty;
import cn.lornelor.news.model.NewsTitle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppTestCase {

	/**
	 * The tab is fetched by its tag, news; once adapter is non-null the first list has been shown,
	 * which every caller relies on.
	 */
	private static News startNews() {
		News news = (News) startMain().getLocalActivityManager().getActivity("news");
		waitFor("the first news list", () -> news.adapter != null);
		return news;
	}

	/**
	 * Reads the label of each channel radio button in titleGroup, in display order.
	 */
	private static List<String> channelNames(News news) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < news.titleGroup.getChildCount(); i++) {
			names.add(((RadioButton) news.titleGroup.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private static List<String> titles(List<NewsEnty> list) {
		List<String> titles = new ArrayList<String>();
		for (NewsEnty enty : list) {
			titles.add(enty.getTitle());
		}
		return titles;
	}

	@Test
	public void channelsAreShownAndCached() {
		News news = startNews();
		assertEquals(List.of("头条", "国内", "国际", "财经", "科技", "体育", "娱乐"), channelNames(news));
		assertTrue(((RadioButton) news.titleGroup.getChildAt(0)).isChecked());
		// The channel list is also written to the app's object store, one entry per channel, seven
		// here.
		List<?> cached = (List<?>) news.appContext.readObject("news_titles");
		assertEquals(7, cached.size());
	}

	@Test
	public void cachedOrderIsKeptForTheSameChannelsAndReplacedOtherwise() {
		APPContext app = (APPContext) org.robolectric.RuntimeEnvironment.getApplication();
		ArrayList<NewsTitle> same = new ArrayList<NewsTitle>();
		// Seeds the cache with the same seven names and hrefs in another order, 娱乐 second; with an
		// identical set the cached order must win.
		for (String[] c : new String[][] {{"头条", "toutiao"}, {"娱乐", "yule"}, {"国内", "guonei"}, {"国际", "guoji"},
				{"财经", "caijing"}, {"科技", "keji"}, {"体育", "tiyu"}}) {
			NewsTitle title = new NewsTitle();
			title.setName(c[0]);
			title.setHref("http://www.radio.example/app/mclient/" + c[1] + "/");
			same.add(title);
		}
		app.saveObject(same, "news_titles");
		assertEquals(List.of("头条", "娱乐", "国内", "国际", "财经", "科技", "体育"), channelNames(startNews()));

		// Changing one href makes the cached set differ from the server's, so the server's own
		// order replaces it.
		same.get(1).setHref("http://www.radio.example/app/mclient/gone/");
		app.saveObject(same, "news_titles");
		assertEquals(List.of("头条", "国内", "国际", "财经", "科技", "体育", "娱乐"), channelNames(startNews()));
	}

	@Test
	public void networkOffShowsRetryTextThatLoadsAgain() {
		setNetwork(false);
		News news = (News) startMain().getLocalActivityManager().getActivity("news");
		assertEquals(View.VISIBLE, news.refreshTv.getVisibility());
		assertEquals("请您检查网络后，点击重新加载", news.refreshTv.getText().toString());
		// a wifi-only tablet has no mobile network info at all
		ConnectivityManager cm = (ConnectivityManager) news.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile info is null and only wifi is connected; the retry must still count this as
		// online, as the hidden retry text then shows.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		news.refreshTv.performClick();
		assertEquals(View.GONE, news.refreshTv.getVisibility());
		waitFor("the news list", () -> news.adapter != null);
	}

	@Test
	public void unreachableServerFallsBackToCachedChannels() {
		// The first start fills the channel cache; after the server stops, a new News must still
		// show the seven cached channels.
		startNews();
		server.stop();
		News news = (News) startMain().getLocalActivityManager().getActivity("news");
		waitFor("the cached channels", () -> news.titleGroup.getChildCount() == 7);
	}

	@Test
	public void unreachableServerWithoutCacheTakesTheFailurePath() throws Exception {
		// With no cache and no server the failure path leaves no channel list, no buttons and a
		// hidden progress bar; there is nothing to wait for, so the test sleeps and then drains
		// the main looper.
		server.stop();
		News news = (News) startMain().getLocalActivityManager().getActivity("news");
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(news.newsTitleList);
		assertEquals(0, news.titleGroup.getChildCount());
		assertEquals(View.GONE, news.progressBar.getVisibility());
	}

	@Test
	public void failedListRequestAfterChannelsKeepsTheList() {
		News news = startNews();
		int shown = news.newsEntyList.size();
		// The first button is kept so that a rebuilt channel bar can be told apart by identity.
		View firstButton = news.titleGroup.getChildAt(0);
		server.stop();
		pullDown(news.newsListView);
		// the failure path loads the channels again, here from the cache
		waitFor("the failure path", () -> news.titleGroup.getChildAt(0) != firstButton);
		assertEquals(shown, news.newsEntyList.size());
		assertEquals(7, news.titleGroup.getChildCount());
	}

	@Test
	public void frontChannelShowsFocusPagerAndMovesIt() throws Exception {
		News news = startNews();
		// a pull-down builds the pager again, from this load's focus items alone
		NewsAdapter first = news.adapter;
		pullDown(news.newsListView);
		waitFor("the refresh", () -> news.adapter != first);
		// The front channel carries two list headers, the pager head among them.
		assertEquals(2, news.newsListView.getHeaderViewsCount());
		assertEquals(List.of("滨江大桥今日通车 两岸通行缩短至十分钟", "多地迎来今冬首场降雪", "全市首批社区食堂开门迎客"),
				titles(news.firstEnties));
		assertEquals(3, news.viewPager.getAdapter().getCount());
		assertEquals("多地迎来今冬首场降雪", ((TextView) news.headview.findViewById(R.id.layout_news_viewpager_tv2)).getText());
		// the focus items stand in the pager, not in the list
		assertFalse(titles(news.newsEntyList).contains("多地迎来今冬首场降雪"));
		// The indicator image carries the tag index and its background follows the page: page
		// index 2 shows indicate3.
		ImageView index = (ImageView) news.headview.findViewWithTag("index");
		news.viewPager.setCurrentItem(2);
		assertEquals(R.drawable.indicate3, shadowOf(index.getBackground()).getCreatedFromResId());
		news.viewPager.setCurrentItem(0);
		// Left on page 0 for more than five seconds, the pager moves on by itself to page 1 or 2
		// and the indicator follows it.
		Thread.sleep(5500);
		ShadowLooper.idleMainLooper();
		int item = news.viewPager.getCurrentItem();
		assertTrue(item > 0);
		assertEquals(item == 1 ? R.drawable.indicate2 : R.drawable.indicate3,
				shadowOf(index.getBackground()).getCreatedFromResId());
	}

	@Test
	public void channelLoadsPagesUntilNoMore() {
		News news = startNews();
		// Button 4 is 科技; its first page holds five rows whose URLs contain 1002.
		news.titleGroup.getChildAt(4).performClick();
		waitFor("the 科技 list", () -> news.current_title == 4 && news.newsEntyList.size() == 5
				&& news.newsEntyList.get(0).getUrl().contains("1002"));
		// Off the front channel the head's view with id 1000 is hidden.
		assertEquals(View.GONE, news.headview.findViewById(1000).getVisibility());
		tapLoadMore(news.newsListView);
		// Page 1 adds three rows, 5 + 3 = 8, and current_page becomes 1.
		waitFor("page 1", () -> news.newsEntyList.size() == 8);
		assertEquals(1, news.current_page);
		tapLoadMore(news.newsListView);
		// A further page brings nothing and says so in a toast; a pull-down then returns to page 0
		// with five rows.
		assertEquals("已经没有更多了", latestToast());
		pullDown(news.newsListView);
		waitFor("page 0 again", () -> news.newsEntyList.size() == 5);
		assertEquals(0, news.current_page);
	}

	@Test
	public void countLookupKeepsTheRowsLoadedMeanwhile() throws Exception {
		News news = startNews();
		news.titleGroup.getChildAt(4).performClick();
		waitFor("the 科技 list", () -> news.newsEntyList.size() == 5 && news.newsEntyList.get(0).getUrl().contains("1002"));
		tapLoadMore(news.newsListView);
		// With message 3 pending, page 1 is loaded but not yet applied, so the lookup below is
		// started with page 0's five rows.
		waitQueued(news.handler, 3);
		// a lookup begun before page 1 arrives, as one from the last load may be
		news.getListEntysWithComments(news.newsEntyList);
		// Message 6 carries the counts for that five-row list; handling it after page 1 must leave
		// all eight rows, as the final assertion checks.
		waitQueued(news.handler, 6);
		// the lookup that page 1 starts gets no answer
		server.stop();
		ShadowLooper.idleMainLooper();
		assertEquals(8, news.newsEntyList.size());
	}

	/**
	 * Polls every 20 ms, at most 500 times (about ten seconds), for a queued message with this
	 * what code, then asserts it is there.
	 */
	private static void waitQueued(Handler handler, int what) throws InterruptedException {
		for (int i = 0; i < 500 && !handler.hasMessages(what); i++) {
			Thread.sleep(20);
		}
		assertTrue(handler.hasMessages(what));
	}

	@Test
	public void rowsShowCommentAndViewCounts() {
		News news = startNews();
		// Counts arrive after the list, as each entry's post data.
		waitFor("the counts", () -> news.newsEntyList.get(0).getPostEnty() != null);
		// 国产新一代手机芯片发布 has three stored comments and no clicks yet
		View row = news.adapter.getView(0, null, news.newsListView);
		// The comment count is shown with a leading space, and the view count sits in the row's
		// time field.
		assertEquals(" 3", ((TextView) row.findViewById(R.id.layout_news_item1_post)).getText().toString());
		assertEquals("0", ((TextView) row.findViewById(R.id.layout_news_item1_time)).getText().toString());
	}

	@Test
	public void tappingRowOpensArticleAndMarksItRead() {
		News news = startNews();
		// With two headers in front, list position 2 is the first row, the one the adapter draws
		// at position 0 below.
		news.newsListView.performItemClick(null, 2, 2);
		Intent intent = nextStartedActivity();
		NewsEnty enty = (NewsEnty) intent.getSerializableExtra("content");
		assertEquals("国产新一代手机芯片发布", enty.getTitle());
		NewsContent content = Robolectric.buildActivity(NewsContent.class, intent).setup().get();
		assertEquals("国产新一代手机芯片发布", ((TextView) content.findViewById(R.id.news_content_title_tv)).getText());
		waitFor("the article body", () -> content.body.getChildCount() > 1);
		assertTrue(((TextView) content.body.getChildAt(0)).getText().length() > 0);
		ImageView picture = (ImageView) content.body.getChildAt(content.body.getChildCount() - 1);
		// the default picture is 320 px wide, the article's own 120 px
		waitFor("the article's picture", () -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 120);
		// Opening the article stores kanguo under its title plus _id; the list then greys that
		// row's title to #818181.
		assertEquals("kanguo", news.appContext.getProperty("国产新一代手机芯片发布_id"));
		content.findViewById(R.id.news_content_back_bt).performClick();
		assertTrue(content.isFinishing());
		View row = news.adapter.getView(0, null, news.newsListView);
		assertEquals(Color.parseColor("#818181"),
				((TextView) row.findViewById(R.id.layout_news_item1_title)).getCurrentTextColor());

		// Tapping the first focus page opens its article as well.
		news.viewPager.getChildAt(0).performClick();
		assertEquals("滨江大桥今日通车 两岸通行缩短至十分钟",
				((NewsEnty) nextStartedActivity().getSerializableExtra("content")).getTitle());
	}

	@Test
	public void channelEditorReordersAndKeepsTheCheckedChannel() {
		Main main = startMain();
		News news = (News) main.getLocalActivityManager().getActivity("news");
		waitFor("the first news list", () -> news.adapter != null);
		// Channel 2, 国际, is checked first so the test can show the check follows it to its new
		// place.
		news.titleGroup.getChildAt(2).performClick();
		news.findViewById(R.id.news_button_plus).performClick();
		Intent intent = nextStartedActivity();
		MoreTitle moreTitle = Robolectric.buildActivity(MoreTitle.class, intent).setup().get();
		// A drag that starts on cell 0 must leave 头条 first in News's list.
		dragCell(moreTitle, 0, 3);
		assertEquals("头条", news.newsTitleList.get(0).getName());
		// Moving cell 2, 国际, to cell 5 saves the new order to the cache straight away, 国际 at index
		// 5.
		dragCell(moreTitle, 2, 5);
		@SuppressWarnings("unchecked")
		List<NewsTitle> saved = (List<NewsTitle>) news.appContext.readObject("news_titles");
		assertEquals("国际", saved.get(5).getName());
		moreTitle.findViewById(R.id.mortitle_head_back_bt).performClick();
		// Main, an ActivityGroup, hands the result to the tab that asked for it
		news.onActivityResult(5, Activity.RESULT_OK, shadowOf(moreTitle).getResultIntent());
		assertEquals(List.of("头条", "国内", "财经", "科技", "体育", "国际", "娱乐"), channelNames(news));
		// The checked channel, 国际, is now button 5, and current_title follows it.
		assertTrue(((RadioButton) news.titleGroup.getChildAt(5)).isChecked());
		assertEquals(5, news.current_title);
	}

	/**
	 * Assumes three columns and cells half as high as wide; cell n lies at column n % 3 and row n
	 * / 3, and the touch goes to its centre. Example: a 300 px grid gives 100 by 50 cells, so cell
	 * 5 is at (250, 75). The one-second idle after the press lets it count as a long press before
	 * the move and release at the target.
	 */
	private static void dragCell(MoreTitle moreTitle, int from, int to) {
		View grid = moreTitle.findViewById(R.id.layout_moretitle_gridview);
		int cellWidth = grid.getWidth() / 3;
		int cellHeight = cellWidth / 2;
		float fromX = from % 3 * cellWidth + cellWidth / 2, fromY = from / 3 * cellHeight + cellHeight / 2;
		float toX = to % 3 * cellWidth + cellWidth / 2, toY = to / 3 * cellHeight + cellHeight / 2;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, toX, toY, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}
}
