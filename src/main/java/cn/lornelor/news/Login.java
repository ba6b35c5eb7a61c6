/*
 * Signs a user in with an email and password. The login button checks that both fields are
 * non-empty, lowercases the email, and runs LoginVe on a new thread, which calls the login API and
 * parses its JSON reply. A reply with a non-empty error field, or one that fails to parse, posts
 * LSH to a Handler on the UI thread to show a failure toast. Otherwise the returned email and
 * nickname and the typed password are stored as application properties and the activity finishes.
 */
package cn.lornelor.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.StringUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 登录页面
 */
@SuppressLint("DefaultLocale") 
public class Login extends Activity implements View.OnClickListener {

	APPContext appContext;

	EditText usernameEt, pwdEt;

	/**
	 * Message code for a failed login, handled by handler.
	 */
	private static final int LSH = 1;

	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (APPContext) this.getApplication();
		setContentView(R.layout.layout_login);

		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LSH:
					Toast.makeText(Login.this, "登录失败", Toast.LENGTH_SHORT).show();
					break;

				}
			}

		};
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		usernameEt = (EditText) findViewById(R.id.login_username_et);
		pwdEt = (EditText) findViewById(R.id.login_pwd_et);
		Button loginBt = (Button) findViewById(R.id.login_login_bt);
		loginBt.setOnClickListener(this);
		findViewById(R.id.login_back_bt).setOnClickListener(this);
		findViewById(R.id.login_new_user_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_login_bt:// 登录
			loginV();
			break;
		case R.id.login_new_user_bt:// 注册
			// Sign-up opens on top, leaving this screen on the back stack.
			startActivity(new Intent(this,SignUp.class));
			break;
		case R.id.login_back_bt:// 返回
			finish();
			break;

		}
	}

	/**
	 * 加载登录内容
	 */
	private void loginV() {
		String username = usernameEt.getText().toString();
		if (StringUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
			return;
		}
		String pwd = pwdEt.getText().toString();
		if (StringUtils.isEmpty(pwd)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Uses the default locale, which the DefaultLocale lint suppression on the class covers.
		username = username.toLowerCase();
		new Thread(new LoginVe(username, pwd)).start();
	}

	/**
	 * 校验用户信息
	 *
	 */
	public class LoginVe implements Runnable {

		String username, pwd;

		public LoginVe(String username, String pwd) {
			this.username = username;
			this.pwd = pwd;
		}

		@Override
		public void run() {
			String s = ApiClient.loginVertify(appContext, username, pwd);
			try {
				JSONObject jo = new JSONObject(s);
				if (jo.optString("error").length() > 0) {
					handler.sendEmptyMessage(LSH);
				} else {
					// Stores the email from the reply, not the one typed.
					appContext.setProperty("email", jo.optString("email"));
					appContext.setProperty("pwd", pwd);
					appContext.setProperty("nickname", jo.optString("nickname"));
					finish();
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(LSH);
			}
		}

	}
	

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
