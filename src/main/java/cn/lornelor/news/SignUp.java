/*
 * Registration screen. It checks the nickname, password, email and agreement checkbox, then sends
 * the registration request on a background thread. The `Sign` runnable posts its result back
 * through `handler` to the UI thread, where a toast is shown. On success, `Login` is opened and
 * this screen closes. `handler` and `appContext` are set in `onCreate` and read by `Sign`, so they
 * must exist before any click can start a request.
 */
package cn.lornelor.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lornelor.news.api.ApiClient;
import cn.lornelor.news.common.StringUtils;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SignUp extends Activity implements OnClickListener {

	/**
	 * Message codes for `handler`: SWRONGH carries the error text in `msg.obj`, while SUSSECESSH
	 * carries no payload.
	 */
	private static final int SWRONGH = 1;
	private static final int SUSSECESSH = 0;
	EditText nickNameEt;
	EditText pwdEt;
	EditText emailEt;
	CheckBox checkBox;

	Handler handler;
	APPContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appContext = (APPContext) getApplication();
		setContentView(R.layout.layout_sign_up);
		initView();
		// The Handler is built on the UI thread, so messages sent from the `Sign` thread run there
		// and may touch views and show toasts.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handlerMessage(msg);

			}

		};
	}

	/**
	 * On success it opens `Login` and calls `finish()`, so pressing back from `Login` does not
	 * return to this form.
	 */
	private void handlerMessage(Message msg) {
		switch (msg.what) {
		case SWRONGH:
			showMessage((String) msg.obj);
			break;
		case SUSSECESSH:
			showMessage("注册成功");
			startActivity(new Intent(SignUp.this, Login.class));
			finish();
			break;
		default:
			break;
		}

	}

	private void initView() {
		nickNameEt = (EditText) findViewById(R.id.sign_up_nickname_et);
		pwdEt = (EditText) findViewById(R.id.sign_up_pwd_et);
		emailEt = (EditText) findViewById(R.id.sign_up_email_et);
		findViewById(R.id.sign_up_bt).setOnClickListener(this);
		findViewById(R.id.sign_up_back_bt).setOnClickListener(this);
		TextView linksTv = (TextView) findViewById(R.id.sign_up_links);
		linksTv.setMovementMethod(LinkMovementMethod.getInstance());
		checkBox = (CheckBox) findViewById(R.id.sign_up_check_box);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_up_bt:
			sign();
			break;
		case R.id.sign_up_back_bt:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Checks run in order and only the first failure is reported; for example, an empty nickname
	 * with a bad email shows only the nickname prompt. A request starts only when every check
	 * passes.
	 */
	private void sign() {
		String nickname = nickNameEt.getText().toString();
		String pwd = pwdEt.getText().toString();
		String email = emailEt.getText().toString();
		if (StringUtils.isEmpty(nickname)) {
			showMessage("请您输入昵称");
		} else if (StringUtils.isEmpty(pwd)) {
			showMessage("请您输入密码");
		} else if (!StringUtils.isEmail(email)) {
			showMessage("请您输入正确的Email");
		} else if (!checkBox.isChecked()) {
			showMessage("请您阅读并同意协议");
		} else {
			// Runs the request on a new thread so the network call does not block the UI thread.
			new Thread(new Sign(nickname, pwd, email)).start();
		}
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public class Sign implements Runnable {
		String nickname;
		String pwd;
		String email;

		public Sign(String nickname, String pwd, String email) {
			this.nickname = nickname;
			this.pwd = pwd;
			this.email = email;
		}

		@Override
		public void run() {
			String respone = ApiClient.register(appContext, nickname, pwd,
					email);
			JSONObject jo;
			try {
				jo = new JSONObject(respone);
				// Any non-empty "error" field in the response counts as failure, and its text is
				// shown to the user as-is.
				if (jo.optString("error").length() > 0) {
					Message msg = new Message();
					msg.what = SWRONGH;
					msg.obj = jo.optString("error");
					handler.sendMessage(msg);
				} else {
					// 保存邮箱,密码，昵称
					appContext.setProperty("email", jo.optString("email"));
					appContext.setProperty("pwd", pwd);
					appContext.setProperty("nickname", jo.optString("nickname"));

					// 提示注册完成
					handler.sendEmptyMessage(SUSSECESSH);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = SWRONGH;
				msg.obj = "程序异常";
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking; this call is paired with the one in `onPause`.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
