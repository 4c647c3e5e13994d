/*
 * Lists the downloaded tracks by scanning the folder once when the view is created, sorting the
 * files and turning each file name into a SandhyaModel. A tap arrives through the adapter at
 * setPlaySandhya. That method copies the list into Config.audioListSandhya and asks
 * FragViewActivity to play it. Deletion comes back through deleteSatsang. While the fragment is
 * attached, a repeating handler task polls MediaPlayerService.player_state and redraws the rows
 * when it changes.
 */
package com.ht.mangalmay.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.adapter.Offline_Sandhya_Adapter;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.DividerItemDecoration;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.MediaPlayerService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * "My Downloads": the .mp3 files downloaded to <external storage>/mangalmay/, played as player
 * list 5.
 */
public class OfflineSandhya_Fragment extends Fragment {

    private RecyclerView recycler_Sandhya;
    private TextView textView_msg_Sandhya;
    private ProgressBar progressBar_sandhya;
    private Offline_Sandhya_Adapter mOfflineAdapter;
    private List<SandhyaModel> arrSandhya;
    private Mangalmay_SPS mangal_sps;

    private Handler handler = new Handler();
    /**
     * Starts as "load", so the first poll redraws unless the player already reports that state,
     * compared case-insensitively.
     */
    private String current_state = "load";
    // Redraws the rows when the player state changes while list 5 plays, every 700 ms
    private Runnable timedTask = new Runnable() {
        @Override
        public void run() {
            // Playback of lists other than 5 never triggers a redraw here.
            if (!MediaPlayerService.player_state.equalsIgnoreCase(current_state) && mangal_sps.get_playerListNo() == 5) {
                current_state = MediaPlayerService.player_state;
                mOfflineAdapter.notifyDataSetChanged();
            }
            // Reschedules itself on every run; the removal in onDetach is what ends the loop.
            handler.postDelayed(this, 700);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sandhya_yoga, container, false);
        mangal_sps = new Mangalmay_SPS(getActivity());
        recycler_Sandhya = view.findViewById(R.id.recycler_Sandhya);
        textView_msg_Sandhya = view.findViewById(R.id.textView_msg_Sandhya);
        progressBar_sandhya = view.findViewById(R.id.progressBar_sandhya);

        arrSandhya = new ArrayList<>();
        recycler_Sandhya.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_Sandhya.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mOfflineAdapter = new Offline_Sandhya_Adapter(getActivity(), arrSandhya, OfflineSandhya_Fragment.this, 5);
        recycler_Sandhya.setAdapter(mOfflineAdapter);

        // listFiles returns null when the folder is missing or unreadable, hence the null check.
        // The filter keeps names ending in ".mp3" exactly, so ".MP3" files are skipped.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/mangalmay/").listFiles((dir, name) -> name.endsWith(".mp3"));
        if (files != null) {
            // File sorts by path name, so rows appear in file-name order.
            Arrays.sort(files);
            for (File file : files)
                arrSandhya.add(getSandhya(file));
        }
        progressBar_sandhya.setVisibility(View.GONE);
        // The text is set even when hidden, so deleteSatsang only has to toggle visibility.
        textView_msg_Sandhya.setText("No downloads available.");
        textView_msg_Sandhya.setVisibility(arrSandhya.isEmpty() ? View.VISIBLE : View.GONE);
        mOfflineAdapter.notifyDataSetChanged();

        // The loop keeps running after the view is destroyed, until the fragment detaches.
        handler.post(timedTask);
        return view;
    }

    /**
     * Reads a download's name, "<Title>$<Artist>$<Album>zzz.mp3" or "<Title>_<DD>_<Month>_<YYYY>.mp3"
     * with spaces stored as "_". filesize holds the file name, which the adapter deletes.
     */
    private SandhyaModel getSandhya(File file) {
        // The second argument is the file's full path, the same slot that holds the stream URL in
        // the live list.
        SandhyaModel model = new SandhyaModel(null, file.getPath());
        model.setFilesize(file.getName());
        // "zzz.mp3" is removed before ".mp3"; the other order would leave a trailing "zzz".
        // Example: "Morning_Satsang$Guru$Album_1zzz.mp3" becomes "Morning Satsang$Guru$Album 1".
        String name = file.getName().replace("zzz.mp3", "").replace(".mp3", "").replace("_", " ");
        // The limit of -1 keeps empty fields, so "A$$" still yields three parts: "A", "" and "".
        String[] parts = name.split("\\$", -1);
        if (parts.length == 3) {
            model.setTitle(parts[0]);
            model.setArtist(parts[1]);
            model.setAlbum(parts[2]);
            model.setDate("");
        } else {
            // the date is the last three words, e.g. "15 March 2021"
            String[] dated = name.split(" (?=\\d{1,2} \\S+ \\d{4}$)");
            model.setTitle(dated[0]);
            model.setDate(dated.length == 2 ? dated[1] : "");
            model.setArtist("");
            model.setAlbum("");
        }
        return model;
    }

    public void setPlaySandhya(int position) {
        // Copying means later deletions from arrSandhya do not shift the list the player was
        // given.
        Config.audioListSandhya = new ArrayList<>(arrSandhya);
        ((FragViewActivity) getActivity()).playAudio(position, 5);
        ConstantData.playIndex = position;
        mOfflineAdapter.notifyDataSetChanged();
    }

    // called by the adapter once the file is deleted
    public void deleteSatsang(int position) {
        // position must be a current index of arrSandhya or remove throws; the copy already placed
        // in Config is not changed.
        arrSandhya.remove(position);
        mOfflineAdapter.notifyDataSetChanged();
        textView_msg_Sandhya.setVisibility(arrSandhya.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Without this, the handler would keep posting every 700 ms after the fragment has gone.
        handler.removeCallbacks(timedTask);
    }
}
