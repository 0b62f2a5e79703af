/*
 * Drives the login and registration screens against ForumServer and checks what the app stores
 * under LoginInfo and which dialogs it shows. Each test opens screens through the helpers of
 * AppTestCase, types into the two text fields and taps the buttons, then waits on the main looper
 * while the app's worker threads talk to the server. The stored uid stays empty on every refused
 * login, and a successful one finishes the login screen.
 */
package com.melronia.gugubaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.melronia.util.MyUtil;
import com.melronia.util.NetUtils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestCase {

	private static SharedPreferences loginInfo() {
		return context().getSharedPreferences("LoginInfo", Context.MODE_PRIVATE);
	}

	/** Types name and password into the login screen and taps its login button. */
	private static void submit(LoginActivity login, String name, String password) {
		// READ_PHONE_STATE is granted before the click so that the login path runs with it
		// present.
		shadowOf(login.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		((EditText) login.findViewById(R.id.editText1)).setText(name);
		((EditText) login.findViewById(R.id.editText2)).setText(password);
		login.findViewById(R.id.button2).performClick();
	}

	@Test
	public void loginStoresAccountAndBoardsAreFetchedAgain() throws Exception {
		// A first visit to the boards screen fetches the boards; the test waits for its dialog to
		// close before logging in.
		fromHome(R.id.imageView1, KingForumActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		MainActivity home = open(MainActivity.class);
		// The home screen's first menu item starts the login screen, which follow then opens.
		shadowOf(home).clickMenuItem(0);
		LoginActivity login = follow(home, LoginActivity.class);
		submit(login, "mama1", "pass1");
		waitFor(login::isFinishing);
		assertEquals("1", loginInfo().getString("uid", ""));
		assertEquals("mama1", loginInfo().getString("uname", ""));
		// The stored password is not the typed text; the test pins the exact value kept.
		assertEquals("a722c63db8ec8625af6cf71cb8c2d939", loginInfo().getString("upsw", ""));

		// After the login, the same tile must fetch the boards again, which shows as a new
		// progress dialog with the updating message.
		home.findViewById(R.id.imageView1).performClick();
		KingForumActivity boards = follow(home, KingForumActivity.class);
		ProgressDialog fetching = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("更新中...", shadowOf(fetching).getMessage());
		waitFor(() -> !fetching.isShowing());
		assertEquals("怀孕期", ((TextView) boards.findViewById(R.id.textView1)).getText().toString());
	}

	@Test
	public void wrongPasswordIsRefusedAndCleared() {
		LoginActivity login = open(LoginActivity.class);
		submit(login, "mama1", "pass2");
		ShadowAlertDialog alert = waitForAlert();
		assertEquals("错误代号：01302", alert.getTitle());
		assertEquals("账户或密码错误", alert.getMessage());
		// Pressing the alert's positive button is what empties the password field, so the test
		// waits for that field to be empty and checks that the screen stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> ((EditText) login.findViewById(R.id.editText2)).getText().length() == 0);
		assertFalse(login.isFinishing());
		assertEquals("", loginInfo().getString("uid", ""));
	}

	@Test
	public void emptyOrBlankFieldsAreRefusedWithoutAsking() {
		LoginActivity login = open(LoginActivity.class);
		// Each row holds a name, a password and the alert title expected; a lone space counts as
		// empty, just as no text does.
		String[][] cases = { { "", " ", "账户和密码不可为空" }, { " ", "pass1", "账户不可为空" }, { "mama1", " ", "密码不可为空" } };
		for (String[] c : cases) {
			submit(login, c[0], c[1]);
			assertEquals(c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
		// No progress dialog means that no request was sent for any of the three cases.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(login.isFinishing());
	}

	@Test
	public void registrationPageRegistersAUserWhoCanLogIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		login.findViewById(R.id.button1).performClick();
		RegistActivity regist = follow(login, RegistActivity.class);
		String url = shadowOf((WebView) regist.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("http://www.babyforum.example/member.php?mod=register.php", url);
		// a redirect while the page still loads leaves no spinner once the page is there
		WebView webView = (WebView) regist.findViewById(R.id.webView1);
		// A redirect followed by the page's finish must leave no dialog showing.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
		// The page is fetched directly to check that it carries the username and password fields.
		String page = new MyUtil().getRequest(url);
		assertTrue(page, page.contains("name=\"username\"") && page.contains("name=\"password\""));

		// Posts the form as the page would, with a non-ASCII name and a password that contains a
		// space, encoded as UTF-8.
		HttpResponse posted = NetUtils.postData(url, new UrlEncodedFormEntity(List.of(
				new BasicNameValuePair("username", "新妈妈"), new BasicNameValuePair("password", "pass 5")), "utf-8"));
		assertTrue(EntityUtils.toString(posted.getEntity(), "utf-8").contains("注册成功"));

		LoginActivity again = open(LoginActivity.class);
		submit(again, "新妈妈", "pass 5");
		waitFor(again::isFinishing);
		// The freshly registered user logs in and is stored with uid 5.
		assertEquals("5", loginInfo().getString("uid", ""));
		assertEquals("新妈妈", loginInfo().getString("uname", ""));
	}
}
