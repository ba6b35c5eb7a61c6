/*
 * Shows one news article. The NewsEnty in the "content" extra supplies the header texts and the
 * page url, and a GetContent thread downloads that page. contentParse splits the page body into
 * pieces, and the main-thread handler passes them to showContent, which appends one ImageView or
 * TextView per piece to body. Opening the page also stores a read mark under the title plus "_id".
 */
package cn.lornelor.news;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.BitmapManager;
import cn.lornelor.news.common.StringUtils;
import cn.lornelor.news.model.NewsContentPieceEnty;
import cn.lornelor.news.model.NewsEnty;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * 新闻正文页面：the "content" extra's title, time and source, then the article's paragraphs
 * and pictures.
 */
public class NewsContent extends Activity implements View.OnClickListener {
	/**
	 * The news lists that open this page add themselves here.
	 */
	public static List<Activity> activities = new ArrayList<Activity>();
	APPContext appContext;
	NewsEnty newsEnty;
	LinearLayout body;
	BitmapManager bitmapManager;
	/**
	 * Created in onCreate on the main thread, so the messages GetContent sends are handled there,
	 * where views may be changed.
	 */
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (APPContext) getApplication();
		setContentView(R.layout.layout_news_content);
		bitmapManager = new BitmapManager();
		// The caller must put a NewsEnty under "content"; without one the getTitle() call below
		// throws and the page cannot open.
		newsEnty = (NewsEnty) getIntent().getSerializableExtra("content");
		((TextView) findViewById(R.id.news_content_title_tv)).setText(newsEnty.getTitle());
		((TextView) findViewById(R.id.news_content_time_tv)).setText(newsEnty.getTime());
		((TextView) findViewById(R.id.news_content_source_tv)).setText(newsEnty.getCf());
		body = (LinearLayout) findViewById(R.id.news_content_body);
		findViewById(R.id.news_content_back_bt).setOnClickListener(this);
		// 已阅读标记，新闻列表据此显示灰色标题
		appContext.setProperty(newsEnty.getTitle() + "_id", "kanguo");
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showContent((List<NewsContentPieceEnty>) msg.obj);
			}
		};
		// Started last, after handler and body are set, because GetContent and showContent rely on
		// both.
		new Thread(new GetContent()).start();
	}

	private void showContent(List<NewsContentPieceEnty> pieces) {
		// GetContent sends null when the download came back blank, so a failed load shows a toast
		// and leaves the body empty.
		if (pieces == null) {
			Toast.makeText(this, "加载失败,请您检查网络后重试", Toast.LENGTH_SHORT).show();
			return;
		}
		for (NewsContentPieceEnty piece : pieces) {
			if (piece.isImg()) {
				ImageView iv = new ImageView(this);
				// The default picture shows at once; BitmapManager swaps in the downloaded one
				// later and caches it for the next time the same src is shown.
				bitmapManager.loadBitmap(piece.getSrc(), iv, BitmapFactory.decodeResource(getResources(),
						R.drawable.listview_big_deafbitmap));
				body.addView(iv);
			} else {
				TextView tv = new TextView(this);
				tv.setText(piece.getText());
				body.addView(tv);
			}
		}
	}

	/**
	 * 正文解析：each child of body is a piece, an img a picture and anything else a paragraph
	 */
	private List<NewsContentPieceEnty> contentParse(String html) {
		List<NewsContentPieceEnty> pieces = new ArrayList<NewsContentPieceEnty>();
		// Only direct children of body count, so an img nested inside a paragraph is not a picture
		// piece and that paragraph keeps only its text. Example: <p>a</p><img src=x> gives a text
		// piece "a", then a picture piece with src x.
		for (Element e : Jsoup.parse(html).body().children()) {
			NewsContentPieceEnty piece = new NewsContentPieceEnty();
			if ("img".equals(e.tagName())) {
				piece.setImg(true);
				piece.setSrc(e.attr("src"));
			} else {
				piece.setText(e.text());
			}
			pieces.add(piece);
		}
		return pieces;
	}

	class GetContent implements Runnable {
		@Override
		public void run() {
			// Runs off the main thread; ApiClient gives "" on any failure, which the blank test
			// below turns into null.
			String html = ApiClient.getHtml(appContext, newsEnty.getUrl());
			Message msg = new Message();
			msg.obj = StringUtils.isEmpty(html) ? null : contentParse(html);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.news_content_back_bt:// 返回
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
