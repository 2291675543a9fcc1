/*
 * Opens the tab screen with and without a stored user. A stored user adds the My Shop tab, which
 * the second_tab extra selects, and a greeting; signed out, only the Shopping tab exists. The
 * title bar's search button first reveals the field and refuses queries under two characters. A
 * valid query starts the search results page and finishes the tabs.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import classes.server.ServerRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main tabs, the greeting and the title bar's search. */
public class MainTabsTest extends AppTest {
	/**
	 * Every test shares this intent, so a test that adds extras copies it first, as the first test
	 * does.
	 */
	private static final Intent MAINTABS = new Intent("com.shopping.etsy.MAINTABS");

	@Test
	public void storedUserGetsMyShopAndTheGreeting() {
		storeUser("annmakes");
		MainTabs tabs = open(MainTabs.class, new Intent(MAINTABS).putExtra("second_tab", true));
		assertEquals("Shopping", shadowOf(tabs.getTabHost()).getSpecByTag("Shopping").getTag());
		assertEquals("My Shop", shadowOf(tabs.getTabHost()).getCurrentTabSpec().getTag());
		assertEquals("Hi, annmakes!", ((TextView) tabs.findViewById(R.id.topbarname)).getText().toString());
	}

	@Test
	public void signedOutThereIsOnlyTheShoppingTab() {
		MainTabs tabs = open(MainTabs.class, MAINTABS);
		assertEquals("Shopping", shadowOf(tabs.getTabHost()).getCurrentTabSpec().getTag());
		assertNull(shadowOf(tabs.getTabHost()).getSpecByTag("My Shop"));
	}

	@Test
	public void titleBarSearchRules() {
		MainTabs tabs = open(MainTabs.class, MAINTABS);
		EditText field = (EditText) tabs.findViewById(R.id.search_area);
		View button = tabs.findViewById(R.id.title_search_btn);
		// The first click only reveals the field and doesn't search yet.
		button.performClick();
		assertEquals(View.VISIBLE, field.getVisibility());

		field.setText("a");
		button.performClick();
		assertEquals("Minimum 2 characters allowed.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		field.setText("red scarf");
		button.performClick();
		Intent search = nextStarted();
		assertEquals("com.shopping.etsy.HANDPICKED", search.getAction());
		// Here the space is form-encoded as +, while the Enter-key search below is checked only
		// after decoding.
		assertEquals(ServerRequest.getAppURL() + "search.php?android_id=" + DEVICE + "&query=red+scarf&version=2.5",
				search.getStringExtra("URL"));
		assertEquals("Search Results", search.getStringExtra("catName"));
		// Starting a search finishes the tab screen.
		assertTrue(tabs.isFinishing());
	}


	@Test
	public void enterSearchesOnceWithTheQueryEncoded() {
		assertEquals("rings & things", query(enterSearch(open(MainTabs.class, MAINTABS), "rings & things")));
	}
}
