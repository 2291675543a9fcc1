package com.shopping.etsy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import classes.database.DatabaseAdapter;
import classes.tables.Users;

import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the screens' tests share: the server's stand-in started for each test, this device's
 * ANDROID_ID, the local users, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String DEVICE = "test-device";
	protected final Application app = RuntimeEnvironment.getApplication();
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper while background work goes on, until done holds (5 s at most). */
	protected static boolean until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			SystemClock.sleep(20);
		}
	}

	/** The next activity that the app starts, from any thread, or null. */
	protected Intent nextStarted() {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	protected boolean toastShown(String text) {
		return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected void storeUser(String login) {
		DatabaseAdapter db = new DatabaseAdapter(app);
		db.open();
		new Users(db).insert(EtsyActivity.getUserMapping(login, "authenticated"));
		db.close();
	}

	protected List<HashMap<String, String>> users() {
		DatabaseAdapter db = new DatabaseAdapter(app);
		db.open();
		List<HashMap<String, String>> rows = new Users(db).find();
		db.close();
		return rows;
	}

	/** The device signed in on the server and, as the app does, the user stored here. */
	protected void signIn(String login) {
		server.signIn(DEVICE, login);
		storeUser(login);
	}
}
