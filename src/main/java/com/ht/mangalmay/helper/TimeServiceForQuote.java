/*
 * A started Service that, on each start, checks the local clock and posts at most one notification
 * per window per day. The windows are a morning reminder at 7:00–7:20, an evening reminder at
 * 19:00–19:30, and a promotional message from 19:31 to 19:59. The day of the month is stored in
 * SharedPreferences under a separate key per window, which stops repeats within that window's day.
 * showNotification builds a high-importance notification whose tap opens DummyActivity with a
 * Note_type extra, and wakes the screen for 15 seconds. maxString reads the newest audio date from
 * the local database, and GetDownloadData fetches audio JSON over HTTP and parses it into parallel
 * lists.
 */
package com.ht.mangalmay.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.DummyActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeServiceForQuote extends Service {

    /**
     * Re-created on every onStart so each check uses the current time.
     */
    private Calendar cal;
    private long currentMilis;
    private NotificationManager notificationManager;

    /**
     * One channel id is used for every notification on all API levels.
     */
    private static final String ADMIN_CHANNEL_ID ="admin_channel";
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    /**
     * Read by GetDownloadData when the server returns an empty array. onStart declares a local of
     * the same name that shadows this field.
     */
    private int dayOfMonth;
    private DefaultDatabase db;
    private SharedPreferences sps;
    private SharedPreferences.Editor edit;
    /**
     * Chooses GetDownloadData's URL: 0 requests the plain list, any other value appends
     * maxString() as get_date.
     */
    private int method = 0;
    /**
     * Holds nine messages. Positions 0–3 are sent with a random sandhya/yoga note type and
     * positions 4–8 each with a fixed section label, so reordering entries changes which label
     * goes with which text.
     */
    private List<String> arrmessage_Sandhya;


    /**
     * Fills the message list and opens the preferences and database before any onStart runs.
     */
    public void onCreate() {
        arrmessage_Sandhya = new ArrayList<>();
        arrmessage_Sandhya.add("वेदांत का  सर्वोपरि  ग्रन्थ  - " +
                "श्री योग वशिष्ठ महारामायण  का  पाठ - अवश्य सुनें");
        arrmessage_Sandhya.add("Have you listened Yog Vashistha MahaRamayan today?\n\n Download now..");
        arrmessage_Sandhya.add("The greatest spiritual text Yog Vashistha MahaRamayan - Listen now...");
        arrmessage_Sandhya.add("Teachings of the Great Guru Vashistha to Lord RAMA  - Shri Yog Vashistha MahaRamayan - Listen now...");
        arrmessage_Sandhya.add("How is your spiritual journey going on? Evaluate yourself after watching these Tatvik Satsang.\n\n\nCheck Tatvik Satsang videos.....\n");
        arrmessage_Sandhya.add("Engross yourself with these super kirtan, kickstart your spiritual journey.\n\n\nCheck Divine Kirtan videos now.....\n");
        arrmessage_Sandhya.add("Are you a householder? There are some must watch satsang videos based on Srimad Bhagwat Geeta.\n\n\nGo to Geeta Satsang videos.....\n");
        arrmessage_Sandhya.add("Vedanta simplified for you by our beloved sant Asharamji Bapu.\n\nCheck Durlabh Satsang videos now....\n");
        arrmessage_Sandhya.add("We are sure you cannot skip these videos. Engross yourself with these special bhajans of Shri Sureshanandji.\n\n\nWatch Shri Sureshanandji bhajans now.....\n");
        // This preference file holds the once-per-day markers and the evening counter.
        sps = getSharedPreferences("MySharedPrefrences", MODE_PRIVATE);
        edit = sps.edit();
        currentMilis = Calendar.getInstance().getTimeInMillis();
        db = new DefaultDatabase(getApplicationContext());

    }

    @Override
    public void onStart(Intent intent, int startId) {

        cal = Calendar.getInstance();
        cal.setTime(new Date());
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int todat_date = cal.get(Calendar.DAY_OF_MONTH);
        // The minutes >= 0 test always holds, so the window is 7:00 through 7:20 inclusive.
        if (hours == 7 && (minutes >= 0 && minutes <= 20)) {

            // The marker is written before the notification is posted, so a failure while posting
            // is not retried that day. Only the day number is compared, not the month.
            if (sps.getInt("RemMorning", -1) != todat_date) {
                edit.putInt("RemMorning", todat_date);
                edit.apply();
                String message = "* एक साथ, एक ही समय पर महासंकल्प*\n\n" +
                        "*  सुबह 7.21 से 7.36 बजे तक सामूहिक संकल्प जप  व  7:36 से 7:45 सामूहिक धर्मराज मंत्र जप।\n\n" +
                        "* अपने-अपने घरों में या जहाँ पर भी हों, नियत समय पर उपरोक्त संकल्प-जप अवश्य करें । ";
                showNotification(message, "reminder");
            }
        } else if (hours == 19 && (minutes >= 0 && minutes <=30)) {
            // Same once-per-day guard as the morning branch, using a separate key.
            if (sps.getInt("RemEvening", -1) != todat_date) {
                edit.putInt("RemEvening", todat_date);
                edit.apply();
                String message = "* एक साथ, एक ही समय पर महासंकल्प*\n\n" +
                        "* शाम  7:30 से 7:44  सामूहिक धर्मराज मंत्र जप  व  7.45 से 8 बजे तक सामूहिक संकल्प जप।\n\n" +
                        "* अपने-अपने घरों में या दुकान, कार्यालय अथवा यात्रा में - जहाँ पर भी हों, नियत समय पर उपरोक्त संकल्प-जप अवश्य करें । इसके अलावा भी जब भी सुमिरन हो, इसे करें ।*";
                showNotification(message, "reminder");
            }
        } else {
            // Only hour 19 passes this test, and 19:00–19:30 is taken by the branch above, so this
            // block runs from 19:31 to 19:59.
            if ((hours < 20) && (hours > 18)) {
                int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
                if (sps.getInt("SandhyaOfTheDay", -1) != dayOfMonth) {
                    // Counts qualifying evenings: a stored 6 becomes 7, and 7 % 7 == 0 shows a
                    // message. A stored 1000 exceeds 999 and resets to 0, which also passes the
                    // modulo check.
                    int day_count_for_show_notification = sps.getInt("day_count_for_show_notification", 0);
                    if (day_count_for_show_notification>999){
                        edit.putInt("day_count_for_show_notification",0);
                    }else {
                        edit.putInt("day_count_for_show_notification",day_count_for_show_notification+1);
                    }
                    // The counter is committed before it is read back, so the check below sees the
                    // updated value.
                    edit.commit();
                    // Only every seventh evening shows a random message
                    if (sps.getInt("day_count_for_show_notification",0) % 7 == 0){

                        Random random = new Random();
                        // nextInt(9) yields 0 to 8, one position per message in the list.
                        int pickIemPosition = random.nextInt(9);
                        if (pickIemPosition>8){
                            pickIemPosition = 0;
                        }

                        // nextInt(2) yields 0 or 1, mapping to sandhya or yoga.
                        int randomNoteType = random.nextInt(2);
                        if (randomNoteType>1){
                            randomNoteType = 0;
                        }

                        String noteType ="";
                        if (randomNoteType== 0){
                            noteType ="sandhya";
                        }else {
                            noteType ="yoga";
                        }
                        String noteTypeNew ="";
                        if (pickIemPosition == 4){
                            noteTypeNew ="Tatvik Satsang";
                        }else if (pickIemPosition == 5){
                            noteTypeNew ="Divine Kirtan";
                        }else if (pickIemPosition == 6){
                            noteTypeNew ="Geeta Satsang";
                        }else if (pickIemPosition == 7){
                            noteTypeNew ="Durlabh Satsang";
                        }else if (pickIemPosition == 8){
                            noteTypeNew ="bhajans";
                        }else {
                            noteTypeNew ="";
                        }
                        // Example: position 2 sends message 2 with sandhya or yoga, and position 6
                        // sends message 6 with "Geeta Satsang".
                        if (pickIemPosition<4){
                            showNotification(arrmessage_Sandhya.get(pickIemPosition), noteType);
                        }
                        else {
                            showNotification(arrmessage_Sandhya.get(pickIemPosition), noteTypeNew);
                        }

                    }
                    // The day marker is written whether or not a message was shown, so the counter
                    // advances at most once per day number.
                    edit.putInt("SandhyaOfTheDay", dayOfMonth);
                    edit.commit();

                }


            }

        }

    }

    /**
     * Uses request code 0 with FLAG_CANCEL_CURRENT, so each call replaces the previous pending
     * intent and its Note_type extra. Notifying with id 1 replaces any earlier notification from
     * this service.
     */
    private void showNotification(String msg, String noteType) {
        NotificationCompat.Builder notificationBuilder;
        Notification notification;
        PowerManager pm;
        PowerManager.WakeLock wl;
        String title = getApplicationContext().getString(R.string.app_name);
        Intent intent = new Intent(this, DummyActivity.class);
        intent.putExtra("Note_type",noteType);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The NotificationManager is looked up once and cached for later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // On Android O and later the sound is set on the channel. Below O it goes on the builder
        // through setSound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel adminChannel = notificationManager.getNotificationChannel(ADMIN_CHANNEL_ID);
            CharSequence adminChannelName = getString(R.string.app_name);
            // The channel is created only when absent. An existing channel keeps the settings it
            // was created with, so later changes to this block do not reach installed users.
            if (adminChannel == null) {
                adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, adminChannelName, NotificationManager.IMPORTANCE_HIGH);
                adminChannel.setSound(defaultSoundUri, new AudioAttributes
                        .Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build());
                adminChannel.enableVibration(true);
                adminChannel.enableLights(true);
                adminChannel.setLightColor(Color.RED);
                adminChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(adminChannel);
            }
            notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.mangalmay_icon)
                    .setContentTitle(title)
                    .setWhen(0)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setShowWhen(true)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.mangalmay_icon))
                    .setContentText(msg);
            notification = notificationBuilder.build();
            notificationManager.notify(1, notification);
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
            // ACQUIRE_CAUSES_WAKEUP turns the screen on. The 15000 ms timeout releases the lock on
            // its own, so no explicit release is needed.
            wl.acquire(15000);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this, ADMIN_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.mangalmay_icon)
                    .setContentTitle(title)
                    .setWhen(0)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setTicker(title)   //the ticker message/text for notification
                    .setAutoCancel(true) //dismisses the notification on click
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setShowWhen(true)
                    .setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400})
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.mangalmay_icon))
                    .setSound(defaultSoundUri)
                    .setContentText(msg);


            notification = notificationBuilder.build();
            notificationManager.notify(1, notification);
            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "TAG");
            wl.acquire(15000);
        }

    }

    @Override
    public void onDestroy() {
        // Sends a broadcast with this action string before teardown, so any receiver registered
        // for it learns that the service is stopping.
        Intent broadcastIntent = new Intent("YouWillNeverKillMe");
        sendBroadcast(broadcastIntent);
        super.onDestroy();
    }

    /**
     * Parses each distinct audio_date as MM/dd/yyyy, silently skipping values that fail to parse,
     * and returns the latest one in the same pattern. Comparison is by Date, not by string, so a
     * December entry of one year ranks below a January entry of the next. Returns an empty string
     * when the table is empty or any exception occurs.
     */
    private String maxString() {
        List<Date> list = new ArrayList<>();
        String r = "";
        SQLiteDatabase dbReadableData = db.getReadableDatabase();

        try {
            SimpleDateFormat formatter = null;
            Cursor cursor = dbReadableData.rawQuery("select DISTINCT audio_date from t_audio ", null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    try {
                        formatter = new SimpleDateFormat("MM/dd/yyyy");
                        list.add(formatter.parse(cursor.getString(0)));

                    } catch (ParseException ignored) {

                    }
                }
                cursor.close();
                r = formatter.format(Collections.max(list));
            }
        }catch (Exception e){
        }

        return r;
    }
    /**
     * The HTTP call runs on a background thread in doInBackground. JSON parsing runs on the main
     * thread in onPostExecute, filling five parallel lists that share one index per record.
     */
    private class GetDownloadData extends AsyncTask<Void, Void, Void> {

        String jsonStr;
        private ArrayList<String> arrList_id = new ArrayList<>();
        private ArrayList<String> arrList_title = new ArrayList<>();
        private ArrayList<String> arrList_date = new ArrayList<>();
        private ArrayList<String> arrList_audio = new ArrayList<>();
        private ArrayList<String> arrList_audiosize = new ArrayList<>();
        private SharedPreferences.Editor editor = sps.edit();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            // When method is non-zero, the request carries the newest locally stored audio date as
            // get_date.
            jsonStr = sh.makeServiceCall(method == 0 ? "http://satsang-media.example/mangalmay/mangalmay_webservice_select.php" : "http://satsang-media.example/mangalmay/mangalmay_webservice_select.php?get_date=" + maxString(), ServiceHandler.GET);
            Log.d("Response: ", "> " + jsonStr);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                JSONArray sandhya_jsonarray = new JSONArray(jsonStr);
                // An empty array records the field dayOfMonth under newMAudio.
                if ((sandhya_jsonarray.length() == 0)) {
                    editor.putInt("newMAudio", dayOfMonth);
                    editor.commit();

                }
                for (int i = 0; i < sandhya_jsonarray.length(); i++) {
                    // Every object must carry id, title, date, audio and filesize. A missing key
                    // makes getString throw, which ends the loop and keeps only the records added
                    // before it.
                    JSONObject sandhyajson = sandhya_jsonarray.getJSONObject(i);
                    arrList_id.add(sandhyajson.getString("id"));
                    arrList_title.add(sandhyajson.getString("title"));
                    arrList_date.add(sandhyajson.getString("date"));
                    arrList_audio.add(sandhyajson.getString("audio"));
                    arrList_audiosize.add(sandhyajson.getString("filesize"));
                }

            } catch (JSONException ex) {

                ex.printStackTrace();
            }
        }
    }
}
