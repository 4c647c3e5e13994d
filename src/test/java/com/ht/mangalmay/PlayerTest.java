/*
 * Robolectric tests for playing audio. The first test plays guru list rows in FragViewActivity and
 * steers the mini player. The second plays live audio from MainActivity's audio tab. Assertions
 * read MediaPlayerService.player_state, Config.isPlayerServiceBound and the title of the player
 * Host exposes. Each test stores its activity controller in c, which the text and tap helpers and
 * tearDown use. The playing helper waits for the service to bind, advances the main looper 200 ms
 * and checks the state and title. The helper for leaving and coming back counts "Timer-" threads
 * across two pause and resume cycles.
 */
package com.ht.mangalmay;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.fragment.Sandhya_Yoga_Fragment;
import com.ht.mangalmay.host.Host;
import com.ht.mangalmay.service.MediaPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

// Play audio from a list and steer the player sheet; live audio
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Every test must assign c before it ends, since tearDown pauses, stops and destroys it with
     * no null check.
     */
    private ActivityController<?> c;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        Sandhya_Yoga_Fragment.isSandhyaLoadComplete = false;
    }

    @After
    public void tearDown() {
        c.pause().stop().destroy();
    }

    private String text(int id) {
        return ((TextView) c.get().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        c.get().findViewById(id).performClick();
    }

    // lets the stand-in track load (prepare takes 100 ms) and play
    private static void playing(String title) {
        // The service is waited on to be bound before the looper is advanced, so the prepare and
        // start run on a connected player.
        Host.waitFor(() -> Config.isPlayerServiceBound);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("play", MediaPlayerService.player_state);
        assertEquals(title, Host.player().getAudioTitle());
    }

    // leaving and coming back twice while the player is bound leaves one new player timer running
    private void leaveAndComeBackTwice() {
        // Timer threads alive before the cycles are set aside, so only the threads started by the
        // two resumes are counted.
        Set<Thread> before = timers();
        c.pause().resume();
        c.pause().resume();
        Host.waitFor(() -> {
            Set<Thread> started = timers();
            started.removeAll(before);
            return started.size() == 1;
        });
    }

    private static Set<Thread> timers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    private static View row(RecyclerView rv, int i) {
        // Scrolling first lets rows off screen, such as row 29, get a bound holder.
        rv.scrollToPosition(i);
        Host.waitFor(() -> rv.findViewHolderForAdapterPosition(i) != null);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // A guru row plays; the mini player shows title, date line and time; next, previous,
    // seek, pause, resume and close act on the service; next after the last row stops
    @Test
    public void playAndSteer() {
        c = Robolectric.buildActivity(FragViewActivity.class,
                new Intent(Host.app(), FragViewActivity.class).putExtra("frag_value", "1")).setup();
        RecyclerView rv = c.get().findViewById(R.id.recycler_Sandhya);
        // The guru list must hold its full 30 rows before row 0 is tapped, so that the last-row
        // check at the end has data.
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 30);
        View first = row(rv, 0);
        first.performClick();
        playing(text(first, R.id.title));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The test advances 5 seconds of a 60-second track and waits for "00:05", with the total
        // shown as "01:00".
        Host.waitFor(() -> text(R.id.id_curtime).equals("00:05"));
        assertEquals("01:00", text(R.id.id_toltime));
        // 5 / 60 of the track is 8.33 percent, which the seek bar shows truncated to 8.
        assertEquals(8, ((SeekBar) c.get().findViewById(R.id.id_seekbar)).getProgress());
        assertEquals(text(first, R.id.title), text(R.id.id_title));
        assertEquals(text(first, R.id.itemdate), text(R.id.id_date));
        leaveAndComeBackTwice();

        tap(R.id.btn_next);
        playing(text(row(rv, 1), R.id.title));
        tap(R.id.btn_previous);
        playing(text(first, R.id.title));

        SeekBar seek = c.get().findViewById(R.id.id_seekbar);
        // A progress of 50 is half of the 60000 ms track. After onStopTrackingTouch, the player
        // should sit at 30000 ms, within 500 ms.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, Host.player().getAudioCurrentDuration(), 500);

        // btn_play toggles: the first tap pauses and the second resumes, and each tap's effect is
        // read after idling the looper.
        tap(R.id.btn_play);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pause", MediaPlayerService.player_state);
        tap(R.id.btn_play);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("play", MediaPlayerService.player_state);

        // Close both stops playback and unbinds the service.
        tap(R.id.id_close);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stop", MediaPlayerService.player_state);
        assertFalse(Config.isPlayerServiceBound);

        // Row 29 is the last of the 30 rows, so next has no following track and the state turns to
        // "stop".
        View last = row(rv, 29);
        last.performClick();
        playing(text(last, R.id.title));
        tap(R.id.btn_next);
        Host.waitFor(() -> MediaPlayerService.player_state.equals("stop"));
    }

    // The live tab plays the stream, its image follows the player; a second tap stops it
    @Test
    public void liveAudio() {
        c = Robolectric.buildActivity(MainActivity.class).setup();
        tap(R.id.tx_audio);
        // The live tab's views exist only once its page is shown, so the test waits before looking
        // up the image and progress.
        Host.waitFor(() -> c.get().findViewById(R.id.img_live_play) != null);
        ImageView img = c.get().findViewById(R.id.img_live_play);
        View progress = c.get().findViewById(R.id.progress_live);
        img.performClick();
        playing("Live Audio");
        leaveAndComeBackTwice();
        // while the stream loads the image shows pause over the progress; once it plays, no progress
        Host.waitFor(() -> progress.getVisibility() == View.GONE
                && shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.ic_pause);

        // A second tap on the live image stops the stream, unbinds the service and sets the image
        // back to ic_play.
        img.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stop", MediaPlayerService.player_state);
        assertFalse(Config.isPlayerServiceBound);
        assertEquals(R.drawable.ic_play, shadowOf(img.getDrawable()).getCreatedFromResId());
    }
}
