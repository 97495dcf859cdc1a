package com.renmetia;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.Gson;
import com.renmetia.bean.User;
import com.renmetia.stub.Store;
import com.renmetia.stub.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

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
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.nanoTime() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Signs a new backend user in the way the login screen leaves the app: BaseApplication.user with its token. */
	protected static Store.User login(String mobile) {
		Store.User u = Store.createUser(mobile, "e10adc3949ba59abbe56e057f20f883e");
		app().user = new Gson().fromJson(StubServer.GSON.toJson(u), User.class);
		return u;
	}
}
