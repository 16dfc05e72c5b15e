package com.Evrolia.Projects.plans1;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Tells which app store the device installs from and opens a store listing in it.
 */
class AppStore {

    /** True on a device that installs apps from the Amazon Appstore. */
    static boolean isAmazonDevice() {
        // equalsIgnoreCase on the literal returns false when MANUFACTURER is null, and matches any
        // casing of the name.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** True on a Samsung device, which installs apps from Samsung Apps. */
    static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The Samsung Apps link to the listing of packageName. */
    static String samsungAppsLink(String packageName) {
        return "samsungapps://ProductDetail/" + packageName;
    }

    /** Opens storeLink, or webUrl when no app takes the store link. */
    static void openListing(Context context, String storeLink, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
        } catch (ActivityNotFoundException e) {
            // This second start is not caught, so when no app takes webUrl either,
            // ActivityNotFoundException leaves this method.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
