/*
 * Robolectric tests for the daily reminder posted by the TimeServiceForQuote service and for the
 * routing of a tapped notification through DummyActivity. Each test first sets the JVM default
 * time zone so that the wall clock reads a chosen time, starts the service, and counts the
 * notifications that are still active. setUp boots the host and saves the real zone, and tearDown
 * puts it back, because the zone setting outlives a single test. The first test drives the service
 * through the alarm that MainActivity schedules. The second test starts the service directly, so
 * it needs no MainActivity.
 */
package com.ht.mangalmay;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ht.mangalmay.activity.DummyActivity;
import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.fragment_activity.YouTubeVideo_PlaylistActivity;
import com.ht.mangalmay.helper.TimeServiceForQuote;
import com.ht.mangalmay.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Holds the default zone from before any clockAt call, so that tearDown can undo the change to
     * JVM-wide state.
     */
    private TimeZone zone;
    private NotificationManager manager;
    /**
     * Holds the shadow's record of the manager's notifications, where size() counts only those
     * still posted, so cancelAll brings it back to zero.
     */
    private ShadowNotificationManager notes;

    @Before
    public void setUp() throws Exception {
        Host.boot();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        zone = TimeZone.getDefault();
        manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        notes = shadowOf(manager);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** A time zone in which the wall clock now reads hour:minute. */
    private static void clockAt(int hour, int minute) {
        long day = 86400000L;
        // The offset is the target time of day minus the current UTC time of day, wrapped into the
        // range [0, day) by floorMod. For example, if UTC now reads exactly 00:00, a target of
        // 07:05 gives 25500000 ms, and a target of 19:45 gives 71100000 ms.
        long offset = Math.floorMod(hour * 3600000L + minute * 60000L - System.currentTimeMillis(), day);
        // An offset of half a day or more is moved down by a whole day, so every zone lies in
        // [-12h, +12h) and the cast to int cannot overflow. Worked from the previous numbers,
        // 71100000 becomes -15300000 (UTC-4:15), while 25500000 (UTC+7:05) is kept as it is.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "test"));
    }

    private static Intent route(Intent tap) {
        // Starts DummyActivity with the tap intent, asserts that it finishes at once, and returns
        // the activity it started next. Tests use this to read which screen a Note_type leads to.
        DummyActivity dummy = Robolectric.buildActivity(DummyActivity.class, tap).setup().get();
        assertTrue(dummy.isFinishing());
        return shadowOf(dummy).getNextStartedActivity();
    }

    // MainActivity schedules the service; at 07:05 it posts the reminder once (a second start in
    // the window posts nothing); a tap opens DummyActivity, which routes by Note_type
    @Test
    public void reminderOncePerWindowAndTapRoutes() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        // The first alarm scheduled while MainActivity sets up, whose PendingIntent is reused
        // below to start the service twice.
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(TimeServiceForQuote.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
        // The clock must be set before send, because the service reads the time when it runs, not
        // when the alarm fires.
        clockAt(7, 5);
        alarm.send();
        // send only records a started service, and runStartedServices is what actually runs
        // onStartCommand.
        Host.runStartedServices();
        assertEquals(1, notes.size());
        Notification reminder = notes.getAllNotifications().get(0);
        // Clears the first reminder, so that any reminder posted by the second start would show up
        // in the count.
        manager.cancelAll(); // the user clears it
        alarm.send();
        Host.runStartedServices();
        assertEquals(0, notes.size());
        // Takes the tap intent from the reminder that was saved before cancelAll.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals("reminder", tap.getStringExtra("Note_type"));
        assertEquals(MainActivity.class.getName(), route(tap).getComponent().getClassName());
        // Routing depends only on the Note_type extra, so hand-built intents test the other
        // branches without posting notifications.
        Intent yoga = route(new Intent(Host.app(), DummyActivity.class).putExtra("Note_type", "yoga"));
        assertEquals(FragViewActivity.class.getName(), yoga.getComponent().getClassName());
        assertEquals("0", yoga.getStringExtra("frag_value"));
        Intent geeta = route(new Intent(Host.app(), DummyActivity.class).putExtra("Note_type", "Geeta Satsang"));
        assertEquals(YouTubeVideo_PlaylistActivity.class.getName(), geeta.getComponent().getClassName());
        assertEquals("Bhagwad Geeta Satsang", geeta.getStringExtra("FILTER"));
    }

    // Outside the windows: nothing at 12:05; at 19:45 only every seventh evening, a random message
    @Test
    public void outsideWindowsOnlySeventhEvening() {
        clockAt(12, 5);
        // At 12:05 the time lies outside every window, so this start must post nothing.
        Robolectric.buildService(TimeServiceForQuote.class).create().startCommand(0, 1);
        assertEquals(0, notes.size());
        // The stored day counter is set to 6 and written with commit, so the evening start that
        // follows counts as the seventh and posts.
        Host.app().getSharedPreferences("MySharedPrefrences", Context.MODE_PRIVATE).edit()
                .putInt("day_count_for_show_notification", 6).commit();
        clockAt(19, 45);
        Robolectric.buildService(TimeServiceForQuote.class).create().startCommand(0, 1);
        assertEquals(1, notes.size());
        // Which message appears is random, so the test only checks that its Note_type is one of
        // the known kinds and passes the type as the failure message.
        String type = shadowOf(notes.getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("Note_type");
        assertTrue(type, Arrays.asList("sandhya", "yoga", "Tatvik Satsang", "Divine Kirtan", "Geeta Satsang",
                "Durlabh Satsang", "bhajans").contains(type));
    }
}
