/*
 * Robolectric test that opening the FragViewActivity list screen shows an update dialog on the
 * first open of the day, and that a second open on the same day shows nothing new. The test first
 * waits for a dialog to appear. It then waits for every API call to finish and drains the main
 * looper. After that it checks that the latest dialog is still the first one.
 */
package com.ht.mangalmay;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void openList() {
        // Passing frag_value "6" selects the list page whose opening triggers the version check.
        Robolectric.buildActivity(FragViewActivity.class,
                new Intent(Host.app(), FragViewActivity.class).putExtra("frag_value", "6")).setup();
    }

    // The first open of the day finds 1.8.5 > 1.8.4 and shows the update dialog; the same day
    // a second open asks nothing (a request would show the dialog again)
    @Test
    public void updateDialogOncePerDay() {
        openList();
        // The dialog appears only after the HTTP response is handled, so the test polls instead of
        // asserting at once.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog update = ShadowDialog.getLatestDialog();
        String msg = ((TextView) update.findViewById(R.id.message)).getText().toString();
        assertTrue(msg, msg.startsWith("A newer version of this Mangalmay app is available"));
        openList();
        // Waits for any request from the second open to finish, and then drains the looper so its
        // callback would already have shown a dialog.
        Host.waitFor(Host::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame with the first dialog proves that no new dialog was created, which a bare
        // visibility check could not tell apart.
        assertSame(update, ShadowDialog.getLatestDialog());
    }
}
