package com.ht.mangalmay;

import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    // J1: the launcher shows four pages, the tabs switch and recolour, back goes home, then asks
    @Test
    public void launcherTabsAndBack() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        ViewPager pager = a.findViewById(R.id.id_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        TextView audio = a.findViewById(R.id.tx_audio);
        TextView home = a.findViewById(R.id.tx_home);
        audio.performClick();
        Host.waitFor(() -> pager.getCurrentItem() == 1);
        int active = ContextCompat.getColor(a, R.color.theme_sky_blue);
        assertEquals(active, audio.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(a, R.color.tx_bot_nav), home.getCurrentTextColor());
        a.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(active, home.getCurrentTextColor());
        a.onBackPressed();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(a.findViewById(R.id.tx_sandhya) != null);
    }
}
