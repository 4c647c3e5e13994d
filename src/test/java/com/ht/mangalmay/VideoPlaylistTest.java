/*
 * Robolectric tests for YouTubeVideo_PlaylistActivity, which loads a playlist or channel chosen by
 * its FILTER extra, and for SearchVideo_Activity, which searches the titles it has loaded. These
 * screens use their own Retrofit client, so pending() counts the calls on that client's OkHttp
 * dispatcher instead of using Host.callsDone. Paging is triggered by showing the last row and ends
 * on the static isVideoLoadComplete flag, which setUp clears. The tests cover how private videos
 * are skipped, how paging stops on the last or empty page, what an unknown filter does, and how
 * search results are filtered.
 */
package com.ht.mangalmay;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.activity.SearchVideo_Activity;
import com.ht.mangalmay.fragment_activity.YouTubeVideo_PlaylistActivity;
import com.ht.mangalmay.helper.YoutubeVideo_webservice_Interface;
import com.ht.mangalmay.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlaylistTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        YouTubeVideo_PlaylistActivity.isVideoLoadComplete = false;
    }

    private static YouTubeVideo_PlaylistActivity open(String filter) {
        Intent i = new Intent(Host.app(), YouTubeVideo_PlaylistActivity.class).putExtra("FILTER", filter);
        return Robolectric.buildActivity(YouTubeVideo_PlaylistActivity.class, i).setup().get();
    }

    /** YouTube requests still queued or running (their callbacks are posted once they end). */
    private static int pending() {
        // Uses the dispatcher of the YouTube client, which is separate from the client that
        // Host.callsDone checks.
        Dispatcher d = ((OkHttpClient) YoutubeVideo_webservice_Interface.retrofit.callFactory()).dispatcher();
        return d.runningCallsCount() + d.queuedCallsCount();
    }

    private static View row(RecyclerView list, int i) {
        // The list is scrolled and the looper drained so the row is laid out; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    // The 60-item playlist pages 48 + 10 (2 private skipped); a tap plays; search opens; a channel uses search
    @Test
    public void playlistPagesTapsAndSearch() {
        YouTubeVideo_PlaylistActivity a = open("Tatvik Satsang");
        RecyclerView list = a.findViewById(R.id.recyclerView_youtube_video);
        // The first page has 50 items, and 2 private ones are skipped, giving 48 rows.
        Host.waitFor(() -> list.getAdapter().getItemCount() == 48);
        // item 4 is private, so row 3 is item 5
        row(list, 3).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(View_Youtube_Video.class.getName(), play.getComponent().getClassName());
        assertEquals("vidTS_00005", play.getStringExtra("urlCode"));
        assertEquals("Tatvik Satsang", play.getStringExtra("screen"));
        // Holds the start and count of the most recent insertion reported to the adapter's
        // observers.
        int[] inserted = new int[2];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        // Showing row 47, the last one, asks for page 2, which holds the remaining 10 of the 60
        // items: 48 + 10 = 58.
        row(list, 47);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 58);
        // page 2's 10 rows are reported where they were put
        assertArrayEquals(new int[] {48, 10}, inserted);
        assertEquals("Vedant Saar 20", ((TextView) row(list, 57).findViewById(R.id.textview_video_title)).getText().toString());
        a.findViewById(R.id.imageView_search).performClick();
        // The search icon opens SearchVideo_Activity.
        assertEquals(SearchVideo_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // a channel: its newest 50 search results, one private skipped; it pages although the playlist's paging ended
        RecyclerView channel = open("Latest Videos").findViewById(R.id.recyclerView_youtube_video);
        // A channel is loaded through search, and its newest 50 results minus one private video
        // give 49 rows.
        Host.waitFor(() -> channel.getAdapter().getItemCount() == 49);
        row(channel, 48);
        // Reaching the channel's last row still loads more, taking the count to 54, even though
        // the playlist above had finished paging.
        Host.waitFor(() -> channel.getAdapter().getItemCount() == 54);
    }

    // Paging ends on the last page: 50 videos and no next token ask nothing more; a later page
    // with no video (all private, or no video among the search results) drops its loading row
    @Test
    public void pagingEndsOnLastPage() {
        // This filter returns exactly 50 videos and no next-page token.
        RecyclerView fifty = open("Health Tips").findViewById(R.id.recyclerView_youtube_video);
        Host.waitFor(() -> fifty.getAdapter().getItemCount() == 50);
        row(fifty, 49);
        // Scrolling to the end sends nothing, so no call is queued or running even right after the
        // scroll.
        assertEquals(0, pending());
        assertEquals(50, fifty.getAdapter().getItemCount());

        // Both filters have a later page with no video in it: one because every item is private,
        // the other because the search returns no videos.
        for (String filter : new String[] {"Jodhpur Darshan", "Rishi Darshan"}) {
            RecyclerView list = open(filter).findViewById(R.id.recyclerView_youtube_video);
            Host.waitFor(() -> list.getAdapter().getItemCount() == 50);
            row(list, 49);
            // The test waits for the request to finish and for the flag to be set, then checks
            // that the count is back at 50, which means the loading row was dropped.
            Host.waitFor(() -> pending() == 0 && YouTubeVideo_PlaylistActivity.isVideoLoadComplete);
            assertEquals(filter, 50, list.getAdapter().getItemCount());
        }
    }

    // A FILTER the screen does not know asks nothing; the spinner stays, no rows
    @Test
    public void unknownFilterMakesNoRequest() {
        YouTubeVideo_PlaylistActivity a = open("Unknown Playlist");
        // No call is queued at all for an unknown FILTER.
        assertEquals(0, pending());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unknown Playlist", ((TextView) a.findViewById(R.id.textView_heading)).getText().toString());
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recyclerView_youtube_video)).getAdapter().getItemCount());
        // With no request made, the spinner stays visible and the message stays hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressBar_Youtube).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.textView_msg_Youtube).getVisibility());
    }

    // After the 16 loads, "sandhya" finds 11 playlist + 15 channel videos; empty text and no match say so
    @Test
    public void searchLoadedTitles() {
        SearchVideo_Activity a = Robolectric.buildActivity(SearchVideo_Activity.class).setup().get();
        EditText edit = a.findViewById(R.id.edittext_searchText);
        RecyclerView list = a.findViewById(R.id.recycler_video_search);
        TextView msg = a.findViewById(R.id.textView_msg_Search);
        // The screen starts its loads during setup; the test waits for all of them to end, then
        // drains the looper so their results are stored before searching.
        Host.waitFor(() -> pending() == 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Whitespace-only text counts as empty and shows a prompt instead of searching.
        edit.setText("  ");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("please enter video title", msg.getText().toString());
        assertEquals(View.VISIBLE, msg.getVisibility());

        edit.setText("sandhya");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // 11 playlist matches and 15 channel matches give 26 rows.
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, msg.getVisibility());
        row(list, 0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        // The first row may come from either source, so the id only has to match one of the two id
        // patterns.
        assertTrue(play.getStringExtra("urlCode").matches("vid(BS|LV)_\\d{5}"));

        // A term with no match hides the list and shows the message.
        edit.setText("Gangaur");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("No data found", msg.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }
}
