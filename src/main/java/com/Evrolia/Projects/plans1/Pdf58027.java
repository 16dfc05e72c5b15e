/*
 * Copies a PDF asset into the app's internal files directory and asks the system to show it in a
 * PDF viewer. The asset name comes from a string resource. runIntent drives the flow: it validates
 * the name, makes a folder, copies the asset via createProviderFile, wraps the copy in a
 * FileProvider content URI, then calls openUsingGenericViewer when queryIntentActivities finds a
 * handler and openUsingAdobe otherwise. A failed generic launch falls back to the package-specific
 * launch, which in turn falls back to a dialog offering a store listing. The class has no fields,
 * so calls share no state.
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

public class Pdf58027 {
    /**
     * Swallows IOException so a failing close in a finally block cannot mask the copy result; null
     * is skipped because a stream may never have been opened.
     */
    private void close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the "Pdf58027" folder under getFilesDir() already exists or mkdirs creates it;
     * runIntent stops on false.
     */
    private boolean createActivityFolder(Context contextIntent)
    {
        File filePDF58024Folder = new File(contextIntent.getFilesDir() + File.separator + "Pdf58027");

        if (filePDF58024Folder.exists() || filePDF58024Folder.mkdirs())
            return true;
        return false;
    }

    /**
     * Returns true only when the whole copy loop finishes without an IOException.
     */
    private boolean createProviderFile(Context contextIntent, String pdfFileName, File fFile) {
        if (fFile.exists())
            fFile.delete();

        InputStream ins = null;
        OutputStream os = null;
        try {
            ins = contextIntent.getAssets().open(pdfFileName);
            os = new FileOutputStream(fFile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; a 3000-byte asset is written
            // as 1024, 1024 and 952 bytes.
            while ((length = ins.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            // Open, read or write failures fall through to return false, and the finally block
            // still closes whichever streams were opened.
            e.printStackTrace();
        } finally {
            close(ins);
            close(os);
        }
        return false;
    }
    // Basic intent for viewing a PDF.
    private Intent getBasePDFIntent(Uri path)
    {
        Intent intentPdf = new Intent(Intent.ACTION_VIEW);
        intentPdf.setDataAndType(path, "application/pdf");
        intentPdf.addCategory(Intent.CATEGORY_DEFAULT);
        return intentPdf;
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the FileProvider content URI;
     * setFlags replaces all flags rather than adding one.
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * A null context, a null list or an empty list all give false.
     */
    boolean isPDFReaderInstalled(Context context, Uri path)
    {
        boolean appInstalled = false;
        if (context != null)
        {
            final Intent intent = getBasePDFIntent(path);
            // MATCH_DEFAULT_ONLY keeps only activities declaring CATEGORY_DEFAULT, the same set an
            // implicit startActivity would consider.
            final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            appInstalled = activities != null && !activities.isEmpty();
        }
        return appInstalled;
    }

    void openUsingAdobe(final Context context, Uri uri)
    {
        if (context == null && uri == null) return;
        Intent target = getDataAndTypePDFIntent(uri);
        // Naming a package makes the launch fail with ActivityNotFoundException when that app is
        // absent, even if other PDF viewers are installed.
        target.setPackage("com.adobe.reader");

        try {
            context.startActivity(target);
        } catch (ActivityNotFoundException e) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setMessage(R.string.open_pdf_with_adobe)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each branch passes a store URI together with a web URL for the
                                // same listing, chosen by the AppStore checks.
                                if (AppStore.isAmazonDevice()) {
                                    AppStore.openListing(context, "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (AppStore.isSamsungDevice()) {
                                    AppStore.openListing(context, AppStore.samsungAppsLink("com.adobe.reader"),
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    AppStore.openListing(context, "market://details?id=com.adobe.reader",
                                            "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            } catch (final ActivityNotFoundException anf) {
                // The OK handler runs later, after show() returns, so only exceptions thrown while
                // building or showing the dialog reach this catch.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        uri.toString();
    }

    /**
     * Lets the system choose any PDF viewer, and moves on to the package-specific launch when none
     * accepts the intent.
     */
    void openUsingGenericViewer(Context context, Uri uri)
    {
        if (context ==null && uri==null) return;

        final Intent intent = getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anf) {
            openUsingAdobe(context, uri);
        }
    }

    /**
     * contextIntent must be non-null, since it is dereferenced before any check; every early
     * return ends silently with no message.
     */
    public void runIntent(Context contextIntent)
   {
       // The value serves as both asset path and output name, so "plan.pdf" reads assets/plan.pdf
       // and writes getFilesDir()/plan.pdf.
       final String pdfFileName = contextIntent.getApplicationContext().getResources()
               .getString(R.string.Pdf58027_pdf);
       if (pdfFileName.isEmpty()  || ! createActivityFolder(contextIntent))
           return ;

       File outputFile = new File(contextIntent.getFilesDir(), pdfFileName);
       if (!createProviderFile(contextIntent, pdfFileName, outputFile))
           return;

       // getUriForFile throws IllegalArgumentException unless a provider with this authority is
       // configured with paths covering getFilesDir().
       Uri uri = FileProvider.getUriForFile(contextIntent, "com.Evrolia.Projects.plans1", outputFile);
       if (isPDFReaderInstalled(contextIntent, uri))
           openUsingGenericViewer(contextIntent, uri);
       else
           openUsingAdobe(contextIntent, uri);
   }
}
