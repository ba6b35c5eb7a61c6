/*
 * Tests the comments tab inside Main and the CommentsContent page against the NewsServer. The tab
 * shows one of two lists in xListView: the recommended articles with their comment counts, or the
 * featured comments. Two buttons switch between them, a load-more footer pages them and a
 * pull-down reloads page 0. The page shows one article's comments with their total, pages them
 * five at a time, posts with the email and password stored in appContext, and offers a share
 * dialog. Each test gets a fresh server, so counts are the server's data plus whatever that test
 * posts.
 */
package cn.lornelor.news;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.model.NewsEnty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppTestCase {
	/**
	 * The article that most tests read. It is also where the first recommended row and a featured
	 * comment lead.
	 */
	private static final String BRIDGE_URL = "http://news.example/app/news/10001.html";

	private static Comments startComments() {
		Comments comments = showTab(startMain(), "comments");
		// newsAdapter stays null until the list arrives from the server on another thread.
		waitFor("the recommended list", () -> comments.newsAdapter != null);
		return comments;
	}

	private static CommentsContent openPage(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsContent.class)
				.putExtra("title", "滨江大桥").putExtra("url", url).putExtra("sub", "桥上有人行道吗？");
		return Robolectric.buildActivity(CommentsContent.class, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recommendedListShowsCountsPagesAndOpensArticles() {
		Comments comments = startComments();
		assertTrue(comments.remenTJ);
		// Page 0 holds five rows, and remenTJ marks the recommended list as the one shown.
		assertEquals(5, comments.RMList.size());
		// Counts load after the rows, so the first row's post entity is awaited before its view is
		// built.
		waitFor("the counts", () -> comments.RMList.get(0).getPostEnty() != null);
		View row = comments.newsAdapter.getView(0, null, comments.xListView);
		// the most commented article comes first, with its four comments
		assertEquals("滨江大桥今日通车 两岸通行缩短至十分钟", text(row, R.id.retie_item1_title));
		assertEquals(" 4", text(row, R.id.retie_item1_post));
		// Each tap adds five rows: with pages_count 3 the loop waits for 10, then 15. One tap past
		// the last page only toasts.
		for (int page = 1; page < comments.pages_count; page++) {
			int size = 5 * (page + 1);
			tapLoadMore(comments.xListView);
			waitFor("page " + page, () -> comments.RMList.size() == size);
		}
		tapLoadMore(comments.xListView);
		assertEquals("已经没有更多了", latestToast());
		// A pull-down drops the added pages and reloads page 0 alone, back to five rows.
		pullDown(comments.xListView);
		waitFor("page 0 again", () -> comments.RMList.size() == 5);
		// Position 1 opens adapter row 0, the bridge article, because the list header takes
		// position 0.
		comments.xListView.performItemClick(null, 1, 1);
		Intent intent = nextStartedActivity();
		assertEquals(NewsContent.class.getName(), intent.getComponent().getClassName());
		assertEquals(BRIDGE_URL, ((NewsEnty) intent.getSerializableExtra("content")).getUrl());
	}

	@Test
	public void featuredCommentsAreReadablePageAndOpenTheirPage() {
		Comments comments = startComments();
		comments.findViewById(R.id.jingcai_comments_bt).performClick();
		waitFor("the featured comments", () -> comments.jcCommentsAdapter != null);
		assertFalse(comments.remenTJ);
		View row = comments.jcCommentsAdapter.getView(1, null, comments.xListView);
		assertEquals("说得好&有道理 第二行：希望晚上也有灯光。", text(row, R.id.layout_comments_jc_content));
		assertEquals("咖啡不加糖", text(row, R.id.layout_comments_jc_user));
		tapLoadMore(comments.xListView);
		// Featured comments page too: one load-more brings the list to ten.
		waitFor("the next page", () -> comments.JCList.size() == 10);
		// Position 2 is adapter row 1 behind the header, and the started intent carries that
		// comment's article title and URL.
		comments.xListView.performItemClick(null, 2, 2);
		Intent intent = nextStartedActivity();
		assertEquals("滨江大桥今日通车 两岸通行缩短至十分钟", intent.getStringExtra("title"));
		assertEquals(BRIDGE_URL, intent.getStringExtra("url"));

		comments.findViewById(R.id.tujian_comments_bt).performClick();
		// The list wraps its adapter in a HeaderViewListAdapter, so the switch back is checked on
		// the wrapped adapter as well as on the flag.
		waitFor("the recommended list again", () -> comments.remenTJ && ((HeaderViewListAdapter) comments.xListView
				.getAdapter()).getWrappedAdapter() == comments.newsAdapter);
	}

	@Test
	public void networkOffShowsRetryTextThatLoadsAgain() {
		// With the network off the tab shows retry text instead of requesting; a tap on that text
		// once the network is back loads the list.
		setNetwork(false);
		Comments comments = showTab(startMain(), "comments");
		assertEquals("请您检查网络后，点击重新加载", comments.refreshTv.getText().toString());
		assertEquals(View.VISIBLE, comments.refreshTv.getVisibility());
		setNetwork(true);
		comments.refreshTv.performClick();
		waitFor("the recommended list", () -> comments.newsAdapter != null);
	}

	@Test
	public void pageCommentsShowTotalAndPage() {
		APPContext app = (APPContext) RuntimeEnvironment.getApplication();
		for (int i = 0; i < 3; i++) {
			// Three comments are posted through ApiClient before the page opens; each reply must
			// contain a colon.
			assertTrue(ApiClient.SendPost(app, "reader@news.example", "123456", "第" + i + "条", BRIDGE_URL).contains(":"));
		}
		CommentsContent page = openPage(BRIDGE_URL);
		waitFor("the comments", () -> page.adapter != null);
		assertEquals("滨江大桥", page.titleTv.getText().toString());
		// 7 is the article's four comments plus the three above, and row 0 holds the newest of
		// them, 第2条.
		assertEquals("7", page.postTv.getText().toString());
		View row = page.adapter.getView(0, null, page.xListView);
		assertEquals("读者", text(row, R.id.comments_content_item_user));
		assertEquals("第2条", text(row, R.id.comments_content_item_content));
		// One load-more adds the two past the first five; a second tap finds no more pages.
		tapLoadMore(page.xListView);
		waitFor("page 1", () -> page.list.size() == 7);
		tapLoadMore(page.xListView);
		assertEquals("已经没有更多了", latestToast());
		pullDown(page.xListView);
		waitFor("page 0 again", () -> page.list.size() == 5);

		// a post after "load more" reloads page 0 alone, with the new comment first
		tapLoadMore(page.xListView);
		waitFor("page 1 again", () -> page.list.size() == 7);
		// Posting takes the login from appContext, so the email and password are stored first.
		page.appContext.setProperty("email", "reader@news.example");
		page.appContext.setProperty("pwd", "123456");
		page.postEt.setText("人行道在两侧");
		page.findViewById(R.id.comments_content_publish_ig).performClick();
		waitFor("the new total", () -> "8".equals(page.postTv.getText().toString()));
		// The list holds five rows again rather than seven. Its entries are arrays with the
		// comment text at index 1.
		assertEquals(5, page.list.size());
		assertEquals("人行道在两侧", page.list.get(0)[1]);
	}

	@Test
	public void emptyPageKeepsTheListAndStopsTheSpinner() {
		// For an article with no comments the spinner hides and the total reads 0, but no adapter
		// is ever made.
		CommentsContent page = openPage("http://news.example/app/news/10005.html");
		waitFor("the empty page", () -> page.progressBar.getVisibility() == View.GONE);
		assertEquals("0", page.postTv.getText().toString());
		assertNull(page.adapter);
	}

	@Test
	public void postingNeedsLoginThenPostsWithTheStoredLogin() {
		CommentsContent page = openPage("http://news.example/app/news/10003.html");
		waitFor("the comments", () -> page.adapter != null);
		// The to-writer button shows postEt. Posting with no stored email toasts 请先登录 and opens
		// Setting.
		page.findViewById(R.id.comments_content_towriter_bt).performClick();
		assertEquals(View.VISIBLE, page.postEt.getVisibility());
		page.postEt.setText("暖气真及时");
		page.findViewById(R.id.comments_content_publish_ig).performClick();
		assertEquals("请先登录", latestToast());
		assertEquals(Setting.class.getName(), nextStartedActivity().getComponent().getClassName());

		page.appContext.setProperty("email", "reader@news.example");
		// A wrong stored password is refused by the server, and the refusal arrives later as 评论失败.
		page.appContext.setProperty("pwd", "wrong");
		page.findViewById(R.id.comments_content_publish_ig).performClick();
		waitFor("the refusal", () -> "评论失败".equals(latestToast()));

		page.appContext.setProperty("pwd", "123456");
		page.findViewById(R.id.comments_content_publish_ig).performClick();
		// With the right password the total goes from 1 to 2, the new comment heads the list and
		// the writing panel hides.
		waitFor("the new total", () -> "2".equals(page.postTv.getText().toString()));
		assertEquals("暖气真及时", text(page.adapter.getView(0, null, page.xListView), R.id.comments_content_item_content));
		assertEquals(View.GONE, page.writerPage.getVisibility());
	}

	@Test
	public void sharingReportsThePlatformPicked() {
		CommentsContent page = openPage(BRIDGE_URL);
		page.findViewById(R.id.layout_comments_content_share).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog title is built from the page's title extra. Items 0 and 1 each toast their
		// own success, and a cancel toasts a cancel message.
		assertEquals("分享：滨江大桥", shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(0);
		assertEquals("微信分享成功", latestToast());
		page.findViewById(R.id.layout_comments_content_share).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("新浪微博分享成功", latestToast());
		page.findViewById(R.id.layout_comments_content_share).performClick();
		// cancel, unlike an item click, goes through the dialog's cancel listener.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals("微信分享取消", latestToast());
	}
}
