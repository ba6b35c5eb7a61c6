/*
 * Shows a channel-tabbed news list that loads everything on background threads and applies the
 * results on the UI thread through one Handler. Startup downloads the channel list, compares it
 * with a file cache, builds one radio button per channel and checks the current one; that check
 * starts the page fetch for that channel. Fetched pages are parsed with Jsoup into entries and
 * posted back for refresh or load-more, and each update then starts a lookup of review and click
 * counts. Channel 0 also gets a three-page focus pager as a list header, which a Timer advances
 * every five seconds while the activity is resumed. Worker threads write pages_count and
 * newsTitleList directly; the other list fields are only changed on the UI thread.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornelor.news.adapter.NewsAdapter;
import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.BitmapManager;
import cn.lornelor.news.common.StringUtils;
import cn.lornelor.news.model.NewsEnty;
import cn.lornelor.news.model.NewsTitle;
import cn.lornelor.news.model.PostEnty;
import cn.lornelor.news.widget.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 新闻主界面
 * 
 */
public class News extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Key for appContext.readObject/saveObject; GetNewsTitleList compares the cached list under
	 * this key with the downloaded one.
	 */
	private static final String TITLES_FLAG = "news_titles"; // 保存新闻频道的标记
	APPContext appContext;
	/**
	 * Request code for MoreTitle; onActivityResult only handles results carrying it.
	 */
	private static final int REQUESCODE = 5;
	RadioGroup titleGroup;
	ProgressBar progressBar;
	XListView newsListView;
	TextView refreshTv;
	NewsAdapter adapter;
	/**
	 * Backs the adapter; on channel 0 the three focus entries are removed after a refresh, so it
	 * holds only the body entries.
	 */
	ArrayList<NewsEnty> newsEntyList = new ArrayList<NewsEnty>(); // 新闻列表
	/**
	 * The three focus entries shown in the pager; pager page clicks index into this list rather
	 * than newsEntyList.
	 */
	ArrayList<NewsEnty> firstEnties = new ArrayList<NewsEnty>();
	/**
	 * Set by newsListParse from the page body's pages_count attribute, on the worker thread.
	 */
	public int pages_count = 0;
	/**
	 * Zero after a refresh; load-more increments it and requests index_N.html of the current
	 * channel.
	 */
	public int current_page = 0;
	/**
	 * Index into newsTitleList, equal to the id of the checked radio button.
	 */
	public int current_title = 0; // 频道
	/**
	 * A sixth of the screen width, e.g. 720 px gives 120 px per channel button.
	 */
	int radioWidth = -1;

	/**
	 * onCheckedChanged sets this back to true on every call, so a false value skips exactly one
	 * check event.
	 */
	private boolean isRefresh = true; // 标记频道点击是否判断（自动点击置为false）
	/**
	 * Message codes handled in handlerMessage; the worker runnables and the timer post them.
	 */
	private static final int TITILE_DOWNL_H = 1; // handler
	private static final int REFRESHH = 2;
	private static final int LOADMOREH = 3;
	private static final int LOADTITLES_FAIL_H = 4;
	private static final int UPDATE_VIEWPAGER_H = 5;
	private static final int UPDATE_COMMETS_H = 6;
	/**
	 * Assigned by the GetNewsTitleList thread before it posts TITILE_DOWNL_H, and replaced in
	 * onActivityResult.
	 */
	ArrayList<NewsTitle> newsTitleList; // 新闻频道name-href
	BitmapManager bitmapManager;
	/**
	 * Created on the UI thread, so every worker's results are applied there.
	 */
	Handler handler; // 页面消息处理handler
	/**
	 * The focus header, rebuilt on each channel-0 refresh; the page listener finds its indicator
	 * through it.
	 */
	View headview = null;
	ViewPager viewPager = null;
	/**
	 * onStop cancels and nulls this, so onResume creates a new Timer, since a cancelled Timer
	 * cannot schedule again.
	 */
	Timer myTimer = null;
	private MyTimerTask myTimerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (APPContext) getApplication();
		setContentView(R.layout.layout_news);
		radioWidth = getwidth();
		initView();
		NewsContent.activities.add(this);
		initOnClick();
		bitmapManager = new BitmapManager();
		// The handler must exist before reSet, whose worker thread posts to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handlerMessage(msg);
			}
		};

		reSet();
	}

	private void reSet() {

		// When offline, no download starts and the retry text is shown; tapping it calls reSet
		// again through onClick.
		if(appContext.isNetworkConnected()) {
			setTitles();

			refreshTv.setVisibility(View.GONE);
		} else {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			refreshTv.setText("请您检查网络后，点击重新加载");
			refreshTv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Full display height in pixels; the pager takes a third of it.
	 */
	public int getHight() {
		WindowManager wm = this.getWindowManager();

		return wm.getDefaultDisplay().getHeight();
	}

	/**
	 * Used after any failed load; with the network up it restarts the channel download, and
	 * TITILE_DOWNL_H re-checks a channel only while the list is still empty.
	 */
	private void loadWrong() {

		reSet();
	}

	/**
	 * 添加检测事件
	 */
	private void initOnClick() {
		// Refresh always reloads page 0 of the current channel and re-enables load-more.
		newsListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				current_page = 0; // 刷新页永远为0
				newsListView.setPullLoadEnable(true);
				String url = newsTitleList.get(current_title).getHref();
				getNews(url, false);
			}

			@Override
			public void onLoadMore() {
				// E.g. with pages_count 3 the pages are 0, 1 and 2, so at current_page 2 load-more
				// is disabled.
				if (current_page >= pages_count - 1) {
					newsListView.setPullLoadEnable(false);

					Toast.makeText(News.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
				} else {
					String url = newsTitleList.get(current_title).getHref();
					current_page += 1;
					// E.g. the second page of a channel requests its href plus "index_1.html".
					url += ("index_" + current_page + ".html");
					getNews(url, true);
				}
			}
		});

		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Both branches subtract 2 from the list position; gotoContent ignores a negative
				// result, so positions 0 and 1 open nothing.
				if (current_title == 0) {
					gotoContent(newsEntyList, position - 2);
				} else {
					gotoContent(newsEntyList, position - 2);
				}

			}
		});
	}

	/**
	 * Returns without action for a null or empty list or a negative index.
	 */
	private void gotoContent(List<NewsEnty> newsEntys, int posi) {
		if (newsEntys == null || newsEntys.size() <= 0 || posi < 0) {
			return;
		}
		NewsEnty n = newsEntys.get(posi);

		if (n != null) {
			// Sets the read flag on the shared entry so the row shows as read once onResume
			// notifies the adapter.
			n.setIsclick(true); // 已阅读标记
			Intent intent = new Intent(this, NewsContent.class);
			intent.putExtra("flag", false);

			intent.putExtra("content", n);
			startActivity(intent);
		}

	}

	/**组装焦点新闻*/
	private View getHeadView() {
		// Called during a channel-0 refresh while the three focus entries still sit at indexes 0
		// to 2 of newsEntyList, so page one to three show entries 0, 1 and 2.
		RelativeLayout headLayout = new RelativeLayout(this);

		viewPager = new ViewPager(this);
		// Height is a third of the display, e.g. 1280 px gives 426 px.
		viewPager.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getHight() / 3));
		List<View> list = new ArrayList<View>();
		View vew1 = LayoutInflater.from(this).inflate(R.layout.layout_news_viewpager_item1, null);
		View vew2 = LayoutInflater.from(this).inflate(R.layout.layout_news_viewpager_item2, null);
		View vew3 = LayoutInflater.from(this).inflate(R.layout.layout_news_viewpager_item3, null);

		/* -1 */
		ImageView imgView = (ImageView) vew1.findViewById(R.id.layout_news_viewpager_image1);
		TextView tv1 = (TextView) vew1.findViewById(R.id.layout_news_viewpager_tv1);
		if (newsEntyList != null && newsEntyList.size() > 0) {
			NewsEnty enty = newsEntyList.get(0);
			bitmapManager.loadBitmap(enty.getShowimage(), imgView, BitmapFactory.decodeResource(getResources(), R.drawable.listview_big_deafbitmap));
			tv1.setText(enty.getTitle());
		}
		list.add(vew1);
		/* -2 */
		ImageView imgView2 = (ImageView) vew2.findViewById(R.id.layout_news_viewpager_image2);
		TextView tv2 = (TextView) vew2.findViewById(R.id.layout_news_viewpager_tv2);
		if (newsEntyList != null && newsEntyList.size() > 0) {
			NewsEnty enty = newsEntyList.get(1);
			bitmapManager.loadBitmap(enty.getShowimage(), imgView2, BitmapFactory.decodeResource(getResources(), R.drawable.listview_big_deafbitmap));
			tv2.setText(enty.getTitle());
		}
		list.add(vew2);
		/* -3 */
		ImageView imgView3 = (ImageView) vew3.findViewById(R.id.layout_news_viewpager_image3);
		TextView tv3 = (TextView) vew3.findViewById(R.id.layout_news_viewpager_tv3);
		if (newsEntyList != null && newsEntyList.size() > 0) {
			NewsEnty enty = newsEntyList.get(2);
			bitmapManager.loadBitmap(enty.getShowimage(), imgView3, BitmapFactory.decodeResource(getResources(), R.drawable.listview_big_deafbitmap));
			tv3.setText(enty.getTitle());
		}

		list.add(vew3);

		viewPager.setAdapter(new MyPagerAdapter(list));
		viewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
		viewPager.setCurrentItem(0);
		// Ids 1000 and 10001 let handlerMessage show or hide the pager and indicator when
		// switching channels.
		viewPager.setId(1000);
		headLayout.addView(viewPager);

		/* 索引 */
		ImageView index = new ImageView(this);
		index.setBackgroundResource(R.drawable.indicate1);
		// The page listener finds the indicator by this tag.
		index.setTag("index");
		index.setId(10001);

		RelativeLayout.LayoutParams lpi = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lpi.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpi.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		headLayout.addView(index, lpi);

		return headLayout;

	}

	/**
	 * Serves a fixed list of three views; each view is added on instantiate and removed on
	 * destroy.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		private List<View> viewList;

		public MyPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public void destroyItem(View v, int position, Object obj) {
			((ViewPager) v).removeView(viewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public Object instantiateItem(View v, final int position) {

			View v1 = viewList.get(position);

			// The click opens the focus entry at the same position in firstEnties.
			v1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					gotoContent(firstEnties, position);
				}
			});

			((ViewPager) v).addView(v1);
			// The view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return viewList.get(position);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returns null, so no pager state is saved.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			if (headview != null) {
				ImageView view = (ImageView) headview.findViewWithTag("index");

				switch (position) {
				case 0:
					view.setBackgroundResource(R.drawable.indicate1);
					break;
				case 1:
					view.setBackgroundResource(R.drawable.indicate2);
					break;
				case 2:
					view.setBackgroundResource(R.drawable.indicate3);
					break;

				}

			}

		}
	}

	/**
	 * 频道
	 */
	private void getNews(String url, boolean isLoad) {
		System.out.println(current_title + "*********" + isLoad);
		if (current_title == 0) {
			if (isLoad) {
				new Thread(new ShowNews(url, isLoad, true)).start();
			} else {
				new Thread(new ShowNewsFouce(url)).start(); // 焦点刷新
			}

		} else {
			new Thread(new ShowNews(url, isLoad, false)).start();
		}
	}

	/**
	 * Runs on the UI thread for every message the workers and timer post.
	 */
	private void handlerMessage(Message msg) {
		if (msg.what == TITILE_DOWNL_H) { // 频道
			titleGroup.removeAllViews();
			for (int i = 0; i < newsTitleList.size(); i++) {
				setTitleView(i);
			}
			// Buttons are rebuilt on every channel download, but the current channel is only
			// checked, and so fetched, while no news is shown yet.
			if (newsEntyList.size() > 0) {
				return;
			}
			newsListView.setPullLoadEnable(true);
			RadioButton r = (RadioButton) titleGroup.getChildAt(current_title);
			// Checking the button fires onCheckedChanged, which starts the first page fetch.
			r.setChecked(true);

		} else if (msg.what == REFRESHH) { // 新闻列表刷新
			ArrayList<NewsEnty> tempList = (ArrayList<NewsEnty>) msg.obj;
			newsEntyList.clear();
			newsEntyList.addAll(tempList);
			// A new adapter replaces the old one on every refresh.
			adapter = new NewsAdapter(this, newsEntyList, appContext); // 填充数据

			if (current_title == 0) {

				// E.g. 3 focus entries plus 20 body entries arrive as 23; firstEnties gets the
				// first 3 and the list keeps 20.
				firstEnties.clear();
				for (int i = 0; i < 3; i++) {
					firstEnties.add(newsEntyList.get(i));
				}
				// The header is built again on each refresh of this channel, while the three focus
				// items are still at indexes 0 to 2. Other channels only hide the pager and the
				// indicator.
				if (headview != null) {
					newsListView.removeHeaderView(headview);
				}
				headview = getHeadView();

				newsListView.addHeaderView(headview);
				headview.findViewById(1000).setVisibility(View.VISIBLE); // 捆绑焦点图控件
				headview.findViewById(10001).setVisibility(View.VISIBLE);// 捆绑焦点图索引
				for (int i = 0; i < 3; i++) {
					newsEntyList.remove(0); // 焦点图移除
				}

			} else if (headview != null) {
				headview.findViewById(1000).setVisibility(View.GONE); // 解绑焦点图控件
				headview.findViewById(10001).setVisibility(View.GONE);
			}

			// Order: show the data, hide the progress bar, stop both pull spinners, then start the
			// count lookup on what is shown.
			newsListView.setPullLoadEnable(true);
			newsListView.setAdapter(adapter); // 填充数据
			progressBar.setVisibility(View.GONE);
			onLoad(); // 开始和初始化状态

			getListEntysWithComments(newsEntyList);
			

		} else if (msg.what == LOADMOREH) {
			@SuppressWarnings("unchecked")
			ArrayList<NewsEnty> tempList = (ArrayList<NewsEnty>) msg.obj;

			newsEntyList.addAll(tempList);
			adapter.notifyDataSetChanged();
			onLoad();
			// The lookup covers the whole list again, not only the appended page.
			getListEntysWithComments(newsEntyList);
		} else if (msg.what == LOADTITLES_FAIL_H) { // 加载失败

			// Restarts the channel download if online, then clears the progress bar and spinners.
			loadWrong();
			progressBar.setVisibility(View.GONE);
			onLoad();
		} else if (msg.what == UPDATE_VIEWPAGER_H) {
			if (viewPager != null) {
				int currentItem = viewPager.getCurrentItem();
				// Cycles 0 to 1 to 2 and back to 0, scrolling smoothly.
				currentItem = currentItem == 2 ? 0 : currentItem + 1;
				viewPager.setCurrentItem(currentItem, true);
			}
		} else if (msg.what == UPDATE_COMMETS_H) {
			// The counts were set on the entries themselves, so rows loaded or refreshed since the
			// lookup began stay as they are.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each entry's URL serves as its id; the worker gets a copy of the list so later changes to
	 * newsEntyList don't affect its loop, while the entries themselves are shared.
	 */
	public void getListEntysWithComments(ArrayList<NewsEnty> tempList) {
		List<String> idsList = new ArrayList<String>();
		for (int i = 0; i < tempList.size(); i++) {

			idsList.add(tempList.get(i).getUrl());
		}
		new Thread(new getCommentsWithId(idsList, new ArrayList<NewsEnty>(tempList))).start();
	}

	/**
	 * The button id is the channel index, so onCheckedChanged can use checkedId directly; the tag
	 * holds the name, which onActivityResult matches after a reorder.
	 */
	private void setTitleView(int i) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(radioWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		RadioButton r = (RadioButton) LayoutInflater.from(this).inflate(R.layout.top_second_radiobt, null);
		r.setGravity(Gravity.CENTER);
		String name = newsTitleList.get(i).getName();

		r.setText(name);
		r.setTag(name);
		r.setTextScaleX(1.1f);
		r.setId(i);
		titleGroup.addView(r, params);

	}

	private int getwidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Six buttons fill the screen width.
		return metrics.widthPixels / 6;
	}

	private void initView() {

		titleGroup = (RadioGroup) findViewById(R.id.news_linearLayout_title);
		titleGroup.setOnCheckedChangeListener(this);
		newsListView = (XListView) findViewById(R.id.layout_news_xListView);
		findViewById(R.id.news_button_plus).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.refresh_progressbar_news);
		refreshTv = (TextView) findViewById(R.id.news_refresh_tv);
		refreshTv.setOnClickListener(this);

	}

	private void onLoad() {
		newsListView.stopRefresh();
		newsListView.stopLoadMore();
		newsListView.setRefreshTime("刚刚");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws rows so read flags set before opening an article appear.
		if (adapter != null) { // 刷新适配器
			adapter.notifyDataSetChanged();
		}

		if (current_title == 0) {

			if (myTimer == null) {
				myTimer = new Timer();
			}

			// A TimerTask cannot be scheduled twice, so an existing one is cancelled and replaced.
			if (myTimerTask == null) {

				myTimerTask = new MyTimerTask();

			} else {
				myTimerTask.cancel();
				myTimerTask = new MyTimerTask();
			}

			// First advance after 5 seconds, then every 5 seconds.
			myTimer.schedule(myTimerTask, 5000, 5000);
		} else {
			// Other channels have no pager, so the timer is stopped.
			if (myTimer != null) {
				myTimer.cancel();
				myTimer = null;
			}

			if (myTimerTask != null) {
				myTimerTask.cancel();
				myTimerTask = null;
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (myTimer != null) {
			myTimer.cancel();
			myTimer = null;
		}
	}

	/**
	 * 获取新闻频道：网络数据与文件缓存比对
	 */
	public class GetNewsTitleList implements Runnable {

		@Override
		public void run() {
			String html;
			ArrayList<NewsTitle> tempNewsTitleList = new ArrayList<NewsTitle>();
			int msg = TITILE_DOWNL_H;
			@SuppressWarnings("unchecked")
			ArrayList<NewsTitle> newsTitleListFromFile = (ArrayList<NewsTitle>) appContext.readObject(TITLES_FLAG); // 获取文件缓存的数据

			html = StringUtils.getHtmlByUrl("http://www.radio.example/app/mclient/category.html?uuu");
			if (!StringUtils.isEmpty(html)) {
				ArrayList<NewsTitle> newsTitleListFromWeb = newsTitlesListParse(html);
				if (newsTitleListFromWeb != null && newsTitleListFromWeb.size() > 0) { // 解析数据成功
					if (newsTitleListFromFile == null || newsTitleListFromFile.size() <= 0) {
						appContext.saveObject(newsTitleListFromWeb, TITLES_FLAG);
						newsTitleList = newsTitleListFromWeb;
					} else {
						// Matching ignores order: each cached entry counts once if any downloaded
						// entry has the same name and href.
						if (newsTitleListFromFile.size() == newsTitleListFromWeb.size()) {
							int matchCount = 0;
							for (int i = 0; i < newsTitleListFromFile.size(); i++) {
								NewsTitle newsTitleFromFile = newsTitleListFromFile.get(i);
								String nameFromFile = newsTitleFromFile.getName();
								String hrefFromFile = newsTitleFromFile.getHref();

								for (int j = 0; j < newsTitleListFromWeb.size(); j++) {
									NewsTitle newsTitleFromWeb = newsTitleListFromWeb.get(j);
									String nameFromWeb = newsTitleFromWeb.getName();
									String hrefFromWeb = newsTitleFromWeb.getHref();
									if (nameFromWeb.equals(nameFromFile) && hrefFromWeb.equals(hrefFromFile)) {
										matchCount++;
										break;
									}

								}

							}

							// E.g. cached [B, A] and downloaded [A, B] give matchCount 2, so the
							// cached order is kept; one renamed channel gives 1 and the download
							// replaces the cache.
							if (matchCount == newsTitleListFromWeb.size()) {
								newsTitleList = newsTitleListFromFile; // 解析成功，保持一致
							} else {

								appContext.saveObject(newsTitleListFromWeb, TITLES_FLAG);
								newsTitleList = newsTitleListFromWeb;

							}

						} else {
							appContext.saveObject(newsTitleListFromWeb, TITLES_FLAG);
							newsTitleList = newsTitleListFromWeb; // 文件缓存和网络缓存不一致
						}

					}
				} else if (newsTitleListFromFile != null && newsTitleListFromFile.size() > 0) {
					newsTitleList = newsTitleListFromFile;
				} else {
					msg = LOADTITLES_FAIL_H; // 解析网络数据失败，文件缓存也没有
				}

			} else {// 网络请求失败
				if (newsTitleListFromFile != null && newsTitleListFromFile.size() > 0) {

					newsTitleList = newsTitleListFromFile;
				} else {
					msg = LOADTITLES_FAIL_H; // 网络请求失败,文件缓存也没有
				}

			}

			handler.sendEmptyMessage(msg);

		}
	}

	/**
	 * Keeps only direct children of body whose title attribute contains "mc_news_"; name is the
	 * element's text and href its href attribute.
	 */
	private ArrayList<NewsTitle> newsTitlesListParse(String html) { // 解析新闻频道
		ArrayList<NewsTitle> tempNewsTitleList = new ArrayList<NewsTitle>();
		Document d = Jsoup.parse(html);
		Element e = d.body();
		Elements es = e.children();
		for (int i = 0; i < es.size(); i++) {
			NewsTitle newtTitle = new NewsTitle();
			String href = es.get(i).attr("href"); // 取出数组属性里面的href标签，可以取出url地址
			String text = es.get(i).text(); // 字符串
			String title = es.get(i).attr("title"); // 获取标题
			// Jsoup returns an empty string for a missing attribute, so elements without a title
			// are skipped.
			if (title.contains("mc_news_")) {

				newtTitle.setHref(href);
				newtTitle.setName(text);
				newtTitle.setTitle(title);
				tempNewsTitleList.add(newtTitle);
			}
		}

		return tempNewsTitleList;

	}

	private void setTitles() {
		new Thread(new GetNewsTitleList()).start();
	}

	/**
	 * Fetches one page for refresh or load-more on a worker thread.
	 */
	public class ShowNews implements Runnable {
		String url;
		boolean isLoadmore = false;
		boolean isThreeType = false;

		public ShowNews(String url, boolean isLoadmore, boolean isThreeType) {
			this.url = url;
			this.isLoadmore = isLoadmore;
			this.isThreeType = isThreeType;

		}

		@Override
		public void run() {
			String html = ApiClient.getHtml(appContext, url);
			// A page counts as fetched only when it is non-empty and contains "pages_count";
			// failures post LOADTITLES_FAIL_H with the URL, which the handler doesn't read.
			if (!StringUtils.isEmpty(html) && html.contains("pages_count")) { // 请求成功
				ArrayList<NewsEnty> tempNewsList = newsListParse(html, isThreeType);

				if (tempNewsList != null && tempNewsList.size() > 0) { // 解析成功
					Message msg = new Message();
					msg.obj = tempNewsList;
					if (isLoadmore) {
						msg.what = LOADMOREH;
					} else {
						msg.what = REFRESHH;
					}

					handler.sendMessage(msg);
				} else { // 解析失败

					Message msg = new Message();
					msg.obj = url;
					msg.what = LOADTITLES_FAIL_H;
					handler.sendMessage(msg);
				}

			} else { // 请求失败
				Message msg = new Message();
				msg.obj = url;
				msg.what = LOADTITLES_FAIL_H;
				handler.sendMessage(msg);
			}

		}

	}

	/**
	 * Also updates pages_count as a side effect, from the worker thread that calls it.
	 */
	private ArrayList<NewsEnty> newsListParse(String result, boolean isThreeType) {// 解析新闻列表

		Document d = Jsoup.parse(result);
		Element e = d.body();
		pages_count = StringUtils.toInt(e.attr("pages_count"));
		Elements es = e.children();
		ArrayList<NewsEnty> tempNewsList = new ArrayList<NewsEnty>();
		for (int i = 0; i < es.size(); i++) {
			// Only children with id "item" become entries; their fields come from descendant
			// elements with ids title, url, summary, images, datetime and source.
			if (es.get(i).id().equals("item")) { // 真正新闻
				NewsEnty news = new NewsEnty();
				String title = es.get(i).getElementById("title").text(); // 字符串
				String url = es.get(i).getElementById("url").text(); // 字符串

				String idString = null;
				if (url.contains("/")) {
					// Drops everything through the last slash and the trailing five characters,
					// e.g. "a/b/123.html" gives "123"; without a slash the id stays null.
					idString = url.substring((url.lastIndexOf('/') + 1), (url.length() - ".html".length()));
				}

				news.setTitle(title);
				news.setId(idString);
				news.setSummary(es.get(i).getElementById("summary").text());
				news.setUrl(url);
				String[] urls = es.get(i).getElementById("images").text().split(";");
				String time = es.get(i).getElementById("datetime").text();
				news.setTime(time);
				news.setImages(urls);
				// The last image is the one shown, e.g. "x.jpg;y.jpg" shows "y.jpg".
				news.setShowimage(urls[urls.length - 1]);
				news.setCf(es.get(i).getElementById("source").text());
				if (isThreeType) {
					news.setType(3);
				} else {
					news.setType(1);
				}

				// Marks the entry read when the property stored under its title plus "_id" equals
				// "kanguo".
				if ("kanguo".equals(appContext.getProperty(title + "_id"))) {

					news.setIsclick(true);
				}
				tempNewsList.add(news);
			}
		}

		return tempNewsList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_refresh_tv:
			reSet();
			break;
		case R.id.news_button_plus: // 新闻频道增加按钮

			// Only opens the channel editor once channels are loaded; the edited list returns
			// through onActivityResult.
			if (newsTitleList != null && newsTitleList.size() > 0) {
				Intent _intent = new Intent(this, MoreTitle.class);
				_intent.putExtra("list", newsTitleList);
				startActivityForResult(_intent, REQUESCODE);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Channel button ids equal channel indexes, so checkedId selects the href.
		if (checkedId != -1) { // id=-1表示clearCheck()清除了选中

			if (isRefresh) {
				progressBar.setVisibility(View.VISIBLE);
				if (checkedId == 0) {
					new Thread(new ShowNewsFouce(newsTitleList.get(checkedId).getHref())).start(); // 焦点刷新
				} else {
					new Thread(new ShowNews(newsTitleList.get(checkedId).getHref(), false, false)).start();
				}

				// Set before the worker posts, so handlerMessage sees the new channel when the
				// result arrives.
				current_title = checkedId;
				current_page = 0;
			}

		}

		isRefresh = true;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUESCODE) {
			// Remembers the selected channel's name, since its index may change in the edited
			// list.
			String s = (String) titleGroup.getChildAt(current_title).getTag();

			newsTitleList = (ArrayList<NewsTitle>) data.getSerializableExtra("newstitles");
			titleGroup.removeAllViews();
			for (int i = 0; i < newsTitleList.size(); i++) {
				setTitleView(i);
				RadioButton r = (RadioButton) titleGroup.getChildAt(i);
				if (r.getTag().equals(s)) {
					// clearCheck fires onCheckedChanged with -1, which resets isRefresh to true,
					// so isRefresh must be set false after it for the following setChecked to skip
					// refetching.
					titleGroup.clearCheck();
					isRefresh = false;
					r.setChecked(true);
					// The shown content is kept; only its index is updated. If the name isn't
					// found, no button is checked and current_title is unchanged.
					current_title = i;
				}

			}

		}

	}

	/**
	 * Runs on the Timer thread, so it only posts a message and the pager moves on the UI thread.
	 */
	class MyTimerTask extends TimerTask { // 定时切换焦点图

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = UPDATE_VIEWPAGER_H;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 焦点新闻刷新
	 */
	public class ShowNewsFouce implements Runnable {
		private String url;

		private ArrayList<NewsEnty> tempNewsLists = new ArrayList<NewsEnty>();

		public ShowNewsFouce(String url) {
			super();
			this.url = url;
		}

		@Override
		public void run() {

			String head = ApiClient.getHtml(appContext, "http://www.radio.example/app/mclient/news_hot/focus/");
			String html = ApiClient.getHtml(appContext, url);
			// Both pages must be non-empty, and the channel page must contain "pages_count", or
			// the refresh fails.
			if (!StringUtils.isEmpty(html) && !StringUtils.isEmpty(head) && html.contains("pages_count")) { // 请求成功
				// The focus page is parsed first, so pages_count ends up taken from the channel
				// page.
				ArrayList<NewsEnty> headList = newsListParse(head, true);
				ArrayList<NewsEnty> bodyList = newsListParse(html, true);

				if (bodyList != null && bodyList.size() > 0 && headList != null && headList.size() > 0) { // 解析成功
					tempNewsLists.addAll(headList);
					tempNewsLists.addAll(bodyList);

					Message msg = new Message();
					msg.obj = tempNewsLists;

					msg.what = REFRESHH;

					handler.sendMessage(msg);
				} else { // 解析失败

					Message msg = new Message();
					msg.obj = url;
					msg.what = LOADTITLES_FAIL_H;
					handler.sendMessage(msg);
				}

			} else { // 请求失败
				Message msg = new Message();
				msg.obj = url;
				msg.what = LOADTITLES_FAIL_H;
				handler.sendMessage(msg);
			}

		}

	}

	/**
	 * Fetches review and click counts for a snapshot of entries and writes them onto those
	 * entries.
	 */
	class getCommentsWithId implements Runnable {

		List<String> idsList;
		ArrayList<NewsEnty> tempEnties;
		ArrayList<NewsEnty> newTempEnties = new ArrayList<NewsEnty>();

		public getCommentsWithId(List<String> idsList, ArrayList<NewsEnty> tempEnties) {
			this.idsList = idsList;
			this.tempEnties = tempEnties;
		}

		@Override
		public void run() {
			if (idsList != null && idsList.size() > 0) {
				String str = ApiClient.getNewsDataString(idsList);
				try {
					JSONObject jo = new JSONObject(str);
					for (int i = 0; i < tempEnties.size(); i++) {

						NewsEnty singleNews = tempEnties.get(i);
						String url = singleNews.getUrl();

						// The response is a JSON object keyed by entry URL.
						JSONObject singleObject = jo.optJSONObject(url);
						// If the response isn't JSON or lacks an entry's URL, the exception ends
						// the loop silently; entries already updated keep their counts but no
						// refresh message is posted.
						singleNews.setPostEnty(new PostEnty(0, singleObject.optLong("review")));
						singleNews.setScan(singleObject.optLong("click"));

						newTempEnties.add(singleNews);

					}

					Message msg = new Message();
					msg.what = UPDATE_COMMETS_H;
					msg.obj = newTempEnties;
					handler.sendMessage(msg);

				} catch (Exception e) {

				}

			}

		}

	}

}
