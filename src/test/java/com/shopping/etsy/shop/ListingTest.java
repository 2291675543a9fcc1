/*
 * Tests the new-listing form, its preview, upload and re-editing. The @Before signs in annmakes,
 * stores two shipping templates and makes a 400 by 300 picture. filledForm fills the required
 * fields and picks position 1 in both spinners. preview also picks the picture and clicks preview,
 * and returns the started intent, whose "paramaters" extra is the form's map. Uploads are read
 * back from the server with listingsOf("5001").
 */
package com.shopping.etsy.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.etsy.common.UserData;
import com.shopping.etsy.AppTest;
import com.shopping.etsy.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaStore;

/** A new listing's form, its preview and upload, and editing it again. */
public class ListingTest extends AppTest {
	/**
	 * The tests compare listing_image against this file's path, so they can tell whether it, and
	 * not another file, was the one sent.
	 */
	private File picture;

	@Before
	public void shopWithTemplates() throws Exception {
		signIn("annmakes");
		// The templates are stored as a JSON array. Position 1 in the template spinner is the
		// second entry, Worldwide, so the preview's shipping_id is "302".
		UserData.saveDataAgainstKey(app, "ShopTemplates", "templates",
				"[{\"shipping_template_id\":301,\"title\":\"Domestic\"},{\"shipping_template_id\":302,\"title\":\"Worldwide\"}]");
		// Picking this file makes the listing image visible, which the preview needs.
		picture = image(400, 300);
	}

	private static void type(Activity form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}

	/** The new-listing form with its fields filled, before a picture is chosen. */
	private ListItem filledForm() {
		ListItem form = open(ListItem.class, new Intent("com.shopping.etsy.shop.LISTITEM"));
		type(form, R.id.title, "Wool hat");
		type(form, R.id.description, "Warm and soft.");
		type(form, R.id.price, "18.00");
		type(form, R.id.quantity, "2");
		((Spinner) form.findViewById(R.id.who_made_it)).setSelection(1);
		((Spinner) form.findViewById(R.id.shippingTemplates)).setSelection(1);
		return form;
	}

	/** A filled form previewed: the intent of the preview screen. */
	private Intent preview() {
		ListItem form = filledForm();
		pick(form, R.id.choose_image, picture);
		// The picture must be shown before preview is clicked, or the form refuses with "Please
		// select a picture".
		assertEquals(View.VISIBLE, form.findViewById(R.id.listing_image).getVisibility());
		form.findViewById(R.id.priviewListing).performClick();
		return nextStarted();
	}

	/**
	 * The extra key is spelled "paramaters" and must match the key the form writes; a different
	 * key would give null.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap<String, String> map(Intent preview) {
		return (HashMap<String, String>) preview.getSerializableExtra("paramaters");
	}

	private List<JSONObject> uploaded() {
		// Listings come back in the order they were stored, and a new upload is added at the end,
		// so the item at index before is the new one.
		return server.listingsOf("5001");
	}

	@Test
	public void missingRequiredFieldsAreRefused() {
		ListItem form = open(ListItem.class, new Intent("com.shopping.etsy.shop.LISTITEM"));
		type(form, R.id.title, "Wool hat");
		form.findViewById(R.id.priviewListing).performClick();
		assertTrue(toastShown("Please fill in required fields."));
		// getNextStartedActivity gives null when no activity was started, which shows the form did
		// not move on.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void filledFormPreviewsWithItsMap() {
		Intent intent = preview();
		assertEquals("com.shopping.etsy.shop.PREVIEWLISTING", intent.getAction());
		HashMap<String, String> map = map(intent);
		assertEquals("Wool hat", map.get("title"));
		assertEquals("Collective", map.get("who_made"));
		// "302" is the second template's id, chosen by spinner position 1 in filledForm.
		assertEquals("302", map.get("shipping_id"));
		assertEquals(picture.getPath(), map.get("listing_image"));

		PreviewListing preview = open(PreviewListing.class, intent);
		// A price typed as "18.00" shows as "$18.00".
		assertEquals("$18.00", ((TextView) preview.findViewById(R.id.listing_price)).getText().toString());
	}

	@Test
	public void publishAfterTheFeeDialogUploadsAnActiveListing() throws Exception {
		// The count is taken first because the server may already hold listings for shop 5001.
		int before = uploaded().size();
		PreviewListing preview = open(PreviewListing.class, preview());
		preview.findViewById(R.id.listing_publish_btn).performClick();
		// Publishing goes ahead only through the positive button of the fee dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> uploaded().size() > before));
		JSONObject listing = uploaded().get(before);
		assertEquals("Wool hat", listing.getString("title"));
		assertEquals("active", listing.getString("state"));
		// The uploaded image must have the picked file's length, which checks the whole file was
		// sent.
		assertEquals(picture.length(), server.image(listing).length);
		assertTrue(toastShown("Item has added successfully."));
	}

	@Test
	public void draftUploadsADraftAndSaysSo() throws Exception {
		int before = uploaded().size();
		PreviewListing preview = open(PreviewListing.class, preview());
		preview.findViewById(R.id.listing_draft_btn).performClick();
		assertTrue(until(() -> uploaded().size() > before));
		assertEquals("draft", uploaded().get(before).getString("state"));
		// The expected message begins with a space, and the match must be exact.
		assertTrue(until(() -> " Item has successfully been added to your draft!".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
	}

	@Test
	public void anUploadTheServerDoesNotTakeSaysSo() {
		PreviewListing preview = open(PreviewListing.class, preview());
		// The server is stopped only after the preview has opened, so the failure comes from the
		// upload itself.
		server.stop();
		preview.findViewById(R.id.listing_draft_btn).performClick();
		assertTrue(toastShown("Item could not be added, please try again."));
	}

	@Test
	public void anOversizedPictureIsNotTheOneSent() throws Exception {
		File big = new File(app.getCacheDir(), "big.jpg");
		// A file of 2100 × 1024 = 2,150,400 zero bytes, which the form rejects as a listing
		// picture.
		Files.write(big.toPath(), new byte[2100 * 1024]);
		ListItem form = filledForm();
		pick(form, R.id.choose_image, big);
		form.findViewById(R.id.priviewListing).performClick();
		assertTrue(toastShown("Please select a picture"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// The edit form is opened with the preview's extras, which already hold the earlier
		// picture; picking the big file must leave that picture in place.
		EditListItem edit = open(EditListItem.class, new Intent("com.shopping.etsy.shop.EDITLISTITEM").putExtras(preview()));
		pick(edit, R.id.choose_image, big);
		edit.findViewById(R.id.priviewListing).performClick();
		assertEquals(picture.getPath(), map(nextStarted()).get("listing_image"));
	}

	/** The device's media scanner, which the system asks about the file a photo goes to: the file keeps its own URI. */
	@Implements(MediaStore.class)
	public static class MediaScannerShadow extends ShadowMediaStore {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			return Uri.fromFile(file);
		}
	}

	@Test
	@Config(shadows = MediaScannerShadow.class)
	public void aPhotoFromTheCameraIsTheOneSent() throws Exception {
		ListItem form = filledForm();
		// The form must start an intent that carries EXTRA_OUTPUT, the place the photo is to be
		// written.
		form.findViewById(R.id.button1).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing the picture to that place plays the camera's part.
		Files.copy(picture.toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The result comes back with an empty intent, so the form can find the photo only at the
		// EXTRA_OUTPUT location it chose.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());
		form.findViewById(R.id.priviewListing).performClick();
		assertEquals(photo.getPath(), map(nextStarted()).get("listing_image"));
	}

	@Test
	public void withoutReadableTemplatesTheListingGoesWithoutOne() {
		// An empty template text has no template to choose, so shipping_id ends up empty.
		UserData.saveDataAgainstKey(app, "ShopTemplates", "templates", "");
		assertEquals("", map(preview()).get("shipping_id"));
	}

	@Test
	public void editReopensTheFormFilled() {
		PreviewListing preview = open(PreviewListing.class, preview());
		preview.findViewById(R.id.listing_edit_btn).performClick();
		Intent edit = nextStarted();
		assertEquals("com.shopping.etsy.shop.EDITLISTITEM", edit.getAction());
		EditListItem form = open(EditListItem.class, edit);
		assertEquals("Warm and soft.", ((EditText) form.findViewById(R.id.description)).getText().toString());
		// filledForm never sets when_made, so "Made To Order" is the value that came through the
		// preview's map.
		assertEquals("Collective", ((Spinner) form.findViewById(R.id.who_made_it)).getSelectedItem());
		assertEquals("Made To Order", ((Spinner) form.findViewById(R.id.when_made)).getSelectedItem());
		assertEquals(1, ((Spinner) form.findViewById(R.id.shippingTemplates)).getSelectedItemPosition());
		assertEquals(View.VISIBLE, form.findViewById(R.id.listing_image).getVisibility());
	}

	@Test
	public void enterSearchesOnceWithTheQueryEncoded() {
		ListItem form = open(ListItem.class, new Intent("com.shopping.etsy.shop.LISTITEM"));
		assertEquals("rings & things", query(enterSearch(form, "rings & things")));
		// The edit form gets the same search check as the new form.
		EditListItem edit = open(EditListItem.class, new Intent("com.shopping.etsy.shop.EDITLISTITEM").putExtras(preview()));
		assertEquals("rings & things", query(enterSearch(edit, "rings & things")));
	}
}
