/*
 * Robolectric tests that open FragViewActivity lists and MainActivity's Daily Sandhya tab against
 * the Host stub server, scroll RecyclerViews to trigger paging, and check row counts, view types,
 * toasts and playback through MediaPlayerService. Before each test, setUp boots Host and clears
 * four static load-complete flags, because statics outlive a single test. The field c holds the
 * live activity controller. tearDown destroys it, so loops that destroy it per case set it to null
 * afterwards. The helpers wait through Host.waitFor and then idle the main looper, so that posted
 * callbacks have run before any assertion.
 */
package com.ht.mangalmay;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.fragment.ArtistBhajansFragment;
import com.ht.mangalmay.fragment.DailySandhyaFrag;
import com.ht.mangalmay.fragment.Sandhya_Yoga_Fragment;
import com.ht.mangalmay.fragment.Search_Sandhya_Fragment;
import com.ht.mangalmay.fragment.TatvikFragment;
import com.ht.mangalmay.host.Host;
import com.ht.mangalmay.service.MediaPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Audio lists with paging, the Daily Sandhya tab, search by date
@RunWith(RobolectricTestRunner.class)
public class AudioListTest {

    /**
     * The controller of the activity under test; tearDown destroys it unless a test has set it to
     * null.
     */
    private ActivityController<?> c;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // These static flags are reset so that each test's first page loads again.
        Sandhya_Yoga_Fragment.isSandhyaLoadComplete = false;
        ArtistBhajansFragment.isBhajanLoadComplete = false;
        TatvikFragment.isTatvikLoadComplete = false;
        DailySandhyaFrag.isSandhyaLoadComplete = false;
    }

    @After
    public void tearDown() {
        // The field is null when no activity was built or when a test already destroyed its own.
        if (c != null)
            c.pause().stop().destroy();
    }

    /**
     * frag becomes the frag_value extra that picks which list the activity shows; setup() moves
     * the activity through create, start and resume.
     */
    private FragViewActivity list(String frag) {
        c = Robolectric.buildActivity(FragViewActivity.class,
                new Intent(Host.app(), FragViewActivity.class).putExtra("frag_value", frag)).setup();
        return (FragViewActivity) c.get();
    }

    /**
     * A view holder exists only for a laid-out position, so the method scrolls first and then
     * waits until the holder appears.
     */
    private static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        Host.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    /**
     * Opens the Daily Sandhya tab by clicking its button and waits until the tab's RecyclerView
     * exists.
     */
    private RecyclerView dailyTab() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tx_sandhya).performClick();
        Host.waitFor(() -> c.get().findViewById(R.id.rv_Sandhya) != null);
        return c.get().findViewById(R.id.rv_Sandhya);
    }

    // scrolls to the end until count rows are in, then once more: no loading row is left, and the
    // adapter told the list of every row it added
    private static void pageTo(RecyclerView rv, int... counts) {
        // told follows the count the adapter announced: it starts at the current count, onChanged
        // resets it to the real count, and range inserts and removes add and subtract. The check
        // at the end catches rows added without notification.
        int[] told = {rv.getAdapter().getItemCount()};
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { told[0] = rv.getAdapter().getItemCount(); }
            public void onItemRangeInserted(int from, int n) { told[0] += n; }
            public void onItemRangeRemoved(int from, int n) { told[0] -= n; }
        });
        for (int n : counts) {
            // Scrolling to the last row reaches the list's end, which asks for the next page.
            row(rv, rv.getAdapter().getItemCount() - 1);
            // With counts 80, 85 the first pass waits for 80 rows and the second for 85, each time
            // with view type 1 at the last position.
            Host.waitFor(() -> rv.getAdapter().getItemCount() == n && rv.getAdapter().getItemViewType(n - 1) == 1);
        }
        int n = counts[counts.length - 1];
        // Going back to the top and then to the end again checks that a scroll after the last page
        // adds no row.
        row(rv, 0);
        row(rv, n - 1);
        assertEquals(n, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(n - 1));
        assertEquals(n, told[0]);
    }

    // scrolls to the end while the next page is answered with status and body (status 0: the phone
    // offline and the server down): the loading row goes again and the rows stay as they were
    private static void endAnswered(RecyclerView rv, int status, String body) throws IOException {
        // The count before the scroll; the same count must remain once the failed page is handled.
        int n = rv.getAdapter().getItemCount();
        if (status == 0) {
            Host.offline();
            Host.serverDown(true);
        } else {
            Host.serverAnswers(status, body);
        }
        row(rv, n - 1);
        // Waits until the stub's calls finish, then idles the main looper so the response
        // callbacks they posted have run before the asserts.
        Host.waitFor(Host::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(n - 1));
    }

    // the tasks the search page has waiting on the main looper
    private static int searchTasks() {
        int n = 0;
        // Walks the main looper's pending messages through the private mMessages and next fields,
        // counting callbacks whose class name begins with Search_Sandhya_Fragment's, which also
        // covers its nested and lambda classes.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(Search_Sandhya_Fragment.class.getName()))
                n++;
        return n;
    }

    // Yog, bhajans and tatvik lists: page 1 of 40, the end loads the short page 2, paging ends
    @Test
    public void listsPageByForty() {
        // Each case lists the frag value, the first title and the total after page 2; for example
        // "0" shows 40 rows, then 45.
        Object[][] cases = {{"0", "Pranayam Abhyas", 45}, {"2", "Hari Om Bhajan", 44}, {"8", "Atma Gyan", 42}};
        for (Object[] k : cases) {
            RecyclerView rv = list((String) k[0]).findViewById(R.id.recycler_Sandhya);
            Host.waitFor(() -> rv.getAdapter().getItemCount() > 0);
            assertEquals(40, rv.getAdapter().getItemCount());
            assertEquals(k[1], title(row(rv, 0)));
            pageTo(rv, (int) k[2]);
            // Each case's activity is destroyed before the next one is built; the null after the
            // loop keeps tearDown from destroying it again.
            c.pause().stop().destroy();
        }
        c = null;
    }

    // Sizes (stubs/data/audio.json): yog 2 lists 1536 KB, bhajan 3 an empty size and no file
    @Test
    public void listedSizes() {
        RecyclerView yog = list("0").findViewById(R.id.recycler_Sandhya);
        Host.waitFor(() -> yog.getAdapter().getItemCount() > 0);
        // 1536 KB / 1024 = 1.5, shown as "1.5 MB".
        assertEquals("1.5 MB", ((TextView) row(yog, 1).findViewById(R.id.itemSize)).getText().toString());
        c.pause().stop().destroy();
        RecyclerView bhajans = list("2").findViewById(R.id.recycler_Sandhya);
        Host.waitFor(() -> bhajans.getAdapter().getItemCount() > 0);
        View row = row(bhajans, 2);
        // An empty size shows as "0 MB", and the row still offers its download control.
        assertEquals("0 MB", ((TextView) row.findViewById(R.id.itemSize)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_download_click).getVisibility());
    }

    // A later page that fails offline leaves no loading row; back online the end loads it
    @Test
    public void laterPageRetriedAfterOffline() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is saved here so the finally block can restore it after the
        // offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null frag selects the Daily Sandhya tab, which pages in two steps, from 40 to 80 and
        // then to 85.
        Object[][] cases = {{"0", new int[]{45}}, {"2", new int[]{44}}, {"8", new int[]{42}}, {null, new int[]{80, 85}}};
        for (Object[] k : cases) {
            RecyclerView rv = k[0] == null ? dailyTab() : list((String) k[0]).findViewById(R.id.recycler_Sandhya);
            Host.waitFor(() -> rv.getAdapter().getItemCount() == 40);
            try {
                endAnswered(rv, 0, null);
            } finally {
                // Runs even if endAnswered fails, so the next cases and tests start online with
                // the server up.
                shadowOf(cm).setActiveNetworkInfo(online);
                Host.serverDown(false);
            }
            assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
            // Scrolling to the top first means the next scroll to the end reaches the last row
            // again and requests the page once more.
            row(rv, 0);
            pageTo(rv, (int[]) k[1]);
            c.pause().stop().destroy();
        }
        c = null;
    }

    // An empty later page or an error status leaves no loading row; an error status on the
    // first Daily Sandhya page hides the list as a failure does
    @Test
    public void laterPageEmptyOrError() throws IOException {
        // A 200 status is sent with the body "[]" (an empty page); 500 is sent with an empty body.
        Object[][] cases = {{"2", 200}, {"8", 200}, {null, 200}, {null, 500}};
        try {
            for (Object[] k : cases) {
                RecyclerView rv = k[0] == null ? dailyTab() : list((String) k[0]).findViewById(R.id.recycler_Sandhya);
                Host.waitFor(() -> rv.getAdapter().getItemCount() == 40);
                endAnswered(rv, (int) k[1], (int) k[1] == 200 ? "[]" : "");
                c.pause().stop().destroy();
                Host.serverDown(false);
            }
            // The 500 answer is set before the tab opens, so the very first page fails.
            Host.serverAnswers(500, "");
            RecyclerView rv = dailyTab();
            Host.waitFor(Host::callsDone);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, rv.getVisibility());
        } finally {
            Host.serverDown(false);
        }
    }

    // Offline: a toast and no request
    @Test
    public void listOfflineToast() {
        Host.offline();
        RecyclerView rv = list("1").findViewById(R.id.recycler_Sandhya);
        // Two seconds of looper time let a delayed toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("No internet available.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    // The Daily Sandhya tab lists 40, a tap plays through MainActivity, paging ends at 85
    @Test
    public void dailySandhyaTab() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tx_sandhya).performClick();
        Host.waitFor(() -> c.get().findViewById(R.id.rv_Sandhya) != null);
        RecyclerView rv = c.get().findViewById(R.id.rv_Sandhya);
        Host.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(40, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        assertEquals("Prabhat Sandhya", title(first));
        first.performClick();
        // The tap binds the player service; the test waits for the bound flag before reading the
        // player.
        Host.waitFor(() -> Config.isPlayerServiceBound);
        // 200 ms of looper time let the stub track prepare and start, so player_state reaches
        // "play".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("play", MediaPlayerService.player_state);
        assertEquals(title(first), Host.player().getAudioTitle());
        // the mini player (the home page has views with the same ids): title, date line, time
        View player = c.get().findViewById(R.id.lay_audio);
        // Five seconds of looper time move the mini player's clock to "00:05".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Host.waitFor(() -> "00:05".contentEquals(((TextView) player.findViewById(R.id.id_curtime)).getText()));
        assertEquals(title(first), ((TextView) player.findViewById(R.id.id_title)).getText().toString());
        assertEquals(((TextView) first.findViewById(R.id.itemdate)).getText().toString(),
                ((TextView) player.findViewById(R.id.id_date)).getText().toString());
        // Paging is checked after playback, on the same list, up to 80 and then 85.
        pageTo(rv, 80, 85);
    }

    // Offline: a toast, no rows
    @Test
    public void dailySandhyaOffline() {
        Host.offline();
        c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.tx_sandhya).performClick();
        Host.waitFor(() -> c.get().findViewById(R.id.rv_Sandhya) != null);
        assertTrue(ShadowToast.showedToast("No internet available."));
        assertEquals(0, ((RecyclerView) c.get().findViewById(R.id.rv_Sandhya)).getAdapter().getItemCount());
    }

    // Search by date: none on 2025-1-1, five on 2026-12-5, a tap plays; closing the screen
    // ends the page's redraw polling
    @Test
    public void searchByDate() {
        FragViewActivity a = list("0");
        a.findViewById(R.id.btn_search).performClick();
        Host.waitFor(() -> a.findViewById(R.id.layout_date) != null);
        a.findViewById(R.id.layout_date).performClick();
        DatePickerDialog.OnDateSetListener pick =
                shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback();
        TextView msg = a.findViewById(R.id.textView_msg_Search);
        // DatePickerDialog months are zero-based, so (2025, 0, 1) is 2025-1-1 and (2026, 11, 5) is
        // 2026-12-5.
        pick.onDateSet(null, 2025, 0, 1);
        Host.waitFor(() -> msg.getVisibility() == View.VISIBLE && "No Data found.".contentEquals(msg.getText()));
        RecyclerView rv = a.findViewById(R.id.recycler_search_view);
        pick.onDateSet(null, 2026, 11, 5);
        Host.waitFor(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals(5, rv.getAdapter().getItemCount());
        View first = row(rv, 0);
        first.performClick();
        Host.waitFor(() -> Config.isPlayerServiceBound);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("play", MediaPlayerService.player_state);
        assertEquals(title(first), Host.player().getAudioTitle());
        assertFalse(msg.getVisibility() == View.VISIBLE);
        // While the page is open, one task of the search page waits on the looper; none remain
        // once the activity is destroyed.
        assertEquals(1, searchTasks());
        c.pause().stop().destroy();
        c = null;
        assertEquals(0, searchTasks());
    }
}
