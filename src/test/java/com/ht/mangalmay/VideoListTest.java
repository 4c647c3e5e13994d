/*
 * Robolectric tests for the video screens: the category rows in VideoListActivity, the embedded
 * player View_Youtube_Video, and the paged LiveVideoFrag that is reached from MainActivity's video
 * tab. Data comes from HTTP calls that the host serves and that the tests wait on through
 * Host.waitFor and Host.callsDone. Paging tests scroll to the last row to ask for the next page.
 * They then wait for the API client to go idle and drain the main looper so that the response's
 * callback has run. Youtube_VideoList.isLoadComplete is static and marks the end of paging, so
 * setUp clears it before each test.
 */
package com.ht.mangalmay;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.activity.VideoListActivity;
import com.ht.mangalmay.fragment.LiveVideoFrag;
import com.ht.mangalmay.fragment.Youtube_VideoList;
import com.ht.mangalmay.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // A static flag keeps its value between tests in the same JVM, so a test that ended paging
        // would otherwise stop the next test from asking for pages.
        Youtube_VideoList.isLoadComplete = false;
    }

    private static View row(RecyclerView list, int i) {
        // findViewHolderForAdapterPosition finds only rows that have been laid out, so the list is
        // scrolled there and the looper drained first; without that, the call returns null.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int count(VideoListActivity a, int id) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        // A row has no adapter until its data arrives, so a missing adapter counts as zero rows.
        return ad == null ? 0 : ad.getItemCount();
    }

    // The ten category rows fill in turn, 30 at most, newest first; a tap plays that video
    @Test
    public void categoryRows() {
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // The rows fill in turn and the kids/celibacy row is the last one, so its 11 items mean
        // every row is done.
        Host.waitFor(() -> count(a, R.id.recyclerForKidsCelibacy) == 11);
        int[] ids = {R.id.recyclerSatSangSudha, R.id.recyclerTatvikSatsang, R.id.recyclerDhyan, R.id.recyclerQuestionAnswers,
                R.id.recyclerSureshanandJiSatsang, R.id.recyclerGurubhaktiYog, R.id.recyclerKirtanVideos, R.id.recyclerBhajan,
                R.id.recyclerImportantTips, R.id.recyclerForKidsCelibacy};
        // The three rows at 30 are capped at that size; the other rows hold fewer videos than the
        // cap.
        int[] counts = {30, 30, 14, 12, 30, 10, 18, 22, 9, 11};
        for (int i = 0; i < ids.length; i++)
            assertEquals(counts[i], count(a, ids[i]));
        assertEquals(View.VISIBLE, a.findViewById(R.id.satSangSudha).getVisibility());
        RecyclerView sudha = a.findViewById(R.id.recyclerSatSangSudha);
        // Row 0 carries the newest video's title.
        assertEquals("SatSang Sudha", ((TextView) row(sudha, 0).findViewById(R.id.videoTitle)).getText().toString());
        row(sudha, 0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(View_Youtube_Video.class.getName(), play.getComponent().getClassName());
        // The tapped row passes its video id as urlCode and the word "Video" as the screen
        // heading.
        assertEquals("hvSS_000001", play.getStringExtra("urlCode"));
        assertEquals("Video", play.getStringExtra("screen"));
    }

    // Offline: the screen says so and goes back to MainActivity
    @Test
    public void categoriesOffline() {
        Host.offline();
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // With no active network the screen shows this toast, starts MainActivity and finishes
        // itself, all during setup.
        assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // The player shows the heading and loads the embed page of the id
    @Test
    public void playerLoadsEmbed() {
        Intent i = new Intent(Host.app(), View_Youtube_Video.class).putExtra("urlCode", "abc").putExtra("screen", "Video");
        View_Youtube_Video a = Robolectric.buildActivity(View_Youtube_Video.class, i).setup().get();
        assertEquals("Video", ((TextView) a.findViewById(R.id.textView_video_heading)).getText().toString());
        // The id "abc" is appended to the YouTube embed path, and that URL is what the WebView
        // loads.
        assertEquals("https://www.youtube.com/embed/abc", shadowOf((WebView) a.findViewById(R.id.webView_video)).getLastLoadedUrl());
    }

    private static RecyclerView liveVideos(MainActivity a) {
        // Tapping the video tab adds the live video fragment, and idling the looper commits that
        // transaction so the fragment can be found.
        a.findViewById(R.id.tx_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof LiveVideoFrag)
                return f.getView().findViewById(R.id.recyclerView_youtube_video);
        throw new AssertionError("no live video page");
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.textView_Title)).getText().toString();
    }

    // scrolls to the end of a list of n rows and lets the page it asks for come in
    private static void scrollEnd(RecyclerView list, int n) {
        // Showing the last row is what makes the list ask for the next page.
        row(list, n - 1);
        Host.waitFor(Host::callsDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The live video page lists 20, the end loads page 2 (40, each added row reported to the
    // list), the empty page 3 ends paging with no loading row left, a tap plays the id after "=";
    // built again, the page starts at page 1
    @Test
    public void liveVideoPages() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = liveVideos(a);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        // A one-element array lets the anonymous observer change the count, which starts at the 20
        // rows already present.
        int[] reported = {20};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            // Insertions are added and removals subtracted, so a loading row that is added and
            // later removed nets out to zero.
            public void onItemRangeInserted(int start, int n) { reported[0] += n; }
            public void onItemRangeRemoved(int start, int n) { reported[0] -= n; }
        });
        scrollEnd(list, 20);
        assertEquals(40, list.getAdapter().getItemCount());
        // Exactly 20 more rows are reported, so the list and the adapter's notifications agree.
        assertEquals(40, reported[0]);
        // Index 20 is the first row of page 2.
        assertEquals("Live Satsang 6", title(row(list, 20)));
        // Page 3 is empty, so paging ends with the flag set and the count still at 40, which means
        // the loading row was removed.
        scrollEnd(list, 40);
        assertTrue(Youtube_VideoList.isLoadComplete);
        assertEquals(40, list.getAdapter().getItemCount());
        row(list, 39).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(View_Youtube_Video.class.getName(), play.getComponent().getClassName());
        // The last row's id is taken from the part after "=" in its link.
        assertEquals("vidLS_00040", play.getStringExtra("urlCode"));
        a.findViewById(R.id.tx_home).performClick();
        // Going home and back builds a new page, which must start again from page 1.
        RecyclerView again = liveVideos(a);
        Host.waitFor(() -> again.getAdapter().getItemCount() == 20);
        assertEquals("Live Satsang", title(row(again, 0)));
        scrollEnd(again, 20);
        // A new page still loads page 2 even though the static flag was left true at the end of
        // the previous page.
        assertEquals(40, again.getAdapter().getItemCount());
    }

    // A later page that fails offline leaves no loading row; scrolling again asks for it anew
    @Test
    public void liveVideoPageFails() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = liveVideos(a);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        Host.offline();
        // The network is marked offline and the proxy is pointed at a closed port, so the page 2
        // request fails.
        Host.serverDown(true);
        // The finally block restores the proxy settings even when an assertion fails, because
        // those settings are JVM-wide and later tests depend on them.
        try {
            scrollEnd(list, 20);
            assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
            // The count stays at 20, so the loading row added for the failed page was taken out
            // again.
            assertEquals(20, list.getAdapter().getItemCount());
        } finally {
            Host.serverDown(false);
        }
        // Scrolling back to the top first means the next scrollEnd is a new scroll to the end,
        // which asks for page 2 again.
        row(list, 0);
        scrollEnd(list, 20);
        // The network stays marked offline, but once the server is reachable the page still
        // arrives.
        assertEquals(40, list.getAdapter().getItemCount());
        assertEquals("Live Satsang 6", title(row(list, 20)));
    }

    // Offline: the page only says so
    @Test
    public void liveVideoOffline() {
        Host.offline();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = liveVideos(a);
        // The live page uses a toast text different from the category screen's, and showedToast
        // matches any toast shown, not only the latest.
        assertTrue(ShadowToast.showedToast("No internet available."));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
