/*
 * Shows the paged comments for the article whose title, url and sub text arrive as intent extras,
 * and lets the user post a comment or share the article. Worker threads running GetPost or
 * PublishPost call ApiClient and report back through handler, whose handlerMessage runs on the
 * main thread and updates the list, the count and the progress indicators. GetPost reads
 * current_page, loadMoreFlag and url and writes pages_count and rows, so callers set the page and
 * mode before starting the thread. Share results arrive through the PlatformActionListener
 * callbacks and are turned into handler messages the same way.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornelor.news.adapter.CommentsContentAdapter;
import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.StringUtils;
import cn.lornelor.news.widget.XListView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentsContent extends Activity implements View.OnClickListener ,PlatformActionListener
{
	/**
	 * Values of Message.what sent to handler by the worker threads and the share callbacks, each
	 * routed by handlerMessage.
	 */
	private static final int GENLISTITEMH=1;
	private static final int POSTSUSSCESSH=4;
	private static final int POSTFAILH=5;
	private static final int SSH=6;
	private static final int SCH=7;
	private static final int SFH=8;
	private static final int HIDE_PROGRESSBAR=9;
	APPContext appContext;
	XListView xListView;
	CommentsContentAdapter adapter; 
	ProgressBar progressBar;
	TextView refreshTv;
	TextView titleTv;
	TextView postTv;
	LinearLayout toWriterPage;
	LinearLayout writerPage;
	EditText postEt;

	/**
	 * Each row holds {user, content, createtime}; it is replaced on a first-page load and extended
	 * on a load-more.
	 */
	List<String[]> list=new ArrayList<String[]>();
	private Handler handler;
	String url,title,sub;
	/**
	 * pages_count and rows are written by GetPost from the response's "pages" and "rows";
	 * current_page is a zero-based page index.
	 */
	public int pages_count=0;
	public int current_page=0;
	public int rows=0;
	/**
	 * Chooses append (true) or replace (false) when a page result reaches handlerMessage.
	 */
	private boolean loadMoreFlag=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (APPContext) getApplication();
		
		 // Paired with stopSDK in onDestroy.
		 ShareSDK.initSDK(this);
		 setContentView(R.layout.layout_comments_content);
		 // initView has to run first because titleTv and progressBar are used below and by reSet.
		 initView();
		 
		Intent _intent=getIntent();
		
		 title=_intent.getStringExtra("title");
		url=_intent.getStringExtra("url");
		 sub=_intent.getStringExtra("sub");
		if(!StringUtils.isEmpty(title)) titleTv.setText(title);
		// Created on the main thread, so handleMessage runs there; it must exist before any
		// GetPost or PublishPost thread starts because they post to it.
		handler=new Handler(){
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				handlerMessage(msg);
				
			}
		};
		
		xListView.setXListViewListener(new XListView.IXListViewListener()
		{
			
			@Override
			public void onRefresh()
			{
				loadMoreFlag=false;
				current_page=0;
				xListView.setPullLoadEnable(true);
				new Thread(new GetPost()).start();
			}
			@Override
			public void onLoadMore()
			{
					// With pages_count 3 the pages are 0 to 2, so at current_page 2 loading stops;
					// with pages_count 0 (missing "pages") the test 0 >= -1 stops it at once.
					if(current_page>=(pages_count-1))
					{
					xListView.setPullLoadEnable(false);
					Toast.makeText(CommentsContent.this, "已经没有更多了", Toast.LENGTH_SHORT).show();
					}
					else
					{
						loadMoreFlag=true;
						// The page is advanced before the thread starts because GetPost reads
						// current_page only when run() begins.
						current_page++;	new Thread(new GetPost()).start();
					}	
						
				
				
			}
		});
		// Without a url nothing is fetched and the list stays empty.
		if(url!=null)reSet();
		
	}
	private void handlerMessage(Message msg)
	{
		switch (msg.what)
		{
		
		case GENLISTITEMH:
			
			postTv.setText(String.valueOf(rows));
			List<String[]> tempList=(List<String[]>) msg.obj;
			// Append mode: rows are added to the existing list and the adapter is told to redraw.
			if(loadMoreFlag)
			{
				list.addAll(tempList);
				if(adapter!=null)
					adapter.notifyDataSetChanged();
			}
			else
			{
				// Replace mode: a new adapter is set only when the page has rows, so an empty page
				// leaves the list view's current adapter in place.
				list=tempList;
				if(list!=null&&list.size()>0)
				{
					adapter=new CommentsContentAdapter(this, list);
					xListView.setAdapter(adapter);
				}
			}
			progressBar.setVisibility(View.GONE);
			xListView.setPullLoadEnable(true);
			onLoad();
			break;
			
		// Sent for an empty or failed fetch; it only stops the indicators and leaves the list as
		// it was.
		case HIDE_PROGRESSBAR:
			progressBar.setVisibility(View.GONE);
			xListView.setPullLoadEnable(true);
			onLoad();
			
			break;
		// Reloads from page 0, as the pull-down does, so the new comment and the new count appear.
		// The obj carried by the message is not used.
		case POSTSUSSCESSH:
			loadMoreFlag=false;
			current_page=0;
			new Thread(new GetPost()).start();
			goToReady();
			xListView.setPullLoadEnable(true);
			break;
		case POSTFAILH:
			
			Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
			goToReady();
			break;

		// For the three share results obj carries the platform name, which show turns into a
		// label.
		case SSH:
			
			show(msg,"分享成功");
			break;
		case SCH:
			
			show(msg,"分享取消");
			break;
		case SFH:
			
			show(msg,"分享失败");
			break;
		default:
			break;
		}
	}
	private void initView()
	{
		
		xListView=(XListView) findViewById(R.id.comments_content_listview);
		progressBar=(ProgressBar) findViewById(R.id.refresh_progressbar_comments);
		refreshTv=(TextView) findViewById(R.id.comments_refresh_tv);
		refreshTv.setOnClickListener(this);
		
		titleTv=(TextView) findViewById(R.id.comments_content_title_tv);
		postTv=(TextView) findViewById(R.id.comments_content_post_tv);
		toWriterPage=(LinearLayout) findViewById(R.id.comments_content_towriter_page);
		writerPage=(LinearLayout) findViewById(R.id.comments_content_writer_page);
		// Returning true consumes the touch, so any touch that reaches the writer page closes it
		// instead of passing through.
		writerPage.setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				goToReady();
				return true;
			}
		});
		findViewById(R.id.comments_content_towriter_bt).setOnClickListener(this);
		postEt=(EditText) findViewById(R.id.comments_content_writer_et);
		// The soft keyboard follows the focus of the edit box; readyToWrite's requestFocus is what
		// brings it up.
		postEt.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if(hasFocus)
				{
					InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(postEt, 0);
				}
				else
				{
					InputMethodManager imm=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(postEt.getWindowToken(), 0);
				}
			}
		});
		findViewById(R.id.comments_content_publish_ig).setOnClickListener(this);
		
		findViewById(R.id.layout_comments_content_back).setOnClickListener(this);
		findViewById(R.id.layout_comments_content_share).setOnClickListener(this);
		
		
	}
	/**
	 * Switches the bottom area back to the button that opens the writer.
	 */
	private void goToReady()
	{
		writerPage.setVisibility(View.GONE);
		postEt.setVisibility(View.GONE);
		toWriterPage.setVisibility(View.VISIBLE);
		
	}
	private void readyToWrite()
	{
		writerPage.setVisibility(View.VISIBLE);
		toWriterPage.setVisibility(View.GONE);
		postEt.setVisibility(View.VISIBLE);
		postEt.requestFocus();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.comments_refresh_tv:
			
			reSet();
			break;
		case R.id.comments_content_towriter_bt:
			readyToWrite();
			break;
		case R.id.comments_content_publish_ig:
			// The panel is closed first; sendPost still reads the text from postEt after it is
			// hidden.
			goToReady();
			sendPost();
			break;
		case R.id.layout_comments_content_back:
			finish();
			break;
		case R.id.layout_comments_content_share:
			share();
			break;
		
		default:
			break;
		}
		
	}
	
	/**分享*/
	private void share()
	{
		// Sharing needs both a title and a url; otherwise the tap does nothing.
		if(!StringUtils.isEmpty(title)&&!StringUtils.isEmpty(url))
		{
			shareShow(title, url);
		}
		
	}
	private void shareShow(String title,String url)
	{

		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(title);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(sub);
		
		oks.setUrl(url);
		oks.setSilent(false);
		// 启动分享GUI
		oks.setCallback(this);
		oks.show(this);
	}
	private void show(Message msg, String s)
	{
		String name=(String) msg.obj;
		// Only "SinaWeibo" and "TencentWeibo" are matched; any other platform name gets the third
		// label.
		if(name.equals("SinaWeibo"))name="新浪微博";
		else if(name.equals("TencentWeibo")) name="腾讯微博";
		else name="微信";
		toastMessage(name+s, Toast.LENGTH_SHORT);
	}
	private void toastMessage(String s, int time)
	{
		Toast.makeText(this, s, time).show();
		
	}
	private void sendPost()
	{
		String content=postEt.getText().toString();
		String email=appContext.getProperty("email");
		String pwd=appContext.getProperty("pwd");
		// With no stored email the settings screen opens and the check below skips the post; with
		// an email but no pwd nothing happens at all.
		if(email==null) gotoSetting();
		// content is only checked for null, so an empty text is still posted.
		if(content!=null&&email!=null&&pwd!=null&&url!=null)
		{
			publishPost(email, pwd, content, url);
		}
		
	}
	/**发布评论*/
	private void publishPost(String email,String pwd,String content,String url)
	{
		new Thread(new PublishPost(email,pwd,content,url)).start();
	}
	private void gotoSetting()
	{
		Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, Setting.class));
	}
	/**
	 * Takes copies of the values in its constructor so the worker thread never reads the views.
	 */
	public class PublishPost implements Runnable
	{
		String email,pwd,content,url;
		public  PublishPost(String email,String pwd,String content,String url)
		{
			this.email=email;
			this.pwd=pwd;
			this.content=content;
			this.url=url;
		}
		@Override
		public void run()
		{
			String reply=ApiClient.SendPost(appContext, email, pwd, content, url);
			// A reply such as "ok:12" splits into two parts and counts as success with "12" as
			// obj; a reply with no colon gives one part and counts as failure.
			String[] parts=reply.split(":");
			if(parts!=null&&parts.length>1)
			{
				Message msg=new Message();
				msg.obj=parts[1];
				msg.what=POSTSUSSCESSH;
				handler.sendMessage(msg);
			}
			else
			{
				handler.sendEmptyMessage(POSTFAILH);
			}
			
		}
	}
	
	
	@Override
	public void onCancel(Platform platform, int action)
	{
		sMessage(platform, SCH);
	}
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> data)
	{
		sMessage(platform, SSH);
	}
	@Override
	public void onError(Platform platform, int action, Throwable throwable)
	{
		sMessage(platform, SFH);
	}
	/**
	 * Goes through handler so the toast in show is made from handleMessage on the main thread.
	 */
	private void sMessage(Platform platform,int flag)
	{
		Message msg=new Message();
		msg.what=flag;
		msg.obj=platform.getName();
		handler.sendMessage(msg);
	}
	/**
	 * Fetches page current_page. The field is read when run() starts, not when the task is
	 * created. A missing item field becomes "" through optString. A parse exception is logged
	 * and ends the spinners as an empty response does.
	 */
	class GetPost implements Runnable
	{

		@Override
		public void run()
		{
			String str=ApiClient.getCommentList(url,current_page);
			if(!StringUtils.isEmpty(str))
			{
				try
				{
					JSONObject jo=new JSONObject(str);
					// optInt returns 0 when the key is missing.
					pages_count=jo.optInt("pages");
					rows=jo.optInt("rows");
					// When "list" is missing optJSONArray returns null, and length() then throws
					// into the catch below.
					JSONArray listArray=jo.optJSONArray("list");
					List<String[]> tempList=new ArrayList<String[]>();
					for(int i=0;i<listArray.length();i++)
					{
						// Index order here is the one the adapter receives: 0 user, 1 content, 2
						// createtime.
						String[] array=new String[3];
						JSONObject singleObject=listArray.optJSONObject(i);
						
						array[0]=singleObject.optString("user");
						array[1]=singleObject.optString("content");
						array[2]=singleObject.optString("createtime");
						tempList.add(array);
					}
					Message msg=new Message();
					msg.what=GENLISTITEMH;
					msg.obj=tempList;
					
					handler.sendMessage(msg);

				}
				catch(Exception e)
				{
					handler.sendEmptyMessage(HIDE_PROGRESSBAR);
					Log.e("Exception", e.getMessage());
				}
			}
			else
			{
				Message msg=new Message();
				msg.what=HIDE_PROGRESSBAR;
				handler.sendMessage(msg);
			}
		}
		
	}
	/**
	 * The page is set to 0 but loadMoreFlag is left as it was.
	 */
	private void reSet()
	{
		if(appContext.isNetworkConnected())
		{
		current_page=0;
		new Thread(new GetPost()).start();
		progressBar.setVisibility(View.VISIBLE);
		refreshTv.setVisibility(View.GONE);
		}
		else
		{
			// refreshTv becomes a retry control, since its click calls reSet again.
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			refreshTv.setText("请您检查网络后，点击重新加载");
			refreshTv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Ends both the pull-down and the load-more animation, whichever one started the fetch.
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime("刚刚");
	}
	/**
	 * MobclickAgent onResume and onPause are called in pairs with the lifecycle.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
