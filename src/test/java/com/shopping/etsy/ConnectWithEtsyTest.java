package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import classes.database.DbAdapter;
import classes.server.ServerRequest;

import org.junit.Test;

/** J11: signing in from a page that needs a signed-in user. */
public class ConnectWithEtsyTest extends AppTest {

	private String storedLogin() {
		DbAdapter db = new DbAdapter(app);
		db.open();
		Cursor c = db.fetchAllUsers();
		String login = c.moveToFirst() ? c.getString(c.getColumnIndex("login_name")) : null;
		c.close();
		db.close();
		return login;
	}

	@Test
	public void signInPageValidatesAndTheUserIsStored() {
		ConnectWithEtsy screen = open(ConnectWithEtsy.class, new Intent("com.shopping.etsy.CONNECTETSY"));
		WebView web = (WebView) screen.findViewById(R.id.dialogwebview);
		String signIn = ServerRequest.getURL() + "signin.php?android_id=" + DEVICE;
		assertTrue(until(() -> signIn.equals(shadowOf(web).getLastLoadedUrl())));

		((ConnectWithEtsy.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).EtsyValidated("annmakes");
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
		assertEquals("annmakes", storedLogin());
	}

	@Test
	public void pagesOfOtherHostsCannotSignIn() {
		ConnectWithEtsy screen = open(ConnectWithEtsy.class, new Intent("com.shopping.etsy.CONNECTETSY"));
		WebView web = (WebView) screen.findViewById(R.id.dialogwebview);
		web.loadUrl("http://example.test/");
		((ConnectWithEtsy.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).EtsyValidated("mallory");
		assertNull(storedLogin());
	}

	@Test
	public void deviceAlreadySignedInGoesToTheMainTabs() {
		server.signIn(DEVICE, "annmakes");
		open(ConnectWithEtsy.class, new Intent("com.shopping.etsy.CONNECTETSY"));
		assertEquals("com.shopping.etsy.MAINTABS", nextStarted().getAction());
	}
}
