/*
 * Shows a bundled PDF asset in a viewer after copying it into the app's private files directory;
 * the asset is named by a string resource. runIntent runs the sequence: read the name, ensure a
 * folder, copy the asset, wrap the copy in a FileProvider content URI, then choose how to open it.
 * isPDFReaderInstalled picks between openUsingGenericViewer and openUsingAdobe. The generic method
 * defers to openUsingAdobe if starting its intent fails. Nothing is stored between calls, and each
 * run overwrites the previous copy.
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

public class Pdf59504 {

    /**
     * Catches and prints IOException from close so a failing or null stream can't stop the other
     * stream in createProviderFile from being closed.
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the "Pdf59504" folder under getFilesDir is present or was just made by mkdirs; a
     * false result stops runIntent.
     */
    private boolean createActivityFolder(Context context) {
        File folder = new File(context.getFilesDir() + File.separator + "Pdf59504");
        return folder.exists() || folder.mkdirs();
    }

    /**
     * Copies the asset into target and reports success only if no IOException occurs; an absent
     * asset or a write error yields false, and runIntent then shows nothing.
     */
    private boolean createProviderFile(Context context, String strSourceName, File target) {
        // Removes any earlier copy so the file always comes fresh from the asset.
        if (target.exists()) {
            target.delete();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(strSourceName);
            out = new FileOutputStream(target);
            byte buffer[] = new byte[1024];
            int length;
            // Reads at most 1024 bytes at a time until -1 signals end of stream; a 3000-byte asset
            // gives writes of 1024, 1024 and 952 bytes.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every exit path; close skips the null stream left when opening the asset or
            // the target failed.
            close(in);
            close(out);
        }
    }

    /**
     * Built only for the package-manager query, so it has no read grant; this intent is never
     * launched.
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
        // setFlags leaves only the read grant set, so the receiving viewer may open the content
        // URI that points at a private file.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True when some activity resolves a PDF view of this URI; a null context or a null or empty
     * result list yields false.
     */
    boolean isPDFReaderInstalled(Context context, Uri uri) {
        boolean res = false;
        Intent intent;

        if (context != null) {
            intent = getBasePDFIntent(uri);

            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits results to activities with CATEGORY_DEFAULT, the ones an
            // implicit startActivity can launch.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            res = null != activities && !activities.isEmpty();
        }
        return res;
    }

    /**
     * Null context or URI does nothing. The intent grants read access to the URI.
     */
    void openUsingAdobe(final Context context, final Uri uri) {
        if (null != context && null != uri) {
            Intent intent = getDataAndTypePDFIntent(uri);

            // Targeting one package makes startActivity throw ActivityNotFoundException if that
            // app isn't installed, which triggers the dialog.
            intent.setPackage("com.adobe.reader");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    builder.setTitle("Adobe Reader");
                    builder.setMessage(R.string.open_pdf_with_adobe);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public final void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {

                                    // Device checks in AppStore pick the link pair; each call
                                    // passes an app-scheme link and then a web link.
                                    if (AppStore.isAmazonDevice()) {
                                        AppStore.openListing(context,
                                                "amzn://apps/android?p=com.adobe.reader",
                                                "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (AppStore.isSamsungDevice()) {
                                        AppStore.openListing(context, AppStore.samsungAppsLink("com.adobe.reader"),
                                                "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        AppStore.openListing(context,
                                                "market://details?id=com.adobe.reader",
                                                "https://play.google.com/store/apps/details?id=com.adobe.reader");

                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public final void onClick(
                                        DialogInterface dialog,
                                        int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    // An ActivityNotFoundException thrown while showing the dialog is answered
                    // with a short market_not_installed toast.
                    builder.create().show();
                } catch (ActivityNotFoundException threeanfe) {
                    Toast.makeText(context, R.string.market_not_installed,
                            Toast.LENGTH_SHORT).show();
                }

            }
            uri.toString();

        }
    }

    /**
     * Launches whatever activity accepts the PDF intent, with read access granted; if none is
     * found it hands the same arguments to openUsingAdobe. Does nothing for a null context or URI.
     */
    void openUsingGenericViewer(Context context, Uri uri) {
        if (null != context && null != uri) {
            Intent intent = getDataAndTypePDFIntent(uri);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                openUsingAdobe(context, uri);
            }
        }
    }

    /**
     * The context must not be null, since it is used at once. An empty name, a folder that can't
     * be created, or a failed copy each return without showing anything.
     */
    public void runIntent(Context context) {
        String strSourceName = context.getApplicationContext().getResources().getString(R.string.Pdf59504_pdf);
        if (!strSourceName.isEmpty() && createActivityFolder(context)) {
            Uri uri;
            // The copy reuses the asset name, so asset "plan.pdf" lands at getFilesDir()/plan.pdf.
            File target = new File(context.getFilesDir(), strSourceName);

            if (createProviderFile(context, strSourceName, target)) {
                // This authority must belong to a FileProvider declared in the manifest with paths
                // covering getFilesDir, or getUriForFile throws IllegalArgumentException.
                uri = FileProvider.getUriForFile(context, "com.Evrolia.Projects.plans1", target);

                // When a viewer is found the generic route is tried first; otherwise
                // openUsingAdobe is called directly.
                if (isPDFReaderInstalled(context, uri)) {
                    openUsingGenericViewer(context, uri);
                } else {
                    openUsingAdobe(context, uri);
                }

            }

        }
    }
}
