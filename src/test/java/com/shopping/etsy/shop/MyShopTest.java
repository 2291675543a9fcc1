package com.shopping.etsy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.etsy.common.UserData;
import com.shopping.etsy.AppTest;
import com.shopping.etsy.MyShop;
import com.shopping.etsy.R;

import org.junit.Test;

/** J12: the My Shop tab. */
public class MyShopTest extends AppTest {
	private static final Intent MYSHOP = new Intent("com.shopping.etsy.MYSHOP");

	@Test
	public void shopWithTemplatesSavesThemAndShowsItsButtons() {
		signIn("annmakes");
		MyShop shop = open(MyShop.class, MYSHOP);
		assertTrue(until(() -> shop.findViewById(R.id.shopinfo).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, shop.findViewById(R.id.addnewitem).getVisibility());
		assertTrue(UserData.getDataAgainstKey(app, "ShopTemplates", "templates").contains("\"Worldwide\""));
		shop.findViewById(R.id.addnewitem).performClick();
		assertEquals("com.shopping.etsy.shop.LISTITEM", nextStarted().getAction());
	}

	@Test
	public void userWithoutShopGetsTheNotice() {
		signIn("bobnoshop");
		MyShop shop = open(MyShop.class, MYSHOP);
		assertTrue(until(() -> shop.findViewById(R.id.no_shop_exist).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, shop.findViewById(R.id.shopinfo).getVisibility());
	}
}
