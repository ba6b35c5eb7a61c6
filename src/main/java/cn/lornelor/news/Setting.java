/*
 * Settings screen. It shows whether a newer version exists, from the boolean "hasNewVersion"
 * extra, which reads false when absent. It also shows the login state from the app properties,
 * with a button to Login while nobody is logged in.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 设置页面：新版本提示与登录状态
 */
public class Setting extends Activity implements View.OnClickListener {

	APPContext appContext;
	TextView nicknameTv;
	View loginBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (APPContext) getApplication();
		setContentView(R.layout.layout_setting);
		TextView versionTv = (TextView) findViewById(R.id.setting_version_tv);
		versionTv.setText(getIntent().getBooleanExtra("hasNewVersion", false) ? "有新版本" : "已是最新版本");
		nicknameTv = (TextView) findViewById(R.id.setting_nickname_tv);
		loginBt = findViewById(R.id.setting_login_bt);
		loginBt.setOnClickListener(this);
		findViewById(R.id.setting_back_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_login_bt:// 登录
			startActivity(new Intent(this, Login.class));
			break;
		case R.id.setting_back_bt:// 返回
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Read again on each return, so a login made meanwhile shows at once.
		if (appContext.getProperty("email") != null) {
			// A stored email marks a login; the nickname stored alongside it is shown and the
			// login button is hidden.
			nicknameTv.setText(appContext.getProperty("nickname"));
			loginBt.setVisibility(View.GONE);
		} else {
			// Without an email, the button comes back even if an earlier resume had hidden it.
			nicknameTv.setText("未登录");
			loginBt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
