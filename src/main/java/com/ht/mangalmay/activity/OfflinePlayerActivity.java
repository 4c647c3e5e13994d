/*
 * Lists the offline audio files for one part of the day, named by the "type" extra, from a folder
 * on external storage, and saves them in AppDB. The adapter shares arrSandhya and reports taps
 * through OfflineListener; each check change or added file is written to the database by the
 * item's id. The first play tap reads rows back from the database and builds a playlist with each
 * row followed by its added file. It stores the playlist through StorageUtil, then starts and
 * binds MediaPlayerService. Later play and stop taps reach the service through broadcasts, while a
 * 500 ms timer copies the service's static player_state into the buttons. onDestroy unbinds, stops
 * the service and cancels the timer.
 */
package com.ht.mangalmay.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.R;
import com.ht.mangalmay.adapter.OfflineAdapter;
import com.ht.mangalmay.data.AppDB;
import com.ht.mangalmay.helper.HMapHomeMenuTranslation;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.StorageUtil;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.navigationInterface.OfflineListener;
import com.ht.mangalmay.service.MediaPlayerService;
import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class OfflinePlayerActivity extends AppCompatActivity implements OfflineListener {

    private Toolbar id_toolbar;
    private AppCompatTextView btn_play,btn_stop;
    private ProgressBar progressBar_offline_sandhya;
    private RecyclerView recycler_offline_sandhya;
    /**
     * The same list object is passed to the adapter, so the adapter positions given to
     * set_checked, file_added and file_removed index straight into it.
     */
    private ArrayList<SandhyaModel> arrSandhya;
    private OfflineAdapter offlineAdapter;
    /**
     * Maps cleaned file names to the titles shown for the stored app language and this type. A
     * missing key comes out as the text "null" through String.valueOf.
     */
    private HashMap hmap;
    /**
     * The toolbar title needs a non-empty value here; getSandhyaData returns early when it is
     * null.
     */
    private String type = null;
    /**
     * Created by runTimerTask on a play tap, and cancelled by stop and by onDestroy; it stays null
     * until play is first tapped.
     */
    private Timer t;
    private Mangalmay_SPS mangal_sps;
    private TextView textView_msg_offline_sandhya;
    private AppDB appDB;
    /**
     * Set only in onServiceConnected, and used by onDestroy to stop the service.
     */
    private MediaPlayerService player;
    /**
     * Decides what a play tap does: once bound it toggles pause and resume, and until then it
     * builds a new playlist and starts the service.
     */
    private boolean isPlayerServiceBound = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_player);
        mangal_sps = new Mangalmay_SPS(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appDB = AppDB.getInstance(this);
        if(getIntent().getStringExtra("type")!=null){
            type = getIntent().getStringExtra("type");
        }
        // The translation map depends on both the stored language and the type, so each part of
        // the day can use its own titles.
        hmap = new HMapHomeMenuTranslation().getTranslation(mangal_sps.getAppLanguage(),type);

        id_toolbar = findViewById(R.id.id_toolbar);
        btn_play = findViewById(R.id.btn_play);
        btn_stop = findViewById(R.id.btn_stop);
        recycler_offline_sandhya = findViewById(R.id.recycler_offline_sandhya);
        textView_msg_offline_sandhya = findViewById(R.id.textView_msg_offline_sandhya);
        progressBar_offline_sandhya = findViewById(R.id.progressBar_offline_sandhya);

        // Stop stays hidden until a play tap or the polling timer shows it.
        btn_stop.setVisibility(View.GONE);

        id_toolbar.setNavigationIcon(R.drawable.ic_left);
        // Capitalises the first letter of the type, e.g. "morning" becomes "Morning".
        id_toolbar.setTitle(type.substring(0,1).toUpperCase() + type.substring(1));
        id_toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });

        arrSandhya = new ArrayList<>();

        StorageUtil storage = new StorageUtil(getApplicationContext());
        // Drops any playlist cached earlier before this screen builds its own on the first play
        // tap.
        storage.clearCachedAudioPlaylist();

        recycler_offline_sandhya.setHasFixedSize(true);
        recycler_offline_sandhya.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycler_offline_sandhya.setLayoutManager(linearLayoutManager);
        recycler_offline_sandhya.setItemAnimator(new DefaultItemAnimator());
        recycler_offline_sandhya.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_left_in);
        recycler_offline_sandhya.setLayoutAnimation(controller);

        // The activity is passed as the OfflineListener, so the adapter's check and file actions
        // come back to the methods below.
        offlineAdapter = new OfflineAdapter(this,arrSandhya,this);
        recycler_offline_sandhya.setAdapter(offlineAdapter);

        btn_play.setOnClickListener(view -> {
            btn_stop.setVisibility(View.VISIBLE);
            if(isPlayerServiceBound) {
                // The toggle follows the service's static state and not the button text; "play"
                // sends PAUSE and any other state sends RESUME. The label set here is corrected by
                // the timer on its next tick.
                if(MediaPlayerService.player_state.equalsIgnoreCase("play")) {
                    Intent broadcastIntent = new Intent("com.ht.mangalmay.PAUSE");
                    sendBroadcast(broadcastIntent);
                    btn_play.setText("Play");
                }else {
                    Intent broadcastIntent = new Intent("com.ht.mangalmay.RESUME");
                    sendBroadcast(broadcastIntent);
                    btn_play.setText("Pause");
                }
            }else{
                // The playlist is read from the database rather than from arrSandhya, so the check
                // flags and added files saved by the listener methods are what count. With no rows
                // nothing is started, though stop was already shown above.
                List<SandhyaModel> sandhyaList= appDB.sandhyaDao().get_audio(true);
                if(sandhyaList!=null) {
                    if (sandhyaList.size() > 0) {
                        ArrayList<SandhyaModel> arrModel = new ArrayList<>();

                        for (SandhyaModel model : sandhyaList) {
                            arrModel.add(new SandhyaModel(model.getTitle(),model.getAudio()));
                            if (model.getAdd_uri() != null && !model.getAdd_uri().equals("")){
                                String title = make_title(model.getAdd_uri().substring(model.getAdd_uri().lastIndexOf("/")+1));
                                arrModel.add(new SandhyaModel(title,model.getAdd_uri()));
                            }
                        }

                        StorageUtil storage1 = new StorageUtil(this);
                        storage1.clearCachedAudioPlaylist();
                        StorageUtil storage2 = new StorageUtil(this);
                        storage2.storeAudio(arrModel);
                        // Index 0 points the stored position at the first playlist entry.
                        storage2.storeAudioIndex(0);
                        // The timer starts before the service, so the buttons follow the service
                        // state as soon as it changes.
                        runTimerTask();
                        Intent playerIntent = new Intent(this, MediaPlayerService.class);
                        startService(playerIntent);
                        // The service is both started and bound; onServiceConnected sets player
                        // and the bound flag only later, so a second tap before then builds the
                        // playlist again.
                        bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                        btn_play.setText("Pause");
                    }
                }
            }
        });

        btn_stop.setOnClickListener(view -> {
            Intent broadcastIntent = new Intent("com.ht.mangalmay.STOP");
            sendBroadcast(broadcastIntent);
            // t is set once play has been pressed, and stop is shown only after that. player is
            // null until the connection callback runs, so the service is stopped by its intent.
            stopService(new Intent(this, MediaPlayerService.class));
            unbindService(serviceConnection);
            isPlayerServiceBound = false;
            StorageUtil storage1 = new StorageUtil(getApplicationContext());
            storage1.clearCachedAudioPlaylist();
            t.cancel();
            btn_play.setText("Play");
            btn_stop.setVisibility(View.GONE);
        });

        getSandhyaData();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            player = binder.getService();
            isPlayerServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After this the next play tap builds a new playlist and starts the service again
            // instead of sending broadcasts.
            isPlayerServiceBound = false;
        }
    };

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The bound flag is saved, but onDestroy unbinds and stops the player before the new
        // instance is created, so onRestoreInstanceState does not take it over.
        savedInstanceState.putBoolean("ServiceState", isPlayerServiceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The flag is cleared whatever the bundle holds, so after recreation the first play tap
        // starts a new playlist.
        isPlayerServiceBound = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The service is stopped only when this screen is bound to it; a service that was
            // started but has not yet connected keeps running.
            if(isPlayerServiceBound) {
                unbindService(serviceConnection);
                isPlayerServiceBound = false;
                player.stopSelf();
            }
            // t is null when play was never tapped, and the exception that follows is swallowed by
            // the catch.
            t.cancel();
        }catch (Exception ignored){}
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Offline Sandhya");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Rebuilds the list from the folder on each call. Every AppDB table is emptied and refilled,
     * so check flags and added files saved earlier reset to checked and none.
     */
    private void getSandhyaData(){
        if(type==null)return;
        if(!arrSandhya.isEmpty())
            arrSandhya.clear();

        // Files live in <external storage>/mangalmay/Offline Sandhya/<type>; only plain files named
        // <number>_<name> are listed, so the marker file and other names never reach sort_file.
        String TrueOrgPath = Environment.getExternalStorageDirectory().toString()+ "/mangalmay/Offline Sandhya/"+type;

        // For example, "3_arti.mp3" is kept, while ".nomedia" and "arti.mp3" are left out.
        FileFilter fileFilter = file -> file.isFile() && file.getName().matches("[0-9]+_.*");

        final File[] files = sort_file(new File(TrueOrgPath).listFiles(fileFilter));

        if(files!=null) {
            for (int i = 0; i < files.length; i++) {
                String filename = files[i].getName();
                if(!filename.contains("nomedia")){
                    SandhyaModel model = new SandhyaModel();
                    model.setAudio(Environment.getExternalStorageDirectory().toString()+ "/mangalmay/Offline Sandhya/"+type+"/"+filename);
                    // The title is the translation of the cleaned name, e.g. "1_Hariom Gunjan.mp3"
                    // is cleaned to "Hariom Gunjan" and that key is looked up in hmap.
                    model.setTitle(String.valueOf(hmap.get(make_title(filename))));
                    // The id is the 1-based position in sorted order, and the DAO updates use it
                    // to find each row.
                    model.setId(Integer.toString((i+1)));
                    // The visible flag is true only for titles equal to the translations of
                    // "Hariom Gunjan", "Satsang" or "Arti".
                    model.setVisible(model.getTitle().equals(String.valueOf(hmap.get("Hariom Gunjan")))||
                            model.getTitle().equals(String.valueOf(hmap.get("Satsang")))||model.getTitle().equals(String.valueOf(hmap.get("Arti"))));
                    model.setAdd_uri("");
                    model.setChecked(true);
                    arrSandhya.add(model);
                }
            }
            appDB.clearAllTables();
            appDB.sandhyaDao().insert_audio(arrSandhya);
        }
        // The progress bar is hidden in both branches, since the folder read is already done when
        // this runs.
        if (arrSandhya.size() > 0) {
            offlineAdapter.notifyDataSetChanged();
            recycler_offline_sandhya.setVisibility(View.VISIBLE);
            textView_msg_offline_sandhya.setVisibility(View.GONE);
            progressBar_offline_sandhya.setVisibility(View.GONE);
        } else {
            recycler_offline_sandhya.setVisibility(View.GONE);
            textView_msg_offline_sandhya.setVisibility(View.VISIBLE);
            progressBar_offline_sandhya.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts in place by the integer before the first '_', e.g. "2_arti.mp3" comes before
     * "10_x.mp3". A name without '_' or without a number throws, so getSandhyaData lists only
     * names of that form.
     */
    public File[] sort_file(File[] arr_file){
        // listFiles() gives null when the folder is missing
        if (arr_file == null) return null;
        Arrays.sort(arr_file, new Comparator<File>() {
            private int get_number(String s){
                return Integer.parseInt(s.substring(0,s.indexOf('_')));
            }
            @Override
            public int compare(File o1, File o2) {
                return get_number(o1.getName())-get_number(o2.getName());
            }
        });
        return arr_file;
    }

    /**
     * Keeps only letters, spaces and the text around removed digits and underscores, e.g.
     * "3_Sandhya Arti.amr" becomes "Sandhya Arti". The ".mp3" and ".amr" parts are removed
     * wherever they appear in the name, not only at its end.
     */
    private String make_title(String s){
        if (s == null || s.equals(""))return "";
        s = s.replace(".mp3","");
        s = s.replace(".amr","");
        s = s.replaceAll("[^_a-zA-Z0-9 ]","");
        s = s.replaceAll("[0-9]","");
        s = s.replaceAll("_","");
        // A name of only digits, symbols or non-Latin letters is empty here and stays empty.
        if (!s.isEmpty()) s = s.substring(0,1).toUpperCase() + s.substring(1);
        return s.trim();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void set_checked(boolean b, int i) {
        // Only the database row changes, found by the item's id; arrSandhya keeps its old check
        // flag, and a play tap reads the database instead.
        appDB.sandhyaDao().update_checked(b,arrSandhya.get(i).getId());
    }

    @Override
    public void file_added(int i) {
        String TrueOrgPath = Environment.getExternalStorageDirectory().toString()+ "/mangalmay";
        ChooserDialog chooserDialog = new ChooserDialog(this);
        chooserDialog.withStartFile(TrueOrgPath)
                .withChosenListener((path, pathFile) -> {
                    arrSandhya.get(i).setAdd_uri(String.valueOf(Uri.fromFile(pathFile)));
                    offlineAdapter.notifyDataSetChanged();
                    appDB.sandhyaDao().update_uri(String.valueOf(Uri.fromFile(pathFile)),arrSandhya.get(i).getId());
                })
                .withOnCancelListener(dialog -> dialog.cancel())
                .build()
                .show();
    }

    @Override
    public void file_removed(int i) {
        // An empty string marks "no added file", the same value the play tap tests for before
        // adding an extra entry.
        arrSandhya.get(i).setAdd_uri("");
        offlineAdapter.notifyDataSetChanged();
        appDB.sandhyaDao().update_uri("",arrSandhya.get(i).getId());
    }

    /**
     * Polls every 500 ms starting at once. The TimerTask runs on the timer's own thread, so the
     * view changes are posted to the UI thread.
     */
    private void runTimerTask() {

        // A second tap on play before the service connects comes here again; the earlier timer
        // is cancelled so only one polls.
        if (t != null) t.cancel();
        t = new Timer();
        t.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // "load" and "play" show Pause, "pause" shows Play, and "stop" hides
                            // stop; any other state leaves the buttons as they are.
                            if (MediaPlayerService.player_state.equalsIgnoreCase("load")) {
                                btn_stop.setVisibility(View.VISIBLE);
                                btn_play.setText("Pause");
                            }else if(MediaPlayerService.player_state.equalsIgnoreCase("play")) {
                                btn_stop.setVisibility(View.VISIBLE);
                                btn_play.setText("Pause");
                            }else if(MediaPlayerService.player_state.equalsIgnoreCase("pause")){
                                btn_stop.setVisibility(View.VISIBLE);
                                btn_play.setText("Play");
                            }else if(MediaPlayerService.player_state.equalsIgnoreCase("stop")){
                                btn_stop.setVisibility(View.GONE);
                                btn_play.setText("Play");
                            }
                        } catch (Exception e) {
                            // A null player_state throws here and is only logged, and polling goes
                            // on.
                            Log.e("Error", "" + e.toString());
                        }
                    }
                });
            }
        }, 0, 500);
    }

}
