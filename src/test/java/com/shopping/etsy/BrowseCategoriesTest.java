/*
 * Walks through the category screens without starting the server. A category row opens the
 * subcategory list. On that list, the first row, All, opens the whole category, and every other
 * row opens a single subcategory's page.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.widget.ListView;

import classes.server.ServerRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Categories, then subcategories with "All" first, then the category's page. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCategoriesTest {

	private static Intent click(ListActivity activity, int position) {
		ListView list = activity.getListView();
		// performItemClick goes through the list's click listener, so the activity's
		// onListItemClick runs; the id passed is just the position.
		list.performItemClick(null, position, position);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void categoryThenSubcategoryOpensItsPage() {
		BrowseCategories categories = Robolectric.setupActivity(BrowseCategories.class);
		// Position 1 of the category list is Art, which travels on as the catName extra.
		Intent sub = click(categories, 1);
		assertEquals("com.shopping.etsy.BROWSESUBCATEGORIES", sub.getAction());
		assertEquals("Art", sub.getStringExtra("catName"));

		ListActivity subcategories = Robolectric.buildActivity(BrowseSubCategories.class, sub).setup().get();
		ListView list = subcategories.getListView();
		assertEquals("All", list.getItemAtPosition(0));
		assertEquals("Aceo", list.getItemAtPosition(1));
		// Thirteen rows: All plus twelve subcategories.
		assertEquals(13, list.getCount());

		// Position 2 is the second subcategory, Collage, because All takes position 0; the URL
		// carries both the category name and the subcategory name.
		Intent page = click(subcategories, 2);
		assertEquals("com.shopping.etsy.HANDPICKED", page.getAction());
		assertEquals(ServerRequest.getAppURL() + "sub_category.php?categoryname=Art&subcategoryname=Collage&version=2.5",
				page.getStringExtra("URL"));
		assertEquals("Collage", page.getStringExtra("catName"));

		Intent all = click(subcategories, 0);
		// All opens the category's own page, titled with the category name.
		assertEquals(ServerRequest.getAppURL() + "category.php?categoryname=Art&version=2.5", all.getStringExtra("URL"));
		assertEquals("Art", all.getStringExtra("catName"));
	}
}
