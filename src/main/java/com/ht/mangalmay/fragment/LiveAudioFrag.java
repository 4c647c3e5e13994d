/*
 * Shows one play/stop control for the live audio stream. A tap reads the saved live-audio flag and
 * checks whether the player service is bound. When both hold, it hands control to MainActivity to
 * stop the stream. Otherwise it replaces the shared playlist with a one-item live list and asks
 * MainActivity to play index 0. The two image setters are called from outside and do nothing until
 * onCreateView has run.
 */
package com.ht.mangalmay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.model.SandhyaModel;

import java.util.ArrayList;

/**
 * MainActivity's live audio page: a tap plays the live stream as player list 12, or stops it while
 * it plays. MainActivity's timer sets the image, also before this page has a view.
 */
public class LiveAudioFrag extends Fragment {

    private ImageView img_live_play;
    private ProgressBar progress_live;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_live_audio, container, false);
        img_live_play = view.findViewById(R.id.img_live_play);
        progress_live = view.findViewById(R.id.progress_live);

        img_live_play.setOnClickListener(v -> {
            // If the flag is set but the service is not bound, the tap falls to the else branch
            // and plays the stream again.
            if (new Mangalmay_SPS(getActivity()).get_live_audio() && Config.isPlayerServiceBound) {
                // MainActivity stops live audio that plays
                ((MainActivity) getActivity()).setPlayPauseImage();
            } else {
                // A new list is assigned instead of clearing the old one, so anything still
                // holding the previous Config list keeps its items.
                Config.audioListSandhya = new ArrayList<>();
                Config.audioListSandhya.add(new SandhyaModel("Live Audio", "http://satsang-media.example/mangalmay/live/live_audio.mp3"));
                ((MainActivity) getActivity()).playAudio(0, 12, true);
            }
        });
        return view;
    }

    public void setPlayPauseImage(boolean playing) {
        // img_live_play stays null until the view is inflated, so calls made before then return
        // without effect.
        if (img_live_play == null)
            return;
        img_live_play.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        // Hiding the spinner marks the stream as loaded; setPlayPauseImage_wo_progress is the
        // variant that shows it.
        progress_live.setVisibility(View.GONE);
    }

    // while the stream loads
    public void setPlayPauseImage_wo_progress(boolean playing) {
        if (img_live_play == null)
            return;
        img_live_play.setImageResource(playing ? R.drawable.ic_pause : R.drawable.ic_play);
        progress_live.setVisibility(View.VISIBLE);
    }
}
