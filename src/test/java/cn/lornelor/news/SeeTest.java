/*
 * Tests See, the picture and video tab, and ImageShow, the gallery it opens: the kinds of rows and
 * paging in the feed, where each kind of row leads, paging and head toggling in the gallery, and
 * sharing the picture shown. openFirstGallery taps the feed's first gallery row and builds
 * ImageShow from the intent that tap fired.
 */
package cn.lornelor.news;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.lornelor.news.model.ImageEnty;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeeTest extends AppTestCase {

	private static See startSee() {
		// showTab switches Main to the tab tagged see; the feed is ready once adapter is set.
		See see = showTab(startMain(), "see");
		waitFor("the See feed", () -> see.adapter != null);
		return see;
	}

	private static ImageShow openFirstGallery() {
		// List positions run one ahead of feed items, so position 1 is item 0 and position 3 is
		// the video at item 2.
		startSee().xListView.performItemClick(null, 1, 1);
		return Robolectric.buildActivity(ImageShow.class, nextStartedActivity()).setup().get();
	}

	@Test
	public void feedShowsEachKindOfRowAndPages() {
		See see = startSee();
		int[] types = new int[5];
		for (int i = 0; i < 5; i++) {
			types[i] = see.adapter.getItemViewType(i);
		}
		// galleries of three and one thumbnails, then a video
		assertEquals(List.of(2, 1, 5, 2, 1), List.of(types[0], types[1], types[2], types[3], types[4]));
		View gallery = see.adapter.getView(0, null, see.xListView);
		assertEquals("滨江大桥通车首日",
				((TextView) gallery.findViewById(R.id.layout_see_item0_title_textview)).getText().toString());
		assertEquals("4", ((TextView) gallery.findViewById(R.id.layout_see_item0_imagenumber)).getText().toString());
		tapLoadMore(see.xListView);
		// Page 1 brings four more items, 5 + 4 = 9, and item 5 is a live replay, row type 7.
		waitFor("page 1", () -> see.imageEntyList.size() == 9);
		// a live replay
		assertEquals(7, see.adapter.getItemViewType(5));
		tapLoadMore(see.xListView);
		assertEquals("已经没有更多了", latestToast());
		pullDown(see.xListView);
		waitFor("page 0 again", () -> see.imageEntyList.size() == 5);
	}

	@Test
	public void galleryRowOpensImageShowAndVideoRowGoesToTheSystem() {
		See see = startSee();
		see.xListView.performItemClick(null, 1, 1);
		Intent intent = nextStartedActivity();
		assertEquals(ImageShow.class.getName(), intent.getComponent().getClassName());
		ImageEnty enty = (ImageEnty) intent.getSerializableExtra("content");
		assertEquals(3, enty.getImagecount());
		// imagecount counts the row's thumbnails, three, while the images array holds seven URLs.
		assertEquals(7, enty.getImages().length);
		see.xListView.performItemClick(null, 3, 3);
		intent = nextStartedActivity();
		// A video row starts no screen of the app but an ACTION_VIEW intent on the video URL,
		// which the system handles.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://video.newsportal.example/v/7.mp4", intent.getDataString());
	}

	@Test
	public void imageShowPagesPicturesAndTogglesItsHead() {
		ImageShow show = openFirstGallery();
		assertEquals(4, show.pager.getAdapter().getCount());
		// The caption follows the page: descs entry i for page i.
		assertEquals(show.imageEnty.getDescs().get(0), show.descsTv.getText().toString());
		show.pager.setCurrentItem(1);
		assertEquals(show.imageEnty.getDescs().get(1), show.descsTv.getText().toString());
		// A tap on a picture hides the head and caption, and a second tap shows them again.
		show.mViews.get(1).performClick();
		assertEquals(View.INVISIBLE, show.head.getVisibility());
		assertEquals(View.INVISIBLE, show.descsTv.getVisibility());
		show.mViews.get(1).performClick();
		assertEquals(View.VISIBLE, show.head.getVisibility());
		assertEquals(View.VISIBLE, show.descsTv.getVisibility());
		show.findViewById(R.id.layout_see_imageshow_back).performClick();
		assertTrue(show.isFinishing());
	}

	@Test
	public void sharingThePictureShownReportsThePlatform() {
		ImageShow show = openFirstGallery();
		show.pager.setCurrentItem(2);
		show.findViewById(R.id.layout_see_imageshow_share).performClick();
		assertEquals("分享：滨江大桥通车首日", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Item 2 is TencentWeibo, and the app reports success with a toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("腾讯微博分享成功", latestToast());
		String shared = ShadowLog.getLogsForTag("OnekeyShare").get(0).msg;
		assertTrue(shared, shared.contains("text=" + show.imageEnty.getDescs().get(2)));
		// Page 2 shares caption 2 but entry 5 of the images array.
		assertTrue(shared, shared.contains("imageUrl=" + show.imageEnty.getImages()[5]));
		show.findViewById(R.id.layout_see_imageshow_share).performClick();
		// OnekeyShare's cancel listener always names the first platform, so backing out is
		// reported as a Wechat cancel.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		assertEquals("微信分享取消", latestToast());
	}
}
