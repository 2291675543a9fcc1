/*
 * Checks the main page both signed out and signed in. Signed out, the cart and favourites buttons
 * are gone and the other buttons open their screens; signed in, cart and favourites open server
 * pages carrying the device id. The connect button opens a dialog whose page validates a login
 * through the Android bridge, which stores the login and opens the main tabs. When the server
 * already knows the device, the same button disconnects instead, removing both the local user and
 * the server's record.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import classes.server.ServerRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main page's buttons, connecting and disconnecting. */
public class MainpageTest extends AppTest {
	private static final Intent MAINPAGE = new Intent("com.shopping.etsy.MAINPAGE");

	/**
	 * Each click must start one activity; nextStarted waits for it and takes it off the queue.
	 */
	private Intent click(Mainpage page, int button) {
		page.findViewById(button).performClick();
		return nextStarted();
	}

	@Test
	public void signedOutButtonsAndBack() {
		Mainpage page = open(Mainpage.class, MAINPAGE);
		assertEquals(View.GONE, page.findViewById(R.id.my_cart).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.my_favorites).getVisibility());
		// With the cart hidden, the cart layout's top margin is 0.
		assertEquals(0, ((LinearLayout.LayoutParams) page.findViewById(R.id.my_cart_layout).getLayoutParams()).topMargin);
		assertEquals("com.shopping.etsy.HANDPICKED", click(page, R.id.handpicked).getAction());
		assertEquals("com.shopping.etsy.BROWSECATEGORIES", click(page, R.id.browsecategory).getAction());
		assertEquals("com.shopping.etsy.ADVANCEDSEARCH", click(page, R.id.advance_search).getAction());
		assertEquals("com.shopping.etsy.FEEDBACK", click(page, R.id.listening).getAction());
		// Share opens the system chooser rather than a single share target.
		assertEquals(Intent.ACTION_CHOOSER, click(page, R.id.share_btn).getAction());

		// Back asks for confirmation instead of closing the app.
		page.onBackPressed();
		assertEquals("Would you really like to close app?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void signedInCartAndFavoritesOpenTheirPages() {
		storeUser("annmakes");
		Mainpage page = open(Mainpage.class, MAINPAGE);
		Intent cart = click(page, R.id.my_cart);
		assertEquals(ServerRequest.getAppURL() + "cart.php?android_id=" + DEVICE, cart.getStringExtra("URL"));
		assertEquals("My Cart", cart.getStringExtra("catName"));
		assertEquals("My Favorites", click(page, R.id.my_favorites).getStringExtra("catName"));
	}

	@Test
	public void connectStoresTheUserThePageValidates() {
		Mainpage page = open(Mainpage.class, MAINPAGE);
		page.findViewById(R.id.connect_etsy).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = (WebView) dialog.findViewById(R.id.dialogwebview);
		// The dialog's page URL carries the device id.
		assertEquals(ServerRequest.getURL() + "makeApiRequest.php?android_id=" + DEVICE, shadowOf(web).getLastLoadedUrl());
		// A back press and a progress report of 80 arrive while the dialog is up, and the
		// validation call that follows must still store the login.
		page.onBackPressed();
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 80);

		((Mainpage.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).EtsyValidated("annmakes");
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
		assertEquals("annmakes", users().get(0).get("login_name"));
	}

	@Test
	public void connectedAfterComingBackThenDisconnected() {
		// The page goes through pause and resume before connecting, so the connect flow is checked
		// on a page that has been resumed.
		Mainpage page = Robolectric.buildActivity(Mainpage.class, MAINPAGE).setup().pause().resume().get();
		page.findViewById(R.id.connect_etsy).performClick();
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogwebview);
		((Mainpage.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).EtsyValidated("annmakes");
		assertEquals("annmakes", users().get(0).get("login_name"));
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());

		// Once the server knows the device, the same button disconnects: the stored user is
		// removed, and the screen still moves on to the main tabs.
		server.signIn(DEVICE, "annmakes");
		page.findViewById(R.id.connect_etsy).performClick();
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
		assertNull(users());
	}

	@Test
	public void disconnectDeletesTheStoredUser() {
		// The device is signed in on both sides before the page opens.
		signIn("annmakes");
		Mainpage page = open(Mainpage.class, MAINPAGE);
		page.findViewById(R.id.connect_etsy).performClick();
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
		assertNull(users());
		// The server's record for the device is gone too.
		assertNull(server.userOf(DEVICE));
	}
}
