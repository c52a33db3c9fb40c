/*
 * Base for the test classes. Before each test it starts the shop server, empties its store and
 * wipes the app's singletons. waitFor idles the main looper and rechecks a condition until it
 * holds or 15 seconds pass, because app requests run on background threads whose results reach the
 * screen through that looper. The text helpers read what a screen shows so that tests can assert
 * on it.
 */
package com.t0818.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.Robolectric;

import com.syririo.apptuan.manage.NetworkManage;
import com.syririo.apptuan.manage.SettingManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.t0818.stub.ShopServer;

/** Base of the job tests: the stand-in shop server on the port the build sets, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set anew before every test by startServer; subclasses read its store and its request counts.
	 */
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// The port comes from the system property tuan.port, or 8642 when it is unset.
		server = ShopServer.start(Integer.getInteger("tuan.port", 8642));
		server.reset();
		// each test is a fresh process: no session or cached login kept in memory
		for (Class<?> c : new Class<?>[] { SettingManager.class, NetworkManage.class }) {
			for (java.lang.reflect.Field f : c.getDeclaredFields()) {
				// Only fields typed as the class itself, the singleton slots, are cleared.
				if (f.getType() == c) {
					f.setAccessible(true);
					// set(null, ...) works only on static fields; an instance field of this type
					// would throw NullPointerException.
					f.set(null, null);
				}
			}
		}
	}

	/** Logs the seed user "test" in through the login screen, as TabMy's login row does. */
	public static void login() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_editText1)).setText("test");
		((EditText) login.findViewById(R.id.login_editText2)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		// Waits for the session, not for the toast or for the screen to close.
		waitFor("login", () -> SettingManager.getSingleton().getUserModel() != null);
	}

	/** The screen that the last one started, built from the Intent it sent. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the recorded start, so a second call for the same start
		// finds nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (background threads post their results there). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		// The limit is 15 seconds of wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Idling first runs whatever background threads have posted since the last check.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				// A null result counts as false.
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				// Gives background threads time to work between checks.
				Thread.sleep(20);
			} catch (Exception e) {
				// A condition that throws ends the wait at once, with what as the message.
				throw new AssertionError(what, e);
			}
		}
		fail("timed out waiting for: " + what);
	}

	/** Holds the main looper until a background thread has queued the handler's message what, then runs it. */
	public static void deliver(android.os.Handler handler, int what) throws InterruptedException {
		// The looper is not idled while waiting, so the message stays queued until the idle below
		// runs it along with anything else pending.
		for (long end = System.currentTimeMillis() + 15000; !handler.hasMessages(what); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for message " + what);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger pulls the list down: a refresh. */
	public static void pull(View list) {
		// A drag from y 10 down to 600 in 20 moves of 30 pixels, 10 ms apart; the up event comes
		// at t 210.
		long t = 0;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** The visible texts of a view tree, top to bottom, one a line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// A hidden or gone view drops its whole subtree, even children that are visible.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts add no line; a Button counts, since it is a TextView.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		// Children are visited depth first in index order, which sets the order of the lines.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static String texts(Activity activity) {
		// The decor view covers the whole window.
		return texts(activity.getWindow().getDecorView());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String toast() {
		// Reads the toast at once, without idling or waiting.
		return ShadowToast.getTextOfLatestToast();
	}

	public static void toast(String text) {
		// An earlier toast with the same text already satisfies this, so clear the toasts first,
		// as click does.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static boolean shows(Activity activity, String text) {
		// A substring match, so a multi-line text must match consecutive visible texts exactly.
		return texts(activity).contains(text);
	}
}
