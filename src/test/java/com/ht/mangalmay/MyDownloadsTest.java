/*
 * Robolectric tests for the My Downloads list, which FragViewActivity shows for frag_value "6" and
 * which reads the mangalmay folder on external storage. The first test writes two files whose
 * names carry the row text. It checks the parsed rows, then checks that a tap plays one file as
 * player list 5 through MediaPlayerService. It then checks that the delete control asks in a
 * dialog and, once confirmed, removes both the file and its row. The second test opens the screen
 * with no files and expects an empty list and a message. The folder field and the openMyDownloads
 * and text helpers are shared.
 */
package com.ht.mangalmay;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gitonway.lee.niftymodaldialogeffects.lib.R.id;
import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.host.Host;
import com.ht.mangalmay.service.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// My Downloads lists, plays and deletes the downloaded files
@RunWith(RobolectricTestRunner.class)
public class MyDownloadsTest {

    private final File folder = new File(Environment.getExternalStorageDirectory(), "mangalmay");

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    private FragViewActivity openMyDownloads() {
        Intent intent = new Intent(Host.app(), FragViewActivity.class).putExtra("frag_value", "6");
        FragViewActivity a = Robolectric.buildActivity(FragViewActivity.class, intent).setup().get();
        // This waits only until the list view exists, not for its rows, so the empty-folder test
        // can read a zero count and callers with files wait for rows themselves.
        Host.waitFor(() -> a.findViewById(R.id.recycler_Sandhya) != null);
        return a;
    }

    private static String text(View row, int viewId) {
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    @Test
    public void listsPlaysAndDeletesTheDownloads() throws Exception {
        // the names the list adapters give their downloads (DownloadTrackTest tests the download itself)
        folder.mkdirs();
        // The name parts are split by "$": "Hari_Om_Bhajan" shows as the title "Hari Om Bhajan",
        // "Sureshanandji" as the artist and "Bhajanszzz" as the album "Bhajans". In the second
        // file, the part after the title shows as the artist line.
        File bhajan = new File(folder, "Hari_Om_Bhajan$Sureshanandji$Bhajanszzz.mp3");
        for (File f : new File[]{bhajan, new File(folder, "Morning_Sandhya_05_December_2026.mp3")})
            try (FileOutputStream out = new FileOutputStream(f)) {
                // 2048 zero bytes are written, because the assertions depend only on the file
                // names and their presence, not on the contents.
                out.write(new byte[2048]);
            }
        FragViewActivity a = openMyDownloads();
        RecyclerView list = a.findViewById(R.id.recycler_Sandhya);
        // The test waits for position 1 so that both rows are bound before either is read.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Hari Om Bhajan", text(first, R.id.title));
        assertEquals("Sureshanandji", text(first, R.id.textView_artist));
        assertEquals("Bhajans", text(first, R.id.textView_album));
        assertEquals("Morning Sandhya", text(second, R.id.title));
        assertEquals("05 December 2026", text(second, R.id.textView_artist));

        // a tap plays the file as player list 5
        second.findViewById(R.id.layout_Bhajan_row).performClick();
        // The services the tap started are run, then the main looper is advanced 200 ms, so the
        // player can load the file before its state is checked.
        Host.runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Host.waitFor(() -> "play".equals(MediaPlayerService.player_state));
        assertEquals("Morning Sandhya", Host.player().getAudioTitle());
        // The player list number is read back through Mangalmay_SPS to confirm that the tap stored
        // 5.
        assertEquals(5, new Mangalmay_SPS(a).get_playerListNo());

        // delete asks first, then removes the file and its row
        first.findViewById(R.id.layout_download_click).performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to delete?", ((TextView) question.findViewById(id.message)).getText().toString());
        // The file still exists while the question shows, so nothing is deleted before
        // confirmation.
        assertTrue(bhajan.exists());
        question.findViewById(id.button1).performClick();
        // The test waits on the adapter count because the row disappears only after the confirm
        // button is handled.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(bhajan.exists());
        // With the first row gone, the remaining track moves to position 0.
        assertEquals("Morning Sandhya", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.title));
    }

    @Test
    public void emptyFolderGivesAnEmptyList() {
        FragViewActivity a = openMyDownloads();
        RecyclerView list = a.findViewById(R.id.recycler_Sandhya);
        assertEquals(0, list.getAdapter().getItemCount());
        TextView message = a.findViewById(R.id.textView_msg_Sandhya);
        assertEquals(View.VISIBLE, message.getVisibility());
        // With no files, the list stays empty and the message view is shown with its text.
        assertEquals("No downloads available.", message.getText().toString());
    }
}
