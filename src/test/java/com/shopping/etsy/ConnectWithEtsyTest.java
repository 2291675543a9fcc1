/*
 * Covers the sign-in screen. It loads the server's sign-in page with the device id, and a
 * validation call from that page through the Android bridge stores the login and opens the main
 * tabs. The same call made after the WebView has moved to another host stores nothing. A device
 * the server already knows goes straight to the tabs, and the title-bar search works on this
 * screen too.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import classes.server.ServerRequest;

import org.junit.Test;

/** Signing in from a page that needs a signed-in user. */
public class ConnectWithEtsyTest extends AppTest {

	@Test
	public void signInPageValidatesAndTheUserIsStored() {
		ConnectWithEtsy screen = open(ConnectWithEtsy.class, new Intent("com.shopping.etsy.CONNECTETSY"));
		WebView web = (WebView) screen.findViewById(R.id.dialogwebview);
		String signIn = ServerRequest.getURL() + "signin.php?android_id=" + DEVICE;
		assertTrue(until(() -> signIn.equals(shadowOf(web).getLastLoadedUrl())));

		((ConnectWithEtsy.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).EtsyValidated("erin");
		Intent next = nextStarted();
		assertEquals("com.shopping.etsy.MAINTABS", next.getAction());
		// The first stored row holds the login that the page validated.
		assertEquals("erin", users().get(0).get("login_name"));
		MainTabs tabs = open(MainTabs.class, next);
		// The greeting and the My Shop tab show that the new tabs screen reads the user just
		// stored.
		assertEquals("Hi, erin!", ((TextView) tabs.findViewById(R.id.topbarname)).getText().toString());
		assertEquals("My Shop", shadowOf(tabs.getTabHost()).getSpecByTag("My Shop").getTag());
	}

	@Test
	public void pagesOfOtherHostsCannotSignIn() {
		ConnectWithEtsy screen = open(ConnectWithEtsy.class, new Intent("com.shopping.etsy.CONNECTETSY"));
		WebView web = (WebView) screen.findViewById(R.id.dialogwebview);
		web.loadUrl("http://example.test/");
		((ConnectWithEtsy.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).EtsyValidated("mallory");
		// null means the users table has no row at all, which is what Model.find returns for an
		// empty table.
		assertNull(users());
	}

	@Test
	public void deviceAlreadySignedInGoesToTheMainTabs() {
		// Only the server knows this device; nothing is stored locally beforehand.
		server.signIn(DEVICE, "annmakes");
		open(ConnectWithEtsy.class, new Intent("com.shopping.etsy.CONNECTETSY"));
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
	}

	@Test
	public void enterSearchesOnceWithTheQueryEncoded() {
		ConnectWithEtsy screen = open(ConnectWithEtsy.class, new Intent("com.shopping.etsy.CONNECTETSY"));
		assertEquals("rings & things", query(enterSearch(screen, "rings & things")));
	}
}
