package com.renmetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmetia.bean.User;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: the stand-in backend runs with fresh seed data, and the main looper is idled on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startBackend() {
		StubServer.ensureStarted();
		Store.reset();
	}

	protected static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper (where Volley answers) until the condition holds; fails after ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.nanoTime() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** waitFor that also moves the main looper's clock on, 100 ms a step, for what the app posts with a delay. */
	protected static void waitForAsTimePasses(BooleanSupplier condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Runs body while the backend answers route with HTTP 500. */
	protected static void failing(String route, Runnable body) {
		answering(route, req -> {
			throw StubServer.fail(500);
		}, body);
	}

	/** Runs body while handler answers route in the backend's place. */
	protected static void answering(String route, StubServer.Handler handler, Runnable body) {
		StubServer.Handler old = StubServer.ROUTES.put(route, handler);
		try {
			body.run();
		} finally {
			StubServer.ROUTES.put(route, old);
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs a new backend user in, as signIn does. */
	protected static Store.User login(String mobile) {
		return signIn(Store.createUser(mobile, "e10adc3949ba59abbe56e057f20f883e"));
	}

	/** Signs a backend user in the way the login screen leaves the app: BaseApplication.user with its token. */
	protected static Store.User signIn(Store.User u) {
		app().user = new Gson().fromJson(StubServer.GSON.toJson(u), User.class);
		return u;
	}

	protected static <T extends Activity> T open(Class<T> c) {
		return open(c, null);
	}

	protected static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The intent of the screen the activity started last. */
	protected static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The intent of the screen the activity started last, which must be of class to. */
	protected static Intent next(Activity from, Class<?> to) {
		Intent i = next(from);
		assertEquals(to.getName(), i.getComponent().getClassName());
		return i;
	}

	/** The screen the activity started last, opened as the app opens it. */
	protected static <T extends Activity> T follow(Activity from, Class<T> to) {
		return open(to, next(from, to));
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog (the app's SweetAlertDialog, as BaseActivity's HTTP errors show), or null. */
	protected static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.content_text);
		return t == null ? null : t.getText().toString();
	}

	/** Taps a row the way the list does. */
	protected static void click(AdapterView<?> v, int position) {
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
	}

	protected static String itemText(AdapterView<?> v, int position, int id) {
		return text(v.getAdapter().getView(position, null, v), id);
	}
}
