/*
 * Checks the welcome screen against each state the server and the device can be in: the device
 * signed in, a stored user still held or no longer held, the server stopped, and no network. Each
 * test opens WelcomeToEtsy and checks the intent it starts next, and users() after the check.
 * server, DEVICE, open, nextStarted, users, storeUser and until come from AppTest.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The welcome screen syncs the stored user with the server, then opens the main tabs. */
public class WelcomeToEtsyTest extends AppTest {

	@Test
	public void deviceSignedInOnTheServerGetsItsUserAndTheGreeting() {
		// The stub now records DEVICE as signed in as annmakes, so its answers report this device
		// as signed in.
		server.signIn(DEVICE, "annmakes");
		open(WelcomeToEtsy.class, new Intent("com.shopping.etsy.WELCOMETOETSY"));
		Intent next = nextStarted();
		assertEquals("com.shopping.etsy.MAINTABS", next.getAction());
		// The first stored user carries the login name the server gave for the device.
		assertEquals("annmakes", users().get(0).get("login_name"));
		MainTabs tabs = open(MainTabs.class, next);
		assertEquals("Hi, annmakes!", ((TextView) tabs.findViewById(R.id.topbarname)).getText().toString());
	}

	@Test
	public void answersThatArriveAfterTheScreenStoppedAreStillStored() {
		server.signIn(DEVICE, "annmakes");
		// The paused executor holds the screen's AsyncTask work, so no request runs until runAll.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		// The screen is paused and stopped before any answer arrives, so the assertions below show
		// that answers handled after stop still start the tabs and store the user.
		Robolectric.buildActivity(WelcomeToEtsy.class, new Intent("com.shopping.etsy.WELCOMETOETSY")).setup().pause().stop();
		requests.runAll();
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
		assertEquals("annmakes", users().get(0).get("login_name"));
	}

	@Test
	public void storedUserTheServerStillHoldsStaysSignedIn() {
		server.signIn(DEVICE, "annmakes");
		storeUser("annmakes");
		open(WelcomeToEtsy.class, new Intent("com.shopping.etsy.WELCOMETOETSY"));
		Intent next = nextStarted();
		assertEquals("annmakes", users().get(0).get("login_name"));
		MainTabs tabs = open(MainTabs.class, next);
		assertEquals("Hi, annmakes!", ((TextView) tabs.findViewById(R.id.topbarname)).getText().toString());
	}

	@Test
	public void storedUserThatLostItsPermissionIsDeleted() {
		// The device is not signed in on the server this time, so the server no longer confirms
		// the stored user. The assertions show the user is deleted, yet the tabs still open.
		storeUser("annmakes");
		open(WelcomeToEtsy.class, new Intent("com.shopping.etsy.WELCOMETOETSY"));
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
		assertNull(users());
	}

	@Test
	public void unreachableServerStillOpensTheMainTabs() {
		// With the server stopped every request fails, and the screen must still move on without
		// storing a user.
		server.stop();
		open(WelcomeToEtsy.class, new Intent("com.shopping.etsy.WELCOMETOETSY"));
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
		assertNull(users());
	}

	@Test
	public void withoutNetworkTheRefreshButtonShows() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network tells the app there is no connection, which brings up the dialog
		// checked below.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeToEtsy welcome = open(WelcomeToEtsy.class, new Intent("com.shopping.etsy.WELCOMETOETSY"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The negative button leads to the refresh button; until polls, because the button may
		// become visible only after posted work runs.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(until(() -> welcome.findViewById(R.id.refresh_it).getVisibility() == View.VISIBLE));
	}
}
