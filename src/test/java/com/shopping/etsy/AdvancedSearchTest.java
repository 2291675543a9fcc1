/*
 * Checks the advanced search form. An empty query raises an alert instead of searching, and a
 * filled form starts the results page with every choice written into its URL.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import classes.server.ServerRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The advanced search form. */
public class AdvancedSearchTest extends AppTest {

	@Test
	public void blankQueryIsRefusedAndAQuerySearchesWithTheChosenValues() {
		AdvancedSearch form = open(AdvancedSearch.class, new Intent("com.shopping.etsy.ADVANCEDSEARCH"));
		form.findViewById(R.id.search).performClick();
		assertEquals("Please enter value to search on!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		((Spinner) form.findViewById(R.id.search_by)).setSelection(1);
		((Spinner) form.findViewById(R.id.category)).setSelection(18);
		((Spinner) form.findViewById(R.id.relevance)).setSelection(1);
		((EditText) form.findViewById(R.id.query)).setText("silver & gold");
		// Spinner positions 1, 18 and 1 come out as Tags, Jewelry and Price (Lowest to Highest).
		// The query's spaces and ampersand are percent-encoded (%20, %26), so the & can't split
		// the parameter.
		form.findViewById(R.id.search).performClick();
		Intent results = nextStarted();
		assertEquals("com.shopping.etsy.HANDPICKED", results.getAction());
		assertEquals(ServerRequest.getAppURL() + "advanceSearch.php?android_id=" + DEVICE
				+ "&searchfor=Items&searchby=Tags&category=Jewelry&sorton=Price%20(Lowest%20to%20Highest)&query=silver%20%26%20gold&version=2.5",
				results.getStringExtra("URL"));
		// The results page takes its title from the catName extra.
		assertEquals("Advanced Search", results.getStringExtra("catName"));
	}
}
