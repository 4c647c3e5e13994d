/*
 * Robolectric tests for Offline Sandhya. When storage permission is held, opening
 * OfflineSandhyaActivity starts the DownloadManager service and shows a popup. The download
 * unpacks under mangalmay/Offline Sandhya into per-time folders. Tapping the morning tile starts
 * OfflinePlayerActivity with type "morning" only once that folder exists. The player lists the
 * folder's tracks as checkboxes whose state the Room table in AppDB keeps. Its browse buttons
 * insert a file from the mangalmay folder after a row, and play runs the checked and inserted
 * tracks in order through MediaPlayerService. The other tests cover the permission path and stop
 * after recreation or right after play. downloadStarted scans every started service.
 */
package com.ht.mangalmay;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gitonway.lee.niftymodaldialogeffects.lib.R.id;
import com.ht.mangalmay.activity.OfflinePlayerActivity;
import com.ht.mangalmay.activity.OfflineSandhyaActivity;
import com.ht.mangalmay.data.AppDB;
import com.ht.mangalmay.host.Host;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.DownloadManager;
import com.ht.mangalmay.service.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Offline Sandhya downloads the zip, lists a time's tracks and plays the checked ones
@RunWith(RobolectricTestRunner.class)
public class OfflineSandhyaTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "mangalmay");

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    @Test
    public void firstVisitDownloadsThenPlaysTheCheckedTracksInOrder() throws Exception {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        OfflineSandhyaActivity home = Robolectric.buildActivity(OfflineSandhyaActivity.class).setup().get();
        // The download service is already started during setup, before any tap.
        assertTrue(downloadStarted());
        assertEquals("Download has started... Please wait...",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(id.message)).getText().toString());
        // the folder is missing until the zip is unpacked: the tap only tells so again
        ShadowDialog.getLatestDialog().findViewById(id.button1).performClick();
        // button1 only dismisses the popup. A tap on the morning tile then shows it again and
        // starts no activity, because the folder is not there yet.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.iv_morn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        File morning = new File(folder, "Offline Sandhya/morning");
        // The test waits until morning holds four entries and no "Offline Sandhya.part" file
        // remains, so the tile tap below finds the unpacked tracks.
        Host.waitFor(() -> morning.list() != null && morning.list().length == 4 && !new File(folder, "Offline Sandhya.part").exists());
        // the media marker in the folder is no track
        assertTrue(new File(morning, ".nomedia").createNewFile());

        // Kirtan.mp3 is created before the player opens, so that the browse chooser can offer it
        // later.
        assertTrue(new File(folder, "Kirtan.mp3").createNewFile());
        home.findViewById(R.id.iv_morn).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals("morning", started.getStringExtra("type"));
        OfflinePlayerActivity a = Robolectric.buildActivity(OfflinePlayerActivity.class, started).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler_offline_sandhya);
        // The test waits for position 3 so that all four track rows are bound before the titles
        // are read.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(3) != null);
        String[] titles = new String[4];
        for (int i = 0; i < 4; i++)
            titles[i] = ((CheckBox) row(list, i).findViewById(R.id.title)).getText().toString();
        assertArrayEquals(new String[]{"Prarthana", "Hariom Gunjan", "Satsang", "Arti"}, titles);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.g_browse).getVisibility());

        // uncheck Prarthana: the Room table offline keeps the other three checked
        row(list, 0).findViewById(R.id.title).performClick();
        List<String> checked = new ArrayList<>();
        // get_audio(true) returns the checked rows, in the order compared below, which shows that
        // the uncheck reached the database and not only the checkbox.
        for (SandhyaModel m : AppDB.getInstance(a).sandhyaDao().get_audio(true))
            checked.add(m.getTitle());
        assertEquals(Arrays.asList("Hariom Gunjan", "Satsang", "Arti"), checked);

        // add Kirtan.mp3 after Satsang through the file chooser
        row(list, 2).findViewById(R.id.btn_browse).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(0);
        // Row 2 is Satsang. After choosing item 0, the test waits until row 2's file_path reads
        // "Kirtan", which shows that the insert took effect.
        Host.waitFor(() -> row(list, 2) != null && ((TextView) row(list, 2).findViewById(R.id.file_path)).getText().toString().equals("Kirtan"));
        // and 108.mp3, a name without Latin letters, after Hariom Gunjan
        assertTrue(new File(folder, "108.mp3").createNewFile());
        row(list, 1).findViewById(R.id.btn_browse).performClick();
        // 108.mp3 is added only now, so it joins the chooser for row 1, Hariom Gunjan.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        a.findViewById(R.id.btn_play).performClick();
        Host.runStartedServices();
        List<String> played = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // a track is prepared in 100 ms and ends after TRACK_MS, then the next one loads
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 200 : Host.TRACK_MS));
            Host.waitFor(() -> "play".equals(MediaPlayerService.player_state));
            played.add(Host.player().getAudioTitle());
        }
        // Prarthana is absent because it was unchecked. The inserted 108.mp3 plays with the empty
        // title "", between Hariom Gunjan and Satsang, and Kirtan follows Satsang.
        assertEquals(Arrays.asList("Hariom Gunjan", "", "Satsang", "Kirtan", "Arti"), played);

        a.findViewById(R.id.btn_stop).performClick();
        Host.waitFor(() -> "stop".equals(MediaPlayerService.player_state));
        // Stop sets the button label back to "Play" and hides the stop button.
        assertEquals("Play", ((TextView) a.findViewById(R.id.btn_play)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.btn_stop).getVisibility());
    }

    @Test
    public void withoutStoragePermissionItAsksAndDownloadsNothing() {
        OfflineSandhyaActivity home = Robolectric.buildActivity(OfflineSandhyaActivity.class).setup().get();
        // Only WRITE_EXTERNAL_STORAGE is requested on opening, and no download service starts.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertFalse(downloadStarted());
        // a tap claims no download; once granted, a tap starts the download
        home.findViewById(R.id.iv_morn).performClick();
        // Without permission, a tap shows no dialog at all, so no download is claimed.
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.iv_morn).performClick();
        // After the grant, the same tap starts the download service itself and shows the popup.
        assertTrue(downloadStarted());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Stop: after the screen is recreated (rotation) while it played, and at once after play,
    // before the player is connected
    @Test
    public void stopAfterRecreationAndRightAfterPlay() throws Exception {
        File morning = new File(folder, "Offline Sandhya/morning");
        // mkdirs must return true, so the folder is new. The single empty track lets the player
        // open with no download.
        assertTrue(morning.mkdirs());
        assertTrue(new File(morning, "1_Prarthana.mp3").createNewFile());
        Intent open = new Intent(Host.app(), OfflinePlayerActivity.class).putExtra("type", "morning");
        ActivityController<OfflinePlayerActivity> c = Robolectric.buildActivity(OfflinePlayerActivity.class, open).setup();
        c.get().findViewById(R.id.btn_play).performClick();
        Host.waitFor(() -> "play".equals(MediaPlayerService.player_state));
        // recreate replaces the activity while the service plays, so every later lookup goes
        // through c.get() to reach the new instance instead of a stored reference.
        c.recreate();
        c.get().findViewById(R.id.btn_play).performClick();
        Host.runStartedServices();
        // the play timer's first check comes at once from its own thread; it is handled before stop
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        c.get().findViewById(R.id.btn_stop).performClick();
        Host.waitFor(() -> "stop".equals(MediaPlayerService.player_state));
        assertEquals("Play", ((TextView) c.get().findViewById(R.id.btn_play)).getText().toString());

        // A fresh player is opened to tap stop directly after play, before the service has
        // connected, and the stop button must still end up hidden.
        OfflinePlayerActivity a = Robolectric.buildActivity(OfflinePlayerActivity.class, open).setup().get();
        a.findViewById(R.id.btn_play).performClick();
        a.findViewById(R.id.btn_stop).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.btn_stop).getVisibility());
    }

    private static boolean downloadStarted() {
        // The whole list of started services is read without being consumed. Intents without a
        // component are skipped, and the test matches on the DownloadManager class name.
        for (Intent s : shadowOf(Host.app()).getAllStartedServices())
            if (s.getComponent() != null && s.getComponent().getClassName().equals(DownloadManager.class.getName()))
                return true;
        return false;
    }

    private static View row(RecyclerView list, int i) {
        // A position that is not yet bound gives null, which waitFor conditions read as not ready.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder == null ? null : holder.itemView;
    }
}
