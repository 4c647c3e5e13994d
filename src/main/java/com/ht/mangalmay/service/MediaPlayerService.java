package com.ht.mangalmay.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.StorageUtil;
import com.ht.mangalmay.model.SandhyaModel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays the list and index that StorageUtil holds. The player screens start and bind it, steer it
 * with the com.ht.mangalmay.* broadcasts and poll player_state and the getAudio* methods.
 */
public class MediaPlayerService extends Service {

    // "load", "play", "pause" or "stop"
    public static String player_state = "stop";

    private final IBinder iBinder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    // true once the current track is prepared, so its duration and position may be read
    private boolean prepared = false;
    private ArrayList<SandhyaModel> audioList;
    private int audioIndex;
    private SandhyaModel activeAudio;

    public class LocalBinder extends Binder {
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the seven actions registered in onCreate pass the filter, so the action here is
            // never null.
            switch (intent.getAction()) {
                case "com.ht.mangalmay.PlayNewAudio":
                    playNewAudio();
                    break;
                case "com.ht.mangalmay.STOP":
                    // The player is released before stopSelf. onDestroy then releases again and
                    // finds null.
                    releasePlayer();
                    player_state = "stop";
                    stopSelf();
                    break;
                case "com.ht.mangalmay.NEXT":
                    // Without a player, skipToNext would fail at the end of the list, where it
                    // reads mediaPlayer.
                    if (mediaPlayer != null)
                        skipToNext();
                    break;
                case "com.ht.mangalmay.PREVIOUS":
                    if (mediaPlayer != null) {
                        // At index 0, PREVIOUS restarts the first track instead of wrapping round.
                        if (audioIndex > 0)
                            audioIndex--;
                        play();
                    }
                    break;
                case "com.ht.mangalmay.SEEKBAR":
                    // SeekBarValue is a percentage of the duration
                    if (prepared)
                        mediaPlayer.seekTo((int) ((long) mediaPlayer.getDuration() * intent.getIntExtra("SeekBarValue", 0) / 100));
                    break;
                case "com.ht.mangalmay.PAUSE":
                    // PAUSE and RESUME are dropped until the track is prepared, because the player
                    // cannot start or pause before then.
                    if (prepared) {
                        mediaPlayer.pause();
                        player_state = "pause";
                    }
                    break;
                case "com.ht.mangalmay.RESUME":
                    if (prepared) {
                        mediaPlayer.start();
                        player_state = "play";
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"PlayNewAudio", "STOP", "NEXT", "PREVIOUS", "SEEKBAR", "PAUSE", "RESUME"})
            filter.addAction("com.ht.mangalmay." + action);
        // the broadcasts come from this app only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The screens start the service again on resume; a track already loaded keeps playing
        if (mediaPlayer == null)
            playNewAudio();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no broadcast reaches a player that is being released.
        unregisterReceiver(receiver);
        releasePlayer();
        player_state = "stop";
        super.onDestroy();
    }

    private void playNewAudio() {
        // The list and index are reloaded on every call, so a screen must store them in
        // StorageUtil before sending PlayNewAudio.
        StorageUtil storage = new StorageUtil(getApplicationContext());
        audioList = storage.loadAudio();
        audioIndex = storage.loadAudioIndex();
        play();
    }

    private void play() {
        // This also resets prepared, so the duration getters return 0 until the new track is
        // ready.
        releasePlayer();
        // audioIndex must point at a non-null entry inside the list, or this line or the next read
        // throws.
        activeAudio = audioList.get(audioIndex);
        // the lists mark the row at playIndex
        ConstantData.playIndex = audioIndex;
        player_state = "load";
        mediaPlayer = new MediaPlayer();
        // player_state changes from load to play only here.
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            player_state = "play";
        });
        // also called after an error, so a track that cannot play is skipped
        mediaPlayer.setOnCompletionListener(mp -> skipToNext());
        try {
            mediaPlayer.setDataSource(activeAudio.getAudio());
            // Returns at once. The track starts in the prepared listener.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A source that cannot be set is skipped, just like a track that fails while playing.
            skipToNext();
        }
    }

    /**
     * Plays the next track. After the last one (a null entry is a list's loading row) the service
     * stops, keeping the finished track so that RESUME plays it again.
     */
    private void skipToNext() {
        if (audioIndex + 1 < audioList.size() && audioList.get(audioIndex + 1) != null) {
            audioIndex++;
            play();
        } else {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            player_state = "stop";
            // A screen still bound to the service keeps it alive until it unbinds.
            stopSelf();
        }
    }

    private void releasePlayer() {
        // Can run twice in a row, as STOP followed by onDestroy does. The second call finds null.
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = null;
        prepared = false;
    }

    // in ms; 0 while the track loads
    public int getAudioDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public int getAudioCurrentDuration() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * activeAudio is null until the first play(), so ask only after a track has started.
     */
    public String getAudioTitle() {
        return activeAudio.getTitle();
    }

    public String getAudioDate() {
        return activeAudio.getDate();
    }

    public String getAudioArtist() {
        return activeAudio.getArtist();
    }
}
