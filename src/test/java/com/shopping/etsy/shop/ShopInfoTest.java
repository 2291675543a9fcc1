/*
 * Tests the shop info tabs, the Info and Policies screens they hold, and saving both to the
 * server. Each screen loads the shop of the user signed in with signIn, and the tests wait for its
 * layout to show before reading fields. Saves are checked on the server's record from shopOf, and
 * failures through toasts.
 */
package com.shopping.etsy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.shopping.etsy.AppTest;
import com.shopping.etsy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The shop's tabs, its info and its policies, loaded and saved. */
public class ShopInfoTest extends AppTest {

	/**
	 * EditText extends TextView, so this helper reads both the fields that can be edited and the
	 * plain labels.
	 */
	private static String text(android.app.Activity screen, int field) {
		return ((TextView) screen.findViewById(field)).getText().toString();
	}

	@Test
	public void tabsAndTitle() {
		ShopInfoTabs tabs = open(ShopInfoTabs.class, new Intent("com.shopping.etsy.shop.SHOPINFOTABS"));
		// Info is the tab shown first, and Policies is held by tag without being current.
		assertEquals("Info", shadowOf(tabs.getTabHost()).getCurrentTabSpec().getTag());
		assertEquals("Policies", shadowOf(tabs.getTabHost()).getSpecByTag("Policies").getTag());
		assertEquals("Shop Info", text(tabs, R.id.topbarname));
	}

	@Test
	public void infoIsTheShopsAndSaveReachesTheServer() {
		signIn("annmakes");
		ShopInfo info = open(ShopInfo.class, new Intent("com.shopping.etsy.shop.SHOPINFO"));
		// The layout shows only after the shop's answer arrives, so fields are read only after
		// this.
		assertTrue(until(() -> info.findViewById(R.id.shop_info_layout).getVisibility() == View.VISIBLE));
		assertEquals("AnnMakes", text(info, R.id.shop_name));
		// The shop name is shown but cannot be edited.
		assertFalse(info.findViewById(R.id.shop_name).isEnabled());
		assertEquals("Orders ship within three days.", text(info, R.id.shop_announcement));

		((EditText) info.findViewById(R.id.shop_title)).setText("Wool, silver and oak");
		((EditText) info.findViewById(R.id.message_to_buyers)).setText("Enjoy!");
		// Save sends the title, announcement and message fields, and the server stores the message
		// as sale_message.
		info.findViewById(R.id.save_changes).performClick();
		// until polls because the save is answered in the background; once sale_message is there,
		// the title from the same request is there too.
		assertTrue(until(() -> "Enjoy!".equals(server.shopOf("annmakes").optString("sale_message"))));
		assertEquals("Wool, silver and oak", server.shopOf("annmakes").optString("title"));

		info.findViewById(R.id.editShop).performClick();
		Intent banner = nextStarted();
		assertEquals("com.shopping.etsy.shop.EDITBANNER", banner.getAction());
		// The banner screen gets the loaded shop's id, 5001 for annmakes.
		assertEquals("5001", banner.getStringExtra("shop_id"));
	}

	@Test
	public void policiesAreTheShopsAndSaveReachesTheServer() {
		signIn("annmakes");
		Policies policies = open(Policies.class, new Intent("com.shopping.etsy.shop.POLICIES"));
		assertTrue(until(() -> policies.findViewById(R.id.shop_policies_layout).getVisibility() == View.VISIBLE));
		assertEquals("Returns within 14 days.", text(policies, R.id.refund_policy));
		// An empty policy comes back as an empty field.
		assertEquals("", text(policies, R.id.additional_information));

		((EditText) policies.findViewById(R.id.refund_policy)).setText("No returns on earrings.");
		// Saving sends every policy field together.
		policies.findViewById(R.id.save_changes).performClick();
		assertTrue(until(() -> "No returns on earrings.".equals(server.shopOf("annmakes").optString("policy_refunds"))));
		// The server replaces every policy key with the sent value, so the welcome text keeps its
		// value only because the screen sends back the loaded text of fields that were not
		// changed.
		assertEquals("Welcome to my little shop.", server.shopOf("annmakes").optString("policy_welcome"));
	}

	@Test
	public void withTheServerDownSavingSaysSo() {
		signIn("annmakes");
		ShopInfo info = open(ShopInfo.class, new Intent("com.shopping.etsy.shop.SHOPINFO"));
		Policies policies = open(Policies.class, new Intent("com.shopping.etsy.shop.POLICIES"));
		// Both screens must have finished loading before the server is stopped, so the failures
		// come from the saves and not from the loading.
		assertTrue(until(() -> policies.findViewById(R.id.shop_policies_layout).getVisibility() == View.VISIBLE
				&& info.findViewById(R.id.shop_info_layout).getVisibility() == View.VISIBLE));
		server.stop();
		info.findViewById(R.id.save_changes).performClick();
		assertTrue(toastShown("Shop could not be updated, please try again."));
		// Clearing the recorded toasts keeps the second check from passing on the first screen's
		// toast.
		ShadowToast.reset();
		policies.findViewById(R.id.save_changes).performClick();
		assertTrue(toastShown("Shop could not be updated, please try again."));
	}

	@Test
	public void enterSearchesOnceWithTheQueryEncoded() {
		ShopInfoTabs tabs = open(ShopInfoTabs.class, new Intent("com.shopping.etsy.shop.SHOPINFOTABS"));
		// The search box of the tabs screen is checked in the same way as on the other screens.
		assertEquals("rings & things", query(enterSearch(tabs, "rings & things")));
	}
}
