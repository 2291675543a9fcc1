/*
 * Runs the app from its launcher intent under Robolectric with native graphics and saves a picture
 * of the main tabs. It first starts StubServer, gives the device an ANDROID_ID and signs that id
 * in with a request to makeApiRequest.php. It then builds each activity the current intent
 * resolves to and waits for that activity to start another, until an intent with action MAINTABS
 * is reached. Finally it moves the tab labels and the current tab's view into place, lays out the
 * window and writes target/maintabs.png.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import classes.server.ServerRequest;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command (see README), not part of the test run: starts the server's stand-in, signs
 * this device in through its sign-in page, then launches the app from the manifest's launcher
 * intent and follows each screen it starts until the main tabs show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, and start records the chosen port in the
		// system property etsy.server.port; this has to happen before the sign-in request below.
		StubServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		String device = "device-1";
		// This is the same value sent as android_id in the sign-in request, so the server ties the
		// login name to this device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		// A -Dlogin system property replaces the login name; without one, the device signs in as
		// annmakes.
		new ServerRequest().getData(ServerRequest.getURL() + "makeApiRequest.php?android_id=" + device + "&name="
				+ System.getProperty("login", "annmakes"));

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen;
		while (true) {
			// Each intent is resolved through the package manager, so the class that gets built is
			// whichever activity the manifest maps to the intent's action.
			String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
			// setup() takes the activity through create, start, resume and the visible state, so
			// whatever it starts while coming up is recorded.
			screen = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
			System.out.println("Screen: " + name + " (" + intent.getAction() + ")");
			// The loop only ends at the main tabs, and the screen that shows them stays in screen
			// for the picture.
			if ("com.shopping.etsy.MAINTABS".equals(intent.getAction())) {
				break;
			}
			intent = null;
			// For up to 10 seconds, idling the main looper runs posted results, such as an answer
			// from the server. The loop then checks whether another activity was started, and the
			// 50 ms sleep gives background threads time between checks.
			for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
				SystemClock.sleep(50);
			}
			// Without this check, a screen that starts nothing would end the loop with a null
			// intent, and the next resolve would fail without saying why.
			assertNotNull("The app started no other screen", intent);
		}

		// The cast holds only while MAINTABS resolves to MainTabs.
		TabHost tabs = ((MainTabs) screen).getTabHost();
		System.out.println("Title: " + ((TextView) screen.findViewById(R.id.topbarname)).getText());
		// My Shop is reported only when the TabHost holds a spec tagged "My Shop".
		System.out.println("Tabs: Shopping" + (shadowOf(tabs).getSpecByTag("My Shop") != null ? ", My Shop" : ""));
		// Robolectric records the tabs instead of starting them, and lays each tab's label over the
		// whole screen: for the picture, put the labels in the tab bar and the current tab's screen
		// in the tab content, as a device does.
		while (tabs.getChildCount() > 1) {
			// The view at index 0 stays where it is, and every later child is moved into the tab
			// widget. Zero width with weight 1 makes the labels share the bar evenly, so three
			// labels get a third of its width each.
			View label = tabs.getChildAt(1);
			tabs.removeView(label);
			tabs.getTabWidget().addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		// The current tab is recorded as an intent rather than a started activity, so that tab's
		// activity is built here from its content intent.
		Intent first = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		String tabName = app.getPackageManager().resolveActivity(first, 0).activityInfo.name;
		Activity tab = Robolectric.buildActivity(Class.forName(tabName).asSubclass(Activity.class), first).setup().get();
		// The tab's view must be removed from the tab activity's content first, because Android
		// refuses to add a view that still has a parent.
		ViewGroup page = (ViewGroup) tab.findViewById(android.R.id.content);
		View tabScreen = page.getChildAt(0);
		page.removeView(tabScreen);
		((ViewGroup) screen.findViewById(android.R.id.tabcontent)).addView(tabScreen);
		System.out.println("Current tab: " + tabName);
		// Measuring and laying out again at the window's own size gives the moved views their
		// sizes; without this step they would still have the zero size they were measured with
		// before they were moved.
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// FileOutputStream does not create folders, so the target directory must already exist.
		try (FileOutputStream out = new FileOutputStream("target/maintabs.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/maintabs.png");
	}
}
