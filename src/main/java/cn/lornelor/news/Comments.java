/*
 * Activity with two switchable lists: recommended news scraped from an HTML page, and featured
 * comments read from a JSON API. Each fetch runs on a new thread, parses the response and posts a
 * Message to handler, which swaps or extends the list and its adapter on the UI thread. remenTJ
 * picks which list refresh, load-more and item clicks act on, while current_page and pages_count
 * are shared by both lists and pages_count is overwritten by whichever parse ran last. After
 * recommended news arrives, a second thread looks up comment and view counts for every entry and
 * asks the adapter to redraw.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornelor.news.adapter.JCCommentsAdapter;
import cn.lornelor.news.adapter.ReTieTuiJianAdapter;
import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.StringUtils;
import cn.lornelor.news.model.JCComments;
import cn.lornelor.news.model.NewsEnty;
import cn.lornelor.news.model.PostEnty;
import cn.lornelor.news.widget.XListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 显示 推荐与精彩评论 界面
 * 
 */
public class Comments extends Activity implements View.OnClickListener {

	APPContext appContext;
	
	Handler handler;
	
	RadioGroup radioGroup;
	
	XListView xListView;
	ProgressBar progressBar;
	TextView refreshTv;

	// 标记推荐 精彩 true为推荐
	boolean remenTJ=false;
	
	// newslist分页数量
	public int pages_count = 0;
	
	// 当前页数
	public int current_page = 0;

	// 推荐新闻列表
	ArrayList<NewsEnty> RMList = new ArrayList<NewsEnty>();

	// 精彩评论列表
	List<JCComments> JCList = new ArrayList<JCComments>();

	// 推荐 listview  adapter
	ReTieTuiJianAdapter newsAdapter;
	
	// 精彩Listview adapter
	JCCommentsAdapter jcCommentsAdapter;

	/**
	 * Message codes posted by the worker threads; MISSTACKH reports any failed fetch or parse.
	 */
	private static final int MISSTACKH = 3;

	private static final int REMEN = 4;

	private static final int REMENLOADMORE = 5;
	
	private static final int UPDATE_COMMETS_H=6;
	
	private static final int JCPL=7;
	
	private static final int JCPLLOADMORE=8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appContext=(APPContext) getApplication();
		
		setContentView(R.layout.layout_comments);
		initTitle();
		
		initBody();
		
		// Built on the UI thread before reSet starts the first fetch, so every worker message is
		// handled on that thread.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handlerMess(msg);
			}
		};
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// List positions are one ahead of the data index, so position 1 opens item 0;
				// clicks are ignored while the current list is empty.
				if (remenTJ&&RMList.size()>0) {
					gotoContent(position-1);
				}else if (!remenTJ&&JCList.size()>0) {
					gotoCommentsContent(position-1);
				}
			}
		});
		
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				current_page = 0;
				xListView.setPullLoadEnable(true);
				if (remenTJ) {
					String url="http://news.example/app/mclient/rec_hot/";
					getCommentsListRemen(url,false);
				}else {
					getJCPLList(false);
				}
			}
			
			@Override
			public void onLoadMore() {
				//已经加载到最后一页
				if (current_page >= pages_count-1) {
					xListView.setPullLoadEnable(false);
					Toast.makeText(Comments.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
				}else {
					current_page++;
					if (remenTJ) {
						String url="http://news.example/app/mclient/rec_hot/";
						// Page 0 is the bare address and page n is "index_n.html", e.g.
						// "index_2.html".
						url += "index_" + current_page + ".html";
						getCommentsListRemen(url,true);
					}else {
						// The featured-comment thread reads current_page when it runs, so the
						// increment above must come first.
						getJCPLList(true);
					}
				}
				
			}
		});
		
		remenTJ=true;
		reSet();
	}
	
	
	/**
	 * Fetches only with a network; otherwise shows the tap-to-retry text, whose click calls reSet
	 * again.
	 */
	private void reSet(){
		xListView.setPullLoadEnable(true);
		if (appContext.isNetworkConnected()) {
			current_page=0;
			if (remenTJ) {
				String url="http://news.example/app/mclient/rec_hot/";
				getCommentsListRemen(url,false);
			}else {
				getJCPLList(false);
			}
			progressBar.setVisibility(View.VISIBLE);
			refreshTv.setVisibility(View.GONE);
		}else {
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			refreshTv.setText("请您检查网络后，点击重新加载");
			refreshTv.setVisibility(View.VISIBLE);
		}
	}
	
	private void initBody(){
		xListView=(XListView) findViewById(R.id.layout_comments_xListView);
		progressBar=(ProgressBar) findViewById(R.id.refresh_progressbar_comments);
		refreshTv=(TextView) findViewById(R.id.comments_refresh_tv);
		refreshTv.setOnClickListener(this);
		
	}
	
	
	/**
	 * Runs on the UI thread via handler; msg.obj carries the parsed list for the list cases.
	 */
	private void handlerMess(Message msg){
		switch (msg.what) {
		case MISSTACKH:
			Toast.makeText(this, "加载失败,请您检查网络后重试", Toast.LENGTH_SHORT).show();
			progressBar.setVisibility(View.GONE);
			onLoad();
			break;
		// 推荐
		case REMEN:
			// A fresh load replaces the list and the adapter, then starts the count lookup for the
			// new entries.
			RMList=(ArrayList<NewsEnty>) msg.obj;
			
			newsAdapter=new ReTieTuiJianAdapter(this, RMList,appContext);
			xListView.setAdapter(newsAdapter);
			xListView.setPullLoadEnable(true);
			progressBar.setVisibility(View.GONE);
			onLoad();
			getListEntysWithComments(RMList);
			break;
		case REMENLOADMORE:
			ArrayList<NewsEnty> tempList=(ArrayList<NewsEnty>) msg.obj;
			// Appends in place so the existing adapter keeps its data; the count lookup then
			// covers the whole list again.
			RMList.addAll(tempList);
			if (newsAdapter!=null) {
				newsAdapter.notifyDataSetChanged();
			}
			xListView.setPullLoadEnable(true);
			
			//获取评论
			getListEntysWithComments(RMList);
			break;
		// 获取评论数事件
		case UPDATE_COMMETS_H:
			// The counts were set on the entries themselves, so rows loaded or refreshed since the
			// lookup began stay as they are.
			newsAdapter.notifyDataSetChanged();
			break;
		//精彩
		case JCPL:
			// Replaces the featured-comment list and binds a new adapter to it.
			JCList=(ArrayList<JCComments>) msg.obj;
			jcCommentsAdapter=new JCCommentsAdapter(this, JCList);
			xListView.setAdapter(jcCommentsAdapter);
			xListView.setPullLoadEnable(true);
			progressBar.setVisibility(View.GONE);
			onLoad();
			break;
		case JCPLLOADMORE:
			ArrayList<JCComments> jcTempList=(ArrayList<JCComments>) msg.obj;
			JCList.addAll(jcTempList);
			if (jcCommentsAdapter!=null) {
				jcCommentsAdapter.notifyDataSetChanged();
			}
			xListView.setPullLoadEnable(true);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Ends both the pull-to-refresh and load-more states and stamps the refresh time.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}

	private void initTitle(){
		radioGroup=(RadioGroup) findViewById(R.id.comments_group);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any tab change restarts from page 0 and shows the progress bar until the handler
				// hides it.
				progressBar.setVisibility(View.VISIBLE);
				current_page=0;
				switch (checkedId) {
				case R.id.tujian_comments_bt:
					String url="http://news.example/app/mclient/rec_hot/";
					getCommentsListRemen(url,false);
					remenTJ=true;
					break;
				case R.id.jingcai_comments_bt:
					getJCPLList(false);
					remenTJ=false;
					break;

				default:
					break;
				}
			}
		});
	}
	
	// 为新闻列表获取评论数与浏览数
	public void getListEntysWithComments(ArrayList<NewsEnty> tempList) {
		// The thread receives a copy of the list but the same NewsEnty objects, so counts it sets
		// appear in the adapter's rows.
		List<String> idsList = new ArrayList<String>();
		for (int i = 0; i < tempList.size(); i++) {
			idsList.add(tempList.get(i).getUrl());
		}
		new Thread(new getCommentsWithId(idsList, new ArrayList<NewsEnty>(tempList))).start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comments_refresh_tv:
			reSet();
			break;

		default:
			break;
		}
	}
	
	private void gotoCommentsContent(int position){
		Intent intent=new Intent(this, CommentsContent.class);
		// The formatted subject becomes the title and the raw subject is sent as "sub"; nothing
		// opens if the title or url is empty.
		String title = JCList.get(position).getSubject();
		title = StringUtils.formatString(title);
		String url = JCList.get(position).getUrl();
		String sub=JCList.get(position).getSubject();
		if (!StringUtils.isEmpty(title)&&!StringUtils.isEmpty(url)) {
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.putExtra("sub", sub);
			startActivity(intent);
		}
	}
	
	private void gotoContent(int position){
		NewsEnty n = RMList.get(position);
		// Marks the entry as read before leaving; onResume redraws the list so the row shows the
		// mark.
		n.setIsclick(true);
		Intent intent = new Intent(this, NewsContent.class);
		intent.putExtra("flag", false);
		intent.putExtra("content", n);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws rows whose read mark changed while another screen was open.
		if (remenTJ&&newsAdapter!=null) {
			newsAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Any exception while parsing, including a missing "list" array, posts MISSTACKH instead of a
	 * list.
	 */
	private void getJCPLList(final boolean loadmore){
		new Thread(){
			public void run(){
				String str=ApiClient.getJCPLList(current_page);
				try {
					JSONObject jo=new JSONObject(str);
					ArrayList<JCComments> tempJcplList=jcplListParse(jo);
					
					Message msg=new Message();
					msg.obj=tempJcplList;
					if (loadmore) {
						msg.what=JCPLLOADMORE;
					}else {
						msg.what=JCPL;
					}
					handler.sendMessage(msg);
				} catch (Exception e) {
					handler.sendEmptyMessage(MISSTACKH);
				}
			}
		}.start();
	}
	
	private void getCommentsListRemen(final String url,final boolean loadmore) {
		new Thread() {
			public void run() {
				// An empty page posts MISSTACKH and leaves the list unchanged.
				String html = ApiClient.getHtml(appContext, url);
				// An empty page reports the failure and leaves the list as it is.
				if (StringUtils.isEmpty(html)) {
					handler.sendEmptyMessage(MISSTACKH);
				} else {
					ArrayList<NewsEnty> newsEnty = newsListParse(html, false);
					Message msg = new Message();
					msg.obj = newsEnty;
					if (loadmore) {
						msg.what = REMENLOADMORE;
					} else {
						msg.what = REMEN;
					}
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	// 新闻列表解析
	private ArrayList<NewsEnty> newsListParse(String html, boolean isThreeType) {
		Document d = Jsoup.parse(html);
		Element e = d.body();
		// newslist总页数
		pages_count = StringUtils.toInt(e.attr("pages_count"));
		Elements es = e.children();
		ArrayList<NewsEnty> tempNewsList = new ArrayList<NewsEnty>();
		for (int i = 0; i < es.size(); i++) {
			// Only direct children of body with id "item" become entries.
			if (es.get(i).id().equals("item")) {
				NewsEnty news = new NewsEnty();
				String title = es.get(i).getElementById("title").text();
				String url = es.get(i).getElementById("url").text();
				news.setTitle(title);
				news.setSummary(es.get(i).getElementById("summary").text());
				news.setUrl(url);
				// The id is the last path segment without its five-character suffix:
				// ".../news/123.html" gives "123".
				String idString = url.substring(
						url.lastIndexOf('/') + 1, url.length() - 5);
				// Image addresses are separated by ";" and the last one is shown in the list;
				// empty text gives one empty address.
				String[] urls = es.get(i).getElementById("images")
						.text().split(";");
				String time = es.get(i).getElementById("datetime").text();
				news.setTime(time);
				news.setCf(es.get(i).getElementById("source").text());
				news.setImages(urls);
				news.setId(idString);
				news.setShowimage(urls[urls.length - 1]);
				if (isThreeType) {
					news.setType(3);
				} else {
					news.setType(1);
				}
				// 取得新闻点击过的标记（根据标题来判断）
				if ("kanguo".equals(appContext.getProperty(title + "_id"))) {
					news.setIsclick(true);
				}
				tempNewsList.add(news);
			}
		}
		return tempNewsList;
	}
	
	
	//精彩评论列表数据解析
	private ArrayList<JCComments> jcplListParse(JSONObject jo){
		ArrayList<JCComments> tempJcplList=new ArrayList<JCComments>();
		//分页总数
		pages_count=jo.optInt("pages");
		JSONArray listArray=jo.optJSONArray("list");
		for (int i = 0; i < listArray.length(); i++) {
			JCComments comment=new JCComments();
			JSONObject singelJo=listArray.optJSONObject(i);
			comment.setSubject(singelJo.optString("title"));
			comment.setContent(singelJo.optString("content"));
			comment.setUser(singelJo.optString("user"));
			comment.setUrl(singelJo.optString("url"));
			
			tempJcplList.add(comment);
		}
		return tempJcplList;
	}
	
	/**
	 * Background lookup of counts for one batch of entries, matched to the response by url.
	 */
	class getCommentsWithId implements Runnable {

		List<String> idsList;
		ArrayList<NewsEnty> tempEnties;
		ArrayList<NewsEnty> newTempEnties = new ArrayList<NewsEnty>();

		public getCommentsWithId(List<String> idsList,
				ArrayList<NewsEnty> tempEnties) {
			this.idsList = idsList;
			this.tempEnties = tempEnties;
		}

		@Override
		public void run() {
			if (idsList != null && idsList.size() > 0) {
				// The response is a JSON object keyed by each entry's url.
				String str=ApiClient.getNewsDataString(idsList);
				try {
					JSONObject jo=new JSONObject(str);
					for (int i = 0; i < tempEnties.size(); i++) {
						NewsEnty singleNews=tempEnties.get(i);
						String url=singleNews.getUrl();
						// An entry missing from the response throws here, which drops the whole
						// batch silently with no message.
						JSONObject singleObject=jo.optJSONObject(url);
						// 评论数
						singleNews.setPostEnty(new PostEnty(0L,singleObject.optLong("review")));
						// 浏览数
						singleNews.setScan(singleObject.optLong("click"));
						
						newTempEnties.add(singleNews);
					}
					
					Message msg = new Message();
					msg.what = UPDATE_COMMETS_H;
					msg.obj = newTempEnties;
					// The handler reads only the code; the counts already sit on the shared
					// entries.
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			}
		}
		
	}
	 
	
}
