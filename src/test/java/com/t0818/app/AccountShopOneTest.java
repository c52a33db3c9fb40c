/*
 * Drives the QQ login path end to end. The login screen starts QQLoginActivity for a result, and
 * the test fetches the sign-in page and its callback over HTTP itself. It feeds each URL to the
 * screen's WebViewClient, then passes the QQ screen's result back to the login screen. A first
 * round backs out to check the failure path, and the last part opens the account screen to show
 * that later requests use the QQ session.
 */
package com.t0818.app;

import static com.t0818.app.AccountTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.net.URLConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syririo.apptuan.manage.ContextData;
import com.syririo.apptuan.manage.SettingManager;

/** Job 27: log in with QQ through the site's web sign-in (its host check wants t.shopone.example). */
public class AccountShopOneTest extends AppTest {

	/**
	 * The start request of the latest qqScreen call; receiveResult needs this same intent to route
	 * the QQ screen's result back to the login screen.
	 */
	private IntentForResult i;

	QQLoginActivity qqScreen(LoginActivity login) {
		click(login, R.id.login_qq_button);
		// getNextStartedActivityForResult consumes the recorded start, so each qqScreen call needs
		// a fresh click.
		i = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(QQLoginActivity.class.getName(), i.intent.getComponent().getClassName());
		return Robolectric.buildActivity(QQLoginActivity.class, i.intent).setup().get();
	}

	@Test
	public void logInWithQqThroughTheSitesPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		QQLoginActivity qq = qqScreen(login);
		// Backing out hands the login screen a result with no login, which must end in the failure
		// toast.
		click(qq, R.id.paywapBack);
		shadowOf(login).receiveResult(i.intent, shadowOf(qq).getResultCode(), null);
		toast("登录失败！");

		qq = qqScreen(login);
		WebView web = (WebView) qq.findViewById(R.id.qqLoginView);
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(ContextData.domain + "/appapi/index.php?m=User&a=login_qq&oauth_qq=1", page);
		// the WebView's part: show the sign-in page, follow its link, keep the cookie the callback sets
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The test loads the page itself; onPageFinished then lets the client react as if the
		// WebView had shown it.
		String html = read(new URL(page).openConnection());
		client.onPageFinished(web, page);
		// With (?s) the dot also matches newlines, and the greedy leading .* makes the last href
		// attribute in the page the one captured.
		String callback = html.replaceAll("(?s).*href=\"([^\"]*)\".*", "$1");
		// True means the client takes over the callback link rather than letting the WebView load
		// it on its own.
		assertTrue(client.shouldOverrideUrlLoading(web, callback));
		URLConnection c = new URL(callback).openConnection();
		assertTrue(read(c).contains("qquser 绑定成功"));
		// The callback's session cookie goes into the shared CookieManager under the callback URL,
		// where a real WebView would have stored it.
		CookieManager.getInstance().setCookie(callback, c.getHeaderField("Set-Cookie"));
		client.onPageFinished(web, callback);
		waitFor("qq login", qq::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(qq).getResultCode());
		// The QQ screen's own result intent is passed back with RESULT_OK, as the framework would
		// do on return.
		shadowOf(login).receiveResult(i.intent, Activity.RESULT_OK, shadowOf(qq).getResultIntent());
		toast("登录成功！");
		assertTrue(login.isFinishing());
		assertEquals("qquser", SettingManager.getSingleton().getUserModel().getUser_name());

		// the QQ session carries on: the account screen's stats come back for the QQ user
		MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// Waits for this exact stats text, which appears only once the account request made with
		// the QQ session has been answered.
		waitFor("stats", () -> text(a, R.id.myaccount_biLi).equals("0/200"));
		assertEquals("手机号码未绑定", text(a, R.id.myaccount_bind_moblie));
	}
}
