/*
 * Robolectric tests for the download control on the first row of the guru list, which
 * FragViewActivity shows for frag_value "1". With both storage permissions granted, a tap shows a
 * popup and the track's file on external storage fills to 141 KB, and a freshly opened list then
 * hides that row's control while row 1 keeps its own. Without permission, the tap only raises a
 * permission request and starts no service. setUp resets a static fragment flag and fixes the
 * expected file path before each test. openGuruList and row are shared by both tests.
 */
package com.ht.mangalmay;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.fragment.Sandhya_Yoga_Fragment;
import com.ht.mangalmay.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Download a track from a list row
@RunWith(RobolectricTestRunner.class)
public class DownloadTrackTest {

    // the stand-in's first guru record: "Guru Mahima", 12/11/2026, 141 KB (stubs/data/audio.json)
    private File file;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // A static field survives the building of a new activity, so it is set back to false
        // before each test.
        Sandhya_Yoga_Fragment.isSandhyaLoadComplete = false;
        // Both tests start from this path: the first test watches this file's length, and the
        // second expects no service that could create it.
        file = new File(Environment.getExternalStorageDirectory(), "mangalmay/Guru_Mahima_11_December_2026.mp3");
    }

    private FragViewActivity openGuruList() {
        Intent intent = new Intent(Host.app(), FragViewActivity.class).putExtra("frag_value", "1");
        FragViewActivity a = Robolectric.buildActivity(FragViewActivity.class, intent).setup().get();
        // The test waits for position 1 rather than 0, so at least two rows are bound before
        // callers read rows 0 and 1.
        Host.waitFor(() -> row(a, 1) != null);
        return a;
    }

    private static View row(FragViewActivity a, int i) {
        RecyclerView list = a.findViewById(R.id.recycler_Sandhya);
        // A list that is not yet inflated and a position that is not yet laid out both give null,
        // which the waitFor condition in openGuruList reads as not ready.
        RecyclerView.ViewHolder holder = list == null ? null : list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }

    @Test
    public void downloadButtonSavesTheTrackAndTheRowCountsAsDownloaded() {
        // Permissions are granted before the list opens, so the tap takes the download path
        // instead of asking.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        FragViewActivity a = openGuruList();
        assertEquals("Guru Mahima", ((TextView) row(a, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.layout_download_click).getVisibility());
        row(a, 0).findViewById(R.id.layout_download_click).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.message))
                .getText().toString().startsWith("Download has started"));
        // 141 * 1024 = 144384 bytes, so the test goes on only once the whole file is written, not
        // merely created.
        Host.waitFor(() -> file.length() == 141 * 1024);

        // a fresh list binds the rows again from the server's data: the file marks row 0 only
        FragViewActivity again = openGuruList();
        assertEquals(View.GONE, row(again, 0).findViewById(R.id.layout_download_click).getVisibility());
        assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.layout_download_click).getVisibility());
    }

    @Test
    public void withoutStoragePermissionTheClickAsksForItAndDownloadsNothing() {
        FragViewActivity a = openGuruList();
        // The last request is captured before the tap, so assertNotSame proves that the tap itself
        // made a new request, not the opening of the screen.
        ShadowActivity.PermissionsRequest before = shadowOf(a).getLastRequestedPermission();
        row(a, 0).findViewById(R.id.layout_download_click).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertNotSame(before, asked);
        // Only WRITE_EXTERNAL_STORAGE is requested, even though the first test grants READ as
        // well.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // no DownloadManager (nor anything else) was started
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }
}
