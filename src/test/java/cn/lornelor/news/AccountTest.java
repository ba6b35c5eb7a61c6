/*
 * Drives the account screens (Setting, Login and SignUp) through Robolectric by clicking their
 * buttons and reading back toasts, started intents and the properties kept in appContext. Input
 * checks toast at once and are read with latestToast. Login and sign-up requests go to the
 * NewsServer that AppTestCase starts, so their replies arrive on other threads and are awaited
 * with waitFor. Setting reads the login state when it is built, which is why the email and
 * nickname are stored before a second Setting is opened.
 */
package cn.lornelor.news;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTestCase {

	/**
	 * Builds Setting through create, start and resume with the hasNewVersion extra, the flag its
	 * version text is chosen from.
	 */
	private static Setting openSetting(boolean hasNewVersion) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Setting.class)
				.putExtra("hasNewVersion", hasNewVersion);
		return Robolectric.buildActivity(Setting.class, intent).setup().get();
	}

	/**
	 * Finds the field under the given view; an id that is not an EditText fails on the cast.
	 */
	private static void type(View screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void settingTellsVersionAndLoginState() {
		Setting setting = openSetting(true);
		// With the extra set to true the version row reads 有新版本, while the second Setting below,
		// opened with false, reads 已是最新版本.
		assertEquals("有新版本", ((TextView) setting.findViewById(R.id.setting_version_tv)).getText().toString());
		assertEquals(View.VISIBLE, setting.loginBt.getVisibility());
		setting.loginBt.performClick();
		// With no email stored the login button shows and starts Login; nextStartedActivity takes
		// that intent off the queue.
		assertEquals(Login.class.getName(), nextStartedActivity().getComponent().getClassName());

		// Properties set through the first Setting are seen by the second one, so the stored login
		// outlives the activity.
		setting.appContext.setProperty("email", "reader@news.example");
		setting.appContext.setProperty("nickname", "读者");
		setting = openSetting(false);
		assertEquals("已是最新版本", ((TextView) setting.findViewById(R.id.setting_version_tv)).getText().toString());
		assertEquals("读者", setting.nicknameTv.getText().toString());
		// Once an email is stored, the login button is hidden and the stored nickname is shown
		// instead.
		assertEquals(View.GONE, setting.loginBt.getVisibility());
		setting.findViewById(R.id.setting_back_bt).performClick();
		// The back button only finishes the activity and starts nothing.
		assertTrue(setting.isFinishing());
	}

	@Test
	public void loginChecksInputAndStoresTheUser() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		View screen = login.getWindow().getDecorView();
		// Checks run email first, then password, each stopping at the first empty field with a
		// toast that can be read right after the click.
		login.findViewById(R.id.login_login_bt).performClick();
		assertEquals("请输入邮箱", latestToast());
		type(screen, R.id.login_username_et, "Reader@News.example");
		login.findViewById(R.id.login_login_bt).performClick();
		assertEquals("请输入密码", latestToast());
		type(screen, R.id.login_pwd_et, "654321");
		login.findViewById(R.id.login_login_bt).performClick();
		// A wrong password is refused by the server off the main thread, so the toast is polled,
		// and no email may be stored after it.
		waitFor("the refusal", () -> "登录失败".equals(latestToast()));
		assertNull(login.appContext.getProperty("email"));

		type(screen, R.id.login_pwd_et, "123456");
		login.findViewById(R.id.login_login_bt).performClick();
		// An accepted login finishes the activity and stores the email lower-cased, the password
		// as typed, and a nickname that was never typed here.
		waitFor("the login", login::isFinishing);
		assertEquals("reader@news.example", login.appContext.getProperty("email"));
		assertEquals("123456", login.appContext.getProperty("pwd"));
		assertEquals("读者", login.appContext.getProperty("nickname"));
	}

	@Test
	public void loginOpensSignUpAndGoesBack() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// The new-user button starts SignUp; the back button then finishes Login.
		login.findViewById(R.id.login_new_user_bt).performClick();
		assertEquals(SignUp.class.getName(), nextStartedActivity().getComponent().getClassName());
		login.findViewById(R.id.login_back_bt).performClick();
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUpChecksEachFieldThenRegisters() {
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		View screen = signUp.getWindow().getDecorView();
		View button = signUp.findViewById(R.id.sign_up_bt);
		// The order is nickname, password, email format, then the agreement box, with a toast for
		// the first that fails; an email whose domain has no dot is refused.
		button.performClick();
		assertEquals("请您输入昵称", latestToast());
		type(screen, R.id.sign_up_nickname_et, "新读者");
		button.performClick();
		assertEquals("请您输入密码", latestToast());
		type(screen, R.id.sign_up_pwd_et, "secret");
		type(screen, R.id.sign_up_email_et, "new.reader@news");
		button.performClick();
		assertEquals("请您输入正确的Email", latestToast());
		type(screen, R.id.sign_up_email_et, "new.reader@news.example");
		button.performClick();
		assertEquals("请您阅读并同意协议", latestToast());
		((CheckBox) signUp.findViewById(R.id.sign_up_check_box)).setChecked(true);
		button.performClick();
		// A registration finishes SignUp, toasts 注册成功, starts Login and stores the new account
		// just as a login would.
		waitFor("the registration", signUp::isFinishing);
		assertEquals("注册成功", latestToast());
		assertEquals(Login.class.getName(), nextStartedActivity().getComponent().getClassName());
		assertEquals("new.reader@news.example", signUp.appContext.getProperty("email"));
		assertEquals("secret", signUp.appContext.getProperty("pwd"));
		assertEquals("新读者", signUp.appContext.getProperty("nickname"));

		// The same email typed in other case must get the server's duplicate-email error, so the
		// comparison is expected to ignore case.
		SignUp again = Robolectric.buildActivity(SignUp.class).setup().get();
		screen = again.getWindow().getDecorView();
		type(screen, R.id.sign_up_nickname_et, "又一个");
		type(screen, R.id.sign_up_pwd_et, "other");
		type(screen, R.id.sign_up_email_et, "New.Reader@news.example");
		((CheckBox) again.findViewById(R.id.sign_up_check_box)).setChecked(true);
		again.findViewById(R.id.sign_up_bt).performClick();
		waitFor("the server's error", () -> "该邮箱已被注册".equals(latestToast()));
	}

	@Test
	public void signUpLinksCanBeFollowed() {
		SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
		TextView links = (TextView) signUp.findViewById(R.id.sign_up_links);
		// Taps on the span reach its onClick only when LinkMovementMethod is set.
		assertTrue(links.getMovementMethod() instanceof LinkMovementMethod);
		URLSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class);
		assertEquals(1, spans.length);
		// Calling onClick on the only URLSpan starts an ACTION_VIEW intent, the same path a tap
		// takes.
		spans[0].onClick(links);
		assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
	}
}
