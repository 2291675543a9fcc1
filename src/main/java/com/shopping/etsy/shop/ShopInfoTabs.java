/*
 * Builds a two-tab shop screen: the "Info" tab hosts the activity started by the SHOPINFO action
 * and the "Policies" tab the one started by POLICIES, each with an indicator view from
 * createTabView. It sets the title bar through the inherited helpers, and back returns to the main
 * tabs with "second_tab" set.
 */
package com.shopping.etsy.shop;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TabHost;

import com.etsy.common.EtsyTabsActivity;
import com.shopping.etsy.R;

public class ShopInfoTabs extends EtsyTabsActivity {

	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintabs);

		TabHost tabHost = getTabHost();
		tabHost.setup();

		// android_id is declared in the parent activity; it is assigned here.
		android_id = Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// A null divider drawable removes the lines between tab indicators.
		tabHost.getTabWidget().setDividerDrawable(null);

		View tabview = createTabView(tabHost.getContext(), "Info");
		TabHost.TabSpec info = tabHost.newTabSpec("Info");
		info.setIndicator(tabview);
		Intent s = new Intent("com.shopping.etsy.shop.SHOPINFO");
		info.setContent(s);

		tabview = createTabView(tabHost.getContext(), "Policies");
		TabHost.TabSpec policies = tabHost.newTabSpec("Policies");
		policies.setIndicator(tabview);
		Intent ms = new Intent("com.shopping.etsy.shop.POLICIES");
		policies.setContent(ms);

		// Adding all TabSpec to TabHost
		tabHost.addTab(info); // Adding info tab
		tabHost.addTab(policies); // Adding policies tab

		handleTitleBar();
		setTitleBar("Shop Info");
	}

	@Override
	public void onBackPressed() {
		Intent i = new Intent("com.shopping.etsy.MAINTABS");
		i.putExtra("second_tab", true);
		startActivity(i);
		finish();
	}

}
