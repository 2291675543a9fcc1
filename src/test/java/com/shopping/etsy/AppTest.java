/*
 * Base class for the screen tests that need the server. Each test gets a newly started StubServer
 * and a fixed ANDROID_ID, so URLs built from the device id can be compared against DEVICE. The
 * helpers read and write the users table through DatabaseAdapter and Users, as the app does. They
 * also simulate a gallery pick and a title-bar search, and run the main looper until results
 * posted by background work appear, giving up after five seconds.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import classes.database.DatabaseAdapter;
import classes.tables.Users;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * What the screens' tests share: the server's stand-in started for each test, this device's
 * ANDROID_ID, the local users, and waiting for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String DEVICE = "test-device";
	/**
	 * Robolectric's application for the test; the helpers use its content resolver, cache
	 * directory and queue of started activities.
	 */
	protected final Application app = RuntimeEnvironment.getApplication();
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		// This is set before any screen opens, so every screen reads DEVICE as its device id.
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
			// Idling first runs whatever background threads have posted to the main thread, so
			// their results are visible to the check that follows.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			// The condition is tested once more before each deadline check, so a result that
			// arrives just in time still counts; on timeout, false is returned for the caller to
			// assert on.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// The short sleep gives background threads time to progress between looper runs.
			SystemClock.sleep(20);
		}
	}

	/** The next activity that the app starts, from any thread, or null. */
	protected Intent nextStarted() {
		// The one-element array lets the lambda pass the intent out. getNextStartedActivity takes
		// the intent off the queue, so each call returns a later start.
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

	/** A photo-like PNG of that size (noise, so that it weighs some kilobytes), as a gallery hands it over. */
	protected File image(int width, int height) throws IOException {
		File file = new File(app.getCacheDir(), "picked-" + width + "x" + height + ".png");
		BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// Seeding the random generator with the width makes the same size produce the same pixels
		// on every run.
		Random noise = new Random(width);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				picture.setRGB(x, y, noise.nextInt());
			}
		}
		ImageIO.write(picture, "png", file);
		return file;
	}

	/** Clicks the screen's button that opens the gallery, and picks the file there. */
	protected void pick(Activity screen, int button, File file) {
		Uri uri = Uri.parse("content://gallery/images/" + file.getName());
		// Any query on this URI gets a one-row cursor. Its only known column, MediaStore's DATA at
		// index 0, returns the file path, and every other column reports -1.
		shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndex(String column) {
				return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			public String getString(int column) {
				return file.getPath();
			}

			public void close() {
			}
		});
		// The click must start the picker. That intent is taken back off the queue and answered
		// with RESULT_OK and the URI, as a gallery would answer it.
		screen.findViewById(button).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(uri));
	}

	/** Types the text into the screen's title-bar search field and presses Enter once: the one search it starts. */
	protected Intent enterSearch(Activity screen, String text) {
		EditText field = (EditText) screen.findViewById(R.id.search_area);
		field.setText(text);
		// Both key down and key up are sent, as with a real key press, and the null check below
		// fails if the screen searched more than once.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent search = nextStarted();
		assertNull(shadowOf(app).getNextStartedActivity());
		return search;
	}

	/** The query that a search's page URL carries, decoded. */
	protected static String query(Intent search) {
		// Uri decodes the parameter, so the result can be compared directly with the text that was
		// typed.
		return Uri.parse(search.getStringExtra("URL")).getQueryParameter("query");
	}

	/** The device signed in on the server and, as the app does, the user stored here. */
	protected void signIn(String login) {
		// Reproduces a completed sign-in on both sides: the server records the login for this
		// device, and the local users table gets the same login.
		server.signIn(DEVICE, login);
		storeUser(login);
	}
}
