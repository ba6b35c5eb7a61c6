/*
 * Lists galleries, videos and live replays in an XListView. A refresh or the first load fetches
 * IMAGES_HOT, and load-more fetches the next numbered page. getImages downloads on a new thread,
 * and imagesListParse turns the page into ImageEnty items and records pages_count. The handler
 * then replaces the list with a new adapter (REFRESHH), appends and notifies (LOADMOREH), or shows
 * a toast (LOADFAILH), and stops the list's progress hints. Tapping an item hands it to
 * gotoContent.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.lornelor.news.adapter.SeeAdapter;
import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.StringUtils;
import cn.lornelor.news.constant.NewsHtml;
import cn.lornelor.news.model.ImageEnty;
import cn.lornelor.news.widget.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 看：图片、视频与直播回放列表
 */
public class See extends Activity {

	APPContext appContext;
	XListView xListView;
	SeeAdapter adapter;
	ArrayList<ImageEnty> imageEntyList = new ArrayList<ImageEnty>();
	/**
	 * pages_count is the page total the server reported on the last parsed page; current_page is
	 * the index of the last page loaded, 0 being IMAGES_HOT itself.
	 */
	public int pages_count = 0;
	public int current_page = 0;
	Handler handler;
	private static final int REFRESHH = 1;
	private static final int LOADMOREH = 2;
	private static final int LOADFAILH = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (APPContext) getApplication();
		setContentView(R.layout.layout_see);
		xListView = (XListView) findViewById(R.id.see_xListView);
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == REFRESHH) {
					imageEntyList.clear();
					// Cleared and refilled in place, so the list that onItemClick reads always
					// matches what the adapter shows.
					imageEntyList.addAll((ArrayList<ImageEnty>) msg.obj);
					adapter = new SeeAdapter(See.this, imageEntyList, appContext);
					xListView.setAdapter(adapter);
				} else if (msg.what == LOADMOREH) {
					imageEntyList.addAll((ArrayList<ImageEnty>) msg.obj);
					adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(See.this, "加载失败,请您检查网络后重试", Toast.LENGTH_SHORT).show();
				}
				// Called whatever the outcome; each one only acts if its own operation is in
				// progress.
				xListView.stopRefresh();
				xListView.stopLoadMore();
				xListView.setRefreshTime("刚刚");
			}
		};
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts paging and shows the footer again if an earlier load-more hid
				// it.
				current_page = 0;
				xListView.setPullLoadEnable(true);
				getImages(NewsHtml.IMAGES_HOT, false);
			}

			@Override
			public void onLoadMore() {
				// Page n is IMAGES_HOT + "index_n.html", as the news lists page.
				if (current_page >= pages_count - 1) {
					xListView.setPullLoadEnable(false);
					Toast.makeText(See.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
				} else {
					// Example: with pages_count 3, load-mores fetch index_1.html and index_2.html,
					// and the next one finds current_page 2 >= 2 and ends paging.
					current_page += 1;
					getImages(NewsHtml.IMAGES_HOT + "index_" + current_page + ".html", true);
				}
			}
		});
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One header row, the list's own, comes before the first entry.
				gotoContent(imageEntyList.get(position - 1));
			}
		});
		xListView.setPullLoadEnable(true);
		getImages(NewsHtml.IMAGES_HOT, false);
	}

	/**
	 * 图集打开ImageShow，视频与直播交给系统播放
	 */
	private void gotoContent(ImageEnty enty) {
		// Galleries have imagecount 0 or more; videos (-1) and live replays (-2) open their url in
		// whatever app handles ACTION_VIEW.
		if (enty.getImagecount() >= 0) {
			Intent intent = new Intent(this, ImageShow.class);
			intent.putExtra("content", enty);
			startActivity(intent);
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(enty.getUrl())));
		}
	}

	private void getImages(final String url, final boolean isLoadmore) {
		new Thread() {
			public void run() {
				String html = ApiClient.getHtml(appContext, url);
				Message msg = new Message();
				// A page without the text pages_count counts as a failure, as does a blank
				// download, so such pages never reach the parser.
				if (!StringUtils.isEmpty(html) && html.contains("pages_count")) {
					msg.obj = imagesListParse(html);
					msg.what = isLoadmore ? LOADMOREH : REFRESHH;
				} else {
					msg.what = LOADFAILH;
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 列表解析，同新闻列表：body的pages_count，id为item的子元素
	 */
	private ArrayList<ImageEnty> imagesListParse(String html) {
		Element body = Jsoup.parse(html).body();
		// A missing or non-numeric attribute gives 0, and then the first load-more stops at once,
		// since 0 >= -1.
		pages_count = StringUtils.toInt(body.attr("pages_count"));
		ArrayList<ImageEnty> tempList = new ArrayList<ImageEnty>();
		for (Element item : body.children()) {
			// Children whose id is not item are skipped; inside an item, the title, url, images,
			// datetime, imagecount and descs children are each expected to be present.
			if (item.id().equals("item")) {
				ImageEnty enty = new ImageEnty();
				enty.setTitle(item.getElementById("title").text());
				enty.setUrl(item.getElementById("url").text());
				// Split on ';', with trailing empty parts dropped, and the last part becomes the
				// list picture: "a;b;c" gives showimage c, and "a;b;" gives b.
				String[] images = item.getElementById("images").text().split(";");
				enty.setImages(images);
				enty.setShowimage(images[images.length - 1]);
				enty.setTime(item.getElementById("datetime").text());
				// Decides between gallery and player in gotoContent; unreadable text becomes 0,
				// which is treated as a gallery.
				enty.setImagecount(StringUtils.toInt(item.getElementById("imagecount").text()));
				ArrayList<String> descs = new ArrayList<String>();
				for (Element desc : item.getElementById("descs").children()) {
					descs.add(desc.text());
				}
				enty.setDescs(descs);
				tempList.add(enty);
			}
		}
		return tempList;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
