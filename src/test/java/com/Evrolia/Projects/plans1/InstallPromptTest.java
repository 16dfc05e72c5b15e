/*
 * Robolectric tests of what a tap does when no general PDF viewer is registered: the plan either
 * goes straight to Adobe Reader or shows an install prompt whose buttons close it or open the
 * Adobe Reader listing. Each test starts a fresh MainActivity after clearing FileProvider's cache.
 * prompt() turns on activity checking, so starting an intent that no registered activity matches
 * throws; that is how these tests model a device without the app. Store links depend on
 * Build.MANUFACTURER, which one test sets for each case.
 */
package com.Evrolia.Projects.plans1;

import static com.Evrolia.Projects.plans1.MainActivityTest.registerViewer;
import static com.Evrolia.Projects.plans1.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * With no PDF viewer, a plan goes to Adobe Reader, or offers to install it from the device's
 * store. Positions 0, 4, 8, 12 and 16 are one plan of each of the five forms of the code.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallPromptTest {

    /**
     * Looping over these five positions runs each check once per form.
     */
    private static final int[] FORMS = {0, 4, 8, 12, 16};

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        MainActivityTest.clearFileProviderCache();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Taps the plan at position with no viewer and no Adobe Reader, and returns the prompt. */
    private AlertDialog prompt(int position) {
        // With checking on, Robolectric throws ActivityNotFoundException for a start that no
        // registered activity resolves; none is registered here, so neither a viewer nor Adobe
        // Reader can open the plan.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity, position);
        // getLatestDialog returns the most recently shown dialog, and the cast holds because the
        // prompt is an AppCompat AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button clicks and dialog dismissal run through the main looper's queue, so idling it
        // lets them finish before the test checks isShowing or the started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutViewerOrAdobeEachFormShowsThePromptAndCancelClosesIt() {
        for (int position : FORMS) {
            AlertDialog dialog = prompt(position);
            assertEquals("Adobe Reader",
                    ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            assertEquals(activity.getString(R.string.open_pdf_with_adobe),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            click(dialog, DialogInterface.BUTTON_NEGATIVE);
            assertFalse(dialog.isShowing());
            // Cancel must start nothing, not even a store page.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void withoutViewerButWithAdobeThePlanOpensInAdobeWithTheReadGrant() {
        // Checking stays off here, so startActivity records intents whether or not anything
        // resolves them, and each of the 20 plans must target com.adobe.reader with the read
        // grant.
        for (int position = 0; position < MainActivity.PLANS.length; position++) {
            tap(activity, position);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.adobe.reader", started.getPackage());
            assertEquals("application/pdf", started.getType());
            assertNotEquals(0, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // No tap may fall back to the prompt.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void okOpensTheListingInTheDevicesStore() {
        IntentFilter stores = new IntentFilter();
        stores.addDataScheme("amzn");
        stores.addDataScheme("samsungapps");
        stores.addDataScheme("market");
        // One fake store takes all three schemes, so whichever link the manufacturer selects
        // resolves and the web fallback is never used.
        registerViewer(activity, "com.example.store", stores);
        String[][] cases = {
                {"Amazon", "amzn://apps/android?p=com.adobe.reader"},
                {"samsung", "samsungapps://ProductDetail/com.adobe.reader"},
                {"Google", "market://details?id=com.adobe.reader"},
        };
        for (String[] device : cases) {
            ShadowBuild.setManufacturer(device[0]);
            for (int position : FORMS) {
                // The manufacturer string is the assertion message, so a failure names its case;
                // Google stands for a device that is neither Amazon nor Samsung, and AppStore
                // compares the name ignoring case.
                click(prompt(position), DialogInterface.BUTTON_POSITIVE);
                assertEquals(device[0], device[1],
                        shadowOf(activity).getNextStartedActivity().getDataString());
            }
        }
    }

    @Test
    public void okOpensTheWebPageWhenNoAppTakesTheStoreLink() {
        IntentFilter browser = new IntentFilter();
        browser.addDataScheme("https");
        // Only https is handled, so the store link fails to resolve and AppStore.openListing falls
        // back to the Play web page.
        registerViewer(activity, "com.example.browser", browser);
        for (int position : FORMS) {
            click(prompt(position), DialogInterface.BUTTON_POSITIVE);
            assertEquals("https://play.google.com/store/apps/details?id=com.adobe.reader",
                    shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }
}
