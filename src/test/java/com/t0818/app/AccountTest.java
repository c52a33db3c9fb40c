/*
 * Exercises the account screens against the test shop server. Each test builds activities with
 * Robolectric, types into fields, clicks, and then waits on toasts, screen text or server request
 * counts. The helpers are static so other test classes reuse them through static import. The
 * server's store is read directly to check what each action saved. Calling startServer again works
 * as an app restart, since it resets the server and the in-memory singletons while
 * SharedPreferences stay.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.syririo.apptuan.manage.ContextData;
import com.syririo.apptuan.manage.ProviceManager;
import com.syririo.apptuan.manage.SettingManager;

/** Jobs 23-26 and 28-33: log in, stay logged in, register, reset password, my account and its screens, log out. */
public class AccountTest extends AppTest {
	// toasts from before the click don't count
	static void click(Activity a, int id) {
		ShadowToast.reset();
		// performClick runs the listener at once; anything it posts to the main looper waits for
		// the next idle, which waitFor provides.
		a.findViewById(id).performClick();
	}

	/** A finger's tap, which a disabled button takes without a click. */
	static void tap(View v) {
		// Both events use time 0 and the point (1,1) inside the view; the view posts a click on
		// ACTION_UP only when it is enabled.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
		// The click a View posts on ACTION_UP runs only when the main looper is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String read(URLConnection c) throws Exception {
		// The \A delimiter makes the whole body a single token; an empty body makes next() throw
		// NoSuchElementException.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Launcher with its silent login done, then "my" tab. */
	ActivityController<MainActivity> launch() {
		// The count from before the launch, so that only a login request sent by this launch ends
		// the wait.
		int logins = server.requests("user/login");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// The silent login is awaited only when the remember flag is stored; with it off no
		// request comes, and waiting would time out.
		if (SettingManager.getSingleton().getRemember(main.get()))
			waitFor("auto-login", () -> server.requests("user/login") > logins);
		click(main.get(), R.id.main_tabLayout3);
		// Runs the tab switch's posted work before the caller reads the tab.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static String panel(Activity main) {
		assertTrue(main.findViewById(R.id.tabmyLoginLayout).isShown());
		// Joins name, balance and points with spaces, giving "test ¥100.0 500" for the seed user;
		// fails first if the logged-in panel is hidden.
		return text(main, R.id.tabmyLoginLayoutName) + " " + text(main, R.id.tabmyLoginLayoutYue) + " " + text(main, R.id.tabmyLoginLayoutJifen);
	}

	static LoginActivity loginScreen(Activity tabMy, String name, String password) {
		// Only opens and fills in the login screen; the caller decides when to press login.
		tabMy.findViewById(R.id.tabmyUnLoginLayoutButton).performClick();
		LoginActivity login = next(tabMy, LoginActivity.class);
		type(login, R.id.login_editText1, name);
		type(login, R.id.login_editText2, password);
		return login;
	}

	static ActivityController<MyAccountActivity> account() {
		// Without a session the account screen sends the user to log in, so login comes first.
		login();
		ActivityController<MyAccountActivity> a = Robolectric.buildActivity(MyAccountActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class)).setup();
		// An empty stats label means the account request has not been answered yet.
		waitFor("stats", () -> !text(a.get(), R.id.myaccount_biLi).isEmpty());
		return a;
	}

	@Test
	public void logInFromMyTabRemembersTheUser() {
		ActivityController<MainActivity> main = launch();
		LoginActivity login = loginScreen(main.get(), "test", "654321");
		click(login, R.id.login_button);
		toast("登录失败！");
		assertNull(SettingManager.getSingleton().getUserModel());
		// A wrong password must leave no user and keep the screen open.
		assertFalse(login.isFinishing());

		type(login, R.id.login_editText2, "123456");
		// The remember box starts ticked, which the next-launch test relies on.
		assertTrue(((CheckBox) login.findViewById(R.id.login_jizhuwo)).isChecked());
		click(login, R.id.login_button);
		toast("登录成功！");
		assertTrue(login.isFinishing());
		// Pausing and resuming MainActivity makes the my tab redraw from the new session.
		main.pause().resume();
		assertEquals("test ¥100.0 500", panel(main.get()));
	}

	@Test
	public void rememberedUserIsLoggedInAtNextLaunchOnlyIfTicked() throws Exception {
		login();
		// The stored settings must not hold the password in plain text.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_NAME0750", 0).getAll().toString().contains("123456"));
		// A second startServer call resets the server and clears the singletons but keeps
		// SharedPreferences, as restarting the app would.
		startServer(); // the app is closed and started again
		ActivityController<MainActivity> main = launch();
		// The login comes from the stored settings, with no screen touched.
		waitFor("silent login", () -> SettingManager.getSingleton().getUserModel() != null);
		main.pause().resume();
		assertEquals("test ¥100.0 500", panel(main.get()));

		startServer();
		MainActivity again = launch().get();
		LoginActivity login = loginScreen(again, "test", "123456");
		((CheckBox) login.findViewById(R.id.login_jizhuwo)).setChecked(false);
		// With the box unticked, the login must not be kept for the next launch.
		click(login, R.id.login_button);
		toast("登录成功！");
		startServer();
		int logins = server.requests("user/login");
		launch();
		// An unchanged request count shows that the next launch sent no silent login.
		assertEquals(logins, server.requests("user/login"));
		assertNull(SettingManager.getSingleton().getUserModel());
	}

	/** Steps 1-3 of the register / reset screen, from the login screen's link. */
	RegisterActivity register(int link, String mobile, String password) {
		// The link picks the flow: login_zhuce registers and login_zhaohuimima resets a password,
		// and both use the same three-step screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(link).performClick();
		RegisterActivity r = next(login, RegisterActivity.class);
		type(r, R.id.register_Layout1edit, mobile);
		click(r, R.id.register_button);
		waitFor("code step", () -> r.findViewById(R.id.register_Layout2).isShown());
		// A wrong code first, which must give an error toast and leave the screen on step 2.
		type(r, R.id.register_Layout2edit, wrongCode(mobile));
		click(r, R.id.register_button);
		toast("验证码错误");
		// The real code is read from the server's SMS record for that number.
		type(r, R.id.register_Layout2edit, server.store.lastSms(mobile));
		click(r, R.id.register_button);
		waitFor("password step", () -> r.findViewById(R.id.register_Layout3).isShown());
		type(r, R.id.register_Layout3edit1, password);
		type(r, R.id.register_Layout3edit2, password + "x");
		click(r, R.id.register_button);
		// A confirmation that differs by one character must be refused.
		toast("两次密码不一致！");
		type(r, R.id.register_Layout3edit2, password);
		click(r, R.id.register_button);
		// Returns once the screen closes; the caller checks which success toast it left.
		waitFor("done", r::isFinishing);
		return r;
	}

	String wrongCode(String mobile) {
		// Always differs from the last code sent: when that code is "000000" the answer is
		// "000001", otherwise it is "000000".
		return "000000".equals(server.store.lastSms(mobile)) ? "000001" : "000000";
	}

	static void logsIn(String name, String password, boolean ok) {
		// A new login screen on each call, so text left in the fields by earlier calls plays no
		// part.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_editText1, name);
		type(login, R.id.login_editText2, password);
		click(login, R.id.login_button);
		toast(ok ? "登录成功！" : "登录失败！");
	}

	@Test
	public void registerByMobileInThreeSteps() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.login_zhuce);
		RegisterActivity r = next(login, RegisterActivity.class);
		assertEquals("用户注册", text(r, R.id.register_title));
		// An empty mobile number is refused first.
		click(r, R.id.register_button);
		toast("请输正确的手机号码！");
		// 13800000001 is the seed user's number, so registering with it must be refused.
		type(r, R.id.register_Layout1edit, "13800000001");
		click(r, R.id.register_button);
		toast("该手机号已注册");

		register(R.id.login_zhuce, "13900000025", "abc12345");
		toast("注册成功，请登录");
		// Registering does not log the user in.
		assertNull(SettingManager.getSingleton().getUserModel());
		logsIn("13900000025", "abc12345", true);
	}

	@Test
	public void forgottenPasswordIsResetBySms() {
		// The reset runs on the seed user's number, so the old password 123456 must stop working.
		register(R.id.login_zhaohuimima, "13800000001", "newpass1");
		toast("密码重置成功，请登录");
		logsIn("test", "123456", false);
		logsIn("test", "newpass1", true);
	}

	@Test
	public void myTabAndMyAccountShowTheUsersFigures() {
		ActivityController<MainActivity> main = launch();
		click(loginScreen(main.get(), "test", "123456"), R.id.login_button);
		toast("登录成功！");
		main.pause().resume();
		click(main.get(), R.id.tabmyLoginLayout);
		MyAccountActivity a = next(main.get(), MyAccountActivity.class);
		waitFor("stats", () -> !text(a, R.id.myaccount_biLi).isEmpty());
		// shows matches the visible texts joined one per line, so this checks their order from top
		// to bottom as well as their values.
		assertTrue(shows(a, "test\n修改\n账户余额:￥100.0\n用户积分500\n当前等级:会员1级\n120/200\n已绑定手机号码13800000001\n"));
		// The bar shows 120 of 200 as a percentage: 120 * 100 / 200 = 60.
		assertEquals(60, ((ProgressBar) a.findViewById(R.id.myaccount_progressBar)).getProgress());
	}

	@Test
	public void changeNickname() throws Exception {
		ActivityController<MyAccountActivity> ac = account();
		MyAccountActivity a = ac.get();
		click(a, R.id.myaccount_user_changer);
		UserNameChangerActivity c = next(a, UserNameChangerActivity.class);
		click(c, R.id.usernamechanger_button);
		toast("请输入名字！");
		// qquser already belongs to another account, so the server refuses it and the screen stays
		// open.
		type(c, R.id.usernamechanger_editText, "qquser");
		click(c, R.id.usernamechanger_button);
		toast("该昵称已被使用");
		assertFalse(c.isFinishing());
		type(c, R.id.usernamechanger_editText, "小明");
		click(c, R.id.usernamechanger_button);
		toast("修改成功");
		assertTrue(c.isFinishing());
		// Row 1 of users is the seed user test.
		assertEquals("小明", server.store.find("users", 1).getString("user_name"));
		// Pausing and resuming makes the account screen reload the new name.
		ac.pause().resume();
		assertEquals("小明", text(a, R.id.myaccount_username));
	}

	@Test
	public void changedPasswordWorksAtNextLogin() {
		ActivityController<MyAccountActivity> ac = account();
		MyAccountActivity a = ac.get();
		click(a, R.id.myaccount_changer_password);
		ChangerPasswordActivity c = next(a, ChangerPasswordActivity.class);
		type(c, R.id.changerpassword_editText1, "123456");
		type(c, R.id.changerpassword_editText2, "abc");
		type(c, R.id.changerpassword_editText3, "abc");
		click(c, R.id.changerpassword_button);
		// A new password that is too short gets its own toast.
		toast("密码过短！");
		type(c, R.id.changerpassword_editText1, "111111");
		type(c, R.id.changerpassword_editText2, "secret77");
		type(c, R.id.changerpassword_editText3, "secret77");
		click(c, R.id.changerpassword_button);
		// The new password is long enough but the old one is wrong.
		toast("原密码错误");
		type(c, R.id.changerpassword_editText1, "123456");
		click(c, R.id.changerpassword_button);
		toast("密码修改成功，请重新登录");
		assertTrue(c.isFinishing());
		// Changing the password ends the session.
		assertNull(SettingManager.getSingleton().getUserModel());
		ac.pause().resume(); // back on "my account" with no session: off to log in
		next(a, LoginActivity.class);
		assertTrue(a.isFinishing());
		// The old password now fails and the new one works.
		logsIn("test", "123456", false);
		logsIn("test", "secret77", true);
	}

	@Test
	public void bindAndChangeMobileWithSmsCodeAndResendTimer() throws Exception {
		MyAccountActivity a = account().get();
		click(a, R.id.myaccount_change_moblie);
		BindingPhoneActivity b = next(a, BindingPhoneActivity.class);
		TextView send = (TextView) b.findViewById(R.id.bindingphoneLayout1button1);
		// Ten digits, one too few, must be rejected with a toast.
		type(b, R.id.bindingphoneLayout1editText1, "1390000003");
		click(b, R.id.bindingphoneLayout1button1);
		toast("请输入正确的手机号码");
		type(b, R.id.bindingphoneLayout1editText1, "13900000031");
		click(b, R.id.bindingphoneLayout1button1);
		// Both conditions must hold: the server has sent the code, and the button is locked for
		// the countdown.
		waitFor("code sent", () -> server.store.lastSms("13900000031") != null && !send.isClickable());
		// idleFor advances the looper's clock; after one second the label shows 59 seconds left,
		// so the countdown starts at 60.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("验证还剩59秒", send.getText().toString());
		// After the remaining 59 seconds, the label and the button are restored.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("发送手机验证码", send.getText().toString());
		assertTrue(send.isClickable());

		// The wrong code must fail before the right one binds the number.
		type(b, R.id.bindingphoneLayout1editText2, wrongCode("13900000031"));
		click(b, R.id.bindingphoneLayout1button2);
		toast("获取验证码失败");
		type(b, R.id.bindingphoneLayout1editText2, server.store.lastSms("13900000031"));
		click(b, R.id.bindingphoneLayout1button2);
		waitFor("bound", () -> b.findViewById(R.id.bindingphoneLayout2).isShown());
		// Binding writes the number onto the seed user.
		assertEquals("13900000031", server.store.find("users", 1).getString("mobile_phone"));

		type(b, R.id.bindingphoneLayout2editText1, "13900000032");
		// Changing the number asks for the account password: "000000" is wrong, and "123456" is
		// the seed user's.
		type(b, R.id.bindingphoneLayout2editText2, "000000");
		click(b, R.id.bindingphoneLayout2button2);
		toast("请输入正确的密码");
		type(b, R.id.bindingphoneLayout2editText2, "123456");
		click(b, R.id.bindingphoneLayout2button2);
		waitFor("changed", () -> b.findViewById(R.id.bindingphoneLayout3).isShown());
		assertEquals("13900000032", server.store.find("users", 1).getString("mobile_phone"));
	}

	@Test
	public void resendTimerRunsOnWhenTheScreenComesBack() {
		// A session is needed, because this test opens the binding screen directly.
		login();
		ActivityController<BindingPhoneActivity> bc = Robolectric.buildActivity(BindingPhoneActivity.class).setup();
		BindingPhoneActivity b = bc.get();
		TextView send = (TextView) b.findViewById(R.id.bindingphoneLayout1button1);
		type(b, R.id.bindingphoneLayout1editText1, "13900000031");
		click(b, R.id.bindingphoneLayout1button1);
		waitFor("code sent", () -> !send.isClickable());
		// The countdown must survive a pause and resume of the screen.
		bc.pause().resume();
		// The full 60 seconds from the send are enough for the countdown to finish and restore the
		// button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("发送手机验证码", send.getText().toString());
		assertTrue(send.isClickable());
	}

	static AddChangeAddressActivity addressForm(Activity list, Intent i) {
		AddChangeAddressActivity f = Robolectric.buildActivity(AddChangeAddressActivity.class, i).setup().get();
		// A filled district spinner shows that the region database has been read.
		waitFor("regions", () -> ((Spinner) f.findViewById(R.id.addchangeaddresszone)).getCount() > 0);
		// ShadowCloseGuard records resources released without being closed; a CursorWindow entry
		// means a region cursor was never closed.
		assertFalse("region cursor left open", ShadowCloseGuard.getErrors().toString().contains("CursorWindow"));
		return f;
	}

	@Test
	public void addChangeDeleteAddressesAndPickTheDefault() throws Exception {
		MyAccountActivity a = account().get();
		click(a, R.id.myaccount_carmanager);
		Intent toList = shadowOf(a).getNextStartedActivity();
		ActivityController<AddressListActivity> lc = Robolectric.buildActivity(AddressListActivity.class, toList).setup();
		AddressListActivity list = lc.get();
		// The seed address of user 1 must be listed.
		waitFor("addresses", () -> shows(list, "名字:张三\n省市广东江门\n地址:建设路1号"));

		click(list, R.id.addresslistAdd);
		AddChangeAddressActivity f = addressForm(list, shadowOf(list).getNextStartedActivity());
		click(f, R.id.addchangeaddressSubmit);
		// Submitting the empty form fails on the consignee name first.
		toast("请输入正确的收货人");
		((Spinner) f.findViewById(R.id.addchangeaddresszone)).setSelection(1);
		// District position 1 was just picked; idling delivers the spinner's selection callback,
		// and the id of that district is checked below.
		shadowOf(Looper.getMainLooper()).idle();
		type(f, R.id.addchangeaddressName, "李四");
		type(f, R.id.addchangeaddressPhone, "13900000032");
		type(f, R.id.addchangeaddressadrees, "五邑路2号");
		type(f, R.id.addchangeaddressNumber, "529020");
		int before = server.store.list("consignees").length();
		// tap does not go through click, so stale toasts are cleared here.
		ShadowToast.reset();
		synchronized (server.store) { // the server answers after both taps
			tap(f.findViewById(R.id.addchangeaddressSubmit));
			tap(f.findViewById(R.id.addchangeaddressSubmit)); // a quick second tap posts nothing more
		}
		toast("添加地址成功");
		assertTrue(f.isFinishing());
		JSONArray all = server.store.list("consignees");
		// Waiting for the form's request threads keeps a late answer from changing the store while
		// it is being read.
		CheckoutShopOneTest.settled(f);
		// Two taps, yet exactly one new row.
		assertEquals(before + 1, all.length());
		JSONObject added = all.getJSONObject(all.length() - 1), seed = server.store.find("consignees", 1);
		assertEquals("李四", added.getString("consignee"));
		// 6 is the id of the district picked at position 1; the edit form later shows it selected
		// as 江海区.
		assertEquals(6, added.getInt("region_lv4"));
		// A new address is not the default.
		assertEquals(0, added.getInt("is_default"));

		// Resuming the list screen reloads it from the server.
		lc.pause().resume();
		waitFor("two addresses", () -> shows(list, "名字:李四\n省市广东江门\n地址:五邑路2号\n邮编:529020\n电话:13900000032"));
		ListView lv = (ListView) list.findViewById(R.id.addresslistListView);
		// The newest address is the last row.
		View last = lv.getChildAt(lv.getChildCount() - 1);
		last.findViewById(R.id.addressadapterchanger).performClick();
		Intent toEdit = shadowOf(list).getNextStartedActivity();
		// The id travels as a String extra, so it is compared as text.
		assertEquals(added.getInt("id") + "", toEdit.getStringExtra("Address_id"));
		AddChangeAddressActivity e = addressForm(list, toEdit);
		// The form fills itself from the server after its spinners load.
		waitFor("address loaded", () -> text(e, R.id.addchangeaddressadrees).equals("五邑路2号"));
		assertEquals("江海区", ((Map<?, ?>) ((Spinner) e.findViewById(R.id.addchangeaddresszone)).getSelectedItem()).get("name"));
		type(e, R.id.addchangeaddressadrees, "五邑路8号");
		((CheckBox) e.findViewById(R.id.addchangeaddresscheckBox)).setChecked(true);
		// Ticking default during an edit must move the default flag from the seed address to this
		// one.
		click(e, R.id.addchangeaddressSubmit);
		toast("修改地址成功");
		assertEquals("五邑路8号", added.getString("address"));
		assertEquals(1, added.getInt("is_default"));
		// Only one address is the default at a time.
		assertEquals(0, seed.getInt("is_default"));

		lv.performItemClick(lv.getChildAt(1), 1, 1); // row 0 is the list's pull header
		// Clicking a row makes that address the default, and the list stays open.
		waitFor("default", () -> seed.getInt("is_default") == 1);
		assertEquals(0, added.getInt("is_default"));
		assertFalse(list.isFinishing());

		last.findViewById(R.id.addressadapterdelect).performClick();
		// Deleting asks for confirmation first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> !shows(list, "李四"));
		// The row is gone from the server as well.
		assertNull(server.store.find("consignees", added.getInt("id")));
	}

	@Test
	public void cityWithNoDistrictsIsNotSubmitted() throws Exception {
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // an empty spinner selects nothing, as on a device
		// Adds a city with no districts under province 2 directly into the region database the
		// form reads.
		ProviceManager regions = new ProviceManager(RuntimeEnvironment.getApplication());
		regions.openDatabase().execSQL("insert into citys (cityId, cityName, proCityId) values (?, ?, ?)", new Object[] { "8", "东莞", "2" });
		regions.closeDatabase();
		// Opens the form with no list screen behind it and the add type set.
		AddChangeAddressActivity f = addressForm(null, new Intent(RuntimeEnvironment.getApplication(), AddChangeAddressActivity.class).putExtra("Address_type", "Address_type_add"));
		((Spinner) f.findViewById(R.id.addchangeaddresscity)).setSelection(2);
		// Position 2 is expected to be the city just added; the district spinner empties because
		// that city has none.
		waitFor("no districts", () -> ((Spinner) f.findViewById(R.id.addchangeaddresszone)).getCount() == 0);
		type(f, R.id.addchangeaddressName, "李四");
		type(f, R.id.addchangeaddressPhone, "13900000032");
		type(f, R.id.addchangeaddressadrees, "东城路2号");
		type(f, R.id.addchangeaddressNumber, "523000");
		click(f, R.id.addchangeaddressSubmit);
		// With no district chosen the form must refuse, even though every text field is filled.
		assertEquals("请选择所在地区", toast());
		assertFalse(f.isFinishing());
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void logOutEndsTheSessionOnServerAndApp() throws Exception {
		MyAccountActivity a = account().get();
		// The session id is kept so the server can be asked about it after logout.
		String session = SettingManager.getSingleton().getCookie();
		click(a, R.id.myaccount_btn_exit);
		toast("注销成功");
		assertTrue(a.isFinishing());
		assertNull(SettingManager.getSingleton().getUserModel());
		// Logout clears both the user and the cookie that SettingManager holds.
		assertNull(SettingManager.getSingleton().getCookie());
		URLConnection c = new URL(ContextData.LINK_USE_STATS).openConnection();
		// The old session id is sent by hand as PHPSESSID; the server must report it as logged out
		// with login 0.
		c.setRequestProperty("Cookie", "PHPSESSID=" + session);
		assertEquals(0, new JSONObject(read(c)).getInt("login"));
	}
}
