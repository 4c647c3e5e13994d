/*
 * Hosts the app's main screen: a four-page ViewPager driven by a custom text-tab bar, plus a
 * bottom-sheet audio player whose collapsed mini strip (lay_peek) appears once playback starts.
 * Playback is driven through MediaPlayerService: playAudio stores the playlist with StorageUtil,
 * then starts and binds the service or sends it a broadcast, and the buttons send action
 * broadcasts such as PAUSE, RESUME, NEXT and STOP. State is shared through static fields in
 * Config, MediaPlayerService.player_state, ConstantData flags and the Mangalmay_SPS preferences,
 * not through return values. While the service is bound, runTimerTask polls it every 500 ms to
 * refresh times, seek bar, titles and play/pause icons. stop_player tears all of this down again.
 */
package com.ht.mangalmay.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.adapter.TabAdapter;
import com.ht.mangalmay.fragment.DailySandhyaFrag;
import com.ht.mangalmay.fragment.HomeFrag;
import com.ht.mangalmay.fragment.LiveAudioFrag;
import com.ht.mangalmay.fragment.LiveVideoFrag;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.PermissionUtility;
import com.ht.mangalmay.helper.StorageUtil;
import com.ht.mangalmay.helper.TimeServiceForQuote;
import com.ht.mangalmay.model.TabsModel;
import com.ht.mangalmay.service.MediaPlayerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

    // static final
    public static final String Broadcast_PLAY_NEW_AUDIO = "com.ht.mangalmay.PlayNewAudio";

    //User Interface
    AppCompatImageView id_close, btn_down, btn_previous, btn_next, id_play_pause;
    /**
     * lay_audio is the bottom sheet; lay_peek is the strip visible while it is collapsed, and the
     * sheet's peek height is set to lay_peek's measured height whenever playback is shown.
     */
    ConstraintLayout lay_audio, lay_peek;
    AppCompatTextView id_title, id_s_name, id_song_name, id_date, id_curtime, id_toltime;
    /**
     * Its progress is written by runTimerTask as a percent of the track, and the released value is
     * broadcast back in the same units.
     */
    AppCompatSeekBar id_seekbar;

    //Navigation
    private int ic_ids[] = {R.drawable.ic_nav_home, R.drawable.ic_nav_live_audio, R.drawable.ic_nav_live_video, R.drawable.ic_nav_sandhya};
    /**
     * Parallel to ic_ids and indexed by page position; nav_tx_active reads both arrays with the
     * same index as tx_view, so a new tab needs an entry in each, in page order.
     */
    private int ic_active_ids[] = {R.drawable.ic_nav_home_active, R.drawable.ic_nav_live_audio_active, R.drawable.ic_nav_live_video_active, R.drawable.ic_nav_sandhya_active};
    private AppCompatTextView tx_home, tx_audio, tx_video, tx_sandhya;
    /**
     * Filled by nav_setup in page order (home, audio, video, sandhya), matching the fragment order
     * in frag_setup.
     */
    List<AppCompatTextView> tx_view;

    //Requriments
    private Mangalmay_SPS mangal_sps;

    //View Pager
    private ViewPager id_viewpager;

    //Dialog Animation
    private NiftyDialogBuilder materialDesignAnimatedDialog;

    //Bottom sheet
    BottomSheetBehavior btm_sheet;

    /**
     * Separate from mangal_sps; here it only holds the "Permission" flag written in
     * onRequestPermissionsResult.
     */
    private SharedPreferences sps;

    //frag
    HomeFrag homeFrag;
    LiveAudioFrag liveAudioFrag;
    LiveVideoFrag liveVideoFrag;
    DailySandhyaFrag dailySandhyaFrag;
    /**
     * Progress timer from runTimerTask; every path that calls runTimerTask cancels the previous
     * timer first, and stop_player cancels it without replacing it.
     */
    private Timer t;

    //permisson

    private String wantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    String audio_list = null;
    FloatingActionButton btn_play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mangal_sps = new Mangalmay_SPS(MainActivity.this);

        //view Pager
        id_viewpager = findViewById(R.id.id_viewpager);

        // Navigation
        tx_home = findViewById(R.id.tx_home);
        tx_audio = findViewById(R.id.tx_audio);
        tx_video = findViewById(R.id.tx_video);
        tx_sandhya = findViewById(R.id.tx_sandhya);

        //bottom sheet
        lay_audio = findViewById(R.id.lay_audio);
        lay_peek = findViewById(R.id.lay_peek);
        id_title = findViewById(R.id.id_title);
        id_s_name = findViewById(R.id.id_s_name);
        id_song_name = findViewById(R.id.id_song_name);
        id_date = findViewById(R.id.id_date);
        btn_down = findViewById(R.id.btn_down);
        btn_previous = findViewById(R.id.btn_previous);
        btn_next = findViewById(R.id.btn_next);
        btn_play = findViewById(R.id.btn_play);
        id_seekbar = findViewById(R.id.id_seekbar);
        id_curtime = findViewById(R.id.id_curtime);
        id_toltime = findViewById(R.id.id_toltime);
        id_play_pause = findViewById(R.id.id_play_pause);
        id_close = findViewById(R.id.id_close);

        //FRAG
        homeFrag = new HomeFrag();
        liveAudioFrag = new LiveAudioFrag();
        liveVideoFrag = new LiveVideoFrag();
        dailySandhyaFrag = new DailySandhyaFrag();

        //funct
        nav_setup();
        frag_setup();

        // The sheet starts collapsed with a peek height of zero, so the player stays hidden until
        // playAudio or onResume sets the peek height; Config.cur_btm_sheet_state is seeded so the
        // callback and title click read the right starting state.
        btm_sheet = BottomSheetBehavior.from(lay_audio);
        Config.cur_btm_sheet_state = BottomSheetBehavior.STATE_COLLAPSED;
        btm_sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        btm_sheet.setHideable(false);
        btm_sheet.setPeekHeight(0);
        // Bottom padding always mirrors the peek height, so pages are not covered by the mini
        // strip; zero here matches the zero peek.
        id_viewpager.setPadding(0, 0, 0, 0);

        // The outcome reaches onRequestPermissionsResult, which only acts on request code 123.
        if (!PermissionUtility.checkPermission(MainActivity.this, wantPermission))
            PermissionUtility.requestPermission(MainActivity.this, wantPermission);

        // Dragging away from collapsed fades the mini strip out, and settling back to collapsed
        // fades it in again; expanded only records the state, and other states leave
        // Config.cur_btm_sheet_state unchanged.
        btm_sheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int cur_btm_sheet_state) {
                switch (cur_btm_sheet_state) {
                    case BottomSheetBehavior.STATE_DRAGGING:
                        // Checked against the recorded state so the fade-out runs only when a drag
                        // starts from collapsed, not when an expanded sheet is dragged.
                        if (Config.cur_btm_sheet_state == BottomSheetBehavior.STATE_COLLAPSED)
                            anim_gone();
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Config.cur_btm_sheet_state = cur_btm_sheet_state;
                        break;
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Config.cur_btm_sheet_state = cur_btm_sheet_state;
                        anim_visible();
                        break;
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {


            }
        });

        //Click Event
        id_title.setOnClickListener((view) -> {
            // The strip is faded out before expanding, the same as a drag from collapsed.
            if (Config.cur_btm_sheet_state == BottomSheetBehavior.STATE_COLLAPSED)
                anim_gone();
            btm_sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        // Both the large and the mini button toggle through setPlayPauseImage, which does nothing
        // unless the service is bound.
        btn_play.setOnClickListener(view -> {
            setPlayPauseImage();
        });
        id_play_pause.setOnClickListener(view -> {
            setPlayPauseImage();
        });
        btn_down.setOnClickListener(view -> {
            btm_sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        btn_previous.setOnClickListener(view -> {
            // Marking the state "load" before the broadcast makes the timer show the loading icons
            // until the service reports another state.
            MediaPlayerService.player_state = "load";
            Intent broadcastIntent = new Intent("com.ht.mangalmay.PREVIOUS");
            sendBroadcast(broadcastIntent);
        });
        btn_next.setOnClickListener(view -> {
            MediaPlayerService.player_state = "load";
            Intent broadcastIntent = new Intent("com.ht.mangalmay.NEXT");
            sendBroadcast(broadcastIntent);
        });
        // Only onStopTrackingTouch sends a broadcast, so a drag sends one SEEKBAR event on release
        // instead of one per step.
        id_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                Intent broadcastIntent = new Intent("com.ht.mangalmay.SEEKBAR");
                broadcastIntent.putExtra("SeekBarValue", progress);
                sendBroadcast(broadcastIntent);
            }
        });
        id_close.setOnClickListener((view) -> {
            stop_player();
        });

        //Dialog
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(this);

        sps = getSharedPreferences("MySharedPrefrences", MODE_PRIVATE);
        StorageUtil storage = new StorageUtil(getApplicationContext());
        // stop_player performs the same clear.
        storage.clearCachedAudioPlaylist();
        // TimeServiceForQuote acts by the clock, so it is run every 15 minutes
        PendingIntent quoteService = PendingIntent.getService(this, 0, new Intent(this, TimeServiceForQuote.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, quoteService);

    }

    /*Anim*/
    private void anim_visible() {
        // Fades lay_peek in over 1 s. The listener is attached after startAnimation, which still
        // works because the animation begins on the next drawn frame; at that point the strip is
        // made VISIBLE.
        AlphaAnimation first = new AlphaAnimation(0, 1); //to change visibility from invisible to visible
        first.setInterpolator(new DecelerateInterpolator());
        first.setDuration(1000); //1 second duration for each animation cycle
        AnimationSet as = new AnimationSet(false); //create an animation set
        as.addAnimation(first); //add the above animation
        lay_peek.startAnimation(as);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lay_peek.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Mirror of anim_visible with an accelerating fade. Visibility becomes GONE as soon as the
     * animation starts, so the strip gives up its layout space at once.
     */
    private void anim_gone() {
        AlphaAnimation first = new AlphaAnimation(1, 0); //to change visibility from visible to invisible
        first.setInterpolator(new AccelerateInterpolator());
        first.setDuration(1000); //1 second duration for each animation cycle
        AnimationSet as = new AnimationSet(false); //create an animation set
        as.addAnimation(first);
        lay_peek.startAnimation(as);
        as.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lay_peek.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Formats a position as MM:SS; for example 125,000 ms gives 125 s, then 2 minutes and 5
     * seconds, so "02:05". Any negative time gives "00:00".
     */
    private String millisecondsToTime(long time) {
        if (time < 0) {
            return "00:00";
        }
        long seconds = (time / 1000);
        long minutes = seconds / 60;
        seconds = seconds % 60;

        String minutesStr = Long.toString(minutes);
        String secondsStr = Long.toString(seconds);

        // Minutes under 10 get a leading zero; 100 minutes (6,000,000 ms) shows as "100".
        if (minutesStr.length() < 2) {
            minutesStr = "0" + minutesStr;
        }

        // After % 60, seconds are at most 59, so this substring keeps two-digit values unchanged.
        if (secondsStr.length() >= 2) {
            secondsStr = secondsStr.substring(0, 2);
        } else {
            secondsStr = "0" + secondsStr;
        }
        return minutesStr + ":" + secondsStr;

    }

    /**
     * Builds tx_view and maps each tab to its page index; the highlight is not set here but by
     * onPageSelected.
     */
    private void nav_setup() {
        tx_view = new ArrayList<>();
        tx_view.add(tx_home);
        tx_view.add(tx_audio);
        tx_view.add(tx_video);
        tx_view.add(tx_sandhya);

        tx_home.setOnClickListener(view -> {
            id_viewpager.setCurrentItem(0);
        });
        tx_audio.setOnClickListener(view -> {
            id_viewpager.setCurrentItem(1);
        });

        tx_video.setOnClickListener(view -> {
            id_viewpager.setCurrentItem(2);
        });

        tx_sandhya.setOnClickListener(view -> {
            id_viewpager.setCurrentItem(3);
        });


    }

    /**
     * Highlights the tab at index with the accent color and active icon and resets the others; an
     * index outside 0–3 leaves every tab inactive.
     */
    private void nav_tx_active(int index) {
        int tab_index = 0;
        for (AppCompatTextView val : tx_view) {
            if (tab_index == index) {
                val.setTextColor(ContextCompat.getColor(this, R.color.theme_sky_blue));
                val.setCompoundDrawablesWithIntrinsicBounds(0, ic_active_ids[tab_index], 0, 0);
            } else {
                val.setTextColor(ContextCompat.getColor(this, R.color.tx_bot_nav));
                val.setCompoundDrawablesWithIntrinsicBounds(0, ic_ids[tab_index], 0, 0);
            }
            tab_index++;
        }
    }

    /**
     * TabsModel titles are empty because the custom text tabs carry the labels. List order sets
     * page indices 0–3, which the tab listeners, icon arrays and frag_switch rely on.
     */
    private void frag_setup() {
        List<TabsModel> list = new ArrayList<>();
        list.add(new TabsModel(homeFrag, ""));
        list.add(new TabsModel(liveAudioFrag, ""));
        list.add(new TabsModel(liveVideoFrag, ""));
        list.add(new TabsModel(dailySandhyaFrag, ""));
        //setup adapter

        TabAdapter adapter = new TabAdapter(getSupportFragmentManager(), list);
        id_viewpager.setAdapter(adapter);

        id_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Runs for both swipes and tab clicks, so the tab bar follows the page either way.
                nav_tx_active(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        id_viewpager.setCurrentItem(0);
        // Selecting page 0 while it is already current does not fire onPageSelected, so the first
        // highlight is applied directly.
        nav_tx_active(0);

    }

    /*public for all fragment*/
    public void frag_switch(int i) {
        // Uses the same page indices as the tab bar, from 0 for home to 3 for sandhya.
        id_viewpager.setCurrentItem(i);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the bound flag is saved; onRestoreInstanceState writes it back into the static
        // Config field.
        savedInstanceState.putBoolean("ServiceState", Config.isPlayerServiceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the service bound flag
        Config.isPlayerServiceBound = savedInstanceState.getBoolean("ServiceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void setPlayPauseImage() {
        // When unbound the tap is ignored. While playing, live audio is stopped entirely through
        // stop_player rather than paused; otherwise a PAUSE or RESUME broadcast goes out. Icons
        // change at once, and the timer then keeps them in line with player_state every 500 ms.
        if (Config.isPlayerServiceBound) {
            if (MediaPlayerService.player_state.equalsIgnoreCase("play")) {
                //PAUSE
                if (mangal_sps.get_live_audio())
                    stop_player();
                else {
                    Intent broadcastIntent = new Intent("com.ht.mangalmay.PAUSE");
                    sendBroadcast(broadcastIntent);
                }
                id_play_pause.setImageResource(R.drawable.ic_mini_play);
                btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_play));

            } else {
                Intent broadcastIntent = new Intent("com.ht.mangalmay.RESUME");
                sendBroadcast(broadcastIntent);
                if (mangal_sps.get_live_audio())
                    liveAudioFrag.setPlayPauseImage(true);
                id_play_pause.setImageResource(R.drawable.ic_mini_pause);
                btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pause));

            }
        }
    }

    //service conection
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Bound to MediaPlayerService, get the service instance from the binder
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            // The bound service is kept in Config.player so runTimerTask and stop_player can call
            // it directly.
            Config.player = binder.getService();
            Config.isPlayerServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; Config.player keeps the old instance.
            Config.isPlayerServiceBound = false;
        }
    };


    @Override
    protected void onDestroy() {
        // Playback, the timer and the binding are torn down before the activity goes away.
        stop_player();
        super.onDestroy();

    }

    /**
     * Clears the stored playlist, tells the service to stop, hides the mini player by zeroing peek
     * height and padding, and resets every play/pause image to "play".
     */
    public void stop_player() {
        StorageUtil storage = new StorageUtil(getApplicationContext());
        storage.clearCachedAudioPlaylist();
        Intent broadcastIntent = new Intent("com.ht.mangalmay.STOP");
        sendBroadcast(broadcastIntent);
        btm_sheet.setPeekHeight(0);
        id_viewpager.setPadding(0, 0, 0, 0);
        // unbindService throws IllegalArgumentException for a connection that is not bound, so it
        // runs only under the flag, which is cleared right after.
        if (Config.isPlayerServiceBound) {
            Config.player.stopSelf();
            unbindService(serviceConnection);
            Config.isPlayerServiceBound = false;

        }
        if(t!=null)
            t.cancel();
        // The live-audio flag is cleared so later ticks and taps treat the next track as ordinary
        // audio.
        if (mangal_sps.get_live_audio()) {
            mangal_sps.set_live_audio(false);
            liveAudioFrag.setPlayPauseImage(false);
        }
        id_play_pause.setImageResource(R.drawable.ic_mini_play);
        btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_play));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when a player is already bound is the player UI restored: playlist and index are
        // stored again, the service is started and rebound, and the timer is restarted.
        // Config.audioIndex must be a valid index into Config.audioListSandhya.
        if (Config.isPlayerServiceBound) {
            MediaPlayerService.player_state = "play";
            id_title.setText(Config.audioListSandhya.get(Config.audioIndex).getTitle());
            if (Config.cur_btm_sheet_state == BottomSheetBehavior.STATE_COLLAPSED) {
                // Posted so lay_peek has been laid out; before layout its height is 0 and the peek
                // would stay hidden.
                lay_peek.post(() -> {
                    btm_sheet.setPeekHeight(lay_peek.getHeight());
                    id_viewpager.setPadding(0, 0, 0, lay_peek.getHeight());
                    anim_visible();
                });
            } else {
                anim_gone();
            }
            // Same flag values as the rebind branch of playAudio.
            ConstantData.unbindservice = 1;
            ConstantData.isplayDataChange = false;
            ConstantData.offlinePlaylistCount = Config.audioListSandhya.size();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(Config.audioListSandhya);
            storage.storeAudioIndex(Config.audioIndex);
            Intent playerIntent = new Intent(MainActivity.this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            mangal_sps.set_playerListNo(Config.listNo);
            // The timer of the previous visit is cancelled before runTimerTask replaces t.
            if(t!=null)
                t.cancel();
            runTimerTask();
        }
    }

    /*Audio Play*/
    public void playAudio(int audioIndex, int listNo, boolean live_audio) {
        // Stores the live flag, stops any current track, restarts the progress timer, shows the
        // mini player, then picks one of three paths. Bound, but the list number changed or
        // isplayDataChange is set: store the list, rebind, and call itself once more. Not bound:
        // store and start/bind the service. Bound with the same list: store and broadcast
        // PLAY_NEW_AUDIO.
        mangal_sps.set_live_audio(live_audio);
       /* Stop the previous Audio file*/
        if (Config.isPlayerServiceBound) {
            Intent broadcastIntent = new Intent("com.ht.mangalmay.STOP");
            sendBroadcast(broadcastIntent);
        }
        if(t!=null)
            t.cancel();
        // Config fields are set before runTimerTask and the title lookup, which both read them.
        Config.audioIndex = audioIndex;
        Config.listNo = listNo;
        MediaPlayerService.player_state = "load";
        runTimerTask();
        id_title.setText(Config.audioListSandhya.get(audioIndex).getTitle());
        lay_peek.post(() -> {
            btm_sheet.setPeekHeight(lay_peek.getHeight());
            id_viewpager.setPadding(0, 0, 0, lay_peek.getHeight());
            anim_visible();
        });

        // The stored list number is compared before it is overwritten, so a switch from list 4 to
        // list 6 takes this branch.
        if (Config.isPlayerServiceBound && (ConstantData.isplayDataChange || mangal_sps.get_playerListNo() != listNo)) {
            ConstantData.unbindservice = 1;
            ConstantData.isplayDataChange = false;
            ConstantData.offlinePlaylistCount = Config.audioListSandhya.size();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(Config.audioListSandhya);
            storage.storeAudioIndex(audioIndex);
            Intent playerIntent = new Intent(MainActivity.this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            mangal_sps.set_playerListNo(listNo);
            // The second call finds the stored list number equal to listNo and isplayDataChange
            // false, and still bound, so it ends in the broadcast branch; the recursion stops
            // after one level.
            playAudio(audioIndex, listNo, live_audio);
        } else if (!Config.isPlayerServiceBound) {
            mangal_sps.set_playerListNo(listNo);
            ConstantData.unbindservice = 0;
            ConstantData.offlinePlaylistCount = Config.audioListSandhya.size();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(Config.audioListSandhya);
            storage.storeAudioIndex(audioIndex);
            ConstantData.isplayDataChange = false;
            Intent playerIntent = new Intent(MainActivity.this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        } else {

            mangal_sps.set_playerListNo(listNo);
            ConstantData.offlinePlaylistCount = Config.audioListSandhya.size();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(Config.audioListSandhya);
            storage.storeAudioIndex(audioIndex);
            ConstantData.unbindservice = 0;
            ConstantData.isplayDataChange = false;
            // The service is already bound, so a broadcast is enough to make it load the newly
            // stored list and index.
            Intent broadcastIntent = new Intent(MainActivity.Broadcast_PLAY_NEW_AUDIO);
            sendBroadcast(broadcastIntent);


        }
    }

    /**
     * A java.util.Timer fires on its own thread from 0 ms and every 500 ms after that; all view
     * work is posted to the UI thread. The synchronized block locks the TimerTask itself and only
     * guards the posting.
     */
    private void runTimerTask() {
        t = new Timer();
        t.scheduleAtFixedRate(
                new TimerTask() {
                    public void run() {
                        synchronized (this) {
                            runOnUiThread(() -> {
                                try {
                                    if (Config.isPlayerServiceBound) {
                                        int audioDuration = Config.player.getAudioDuration();
                                        int audioCurrentDuration = Config.player.getAudioCurrentDuration();
                                        id_curtime.setText(millisecondsToTime(audioCurrentDuration));
                                        id_toltime.setText(millisecondsToTime(audioDuration));
                                        try {
                                            // Progress is a percent: 30,000 ms of 120,000 ms gives
                                            // 25. A duration of 0 throws ArithmeticException and
                                            // the bar falls back to 10. The int product stays
                                            // exact up to a position of 21,474,836 ms.
                                            id_seekbar.setProgress((audioCurrentDuration * 100) / audioDuration);
                                        } catch (Exception e) {
                                            id_seekbar.setProgress(10);
                                        }

                                        id_title.setText(Config.player.getAudioTitle());
                                        id_s_name.setText(Config.player.getAudioTitle());
                                        id_song_name.setText(Config.player.getAudioTitle());
                                        // The list number picks the subtitle: lists 6 and 7 show
                                        // the artist, list 5 the raw date, and list 4 and any
                                        // other list the date reformatted by getChangeDate.
                                        if (mangal_sps.get_playerListNo() == 4)
                                            id_date.setText(getChangeDate(Config.player.getAudioDate()));
                                        else if (mangal_sps.get_playerListNo() == 6)
                                            id_date.setText(Config.player.getAudioArtist());
                                        else if (mangal_sps.get_playerListNo() == 7)
                                            id_date.setText(Config.player.getAudioArtist());
                                        else if (mangal_sps.get_playerListNo() == 5)
                                            id_date.setText(Config.player.getAudioDate());
                                        else
                                            id_date.setText(getChangeDate(Config.player.getAudioDate()));


                                    }
                                    // "load" only changes icons for live audio; "play" shows pause
                                    // icons; any other state shows play icons and resets
                                    // liveAudioFrag only for non-live audio.
                                    if (MediaPlayerService.player_state.equalsIgnoreCase("load")) {
                                        if (mangal_sps.get_live_audio()) {
                                            id_play_pause.setImageResource(R.drawable.ic_mini_pause);
                                            btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pause));
                                            liveAudioFrag.setPlayPauseImage_wo_progress(true);
                                        }
                                    } else if (MediaPlayerService.player_state.equalsIgnoreCase("play")) {
                                        id_play_pause.setImageResource(R.drawable.ic_mini_pause);
                                        btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pause));
                                        if (mangal_sps.get_live_audio())
                                            liveAudioFrag.setPlayPauseImage(true);
                                    } else {
                                        id_play_pause.setImageResource(R.drawable.ic_mini_play);
                                        btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_play));
                                        if (!mangal_sps.get_live_audio())
                                            liveAudioFrag.setPlayPauseImage(false);
                                    }
                                } catch (Exception e) {
                                    // Any exception in a tick is logged under tag "Error" instead
                                    // of escaping the UI-thread runnable, and the next tick runs
                                    // again.
                                    Log.e("Error", "" + e.toString());
                                }
                            });
                        }
                    }
                },
                //Set how long before to start calling the TimerTask (in milliseconds)
                0,
                //Set the amount of time between each execution (in milliseconds)
                500);
    }

    /**
     * Turns a slash-separated month/day/year string into "day MonthName year": slashes become
     * spaces, the day is taken between the first and last space, and the first two characters give
     * the month. Null, a one-digit month (its two characters do not parse) or other malformed
     * input returns an empty string.
     */
    private String getChangeDate(String date) {
        String strRet = "";
        try {
            date = date.replace("/", " ").trim();
            // Checked after trim, so input made only of slashes and spaces counts as empty and
            // returns "".
            if (!date.equalsIgnoreCase("") && date.length() > 0) {
                String str_day = date.substring(date.indexOf(" ") + 1, date.lastIndexOf(" "));
                String str_month = "";
                // A number outside 1–12 leaves the month name empty, which yields two spaces
                // between day and year.
                switch (Integer.parseInt(date.substring(0, 2))) {
                    case 1:
                        str_month = "January";
                        break;
                    case 2:
                        str_month = "February";
                        break;
                    case 3:
                        str_month = "March";
                        break;
                    case 4:
                        str_month = "April";
                        break;
                    case 5:
                        str_month = "May";
                        break;
                    case 6:
                        str_month = "June";
                        break;
                    case 7:
                        str_month = "July";
                        break;
                    case 8:
                        str_month = "August";
                        break;
                    case 9:
                        str_month = "September";
                        break;
                    case 10:
                        str_month = "October";
                        break;
                    case 11:
                        str_month = "November";
                        break;
                    case 12:
                        str_month = "December";
                        break;
                }
                strRet = str_day + " " + str_month;
                strRet = strRet + " " + date.substring(date.lastIndexOf(" ") + 1);

            }
        } catch (Exception e) {

        }
        return strRet;
    }


    // Make sure permissions is granted
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        // Only the first result is checked. A grant stores "Permission" as true, while a denial
        // stores nothing and just shows a toast.
        if (requestCode == 123) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SharedPreferences.Editor editor = sps.edit();
                editor.putBoolean("Permission", true);
                editor.apply();
            } else {
                Toast.makeText(MainActivity.this, "Request permission deny", Toast.LENGTH_LONG).show();
            }
        }
    }

    //On back pressed
    @Override
    public void onBackPressed() {
        // Back on any other page returns to home first; only on home does it ask to close the app.
        if (id_viewpager.getCurrentItem() != 0)
            id_viewpager.setCurrentItem(0);
        else
            showExitConfirmation();

    }

    private void showExitConfirmation() {
        // Built on the shared dialog instance from onCreate; "No" just dismisses it.
        materialDesignAnimatedDialog
                .withTitle("Mangalmay")
                .withMessage("Are you sure want to close the app?")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("Yes")
                .withButton2Text("No")
                .withDuration(700)
                .withEffect(Effectstype.Newspager)
                .setButton1Click(view -> {
                    materialDesignAnimatedDialog.dismiss();
                    // finishAffinity finishes this activity and those below it in the task with
                    // the same affinity, so the app's stack closes rather than only this screen.
                    finishAffinity();
                    finish();
                })
                .setButton2Click(view -> {
                    materialDesignAnimatedDialog.dismiss();
                })
                .show();


    }
}
