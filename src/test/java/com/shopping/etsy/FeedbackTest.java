/*
 * Drives the feedback form. Each invalid input gets its own toast and nothing reaches the server.
 * Valid input sent from a signed-in device is recorded by StubServer. The same input from a device
 * that isn't signed in ends with the failure toast.
 */
package com.shopping.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/** The feedback form's checks, and feedback reaching the server. */
public class FeedbackTest extends AppTest {

	private Feedback send(Feedback form, String text, String email) {
		((EditText) form.findViewById(R.id.feedback)).setText(text);
		((EditText) form.findViewById(R.id.email)).setText(email);
		form.findViewById(R.id.send).performClick();
		return form;
	}

	@Test
	public void eachMissingOrMalformedFieldStopsWithItsToast() {
		Feedback form = open(Feedback.class, new Intent("com.shopping.etsy.FEEDBACK"));
		// A lone space counts as empty, so the text is trimmed before the check.
		send(form, " ", "ann@example.com");
		assertTrue(toastShown("Report a bug / Request a feature is empty!"));
		send(form, "Crashes on start", "");
		assertTrue(toastShown("Email is empty!"));
		// An address with no dot after the @ is rejected as malformed.
		send(form, "Crashes on start", "ann@example");
		assertTrue(toastShown("Please enter a valid email address!"));
		// The list is still empty, so none of the three sends reached the server.
		assertEquals(0, server.feedback.size());
	}

	@Test
	public void validFeedbackReachesTheServer() {
		signIn("annmakes");
		send(open(Feedback.class, new Intent("com.shopping.etsy.FEEDBACK")), "Please add dark mode", "ann@example.com");
		assertTrue(toastShown("Thank you for contacting us! We'll get back to you within one business day!"));
		// The server's record of the first feedback keeps the text and the address as separate
		// fields.
		assertEquals("Please add dark mode", server.feedback.get(0).get("feedback"));
		assertEquals("ann@example.com", server.feedback.get(0).get("email"));
	}

	@Test
	public void feedbackTheServerRefusesIsNotThanked() {
		send(open(Feedback.class, new Intent("com.shopping.etsy.FEEDBACK")), "Please add dark mode", "ann@example.com");
		assertTrue(toastShown("Something went wrong"));
	}

	@Test
	public void enterSearchesOnceWithTheQueryEncoded() {
		assertEquals("rings & things", query(enterSearch(open(Feedback.class, new Intent("com.shopping.etsy.FEEDBACK")), "rings & things")));
	}
}
