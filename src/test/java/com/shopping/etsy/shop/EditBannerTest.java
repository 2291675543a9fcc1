/*
 * Opens EditBanner for shop 5001 signed in as annmakes, picks images through the library button,
 * and reads the result back from the server's record of the shop. It covers an upload and its
 * removal, both with the server stopped, an image of the wrong size, and the search box.
 */
package com.shopping.etsy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.shopping.etsy.AppTest;
import com.shopping.etsy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shop's banner. */
public class EditBannerTest extends AppTest {

	private EditBanner banner() {
		signIn("annmakes");
		// An empty banner_image means the screen starts without a banner.
		return open(EditBanner.class, new Intent("com.shopping.etsy.shop.EDITBANNER")
				.putExtra("banner_image", "").putExtra("shop_id", "5001"));
	}

	private String bannerUrl() {
		// optString gives "" when the shop has no image_url_760x100, so "no banner" and "removed
		// banner" read alike.
		return server.shopOf("annmakes").optString("image_url_760x100");
	}

	@Test
	public void aBannerOfTheRightSizeUploadsAndRemoveClearsIt() throws Exception {
		EditBanner screen = banner();
		// 760 by 100 is the only size this screen accepts; anotherSizeIsRefused shows that 600 by
		// 100 is turned down.
		pick(screen, R.id.choose_from_library, image(760, 100));
		assertTrue(until(() -> !bannerUrl().isEmpty()));
		assertTrue(toastShown("Banner has uploaded successfully."));

		screen.findViewById(R.id.remove_banner).performClick();
		// Removing the banner needs the positive button of the confirmation dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> bannerUrl().isEmpty()));
		assertTrue(toastShown("Banner successfully removed!"));
	}

	@Test
	public void withTheServerDownUploadAndRemoveSaySo() throws Exception {
		EditBanner screen = banner();
		// The server is stopped after the screen opened, so only the upload and the removal fail.
		server.stop();
		pick(screen, R.id.choose_from_library, image(760, 100));
		assertTrue(toastShown("Banner could not be uploaded, please try again."));
		screen.findViewById(R.id.remove_banner).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toastShown("Banner could not be removed, please try again."));
	}

	@Test
	public void anotherSizeIsRefused() throws Exception {
		pick(banner(), R.id.choose_from_library, image(600, 100));
		assertTrue(toastShown("Please select a valid image(760x100)"));
		// The refused image never reached the server, so the banner URL is still empty.
		assertEquals("", bannerUrl());
	}

	@Test
	public void enterSearchesOnceWithTheQueryEncoded() {
		// The ampersand would split an unencoded query into two parameters, so getting back the
		// whole "rings & things" shows it was encoded.
		assertEquals("rings & things", query(enterSearch(banner(), "rings & things")));
	}
}
