/*
 * Copies a PDF asset, whose file name comes from a string resource, into the app's internal files
 * directory and asks the system to display it. runIntent drives the flow: it ensures a folder
 * exists, copies the asset, wraps the copy in a FileProvider content URI, checks whether any
 * activity can view PDFs, and then opens it with any viewer or specifically with Adobe Reader. If
 * Adobe Reader is missing, a dialog offers to open its store listing, and the listing chosen
 * depends on the device.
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

public class Pdf59507 {

    /**
     * Targets only the Adobe Reader package; if that activity cannot be resolved, it shows a
     * confirm dialog that leads to a store listing instead of opening the document.
     */
    void openUsingAdobe(final Context context, final Uri path) {
        if(null == context && null == path)
        {
            return;
        }
        final Intent intent = getDataAndTypePDFIntent(path);
        // Restricting the intent to one package makes startActivity throw
        // ActivityNotFoundException when that app is absent, and the catch below relies on that.
        intent.setPackage("com.adobe.reader");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try{
                // Needs a context that can host a dialog; the dialog's buttons capture the same
                // context to launch the store later.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder
                        .setTitle("Adobe Reader")
                        .setMessage(R.string.open_pdf_with_adobe)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            // Picks the store by device check: the Amazon branch first, then
                            // Samsung, then the default market URI. Each call passes a
                            // store-scheme URI plus a web URL for the same listing.
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Send the user to the store matching the device
                                if(AppStore.isAmazonDevice()) {
                                    AppStore.openListing(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                }
                                else if(AppStore.isSamsungDevice()) {
                                    AppStore.openListing(context, AppStore.samsungAppsLink("com.adobe.reader"), "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    AppStore.openListing(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                // Dismisses without launching anything, so the PDF stays unopened.
                                dialog.cancel();

                            }
                        });

                builder.create().show();


            }
            catch (ActivityNotFoundException adobe){
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }

        }
        path.toString();
    }


    /**
     * Builds the intent used to actually launch a viewer. FLAG_GRANT_READ_URI_PERMISSION lets the
     * receiving app read the FileProvider content URI, which it could not access otherwise.
     */
    private Intent getDataAndTypePDFIntent(final Uri path) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        // setFlags replaces any existing flags, so the read grant is the only flag on this intent.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Implicit activity starts need CATEGORY_DEFAULT on the target, matching the
        // MATCH_DEFAULT_ONLY query used elsewhere.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Has no URI grant flag; it is used for the package query.
     */
    private Intent getBasePDFIntent(final Uri path) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }


    /**
     * Lets the system choose any PDF handler, with no package set; if none resolves, it falls
     * through to the Adobe path and its store prompt.
     */
    void openUsingGenericViewer(final Context context, final Uri path) {
        if(null == context && null == path)
        {
            return;
        }
        final Intent intent = getDataAndTypePDFIntent(path);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception)
        {
            // Reuses the same URI, so the read grant and dialog behaviour apply unchanged.
            openUsingAdobe(context, path);
        }
    }

    /**
     * Returns true only when the context is non-null and at least one activity accepts ACTION_VIEW
     * for application/pdf on this URI; otherwise it returns false.
     */
    boolean isPDFReaderInstalled(final Context context, final Uri path) {
        boolean pdfReaderInstalled = false;
        if(null != context)
        {
            final Intent intent = getBasePDFIntent(path);
            // MATCH_DEFAULT_ONLY limits results to activities declaring CATEGORY_DEFAULT, the same
            // ones startActivity would consider for the implicit intent.
            final List<ResolveInfo> pdfReaders = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (null != pdfReaders && !pdfReaders.isEmpty())
                pdfReaderInstalled = true;
        }
        return pdfReaderInstalled;
    }

    /**
     * Returns true if the subfolder under getFilesDir already exists or mkdirs creates it;
     * runIntent copies nothing when this is false.
     */
    private boolean createActivityFolder(final Context context)
    {
        final File dir = new File(context.getFilesDir() + File.separator + "Pdf59507");
        // Short-circuit avoids calling mkdirs on an existing directory, where it would return
        // false.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Tolerates null because a stream may never have been opened when an earlier step threw; close
     * failures are only logged.
     */
    private void close(final Closeable stream) {
        if(null == stream)
        {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the target with a byte copy of the asset of the same name, returning true only if
     * opening, every read and every write finished without an IOException.
     */
    private boolean createProviderFile(final Context context, final String fileName, File file)
    {
        if(file.exists())
        {
            // Removes any earlier copy first so the new output starts from an empty file.
            file.delete();
        }
        boolean success = false;
        InputStream inputStream=  null;
        OutputStream fileOutputStream= null;
        try {
            // The asset path is the same string as the output file name, so the resource value
            // must name an existing asset.
            inputStream = context.getAssets().open(fileName);
            fileOutputStream = new FileOutputStream(file);
            final int BUFFER_SIZE = 1024;
            final byte[] data = new byte[BUFFER_SIZE];
            int read = inputStream.read(data);
            // Copies in 1024-byte chunks until read returns -1 at end of stream; for example, a
            // 2500-byte asset could be written as 1024, 1024 and 452 bytes.
            while(read > 0) {
                fileOutputStream.write(data, 0, read);
                read = inputStream.read(data);
            }
            success = true;

        } catch (IOException ex)
        {
            ex.printStackTrace();
        }
        finally {
            // Both streams are closed in the finally block on success and failure alike; the
            // closing order is input first, then output.
            close(inputStream);
            close(fileOutputStream);
        }
        if(!success)
        {
            return false;
        }
        return true;
    }

    /**
     * Entry point; each step gates the next, and any failure (empty name, folder, copy) ends
     * silently with nothing shown.
     */
    public void runIntent(final Context context)
    {
        final String pdfFileName= context.getApplicationContext().getResources().getString(R.string.Pdf59507_pdf);
        // An empty file-name resource skips all work, because the empty name never reaches
        // createActivityFolder.
        if(!pdfFileName.isEmpty() && createActivityFolder(context))
        {
            // The copy goes directly into getFilesDir, so the FileProvider paths configuration
            // must cover that directory.
            final File pdfFile = new File(context.getFilesDir(), pdfFileName);
            if(createProviderFile(context, pdfFileName, pdfFile))
            {
                // The authority must match a FileProvider declared in the manifest; getUriForFile
                // throws IllegalArgumentException if the file lies outside its configured paths.
                final Uri path = FileProvider.getUriForFile(context, "com.Evrolia.Projects.plans1", pdfFile);
                // The query decides the route: with a reader present the generic chooser path is
                // used, otherwise the Adobe prompt.
                if(isPDFReaderInstalled(context, path))
                {
                    openUsingGenericViewer(context, path);
                }
                else
                {
                    openUsingAdobe(context, path);
                }
            }
        }
    }
}
