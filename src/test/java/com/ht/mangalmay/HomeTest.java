/*
 * Robolectric tests for MainActivity. They cover its four-page pager with bottom tabs that
 * recolour and a back key that steps home. They check that the list shortcuts start
 * FragViewActivity with their frag_value codes and that the tiles, share, notification, offline
 * and menu controls start their targets. With Host offline, the shortcuts only toast. The satsang
 * strip fills from server data and stays hidden on a server error. setUp grants write storage for
 * every test. The home, row and started helpers build the screen, wait for a bound row and pop the
 * next started intent while checking its class.
 */
package com.ht.mangalmay;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.activity.NotificationActivity;
import com.ht.mangalmay.activity.OfflineSandhyaActivity;
import com.ht.mangalmay.fragment_activity.YouTubeVideo_PlaylistActivity;
import com.ht.mangalmay.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
        // Granting storage up front keeps a permission request from standing in for the activity
        // or dialog a test expects.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // The launcher shows four pages, the tabs switch and recolour, back goes home, then asks
    @Test
    public void launcherTabsAndBack() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.id_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        TextView audio = a.findViewById(R.id.tx_audio);
        TextView home = a.findViewById(R.id.tx_home);
        audio.performClick();
        // The audio tab drives the pager to page 1, and the test waits because the page change is
        // not synchronous with the click.
        Host.waitFor(() -> pager.getCurrentItem() == 1);
        int active = ContextCompat.getColor(a, R.color.theme_sky_blue);
        assertEquals(active, audio.getCurrentTextColor());
        // The active tab takes theme_sky_blue and the others tx_bot_nav, so after the switch home
        // carries the inactive colour.
        assertEquals(ContextCompat.getColor(a, R.color.tx_bot_nav), home.getCurrentTextColor());
        // A first back on page 1 only returns the pager to page 0 and recolours home. A second
        // back on page 0 shows a dialog instead of leaving.
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(active, home.getCurrentTextColor());
        a.onBackPressed();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.findViewById(R.id.tx_sandhya) != null);
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static View row(MainActivity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        // Rows of these lists may bind after setup, so every row lookup waits until the holder
        // exists before returning its view.
        Host.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static Intent started(ShadowActivity s, Class<?> screen) {
        // getNextStartedActivity pops the queue, so each call reads the intent started after the
        // one read before it, and calls must follow the order of the clicks.
        Intent intent = s.getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // Each list shortcut opens FragViewActivity with its frag_value; the list shows its title
    @Test
    public void shortcutsOpenTheirLists() {
        MainActivity a = home();
        // The views and values arrays pair by index: tx_daily_yog gives "0", tx_omkar_gunjan gives
        // "9" and tx_my_downloads gives "6".
        int[] views = {R.id.tx_daily_yog, R.id.tx_guru_yog, R.id.tx_bhajan, R.id.tx_omkar_kirtan,
                R.id.tx_omkar_gunjan, R.id.tx_tatvik, R.id.tx_my_downloads};
        String[] values = {"0", "1", "2", "3", "9", "8", "6"};
        Intent first = null;
        for (int i = 0; i < views.length; i++) {
            a.findViewById(views[i]).performClick();
            Intent intent = started(shadowOf(a), FragViewActivity.class);
            assertEquals(values[i], intent.getStringExtra("frag_value"));
            // Only the first intent, the daily shortcut with "0", is kept so that it can be opened
            // below.
            first = first == null ? intent : first;
        }
        FragViewActivity list = Robolectric.buildActivity(FragViewActivity.class, first).setup().get();
        // Opening the kept intent checks that frag_value "0" yields the "Daily Yogvashistha"
        // title.
        assertEquals("Daily Yogvashistha", ((TextView) list.findViewById(R.id.id_name)).getText().toString());
    }

    // Playlist shortcut, department, reference and website tiles, share, notifications, offline, menu
    @Test
    public void linksOpenTheirTargets() {
        MainActivity a = home();
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.tx_divine).performClick();
        assertEquals("Divine Kirtan", started(s, YouTubeVideo_PlaylistActivity.class).getStringExtra("FILTER"));
        row(a, R.id.rv_departments, 0).performClick();
        assertEquals("Rishi Darshan", started(s, YouTubeVideo_PlaylistActivity.class).getStringExtra("FILTER"));
        row(a, R.id.rv_references, 0).performClick();
        // The first reference tile opens an ACTION_VIEW market link instead of an activity class,
        // so its intent is read raw rather than through started.
        Intent store = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.tabbar&hl=en", store.getDataString());
        row(a, R.id.rv_website, 0).performClick();
        assertEquals("http://ashram.org/", s.getNextStartedActivity().getDataString());
        a.findViewById(R.id.tx_share).performClick();
        Intent chooser = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, so its action is read from the inner
        // intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        a.findViewById(R.id.id_notifications).performClick();
        started(s, NotificationActivity.class);
        a.findViewById(R.id.tx_offline).performClick();
        started(s, OfflineSandhyaActivity.class);
        a.findViewById(R.id.id_settings).performClick();
        // The settings control shows a popup window rather than starting an activity, so it leaves
        // the intent queue untouched.
        assertTrue(shadowOf(Host.app()).getLatestPopupWindow().isShowing());
    }

    // Offline: a list shortcut and a department tile only toast, nothing opens
    @Test
    public void offlineShortcutAndDepartmentOnlyToast() {
        Host.offline();
        MainActivity a = home();
        a.findViewById(R.id.tx_daily_yog).performClick();
        row(a, R.id.rv_departments, 0).performClick();
        // Two taps and two toasts show that each tap gives exactly one toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(a.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        // A null means that neither offline tap queued any activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    // The satsang strip shows the stand-in's videos; a tap plays the id after "="
    @Test
    public void satsangStripOpensVideo() {
        MainActivity a = home();
        View strip = a.findViewById(R.id.gp_satsang);
        Host.waitFor(() -> strip.getVisibility() == View.VISIBLE);
        // The strip's adapter holds 8 videos once the strip becomes visible.
        assertEquals(8, ((RecyclerView) a.findViewById(R.id.rv_sandhya_satsang)).getAdapter().getItemCount());
        row(a, R.id.rv_sandhya_satsang, 0).performClick();
        assertEquals("vidSV_00001", started(shadowOf(a), View_Youtube_Video.class).getStringExtra("urlCode"));
    }

    // Server error: the strip stays hidden
    @Test
    public void satsangStripHiddenWhenServerDown() throws IOException {
        Host.serverDown(true);
        try {
            MainActivity a = home();
            // The test first waits for Host to report its calls done, then idles the main looper,
            // so that any work those calls posted runs before visibility is read.
            Host.waitFor(Host::callsDone);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, a.findViewById(R.id.gp_satsang).getVisibility());
        } finally {
            // The finally block brings the server back even when an assertion throws.
            Host.serverDown(false);
        }
    }
}
