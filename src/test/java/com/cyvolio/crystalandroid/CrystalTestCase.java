/*
 * Gives every app test the same lifecycle and helpers. Before each test the in-JVM API server is
 * started and reset; after it, the broadcast listener list is emptied by reflection, any online
 * user is logged out, the rest client's login info is reset and the main looper is drained. Tests
 * call login to get a session stored the way the login screen stores it, waitFor and pass to let
 * asynchronous answers land, and next to turn the last started intent into a running activity.
 * login waits through waitFor, which advances time through pass, so every wait is bounded by the
 * same 10-second limit.
 */
package com.cyvolio.crystalandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.cyvolio.common.member.XLOnUserListener;
import com.cyvolio.common.member.XLUserUtil;
import com.cyvolio.crystalandroid.api.AppRestClient;
import com.cyvolio.crystalandroid.broadcast.GlobalBroadcast;
import com.cyvolio.crystalandroid.constant.Const;
import com.cyvolio.crystalandroid.util.LoginHelper;
import com.cyvolio.crystalandroid.util.PreferenceHelper;
import com.cyvolio.stub.api.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Base of the app's tests: the API stand-in runs in this JVM, state fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class CrystalTestCase {

	@Before
	public void startApi() throws Exception {
		// reset follows start, so each test sees the server in its reset state whatever an earlier
		// test left in it; tests that count recorded requests rely on this.
		ApiServer.start();
		ApiServer.reset();
	}

	@After
	public void logoutUser() throws Exception {
		// the process ends between runs: screens that a test left open hear no later broadcast
		Field listeners = GlobalBroadcast.class.getDeclaredField("sListeners");
		// The field is private and static, so it is made accessible and then read with a null
		// instance.
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		// Only an online user is logged out, but the client's stored login is reset either way, so
		// the next test always starts signed out.
		if (XLUserUtil.getInstance().userIsOnline()) {
			XLUserUtil.getInstance().userLogout(null, null);
		}
		AppRestClient.resetLoginInfo();
		// Runs main-looper work queued by the logout now, so it cannot run inside the next test.
		idle();
	}

	/** Lets time pass until the condition holds (loopj answers arrive from its threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s of real time; each round waits at least 10 ms, so at most about a
		// thousand checks happen before fail ends the test.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			pass();
		}
	}

	/** Lets 10 ms pass, on the main looper's clock and for the app's own threads. */
	public static void pass() throws InterruptedException {
		// Both steps are needed: idleFor runs main-looper tasks due within 10 ms of the paused
		// clock, and the real sleep gives background threads time to post their answers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Thread.sleep(10);
	}

	public static void idle() {
		// Runs only the tasks already due; the clock does not move, so delayed posts stay pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs in through the sign-in stand-in and stores the session as the login screen does. */
	public static void login(final String account) throws Exception {
		// A one-element array lets the callback set a flag that the waiting loop can read.
		final boolean[] done = new boolean[1];
		// A dynamic proxy implements the listener without writing out every callback; every method
		// returns false and only onUserLogin is checked.
		XLOnUserListener listener = (XLOnUserListener) Proxy.newProxyInstance(
				XLOnUserListener.class.getClassLoader(), new Class<?>[] { XLOnUserListener.class }, (p, m, a) -> {
					if (m.getName().equals("onUserLogin")) {
						// Any login result other than 0 throws before done is set, so the wait
						// below times out instead of passing.
						assertEquals(0, a[0]);
						done[0] = true;
					}
					return false;
				});
		XLUserUtil.getInstance().userLogin(account, "123456", listener, null);
		waitFor(() -> done[0]);
		// Storing happens only after the callback, because the session exists only once the login
		// has answered.
		LoginHelper.getInstance().storeLoginInfo();
		AppRestClient.storeLoginInfo();
		PreferenceHelper.getInstance().setString(Const.USER_PHONE, "");
	}

	/** The activity that the given one started last, built and resumed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so a second call for the same
		// start gets null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// resumed and its views are built.
		return c.setup().get();
	}
}
