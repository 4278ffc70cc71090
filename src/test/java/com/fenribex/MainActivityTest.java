/*
 * Robolectric checks of MainActivity's sections. The app starts on section 1 with the recent-sites
 * list shown and the banner hidden. Then each number in TOP_SECTIONS is picked from the menu and
 * must fill the container, put that section's own toolbar first in the toolbar container and show
 * the banner exactly when the section enables it. A second test expects a dimmer over section 4
 * until the storage permission comes back granted.
 */
package com.fenribex;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.IDM.InternetDownloadManager.R;
import com.fenribex.common.view.sections.base.BaseSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheBrowserAndOpensEveryTopSection() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, activity.getCurrentSection().getSectionNumber());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_sites_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());

        for (int number : MainActivity.TOP_SECTIONS) {
            assertTrue(shadowOf(activity).clickMenuItem(number));
            // Runs any work the click queued on the main looper before the checks read the views.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            BaseSection section = activity.getCurrentSection();
            assertEquals(number, section.getSectionNumber());
            ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
            assertTrue(container.getChildCount() > 0);
            ViewGroup toolbars = (ViewGroup) activity.findViewById(R.id.toolbar_container);
            assertSame(section.getToolbar(), toolbars.getChildAt(0));
            assertEquals(section.isBannerEnabled() ? View.VISIBLE : View.GONE,
                    activity.findViewById(R.id.banner).getVisibility());
        }
    }

    @Test
    public void dimsASectionUntilTheStoragePermissionIsGranted() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // showSection is called directly, without the menu, while the permission is not granted
        // yet.
        activity.showSection(4);
        assertNotNull(activity.findViewById(R.id.dimmer_view_over_container));

        // The grant is made in the shadow application, then the result callback gets request code
        // 1 with a granted result; the dimmer must be gone with no further idling.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(activity.findViewById(R.id.dimmer_view_over_container));
    }
}
