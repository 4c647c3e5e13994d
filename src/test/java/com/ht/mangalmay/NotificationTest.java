/*
 * Robolectric tests for NotificationActivity: it lists the notifications from the server with a
 * date and a message per row, and when the server is down it shows a "No Data available." message
 * and hides the list.
 */
package com.ht.mangalmay;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.activity.NotificationActivity;
import com.ht.mangalmay.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() throws Exception {
        Host.boot();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // The notifications of push_view.php, each row with its date and message
    @Test
    public void listsNotifications() {
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView_noti);
        // Rows bind after the data arrives, so the test waits for the first holder before counting
        // them.
        Host.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // Five notifications are expected, and the first row's date and message are checked.
        assertEquals(5, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("11-12-2026", text(row, R.id.textView_notiDate));
        assertEquals("Trikal Sandhya tonight at 7 PM, join live audio.", text(row, R.id.textView_notiMessage));
    }

    // Server down: the message "No Data available." instead of the list
    @Test
    public void serverDownSaysNoData() throws IOException {
        Host.serverDown(true);
        try {
            NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
            TextView msg = a.findViewById(R.id.textView_msg_noti);
            // The test waits on the message text rather than on visibility, then checks that the
            // message is shown and the list is gone.
            Host.waitFor(() -> "No Data available.".contentEquals(msg.getText()));
            assertEquals(View.VISIBLE, msg.getVisibility());
            assertEquals(View.GONE, a.findViewById(R.id.recyclerView_noti).getVisibility());
        } finally {
            // The finally block restores the server even when an assertion fails.
            Host.serverDown(false);
        }
    }
}
