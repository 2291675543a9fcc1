/*
 * Opens the page screen with and without a URL. It checks what the WebView loads, the title shown,
 * the JavaScript bridge named Android, and where links lead. Pages on the app's server get the
 * bridge and keep their links inside the app. Pages on other hosts get no bridge, and their links
 * leave for an outside viewer.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import classes.server.ServerRequest;

import org.junit.Test;

/** The server's pages in the WebView, and the bridge they call. */
public class HandPickedTest extends AppTest {

	private HandPicked page(String url, String catName) {
		Intent intent = new Intent("com.shopping.etsy.HANDPICKED");
		// Without a URL no extras are set at all, which is the screen's default case.
		if (url != null) {
			intent.putExtra("URL", url).putExtra("catName", catName);
		}
		return open(HandPicked.class, intent);
	}

	private static String title(HandPicked page) {
		return ((TextView) page.findViewById(R.id.topbarname)).getText().toString();
	}

	@Test
	public void pageWithUrlAndCategoryAndItsBridge() {
		String url = ServerRequest.getAppURL() + "category.php?categoryname=Art&version=2.5";
		HandPicked page = page(url, "Art");
		WebView web = (WebView) page.findViewById(R.id.webviewparent);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals("Art", title(page));

		// This is the object the screen registered for its pages under the name Android.
		HandPicked.JavaScriptInterface bridge = (HandPicked.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
		bridge.changeTitle("Watercolour fox print");
		assertEquals("Watercolour fox print", title(page));
		// loadAnotherUrl starts a new page screen instead of navigating this WebView, passing the
		// category name and the URL as extras.
		bridge.loadAnotherUrl("Jewelry", ServerRequest.getAppURL() + "category.php?categoryname=Jewelry");
		Intent next = nextStarted();
		assertEquals("com.shopping.etsy.HANDPICKED", next.getAction());
		assertEquals("Jewelry", next.getStringExtra("catName"));
		assertEquals(ServerRequest.getAppURL() + "category.php?categoryname=Jewelry", next.getStringExtra("URL"));
	}

	@Test
	public void linksFromAnAppPageToOtherSitesOpenOutsideIt() {
		String url = ServerRequest.getAppURL() + "category.php?categoryname=Art";
		WebView web = (WebView) page(url, "Art").findViewById(R.id.webviewparent);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The screen's client is called directly, as the WebView would call it when a link is
		// followed.
		client.shouldOverrideUrlLoading(web, "http://example.test/offer");
		Intent outside = nextStarted();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://example.test/offer", outside.getDataString());
		// The WebView stays on its page because the outside link went to ACTION_VIEW instead.
		assertEquals(url, web.getUrl());

		String listing = ServerRequest.getAppURL() + "listing.php?listing_id=1";
		// A link back to the app's server loads inside the same WebView.
		client.shouldOverrideUrlLoading(web, listing);
		assertEquals(listing, web.getUrl());
	}

	@Test
	public void withoutUrlTheHandpickedPageLoads() {
		HandPicked page = page(null, null);
		WebView web = (WebView) page.findViewById(R.id.webviewparent);
		// The default page carries the device id and version parameters and is titled Handpicked
		// Items.
		assertEquals(ServerRequest.getAppURL() + "?android_id=" + DEVICE + "&version=2.5", shadowOf(web).getLastLoadedUrl());
		assertEquals("Handpicked Items", title(page));
	}

	@Test
	public void pagesOfOtherHostsGetNoBridge() {
		HandPicked page = page("http://example.test/page", "Other");
		// A page on another host opens with no Android bridge registered.
		assertNull(shadowOf((WebView) page.findViewById(R.id.webviewparent)).getJavascriptInterface("Android"));
	}

	@Test
	public void enterSearchesOnceWithTheQueryEncoded() {
		assertEquals("rings & things", query(enterSearch(page(null, null), "rings & things")));
	}
}
