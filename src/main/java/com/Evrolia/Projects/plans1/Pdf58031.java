/*
 * Copies a PDF bundled in the app's assets into internal storage and hands it to a PDF viewer
 * through a content URI. runIntent drives the whole path: it reads the asset name from a string
 * resource, makes sure a working folder exists, copies the asset to a file of that name under
 * getFilesDir(), and wraps the file with FileProvider. A package manager query then picks either
 * the generic viewer route or the Adobe Reader route.
 */
package com.Evrolia.Projects.plans1;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf58031 {

    /**
     * Null is ignored and an IOException from close is only logged, so the finally block in
     * createProviderFile can close both streams without one failure skipping the other.
     */
    private void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }

        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when filesDir/Pdf58031 already exists or mkdirs creates it, and runIntent stops
     * when this is false. The PDF itself is written directly under getFilesDir(), not inside this
     * folder.
     */
    private boolean createActivityFolder(Context context) {

        File folder = new File(context.getFilesDir() +
                File.separator + "Pdf58031");
        if (folder.exists()) {
            return true;
        }

        return folder.mkdirs();
    }

    private boolean createProviderFile(Context context, String name, File file) {

        if (file.exists()) {
            file.delete();
        }
        // Copy the bundled asset into the target file
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {

            // In runIntent's call the asset path and the output file share one name. A missing
            // asset throws IOException here, and the method returns false.
            inputStream = context.getAssets().open(name);
            outputStream = new FileOutputStream(file);
            final byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, so the loop copies in chunks of up to 1024 bytes.
            // For example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return true;
    }

    /**
     * Carries no read grant flag; used for the package manager query.
     */
    private Intent getBasePDFIntent(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * setFlags replaces any existing flags with FLAG_GRANT_READ_URI_PERMISSION. This lets the
     * receiving viewer read the FileProvider content URI, which it could not open without the
     * grant.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * Reports whether at least one activity accepts ACTION_VIEW for this URI with type
     * application/pdf. MATCH_DEFAULT_ONLY keeps only activities that declare CATEGORY_DEFAULT, and
     * a null context gives false.
     */
    boolean isPDFReaderInstalled(Context context, Uri uri) {
        boolean isInstalled = false;

        if (context != null) {

            Intent intent = getBasePDFIntent(uri);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            if (activities != null && !activities.isEmpty()) {
                isInstalled = true;
            }
        }

        return isInstalled;
    }

    /**
     * Pins the intent to the Adobe Reader package, so only that app can receive it. If Adobe
     * Reader is not installed, startActivity throws ActivityNotFoundException and a dialog offers
     * to open its store listing instead.
     */
    void openUsingAdobe(final Context context, final Uri uri) {

        if (context == null && uri == null) {
            // Nothing we can show
        }
        else {

            Intent intent = getDataAndTypePDFIntent(uri);
            intent.setPackage("com.adobe.reader");

            try {

                context.startActivity(intent);
            }
            catch (ActivityNotFoundException e) {

                try { //Offer to install Adobe Reader from the matching store

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    alert.setTitle("Adobe Reader").setMessage(R.string.open_pdf_with_adobe).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The store is chosen by device: Amazon first, then Samsung, otherwise
                            // the Play store. Each call passes an app-store scheme link together
                            // with a web link.
                            if (AppStore.isAmazonDevice()) {
                                AppStore.openListing(context,"amzn://apps/android?p=com.adobe.reader",
                                        "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            }
                            else if (AppStore.isSamsungDevice()) {
                                AppStore.openListing(context, AppStore.samsungAppsLink("com.adobe.reader"),
                                        "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            }
                            else {
                                AppStore.openListing(context, "market://details?id=com.adobe.reader",
                                        "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

                    alert.create().show();
                }
                catch (ActivityNotFoundException anfe) {

                    Toast.makeText(context, R.string.market_not_installed,
                            Toast.LENGTH_SHORT).show();
                }
            }

            uri.toString();
        }
    }

    /**
     * Lets any app that handles application/pdf open the file. On ActivityNotFoundException it
     * falls back to openUsingAdobe, so the user still reaches Adobe Reader or its install dialog.
     */
    void openUsingGenericViewer(Context context, Uri uri) {

        if (context == null && uri == null) {
            // Nothing we can show
        }
        else {

            Intent intent = getDataAndTypePDFIntent(uri);

            try {

                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                //Fall back to Adobe Reader
                openUsingAdobe(context, uri);
            }
        }
    }


    public void runIntent (Context context) {

        final String name = context.getApplicationContext().getResources()
                .getString(R.string.Pdf58031_pdf);
        if (!"".equals(name)) {
            boolean createFolderStatus = createActivityFolder(context);
            if (createFolderStatus) {
                File file = new File(context.getFilesDir(), name);
                boolean isFileSuccessful = createProviderFile(context, name, file);
                if (isFileSuccessful) {
                    // FileProvider throws IllegalArgumentException unless this authority matches a
                    // provider declared in the manifest and the file lies under one of that
                    // provider's configured paths.
                    Uri uri = FileProvider.getUriForFile(context,
                            "com.Evrolia.Projects.plans1", file);
                    if (isPDFReaderInstalled(context, uri)) {
                        openUsingGenericViewer(context, uri);
                    } else {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }

}
