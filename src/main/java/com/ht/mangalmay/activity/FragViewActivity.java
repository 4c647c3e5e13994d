/*
 * Shows one content fragment, picked by a string code, above a bottom-sheet audio player that
 * controls a bound media service. The code comes from the launching intent's "frag_value" extra or
 * from the search button. The public playAudio entry point stores the playlist and then starts,
 * rebinds or signals the service. Player state is shared through static fields on Config,
 * MediaPlayerService and ConstantData. The controls send broadcast actions rather than calling the
 * service, and a half-second Timer copies position, duration, title and play state from the bound
 * service into the views. Once per calendar day the activity also asks the server for the live app
 * version and may prompt for an update.
 */
package com.ht.mangalmay.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonArray;
import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.fragment.ArtistBhajansFragment;
import com.ht.mangalmay.fragment.OfflineSandhya_Fragment;
import com.ht.mangalmay.fragment.Sandhya_Yoga_Fragment;
import com.ht.mangalmay.fragment.Search_Sandhya_Fragment;
import com.ht.mangalmay.fragment.TatvikFragment;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.PermissionUtility;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.helper.StorageUtil;
import com.ht.mangalmay.service.MediaPlayerService;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragViewActivity extends AppCompatActivity
{

    FrameLayout id_frame;
    ConstraintLayout lay_audio, lay_peek;
    /**
     * Controls the player sheet on lay_audio. It starts collapsed with a peek height of 0, so
     * nothing shows until playAudio or onResume sets the peek to the mini player's measured
     * height.
     */
    BottomSheetBehavior btm_sheet;
    AppCompatTextView id_name, id_title, id_s_name, id_song_name, id_date, id_curtime, id_toltime;
    AppCompatImageView btn_back, btn_down, btn_previous, btn_next, btn_search;
    FloatingActionButton btn_play;
    AppCompatSeekBar id_seekbar;
    AppCompatImageView id_play_pause,id_close;
    private String currentVersion;
    private Mangalmay_SPS mangal_sps;
    private NiftyDialogBuilder materialDesignAnimatedDialog;
    private int day, month, year;
    /**
     * Broadcast action sent by playAudio when the service is already bound, the playlist data has
     * not changed and the list number is unchanged, so the service switches track without a
     * rebind.
     */
    public static final String
            Broadcast_PLAY_NEW_AUDIO = "com.ht.mangalmay.PlayNewAudio";
    private int activeFragment = -1;
    private String wantPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private int countSpin = 0, searchFragment = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    String position;
    String title = "Mangalmay";
    private SharedPreferences sps;
    /**
     * Progress timer. runTimerTask replaces it each time it runs. Every path that starts a new one
     * cancels the old one first, and closing the player or destroying the activity cancels it too.
     */
    private Timer t;
    
    /**
     * Publishes the bound service in Config.player and raises Config.isPlayerServiceBound. The
     * timer, the play button and playAudio all read these to decide whether they may talk to the
     * service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast only succeeds when the service returns its LocalBinder, which requires the
            // service to run in this app's process.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            Config.player = binder.getService();
            Config.isPlayerServiceBound = true;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Config.isPlayerServiceBound = false;
        }
    };
    
    /**
     * Formats a millisecond count as "mm:ss" by truncating to whole seconds. For example, 125000
     * ms becomes 125 s, then minutes 2 and seconds 5, giving "02:05". Any negative input returns
     * "00:00".
     */
    private String millisecondsToTime(long milliseconds)
    {
        long minutes, seconds;
        if (milliseconds < 0)
            return "00:00";
        long currentDuration = milliseconds / 1000;
        minutes = (currentDuration / 60);
        seconds = currentDuration % 60;
        String minutesString, secondsString;
        minutesString = Long.toString(minutes);
        secondsString = Long.toString(seconds);
        // Values under 10 get a leading zero. Minutes keep all their digits, so 100 minutes shows
        // as "100".
        if (minutesString.length() < 2)
            minutesString = "0" + minutesString;
        // Seconds come from % 60, so they never exceed two digits and the substring keeps the
        // whole value.
        if (secondsString.length() >= 2)
            secondsString = secondsString.substring(0, 2);
        else
            secondsString = "0" + secondsString;
        return minutesString + ":" + secondsString;
    }
    
    /**
     * Schedules a task with no delay and a 500 ms period. Each run is posted to the UI thread,
     * because Timer threads may not touch views.
     */
    private void runTimerTask()
    {
        t = new Timer();
        t.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                // Locks the TimerTask instance itself, so it only serializes runs of this one
                // task.
                synchronized (this)
                {
                    runOnUiThread(() ->
                    {
                        try
                        {
                            
                            // Reads from the service only while it is bound, so ticks that happen
                            // before onServiceConnected, or after a close, leave the time and
                            // title fields as they were.
                            if (Config.isPlayerServiceBound)
                            {
                                int dur = Config.player.getAudioDuration();
                                int curdur = Config.player.getAudioCurrentDuration();
                                id_curtime.setText(millisecondsToTime(curdur));
                                id_toltime.setText(millisecondsToTime(dur));
                                try
                                {
                                    // Progress is a percentage of the track. For example, 30000 ms
                                    // into a 120000 ms track gives 30000*100/120000 = 25. A
                                    // duration of 0 throws ArithmeticException, and the catch then
                                    // shows 10 instead.
                                    id_seekbar.setProgress(curdur * 100 / dur);
                                } catch (Exception e)
                                {
                                    id_seekbar.setProgress(10);
                                }
                                
                                id_title.setText(Config.player.getAudioTitle());
                                id_s_name.setText(Config.player.getAudioTitle());
                                id_song_name.setText(Config.player.getAudioTitle());
                                // The saved playlist number chooses the subtitle. Lists 6 and 7
                                // show the artist, list 5 shows the raw date string, and list 4
                                // and every other list show the date reformatted by getChangeDate.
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
                            
                            // While the state is "load" (set by previous, next and playAudio), the
                            // icons are left untouched. Once the state leaves "load", "play" shows
                            // pause icons and any other state shows play icons.
                            if (!MediaPlayerService.player_state.equalsIgnoreCase("load"))
                                if (MediaPlayerService.player_state.equalsIgnoreCase("play"))
                                {
                                    id_play_pause.setImageResource(R.drawable.ic_mini_pause);
                                    btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pause));
                                }
                                else
                                {
                                    id_play_pause.setImageResource(R.drawable.ic_mini_play);
                                    btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_play));
                                }
                            
                        } catch (Exception e)
                        {
                            // Any failure inside a tick is only logged, and the timer keeps
                            // running for the next tick.
                            Log.e("Error", "" + e.toString());
                        }
                    });
                }
            }
        }, 0, 500);//Update text every half second
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frag_view);
        mangal_sps = new Mangalmay_SPS(FragViewActivity.this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        id_frame = findViewById(R.id.id_frame);
        lay_audio = findViewById(R.id.lay_audio);
        lay_peek = findViewById(R.id.lay_peek);
        id_name = findViewById(R.id.id_name);
        id_title = findViewById(R.id.id_title);
        id_s_name = findViewById(R.id.id_s_name);
        id_song_name = findViewById(R.id.id_song_name);
        id_date = findViewById(R.id.id_date);
        btn_back = findViewById(R.id.btn_back);
        btn_down = findViewById(R.id.btn_down);
        btn_previous = findViewById(R.id.btn_previous);
        btn_next = findViewById(R.id.btn_next);
        btn_play = findViewById(R.id.btn_play);
        id_seekbar = findViewById(R.id.id_seekbar);
        id_curtime = findViewById(R.id.id_curtime);
        id_toltime = findViewById(R.id.id_toltime);
        id_play_pause = findViewById(R.id.id_play_pause);
        id_close = findViewById(R.id.id_close);
        btn_search = findViewById(R.id.btn_search);
        // FOR MUSIC PLAYER
        btm_sheet = BottomSheetBehavior.from(lay_audio);
        // Config keeps the last settled sheet state, because the drag callback, the title click
        // and onResume all decide from it whether to fade the mini player.
        Config.cur_btm_sheet_state = BottomSheetBehavior.STATE_COLLAPSED;
        btm_sheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        btm_sheet.setHideable(false);
        btm_sheet.setPeekHeight(0);
        id_frame.setPadding(0, 0, 0, 0);
        Intent intent = getIntent();
        position = intent.getStringExtra("frag_value");
        // A missing extra is turned into "0", which matches no case in cur_frag_pos and therefore
        // opens the default fragment.
        if (position == null)
        {
            cur_frag_pos("0");
        }
        else
            cur_frag_pos(position);
        if (!PermissionUtility.checkPermission(this, wantPermission))
            PermissionUtility.requestPermission(this, wantPermission);
        materialDesignAnimatedDialog = NiftyDialogBuilder.getInstance(this);
        // The version string is compared with the server's value part by part, as numbers.
        currentVersion = "1.8.4";
        // Get current date
        Calendar calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Check for a newer app version once per day
        SharedPreferences prefs = getSharedPreferences("Mangalmay_SharedPreference", MODE_PRIVATE);
        // Day of month is 1 to 31, so the default 0 never matches and the first launch always runs
        // the version check. Month comes from Calendar and is zero-based, but it is compared only
        // with itself.
        int day_pref = prefs.getInt("day", 0);
        int month_pref = prefs.getInt("month", 0);
        int year_pref = prefs.getInt("year", 0);
        if (day_pref != day || month_pref != month || year_pref != year)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("day", day);
            editor.putInt("month", month);
            editor.putInt("year", year);
            editor.apply();
            // The date is stored before the request is made, so a failed request is not retried
            // until the next day.
            getLiveVersionCode();
        }
        // These preferences are separate from the date preferences above. They receive the
        // "Permission" flag in onRequestPermissionsResult.
        sps = getSharedPreferences("MySharedPrefrences", MODE_PRIVATE);
        //  clear cached playlist
        StorageUtil storage = new StorageUtil(getApplicationContext());
        // Clears the cached playlist on every creation of the activity. playAudio or onResume
        // store a fresh one before the service is bound.
        storage.clearCachedAudioPlaylist();
        //CLICK EVENTS
        btm_sheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            // Only the expanded and collapsed states are recorded in Config. Dragging that starts
            // from the collapsed sheet fades the mini player out, and settling back to collapsed
            // fades it in again.
            public void onStateChanged(@NonNull View view, final int i)
            {
                switch (i)
                {
                    // OPEN FULL PLAYER
                    case BottomSheetBehavior.STATE_EXPANDED:
                        Config.cur_btm_sheet_state = i;
                        break;
                    // OPEN SHORT PLAYER
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Config.cur_btm_sheet_state = i;
                        anim_visible();
                        break;
                    //  HIDE SHORT PLAYER WHILE DRAGGING
                    case BottomSheetBehavior.STATE_DRAGGING:
                        if (Config.cur_btm_sheet_state == BottomSheetBehavior.STATE_COLLAPSED)
                            anim_gone();
                        break;
                    default:
                        break;
                }
            }
            
            public void onSlide(@NonNull View view, float v)
            {
            }
        });
        // Tapping the title opens the full player. When the sheet is collapsed, the mini player is
        // faded out first so it does not overlap the expanded view.
        id_title.setOnClickListener(v ->
        {
            if (Config.cur_btm_sheet_state == BottomSheetBehavior.STATE_COLLAPSED)
                anim_gone();
            btm_sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        // Both the full-player button and the mini-player button go through setPlayPauseImage, so
        // they toggle the same state.
        btn_play.setOnClickListener(v -> setPlayPauseImage());
        id_play_pause.setOnClickListener(v -> setPlayPauseImage());
        btn_back.setOnClickListener(v ->
        {
            startActivity(new Intent(FragViewActivity.this, MainActivity.class));
            finish();
        });
        btn_down.setOnClickListener(v -> btm_sheet.setState(BottomSheetBehavior.STATE_COLLAPSED));
        // OPEN PREVIOUS SONG
        btn_previous.setOnClickListener(v ->
        {
            // Marking the state "load" stops the timer from flipping the icons until player_state
            // changes again.
            MediaPlayerService.player_state = "load";
            Intent broadcastIntent = new Intent("com.ht.mangalmay.PREVIOUS");
            sendBroadcast(broadcastIntent);
        });
        // OPEN NEXT SONG
        btn_next.setOnClickListener(v ->
        {
            MediaPlayerService.player_state = "load";
            Intent broadcastIntent = new Intent("com.ht.mangalmay.NEXT");
            sendBroadcast(broadcastIntent);
        });
        // SEEK TO POSITION
        id_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
            }
            
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            
            // Sends the position only when the finger lifts, not on every change. The value is the
            // same percentage scale the timer writes into the seek bar.
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                final int cur_seek_pos = seekBar.getProgress();
                Intent broadcastIntent = new Intent("com.ht.mangalmay.SEEKBAR");
                broadcastIntent.putExtra("SeekBarValue", cur_seek_pos);
                sendBroadcast(broadcastIntent);
            }
        });
        // CLOSE PLAYER
        id_close.setOnClickListener(v ->
        {
            StorageUtil storage1 = new StorageUtil(getApplicationContext());
            storage1.clearCachedAudioPlaylist();
            Intent broadcastIntent = new Intent("com.ht.mangalmay.STOP");
            sendBroadcast(broadcastIntent);
            btm_sheet.setPeekHeight(0);
            id_frame.setPadding(0, 0, 0, 0);
            // The bound flag is cleared here by hand, because unbindService does not call
            // onServiceDisconnected.
            if (Config.isPlayerServiceBound)
            {
                Config.player.stopSelf();
                unbindService(serviceConnection);
                Config.isPlayerServiceBound = false;
            }
            if (t != null)
                t.cancel();
            if (mangal_sps.get_live_audio())
                mangal_sps.set_live_audio(false);
            id_play_pause.setImageResource(R.drawable.ic_mini_play);
            btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_play));
        }); // MUSIC PLAYER CLICK EVENTS END
        btn_search.setOnClickListener(v ->
        {
            // Code "7" swaps in the search fragment and hides this button while it is shown.
            cur_frag_pos("7");//JUST FOR SEARCH
        });
    }// OnCreate
    
    
    /**
     * Fades the mini player in over one second with a decelerating curve. The view is made visible
     * when the animation starts.
     */
    private void anim_visible()
    {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(1000);
        // play animation for mini Audio
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(anim);
        lay_peek.startAnimation(animSet);
        animSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation arg0)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }
            
            @Override
            public void onAnimationStart(Animation arg0)
            {
                lay_peek.setVisibility(View.VISIBLE);
                
            }
            
        });
    }
    
    /**
     * Fades the mini player out over one second with an accelerating curve. The view is set to
     * GONE when the animation starts.
     */
    private void anim_gone()
    {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setDuration(1000);
        AnimationSet animSet = new AnimationSet(false);
        animSet.addAnimation(anim);
        lay_peek.startAnimation(animSet);
        animSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation arg0)
            {
            }
            
            @Override
            public void onAnimationRepeat(Animation arg0)
            {
            }
            
            @Override
            public void onAnimationStart(Animation arg0)
            {
                lay_peek.setVisibility(View.GONE);
            }
        });
    }
    
    /**
     * Replaces the content with the search fragment and writes a white "Search" title into the
     * action bar. Any exception, including one from a missing action bar, is swallowed.
     */
    private void search_frag()
    {
        try
        {
            Bundle bundle = new Bundle();
            Fragment fragment = new Search_Sandhya_Fragment();
            fragment.setArguments(bundle);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.id_frame, fragment);
            transaction.commit();
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>" + "Search" + " </font>"));
        } catch (Exception ignored)
        {
        }
    }
    
    /**
     * Maps a code to a fragment, a FILTER argument and a header title. Codes 1 to 9 each have a
     * case. Any other string, including "0", falls through to the default Yogvashistha list. Codes
     * 4 and 5 reuse the default filter under different titles. Code 7 passes no FILTER at all.
     */
    private void cur_frag_pos(String position)
    {
        Fragment fragment;
        Bundle bundle = new Bundle();
        switch (position)
        {
            case "1":
                bundle.putString("FILTER", "guru");
                fragment = new Sandhya_Yoga_Fragment();
                fragment.setArguments(bundle);
                title = "Gurubhakti Yog";
                break;
            case "2":
                bundle.putString("FILTER", "bhajans");
                fragment = new ArtistBhajansFragment();
                fragment.setArguments(bundle);
                title = "Bhajan - Kirtan";
                break;
            case "3":
                bundle.putString("FILTER", "aumkar");
                fragment = new ArtistBhajansFragment();
                fragment.setArguments(bundle);
                title = "Omkar Kirtan";
                break;
            case "4":
                bundle.putString("FILTER", "SHRI YOGVASHISTHA");
                fragment = new Sandhya_Yoga_Fragment();
                fragment.setArguments(bundle);
                title = "Tatvik Satsang";
                break;
            case "5":
                bundle.putString("FILTER", "SHRI YOGVASHISTHA");
                fragment = new Sandhya_Yoga_Fragment();
                fragment.setArguments(bundle);
                title = "Omkar Gunjan";
                break;
            case "6":
                bundle.putString("FILTER", "no data");
                fragment = new OfflineSandhya_Fragment();
                fragment.setArguments(bundle);
                title = "My Downloads";
                break;
            case "7":
                fragment = new Search_Sandhya_Fragment();
                fragment.setArguments(bundle);
                title = "Search";
                btn_search.setVisibility(View.INVISIBLE);
                break;
            case "8":
                bundle.putString("FILTER", "tatvik");
                fragment = new TatvikFragment();
                fragment.setArguments(bundle);
                title = "Tatvik Satsang";
                break;
            case "9":
                bundle.putString("FILTER", "gunjan");
                fragment = new TatvikFragment();
                fragment.setArguments(bundle);
                title = "Omkar Gunjan";
                break;
            default:
                bundle.putString("FILTER", "SHRI YOGVASHISTHA");
                fragment = new Sandhya_Yoga_Fragment();
                fragment.setArguments(bundle);
                title = "Daily Yogvashistha";
                break;
        }
        // The header text is set before the transaction, and the transaction replaces whatever
        // fragment id_frame held before.
        id_name.setText(title);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_frame, fragment).commit();
    }
    
    /**
     * Saves the static bound flag with the instance state, and onRestoreInstanceState writes it
     * back into Config.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putBoolean("ServiceState", Config.isPlayerServiceBound);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored value overwrites Config.isPlayerServiceBound, which may differ from the
        // live binding if the process was recreated.
        Config.isPlayerServiceBound = savedInstanceState.getBoolean("ServiceState");
    }
    
    /**
     * Toggles playback by broadcast and does nothing unless the service is bound. The icons are
     * switched right away, without waiting for the service, and the timer corrects them on its
     * next tick once the state is no longer "load".
     */
    public void setPlayPauseImage()
    {
        if (Config.isPlayerServiceBound)
        {
            if (MediaPlayerService.player_state.equalsIgnoreCase("play"))
            {
                Intent broadcastIntent = new Intent("com.ht.mangalmay.PAUSE");
                sendBroadcast(broadcastIntent);
                id_play_pause.setImageResource(R.drawable.ic_mini_play);
                btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_play));
            }
            else
            {
                Intent broadcastIntent = new Intent("com.ht.mangalmay.RESUME");
                sendBroadcast(broadcastIntent);
                id_play_pause.setImageResource(R.drawable.ic_mini_pause);
                btn_play.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_pause));
            }
        }
    }
    
    /**
     * Does the same teardown as the close button, except that it leaves the stored playlist and
     * the live-audio flag untouched.
     */
    public void un_register()
    {
        Intent broadcastIntent = new Intent("com.ht.mangalmay.STOP");
        sendBroadcast(broadcastIntent);
        btm_sheet.setPeekHeight(0);
        id_frame.setPadding(0, 0, 0, 0);
        if (Config.isPlayerServiceBound)
        {
            Config.player.stopSelf();
            unbindService(serviceConnection);
            Config.isPlayerServiceBound = false;
        }
        if (t != null)
            t.cancel();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Nothing is restored unless a service was bound when the activity was last active.
        if (Config.isPlayerServiceBound)
        {
            MediaPlayerService.player_state = "play";
            // Reads the title from the shared playlist at the shared index, so both must still be
            // valid when the activity resumes.
            id_title.setText(Config.audioListSandhya.get(Config.audioIndex).getTitle());
            if (Config.cur_btm_sheet_state == BottomSheetBehavior.STATE_COLLAPSED)
                lay_peek.post(() ->
                {
                    btm_sheet.setPeekHeight(lay_peek.getHeight());
                    id_frame.setPadding(0, 0, 0, lay_peek.getHeight());
                    anim_visible();
                });
            else
                anim_gone();
            // store the current playlist and rebind the player service
            ConstantData.unbindservice = 1;
            ConstantData.isplayDataChange = false;
            // Stores the current list and index again and restarts and rebinds the service, then
            // restores the saved list number from Config.listNo.
            ConstantData.offlinePlaylistCount = Config.audioListSandhya.size();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(Config.audioListSandhya);
            storage.storeAudioIndex(Config.audioIndex);
            Intent playerIntent = new Intent(FragViewActivity.this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            mangal_sps.set_playerListNo(Config.listNo);
            // The timer of the previous visit is cancelled before a new one is started.
            if (t != null)
                t.cancel();
            runTimerTask();
        }
    }
    
    /**
     * Starts playback of item pos from list listNo using Config.audioListSandhya. Any current
     * audio is stopped, the sheet is hidden and then shown again after layout, and a fresh timer
     * starts in the "load" state. After that, one of three paths runs: rebind and retry, first
     * bind, or a PLAY_NEW_AUDIO broadcast.
     */
    public void playAudio(int pos, int listNo)
    {
        mangal_sps.set_live_audio(false);
        if (Config.isPlayerServiceBound)
        {
            Intent broadcastIntent = new Intent("com.ht.mangalmay.STOP");
            sendBroadcast(broadcastIntent);
        }
        btm_sheet.setPeekHeight(0);
        id_frame.setPadding(0, 0, 0, 0);
        if (t != null)
            t.cancel();
        // The shared index and list number are set before any service call, because onResume and
        // the service path read them from Config.
        Config.audioIndex = pos;
        Config.listNo = listNo;
        MediaPlayerService.player_state = "load";
        // The timer can start before the service is bound, because each tick checks the bound flag
        // first.
        runTimerTask();
        id_title.setText(Config.audioListSandhya.get(pos).getTitle());
        lay_peek.post(() ->
        {
            btm_sheet.setPeekHeight(lay_peek.getHeight());
            id_frame.setPadding(0, 0, 0, lay_peek.getHeight());
            anim_visible();
        });
        // A bound service is rebound when the playlist data changed or the list differs from the
        // saved one. For example, with saved list 2, playAudio(3, 5) takes this branch. It stores
        // the list, rebinds, saves list 5 and clears the change flag. The recursive call then
        // finds the same list and no change, so it reaches the final branch and broadcasts
        // PLAY_NEW_AUDIO.
        if (Config.isPlayerServiceBound && ((ConstantData.isplayDataChange) || (mangal_sps.get_playerListNo() != listNo)))
        {
            ConstantData.unbindservice = 1;
            ConstantData.isplayDataChange = false;
            ConstantData.offlinePlaylistCount = Config.audioListSandhya.size();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(Config.audioListSandhya);
            storage.storeAudioIndex(pos);
            Intent playerIntent = new Intent(FragViewActivity.this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            mangal_sps.set_playerListNo(listNo);
            playAudio(pos, listNo);
        }
        else if (!Config.isPlayerServiceBound)
        {
            mangal_sps.set_playerListNo(listNo);
            ConstantData.unbindservice = 0;
            ConstantData.offlinePlaylistCount = Config.audioListSandhya.size();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(Config.audioListSandhya);
            storage.storeAudioIndex(Config.audioIndex);
            ConstantData.isplayDataChange = false;
            Intent playerIntent = new Intent(FragViewActivity.this, MediaPlayerService.class);
            startService(playerIntent);
            bindService(playerIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
            mangal_sps.set_playerListNo(listNo);
            ConstantData.offlinePlaylistCount = Config.audioListSandhya.size();
            StorageUtil storage = new StorageUtil(getApplicationContext());
            storage.storeAudio(Config.audioListSandhya);
            storage.storeAudioIndex(pos);
            ConstantData.unbindservice = 0;
            ConstantData.isplayDataChange = false;
            // service is active
            Intent broadcastIntent = new Intent(Broadcast_PLAY_NEW_AUDIO);
            sendBroadcast(broadcastIntent);
        }
    }
    
    /**
     * Rewrites a "month/day/year" string as "day Month year". For example, "03/15/2021" becomes
     * "03 15 2021". The day is the text between the first and last space, "15", and the first two
     * characters "03" give March, so the result is "15 March 2021". A number outside 1 to 12
     * leaves the month blank. Null, or input without a separator, throws inside and returns "".
     */
    private String getChangeDate(String pastDate)
    {
        String chDate = "";
        try
        {
            pastDate = pastDate.replace("/", " ").trim();
            // After trimming, an empty string skips parsing and yields "".
            if (!(pastDate.equalsIgnoreCase("")) && (pastDate.length() > 0))
            {
                String month = "";
                String date = pastDate.substring(pastDate.indexOf(" ") + 1, pastDate.lastIndexOf(" "));
                // The month is taken as the first two characters, so a one-digit month without a
                // leading zero such as "3/15/2021" reads "3 " and fails to parse, which returns
                // "".
                String mm = pastDate.substring(0, 2);
                int mn = Integer.parseInt(mm);
                switch (mn)
                {
                    case 1:
                        month = "January";
                        break;
                    case 2:
                        month = "February";
                        break;
                    case 3:
                        month = "March";
                        break;
                    case 4:
                        month = "April";
                        break;
                    case 5:
                        month = "May";
                        break;
                    case 6:
                        month = "June";
                        break;
                    case 7:
                        month = "July";
                        break;
                    case 8:
                        month = "August";
                        break;
                    case 9:
                        month = "September";
                        break;
                    case 10:
                        month = "October";
                        break;
                    case 11:
                        month = "November";
                        break;
                    case 12:
                        month = "December";
                        break;
                }
                String dayAndMonth = date + " " + month;
                String year = pastDate.substring(pastDate.lastIndexOf(" ") + 1);
                chDate = dayAndMonth + " " + year;
            }
        } catch (Exception ignored)
        {
        }
        return chDate;
    }
    
    /**
     * Fetches the live version from the server and shows an update dialog only when it is newer
     * than currentVersion, comparing the dot-separated parts as numbers (a missing part counts as
     * 0, so "1.9" is newer than "1.8.4"). Network errors and parse errors are ignored without any
     * message.
     */
    private void getLiveVersionCode()
    {
        RetrofitInterface retrofitInterface = RetrofitInterface.retrofit.create(RetrofitInterface.class);
        Call<JsonArray> call = retrofitInterface.getCurrentLiveAppVersion();
        call.enqueue(new Callback<JsonArray>()
        {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response)
            {
                try
                {
                    // A null body throws here, and the outer catch drops it silently.
                    String res = response.body().toString();
                    JSONArray jsonArray = new JSONArray(res);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // The value is discarded, but the call throws JSONException when "app_name" is
                    // missing, which skips the dialog.
                    jsonObject.getString("app_name");
                    String version = jsonObject.getString("version");
                    String[] n_version = currentVersion.split("\\."), o_version = version.split("\\.");
                    int cmp = 0;
                    for (int i = 0; cmp == 0 && i < Math.max(n_version.length, o_version.length); i++)
                        cmp = Integer.compare(i < n_version.length ? Integer.parseInt(n_version[i]) : 0, i < o_version.length ? Integer.parseInt(o_version[i]) : 0);
                    if (cmp < 0)
                    {
                        // Builds a separate dialog instance from the one kept in
                        // materialDesignAnimatedDialog. OK dismisses it and opens the store
                        // listing for this package.
                        NiftyDialogBuilder notifyDialog = NiftyDialogBuilder.getInstance(FragViewActivity.this);
                        notifyDialog
                                .withTitle("Mangalmay")
                                .withMessage("A newer version of this Mangalmay app is available on Play Store, Kindly update your app now to take benefit of all the features. " +
                                        System.getProperty("line.separator") +
                                        " \u092e\u0902\u0917\u0932\u092e\u092f app \u0915\u093e \u0928\u092f\u093e \u0935\u0930\u094d\u0936\u0928/\u0905\u092a\u0921\u0947\u091f \u0906\u092f\u093e \u0939\u0948 , \u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0932\u0947 \u0938\u094d\u091f\u094b\u0930 \u0938\u0947 app \u0915\u094b \u0905\u092a\u0921\u0947\u091f \u0915\u0930\u0947\u0902 ")
                                .withDialogColor(R.color.colorAccent)
                                .withButton1Text("OK")
                                .withDuration(700)
                                .withEffect(Effectstype.Newspager)
                                .setButton1Click(v ->
                                {
                                    notifyDialog.dismiss();
                                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                    try
                                    {
                                        // Tries the store app's market URI first.
                                        // ActivityNotFoundException means no app handles it, so
                                        // the Play Store web page is opened in its place.
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe)
                                    {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }
                                });
                        notifyDialog.show();
                    }
                } catch (Exception ignored)
                {
                }
            }
            
            @Override
            public void onFailure(Call<JsonArray> call, Throwable t)
            {
            }
        });
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only request code 123 is handled, and results for any other code are ignored. A grant
        // records "Permission" = true in sps, while a denial or an empty result shows a toast.
        if (requestCode == 123)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                SharedPreferences.Editor editor = sps.edit();
                editor.putBoolean("Permission", true);
                editor.apply();
            }
            else
                Toast.makeText(this, "Request permission deny", Toast.LENGTH_LONG).show();
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Back always returns to MainActivity and finishes this activity, the same as the header
        // back button.
        startActivity(new Intent(FragViewActivity.this, MainActivity.class));
        finish();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops and unbinds a bound service and cancels the timer, so playback does not outlive
        // this activity.
        if (Config.isPlayerServiceBound)
        {
            Config.player.stopSelf();
            unbindService(serviceConnection);
        }
        if (t != null)
            t.cancel();
    }
    
    /**
     * Asks whether to stop the audio using the shared dialog instance created in onCreate. Yes
     * dismisses it and finishes the activity, and No only dismisses it.
     */
    private void showExitConfirmation()
    {
        materialDesignAnimatedDialog.withTitle("Mangalmay")
                .withMessage("Are you sure want to stop the audio ?")
                .withDialogColor(R.color.colorAccent)
                .withButton1Text("Yes")
                .withButton2Text("No")
                .withDuration(700)
                .withEffect(Effectstype.Newspager)
                .setButton1Click(v ->
                {
                    materialDesignAnimatedDialog.dismiss();
                    finish();
                })
                .setButton2Click(v -> materialDesignAnimatedDialog.dismiss())
                .show();
    }
    
}
