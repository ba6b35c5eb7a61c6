/*
 * Hosts the app's four sections as tabs and checks for a newer release. onCreate adds the news,
 * comments, see and hear activities under tags that the radio group's listener selects by button
 * id. Each onResume with a network connection starts a GetNewVersion thread that fetches a version
 * JSON, compares its version number with the installed versionCode, and posts 0 or 1 to a Handler
 * on the UI thread. That handler swaps the settings button icon and records hasNewVersion, which
 * the settings button passes on to Setting.
 */
package cn.lornelor.news;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import cn.lornelor.news.common.StringUtils;
import cn.lornelor.news.model.Version;

import com.google.gson.Gson;

/**
 * 主页面
 */
public class Main extends TabActivity implements View.OnClickListener {

	ImageView img;
	int startLeft;
	RelativeLayout bottom_layout;
	TabHost tabHost;
	TabHost.TabSpec tabSpec;
	RadioGroup radioGroup;
	ImageButton btnSettings;
	APPContext appContext;
	/**
	 * Set only by handler; passed as an extra when Setting opens.
	 */
	boolean hasNewVersion;
	Handler handler;

	private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// These tags must match the ones given to newTabSpec in onCreate.
			switch (checkedId) {
			case R.id.radio_news: // 新闻
				tabHost.setCurrentTabByTag("news");
				break;
			case R.id.radio_comment: // 评论
				tabHost.setCurrentTabByTag("comments");
				break;
			case R.id.radio_see: // 看
				tabHost.setCurrentTabByTag("see");
				break;
			case R.id.radio_hear: // 听
				tabHost.setCurrentTabByTag("hear");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		btnSettings = (ImageButton) findViewById(R.id.main_head_topbat_set_bt);
		btnSettings.setOnClickListener(this);
		appContext = (APPContext) getApplication();
		tabHost = getTabHost();

		// 加载各个标签页
		tabHost.addTab(tabHost.newTabSpec("news").setIndicator("News")
				.setContent(new Intent(this, News.class)));
		tabHost.addTab(tabHost.newTabSpec("comments").setIndicator("Comments")
				.setContent(new Intent(this, Comments.class)));
		tabHost.addTab(tabHost.newTabSpec("see").setIndicator("See")
				.setContent(new Intent(this, See.class)));
		tabHost.addTab(tabHost.newTabSpec("hear").setIndicator("Hear")
				.setContent(new Intent(this, HearGridview.class)));

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 0 means a newer release exists; 1 covers up to date, fetch failure and an
				// unrecognised reply alike.
				case 0:
					hasNewVersion = true;
					btnSettings.setImageResource(R.drawable.set_tip);
					btnSettings.setBackgroundResource(R.drawable.widget_topbar_down_bg);
					break;
				case 1:
					hasNewVersion = false;
					btnSettings.setImageResource(R.drawable.main_topbar_set);
					btnSettings.setBackgroundResource(R.drawable.widget_topbar_set_bg);
					break;
				}
			}

		};
	}

	/**
	 * Returns 0 if the package lookup fails, so any positive remote version then counts as newer.
	 */
	private int getVersionCode() {
		int version = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_head_topbat_set_bt:// 设置
			Intent intent = new Intent();
			intent.putExtra("hasNewVersion", hasNewVersion);
			intent.setClass(this, Setting.class);
			startActivity(intent);
			break;
		}
	}

	public void onResume() {
		super.onResume();
		// Runs on every resume, so the check repeats each time the screen returns; without a
		// connection the button keeps its last state.
		if (appContext.isNetworkConnected())
			new Thread(new GetNewVersion()).start();
	}

	/**
	 * 获取版本信息
	 */
	class GetNewVersion implements Runnable {
		@Override
		public void run() {
			String result = StringUtils
					.getHtmlByUrl("http://img2.radio.example/mtvlive/appversion.json");
			// The reply must be non-empty and contain android before Gson parses it; otherwise it
			// is treated as no update.
			if (!StringUtils.isEmpty(result) && result.contains("android")) {
				Gson gson = new Gson();
				Version version = gson.fromJson(result, Version.class);
				int newVersion = version.getVersion();
				int currentVersion = getVersionCode();
				// For example, a remote 12 against an installed 10 posts 0, and 10 against 10
				// posts 1.
				if (newVersion > currentVersion) {
					Message msg = new Message();
					msg.what = 0;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}

	}
}
