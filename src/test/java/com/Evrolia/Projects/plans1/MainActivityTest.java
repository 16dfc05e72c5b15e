/*
 * Holds the main-path Robolectric test and the helpers that InstallPromptTest also uses: clearing
 * FileProvider's cache, tapping a row, registering a fake viewer and reading a stream. The test
 * registers a viewer for application/pdf, taps every row, and checks that each start views a
 * content URI under the app's authority whose file in the files folder is a byte-for-byte copy of
 * the asset of the same name.
 */
package com.Evrolia.Projects.plans1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * FileProvider caches the roots it parsed, while each test gets a new files folder.
     */
    static void clearFileProviderCache() throws Exception {
        // The cache is a private static map, so the field is opened by reflection and read with a
        // null target; clearing it makes FileProvider parse its roots again against the current
        // files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the row at position as a user would. */
    static void tap(MainActivity activity, int position) {
        ListView list = activity.getListView();
        // getView with no recycled view builds a fresh row; the id passed is the position,
        // matching ArrayAdapter's item ids, and the click reaches onListItemClick.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Registers an activity that takes ACTION_VIEW for the filter's data. */
    static void registerViewer(MainActivity activity, String packageName, IntentFilter filter) {
        ComponentName viewer = new ComponentName(packageName, packageName + ".View");
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so a filter without it would
        // never match; the caller's filter object is changed in place.
        filter.addAction(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        // Copies in 1 KB chunks until read reports the end of the stream, then closes the stream.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toByteArray();
    }

    @Before
    public void setUp() throws Exception {
        clearFileProviderCache();
    }

    @Test
    public void eachPlanOpensItsPdfInAViewer() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.getListView();
        assertEquals(20, list.getAdapter().getCount());
        IntentFilter pdf = new IntentFilter();
        pdf.addDataType("application/pdf");
        // Matches on type only, so any intent typed application/pdf resolves to this viewer.
        registerViewer(activity, "com.example.viewer", pdf);

        for (int position = 0; position < MainActivity.PLANS.length; position++) {
            String plan = (String) list.getAdapter().getItem(position);
            tap(activity, position);

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals("application/pdf", started.getType());
            assertNotEquals(0, started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = started.getData();
            assertEquals("content", uri.getScheme());
            assertEquals("com.Evrolia.Projects.plans1", uri.getAuthority());
            assertEquals(plan + ".pdf", uri.getLastPathSegment());
            // The plan name labels the failing row if the asset and its copy differ.
            byte[] asset = read(activity.getAssets().open(plan + ".pdf"));
            File copy = new File(activity.getFilesDir(), plan + ".pdf");
            assertArrayEquals(plan, asset, read(new FileInputStream(copy)));
        }
    }
}
