/*
 * Copies the bundled PDF asset named by the string resource Pdf59502_pdf into the app's files
 * directory and asks the system to open it. runIntent runs the steps in order: it checks the name,
 * ensures a Pdf59502 folder exists, copies the asset over any earlier copy, wraps the file in a
 * FileProvider content URI and then picks a viewer. isPDFReaderInstalled queries with an intent
 * that has no grant flag, while both open methods launch one that grants read access. When no
 * viewer is found, openUsingAdobe targets one fixed package and otherwise offers store links in a
 * dialog.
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

public class Pdf59502 {
    /**
     * Null is ignored and an IOException from close is only printed, so the finally block in
     * createProviderFile can close both streams without one failure hiding the other or changing
     * the return value.
     */
    private void close(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the Pdf59502 folder under getFilesDir() already exists or mkdirs() creates
     * it, and false only when it cannot be made. runIntent stops on false, but the PDF itself is
     * written to getFilesDir() directly.
     */
    private boolean createActivityFolder(Context context) {
        boolean created = false;
        File activityFolder = new File(context.getFilesDir() + File.separator + "Pdf59502");
        if (activityFolder.exists()) {
            return true;
        }
        if (activityFolder.mkdirs()) {
            created = true;
        }
        return created;
    }

    /**
     * Returns true once the whole asset is copied and false on any IOException while opening or
     * copying; both streams are closed on either path.
     */
    private boolean createProviderFile(Context context, String assetName, File outputFile) {

        // if the target file already exists, delete it before copying the asset again.
        if (outputFile.exists()) {
            outputFile.delete();
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = context.getAssets().open(assetName);
            outputStream = new FileOutputStream(outputFile);

            // For example, a 2500-byte asset can arrive as reads of 1024, 1024 and 452 bytes, and
            // only len bytes are written each time; the loop ends when read() returns -1.
            byte[] buffer = new byte[1024];

            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The finally block runs before this false is returned, and outputFile may be left
            // holding a partial copy.
            return false;
        } finally {
            close(inputStream);
            close(outputStream);
        }

        return true;
    }

    /**
     * Carries no grant flag. It is used for the handler query.
     */
    private Intent getBasePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // setFlags replaces any existing flags, so the read grant is the only flag on this intent.
        intent.setFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    boolean isPDFReaderInstalled(Context context, Uri uri) {
        // true if at least one app can handle the PDF intent
        boolean appFound = false;
        if (context != null) {
            Intent intent = getBasePDFIntent(uri);

            // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
            // startActivity needs for an implicit intent, so a non-empty list means the generic
            // launch can resolve.
            List<ResolveInfo> pdfReaders = context
                    .getPackageManager()
                    .queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);

            if (pdfReaders != null && !pdfReaders.isEmpty()) {
                appFound = true;
            }
        }
        return appFound;
    }

    void openUsingAdobe(final Context context, Uri uri) {
        if (context == null && uri == null) {
            return;
        }
        Intent intent = getDataAndTypePDFIntent(uri);
        // setPackage limits the intent to that one package, so startActivity throws
        // ActivityNotFoundException when it is absent instead of offering other viewers.
        intent.setPackage("com.adobe.reader");

        try {
            context.startActivity(intent);

        } catch (ActivityNotFoundException e1) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setTitle("Adobe Reader").setMessage(R.string.open_pdf_with_adobe)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            // Checks run in order: isAmazonDevice, then isSamsungDevice, and
                            // otherwise the market link. Each openListing call gets an app-scheme
                            // link followed by a web link.
                            public final void onClick(DialogInterface dialog, int which) {
                                if (AppStore.isAmazonDevice()) {
                                    AppStore.openListing(context, "amzn://apps/android?p=com.adobe.reader",
                                         "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    return;
                                }
                                if (AppStore.isSamsungDevice()) {
                                    AppStore.openListing(context, AppStore.samsungAppsLink("com.adobe.reader"),
                                         "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    return;
                                }
                                AppStore.openListing(context,
                                        "market://details?id=com.adobe.reader",
                                        "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.create().show();

            } catch (ActivityNotFoundException e2) {
                // The toast uses the market_not_installed string and shows briefly when the dialog
                // setup throws ActivityNotFoundException.
                Toast.makeText(context, R.string.market_not_installed,
                        Toast.LENGTH_SHORT).show();
            }
        }
        uri.toString();
    }

    /**
     * Opens the PDF with any installed viewer, granting it read permission on the URI.
     * Falls back to Adobe Reader if no viewer can handle the intent.
     *
     * @param uri content URI of the copied PDF file.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (context == null && uri == null) {
            return;
        }
        // No package is set, so the system resolves among all matching viewers, and the read grant
        // goes to whichever app receives the intent.
        Intent intent = getDataAndTypePDFIntent(uri);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e1) {
            openUsingAdobe(context, uri);
        }
    }

    public void runIntent(Context context) {

        // name of the PDF asset to copy and open
        String assetName=context.getApplicationContext().getResources().getString(R.string.Pdf59502_pdf);
        // An empty resource string ends the call before any folder, file or asset work happens.
        if (assetName.isEmpty()){
            return;
        }
        if (createActivityFolder(context)) {
            File outputFile = new File(context.getFilesDir(),assetName);
            if (!createProviderFile(context, assetName, outputFile)) {
                return;
            }

            // The authority must match a FileProvider in the manifest whose paths cover
            // getFilesDir(); otherwise getUriForFile throws IllegalArgumentException. For a name
            // "a.pdf" the file is getFilesDir()/a.pdf.
            Uri uri = FileProvider.getUriForFile(context, "com.Evrolia.Projects.plans1", outputFile);

            if (isPDFReaderInstalled(context, uri)) {
                // A PDF reader is installed: open with whichever viewer handles the intent,
                // granting it read access to the file.
                openUsingGenericViewer(context, uri);
            } else {
                // No PDF reader found: try Adobe Reader directly, or
                // ask the user to install it.
                openUsingAdobe(context, uri);
            }
        }
    }
}
