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
        Youtube_VideoList.isLoadComplete = false;
    }

    private static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static int count(VideoListActivity a, int id) {
        RecyclerView.Adapter<?> ad = ((RecyclerView) a.findViewById(id)).getAdapter();
        return ad == null ? 0 : ad.getItemCount();
    }

    // J15: the ten category rows fill in turn, 30 at most, newest first; a tap plays that video
    @Test
    public void categoryRows() {
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        Host.waitFor(() -> count(a, R.id.recyclerForKidsCelibacy) == 11);
        int[] ids = {R.id.recyclerSatSangSudha, R.id.recyclerTatvikSatsang, R.id.recyclerDhyan, R.id.recyclerQuestionAnswers,
                R.id.recyclerSureshanandJiSatsang, R.id.recyclerGurubhaktiYog, R.id.recyclerKirtanVideos, R.id.recyclerBhajan,
                R.id.recyclerImportantTips, R.id.recyclerForKidsCelibacy};
        int[] counts = {30, 30, 14, 12, 30, 10, 18, 22, 9, 11};
        for (int i = 0; i < ids.length; i++)
            assertEquals(counts[i], count(a, ids[i]));
        assertEquals(View.VISIBLE, a.findViewById(R.id.satSangSudha).getVisibility());
        RecyclerView sudha = a.findViewById(R.id.recyclerSatSangSudha);
        assertEquals("SatSang Sudha", ((TextView) row(sudha, 0).findViewById(R.id.videoTitle)).getText().toString());
        row(sudha, 0).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(View_Youtube_Video.class.getName(), play.getComponent().getClassName());
        assertEquals("hvSS_000001", play.getStringExtra("urlCode"));
        assertEquals("Video", play.getStringExtra("screen"));
    }

    // J15 mistake: offline the screen says so and goes back to MainActivity
    @Test
    public void categoriesOffline() {
        Host.offline();
        VideoListActivity a = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals("No internet connection available.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    // J16: the player shows the heading and loads the embed page of the id
    @Test
    public void playerLoadsEmbed() {
        Intent i = new Intent(Host.app(), View_Youtube_Video.class).putExtra("urlCode", "abc").putExtra("screen", "Video");
        View_Youtube_Video a = Robolectric.buildActivity(View_Youtube_Video.class, i).setup().get();
        assertEquals("Video", ((TextView) a.findViewById(R.id.textView_video_heading)).getText().toString());
        assertEquals("https://www.youtube.com/embed/abc", shadowOf((WebView) a.findViewById(R.id.webView_video)).getLastLoadedUrl());
    }

    private static RecyclerView liveVideos(MainActivity a) {
        a.findViewById(R.id.tx_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof LiveVideoFrag)
                return f.getView().findViewById(R.id.recyclerView_youtube_video);
        throw new AssertionError("no live video page");
    }

    // J18: the live video page lists 20, the end loads page 2 (27), a tap plays the id after "="
    @Test
    public void liveVideoPages() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = liveVideos(a);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 20);
        row(list, 19);
        Host.waitFor(() -> list.getAdapter().getItemCount() == 27);
        row(list, 26).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(View_Youtube_Video.class.getName(), play.getComponent().getClassName());
        assertEquals("vidLS_00027", play.getStringExtra("urlCode"));
    }

    // J18 mistake: offline the page only says so
    @Test
    public void liveVideoOffline() {
        Host.offline();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = liveVideos(a);
        assertTrue(ShadowToast.showedToast("No internet available."));
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
