/*
 * Shows the daily sandhya audio list inside MainActivity, requesting type "sandhya" from the
 * server in pages of 40. onCreateView sets up the RecyclerView with a fall-down layout animation,
 * loads page 1 through getDailySandhyaData when online, and starts a 700 ms poll that redraws rows
 * when the player state changes for the current list type. The adapter's load-more listener
 * appends a null loading row and calls getNewSandhyaData. After each successful page,
 * loadAudioData copies the whole list into Config.audioListSandhya, so the player queue follows
 * what has been loaded. setPlaySandhya plays through MainActivity with list number 11, and the
 * back button switches MainActivity to fragment 0.
 */
package com.ht.mangalmay.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.adapter.DailySandhya_Adapter;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.DividerItemDecoration;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.MediaPlayerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DailySandhyaFrag extends Fragment {
    /**
     * Static and shared across instances. It is cleared on the page-1 request and set by a short
     * or empty page, or by a failure while the network is up.
     */
    public static boolean isSandhyaLoadComplete;
    private Mangalmay_SPS mangal_sps;
    private RecyclerView rv_Sandhya;
    private DailySandhya_Adapter sandhya_adapter;
    private List<SandhyaModel> sandhyaModels;
    private FirebaseAnalytics mFirebaseAnalytics;

    AppCompatImageView btn_back,btn_search;
    AppCompatTextView id_name;
    /**
     * Page number sent to the server. getDailySandhyaData resets it to 1, and each load-more
     * raises it by one.
     */
    private int loadCount = 1;
    private Handler handler = new Handler();
    private String current_state = "load";
    /**
     * Starts at 0, and that value is what the adapter receives at creation. setPlaySandhya later
     * sets this field to 1, and the poll compares the saved player list number with the current
     * value.
     */
    private int listtype = 0;
    // Polls the player state and refreshes the list when it changes for this list type
    private Runnable timedTask = new Runnable() {
        @Override
        public void run() {
            try {
                // If anything in this block throws, the repost below is skipped and polling stops.
                if (sandhya_adapter != null && !MediaPlayerService.player_state.equalsIgnoreCase(current_state)) {
                    if (mangal_sps.get_playerListNo() == listtype) {
                        current_state = MediaPlayerService.player_state;
                        sandhya_adapter.notifyDataSetChanged();
                    }
                }
                handler.postDelayed(this, 700);
            } catch (Exception e) {
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_daily_sandhya, container, false);

        mangal_sps = new Mangalmay_SPS(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        id_name = view.findViewById(R.id.id_name);
        btn_back = view.findViewById(R.id.btn_back);
        btn_search = view.findViewById(R.id.btn_search);

        rv_Sandhya = view.findViewById(R.id.rv_Sandhya);
        sandhyaModels = new ArrayList<>();
        rv_Sandhya.setHasFixedSize(true);
        rv_Sandhya.setNestedScrollingEnabled(false);
        rv_Sandhya.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_Sandhya.setItemAnimator(new DefaultItemAnimator());
        rv_Sandhya.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The layout animation runs when rows are first laid out after the adapter gets data.
        @SuppressLint("ResourceType") LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        rv_Sandhya.setLayoutAnimation(animation);
        sandhya_adapter = new DailySandhya_Adapter(getActivity(), sandhyaModels, rv_Sandhya, DailySandhyaFrag.this,listtype);
        rv_Sandhya.setAdapter(sandhya_adapter);

        // When offline, only a toast is shown and page 1 is not requested.
        if (!new CheckInternet().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No internet available.", Toast.LENGTH_LONG)
                    .show();
        } else {

            getDailySandhyaData("sandhya");
        }

        // A loop left from an earlier view of this fragment is removed first, so only one runs.
        handler.removeCallbacks(timedTask);
        handler.post(timedTask);

        sandhya_adapter.setOnLoadMoreListener(() -> {
            // null item acts as the loading row
            sandhyaModels.add(null);
            // Posted rather than notified directly, because the listener may run during a scroll
            // callback, when RecyclerView rejects adapter changes.
            rv_Sandhya.post(() -> sandhya_adapter.notifyItemInserted(sandhyaModels.size() - 1));
            getNewSandhyaData("sandhya");
        });

        // The click handler assumes the host is MainActivity; any other host would fail the cast.
        // The same applies to setPlaySandhya.
        btn_back.setOnClickListener(view12 ->
        {
           ((MainActivity) getActivity()).frag_switch(0);
        });

        return view;
    }

    public void setPlaySandhya(int position) {
        listtype = 1;
        ((MainActivity) getActivity()).playAudio(position, 11, false);
        ConstantData.playIndex = position;
        sandhya_adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a select-content analytics event on every resume.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Download Sandhya");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void refreshList(int position) {
        // Marks one item by setting its album field to "1" and redraws only that row. The position
        // must point at a real item, not the null loading row.
        sandhyaModels.get(position).setAlbum("1");
        sandhya_adapter.notifyItemChanged(position);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (timedTask != null) {
            // Stops the repeating poll once the fragment has left its activity.
            handler.removeCallbacks(timedTask);
        }
    }

    private void getDailySandhyaData(String type) {
        loadCount = 1;
        isSandhyaLoadComplete = false;
        // This endpoint takes the type first and the page second. Callbacks arrive on the main
        // thread.
        Call<List<SandhyaModel>> dailySandhyaModelCall = RetrofitInterface.retrofit.create(RetrofitInterface.class).getSandhyaYogData(type, Integer.toString(loadCount));
        dailySandhyaModelCall.enqueue(new Callback<List<SandhyaModel>>() {
            @Override
            public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                // An error status has no body and takes the failure path.
                if (response.body() == null) {
                    // Treats an error status like a network failure.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                if (!sandhyaModels.isEmpty()) {
                    sandhyaModels.clear();
                }

                sandhyaModels.addAll(response.body());
                // Copies the list after the new rows are added, so the player queue matches page 1
                // even when the page is empty.
                loadAudioData(sandhyaModels);

                // a full page holds 40 items; fewer means the last page
                if (response.body().size() > 0 && response.body().size() < 40) {
                    isSandhyaLoadComplete = true;
                    sandhya_adapter.notifyDataSetChanged();
                    rv_Sandhya.setVisibility(View.VISIBLE);
                } else if (response.body().size() > 0 && response.body().size() == 40) {
                    sandhya_adapter.notifyDataSetChanged();
                    rv_Sandhya.setVisibility(View.VISIBLE);
                } else {
                    isSandhyaLoadComplete = true;
                    rv_Sandhya.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                // An offline failure leaves the flag false so paging stays open. A failure while
                // online ends it.
                rv_Sandhya.setVisibility(View.GONE);
                if (new CheckInternet().isNetworkAvailable(getActivity())) {
                    isSandhyaLoadComplete = true;
                }
            }
        });
    }

    private void getNewSandhyaData(String type) {
        // The page number advances before the request and is stepped back on failure.
        loadCount = loadCount + 1;

        Call<List<SandhyaModel>> dailySandhyaCall = RetrofitInterface.retrofit.create(RetrofitInterface.class).getSandhyaYogData(type, Integer.toString(loadCount));
        dailySandhyaCall.enqueue(new Callback<List<SandhyaModel>>() {
            @Override
            public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                if (response.body() == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                if (response.body().size() > 0 && response.body().size() < 40) {
                    isSandhyaLoadComplete = true;
                    // Drops the trailing null loading row before the new page is added.
                    sandhyaModels.remove(sandhyaModels.size() - 1);
                    sandhya_adapter.notifyItemRemoved(sandhyaModels.size());
                    sandhyaModels.addAll(response.body());
                    // Runs after the loading row is removed, so the copied player queue holds no
                    // loading-row null.
                    loadAudioData(sandhyaModels);
                    ConstantData.isplayDataChange = true;
                    // With 40 rows loaded and the null row removed, adding 40 more gives 80, so
                    // the inserted range starts at 80 - 40 = 40 and spans 40 rows.
                    sandhya_adapter.notifyItemRangeInserted(sandhyaModels.size() - response.body().size(), response.body().size());
                    sandhya_adapter.setLoaded();
                } else if (response.body().size() > 0 && response.body().size() == 40) {
                    sandhyaModels.remove(sandhyaModels.size() - 1);
                    sandhya_adapter.notifyItemRemoved(sandhyaModels.size());
                    sandhyaModels.addAll(response.body());
                    loadAudioData(sandhyaModels);
                    ConstantData.isplayDataChange = true;
                    sandhya_adapter.notifyItemRangeInserted(sandhyaModels.size() - response.body().size(), response.body().size());
                    sandhya_adapter.setLoaded();
                } else {
                    isSandhyaLoadComplete = true;
                    sandhyaModels.remove(sandhyaModels.size() - 1);
                    sandhya_adapter.notifyItemRemoved(sandhyaModels.size());
                }
            }

            @Override
            public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                try {
                    // Drops the loading row and steps the page back, so the next load-more
                    // asks for the same page again.
                    sandhyaModels.remove(sandhyaModels.size() - 1);
                    sandhya_adapter.notifyItemRemoved(sandhyaModels.size());
                    loadCount = loadCount - 1;
                    sandhya_adapter.setLoaded();
                    if (!new CheckInternet().isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(),
                                "No internet connection available.", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        isSandhyaLoadComplete = true;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Replaces the global player list with a new copy of the given list, so later changes to
     * sandhyaModels do not change the queue until the next call.
     */
    private void loadAudioData(List<SandhyaModel> sandhyaModel){

        Config.audioListSandhya = new ArrayList<SandhyaModel>(sandhyaModel);
    }
}
