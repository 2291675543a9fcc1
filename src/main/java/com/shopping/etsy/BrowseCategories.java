/*
 * Shows EtsyCategories.categories as a plain text list with type-to-filter enabled. Clicking a row
 * sends the chosen name as the catName extra to the subcategory screen's action.
 */
package com.shopping.etsy;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.etsy.common.EtsyCategories;

/**
 * Lists the categories; a row opens its subcategories.
 */
public class BrowseCategories extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, EtsyCategories.categories));
		getListView().setTextFilterEnabled(true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The action string is resolved through the manifest's intent filters, so this screen
		// never names the subcategory class.
		Intent i = new Intent("com.shopping.etsy.BROWSESUBCATEGORIES");
		i.putExtra("catName", EtsyCategories.categories[position]);
		startActivity(i);
	}
}
