/*
 * Tests the My Shop tab: a shop with templates, a user without a shop, and leaving while the shop
 * loads. The loading test holds the server request in a paused executor so the screen can be
 * destroyed before the answer arrives.
 */
package com.shopping.etsy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.etsy.common.UserData;
import com.shopping.etsy.AppTest;
import com.shopping.etsy.MyShop;
import com.shopping.etsy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The My Shop tab. */
public class MyShopTest extends AppTest {
	/**
	 * The same intent is shared by every test, which works only because no test changes it.
	 */
	private static final Intent MYSHOP = new Intent("com.shopping.etsy.MYSHOP");

	@Test
	public void shopWithTemplatesSavesThemAndShowsItsButtons() {
		signIn("annmakes");
		MyShop shop = open(MyShop.class, MYSHOP);
		// shopinfo becomes visible only once the shop's answer has arrived, so until polls for it.
		assertTrue(until(() -> shop.findViewById(R.id.shopinfo).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.addnewitem).getVisibility());
		// Loading the shop also saves its shipping templates under the ShopTemplates key that
		// ListingTest's forms read.
		assertTrue(UserData.getDataAgainstKey(app, "ShopTemplates", "templates").contains("\"Worldwide\""));
		shop.findViewById(R.id.addnewitem).performClick();
		assertEquals("com.shopping.etsy.shop.LISTITEM", nextStarted().getAction());
	}

	@Test
	public void leavingWhileTheShopLoadsTakesTheLoaderAlong() {
		signIn("annmakes");
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		// The load request is queued on the paused executor but not run, so the loader dialog is
		// still up.
		ActivityController<MyShop> shop = Robolectric.buildActivity(MyShop.class, MYSHOP).setup();
		Dialog loader = ShadowDialog.getLatestDialog();
		// Destroying the screen must dismiss the loader, or the dialog would outlive its window.
		shop.pause().stop().destroy();
		assertFalse(loader.isShowing());
		// The held request runs only now, and idling the looper delivers its answer to the
		// destroyed screen; the test passes only if that throws nothing.
		requests.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userWithoutShopGetsTheNotice() {
		// bobnoshop has no shop, so the server answers findAllUserShops with status false.
		signIn("bobnoshop");
		MyShop shop = open(MyShop.class, MYSHOP);
		assertTrue(until(() -> shop.findViewById(R.id.no_shop_exist).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, shop.findViewById(R.id.shopinfo).getVisibility());
	}
}
