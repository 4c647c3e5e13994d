/*
 * Shows a paged list of audio tracks for one artist filter, where "bhajans" maps to list type 6
 * and any other value maps to 7. onCreateView builds the RecyclerView and adapter over arrBhajan,
 * fetches page 1 through getBhajanData when online, and starts a 700 ms poll that redraws rows
 * when MediaPlayerService.player_state changes while the saved player list number equals this list
 * type. Scrolling fires the adapter's load-more listener, which appends a null loading row and
 * calls getNewBhajanData for the next page. A page of exactly 40 items leaves paging open, while a
 * shorter or empty page sets the shared isBhajanLoadComplete flag. setPlaySandhya copies the
 * loaded list into Config.audioListSandhya and asks FragViewActivity to play from the tapped
 * position.
 */
package com.ht.mangalmay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.adapter.ArtistBhajanAdapter;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.OnLoadMoreListener;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.MediaPlayerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArtistBhajansFragment extends Fragment {

    /**
     * Static, so it is shared by every instance. It is cleared when page 1 is requested and set
     * when a page comes back short or empty, or when a request fails while the network is up. A
     * failure while offline leaves it false, so paging stays open.
     */
    public static boolean isBhajanLoadComplete;
    private Mangalmay_SPS mangal_sps;
    private RecyclerView recycler_Bhajan;
    private TextView textView_msg_Bhajan;
    private ProgressBar progressBar_Bhajan;
    private ArtistBhajanAdapter mBhajanAdapter;
    private List<SandhyaModel> arrBhajan;
    private String filterString;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Page number sent to the server as a string. getBhajanData resets it to 1, and
     * getNewBhajanData raises it by one per request.
     */
    private int loadCount = 1;
    private Handler handler = new Handler();
    /**
     * Last player state the poll acted on. It starts as "load", so the first different state from
     * the service causes one redraw.
     */
    private String current_state = "load";
    /**
     * Set to 6 or 7 in onCreateView and compared with the player list number, so only the list
     * that is playing redraws on state changes.
     */
    private int listtype = 0;
    // Polls the player state and refreshes the list when it changes for this list type
    private Runnable timedTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mBhajanAdapter != null) {
                    // The check runs every 700 ms and redraws only on a state change. If anything
                    // in this block throws, the repost below is skipped and polling stops.
                    if (!MediaPlayerService.player_state.equalsIgnoreCase(current_state)) {
                        if (mangal_sps.get_playerListNo() == listtype) {
                            current_state = MediaPlayerService.player_state;
                            mBhajanAdapter.notifyDataSetChanged();
                        }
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
        View view = inflater.inflate(R.layout.fragment_sandhya_yoga, container, false);
        // The fragment must be created with an arguments bundle holding "FILTER". A missing bundle
        // or value throws here or at the equalsIgnoreCase below.
        filterString = getArguments().getString("FILTER");

        mangal_sps = new Mangalmay_SPS(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        recycler_Bhajan = view.findViewById(R.id.recycler_Sandhya);
        textView_msg_Bhajan = view.findViewById(R.id.textView_msg_Sandhya);
        progressBar_Bhajan = view.findViewById(R.id.progressBar_sandhya);

        arrBhajan = new ArrayList<>();
        if (filterString.equalsIgnoreCase("bhajans")) {
            listtype = 6;
            // Also writes the global QuoteNotication code, so the most recently created fragment's
            // type is the one left there.
            ConstantData.QuoteNotication = "4";
        } else {
            listtype = 7;
            ConstantData.QuoteNotication = "5";
        }
        recycler_Bhajan.setHasFixedSize(true);
        recycler_Bhajan.setNestedScrollingEnabled(false);
        recycler_Bhajan.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_Bhajan.setItemAnimator(new DefaultItemAnimator());
        recycler_Bhajan.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The adapter shares arrBhajan by reference, so every change to the list below must be
        // followed by a matching notify call.
        mBhajanAdapter = new ArtistBhajanAdapter(getActivity(), arrBhajan, recycler_Bhajan, ArtistBhajansFragment.this, listtype);
        recycler_Bhajan.setAdapter(mBhajanAdapter);

        // When offline, only a toast is shown and page 1 is not requested.
        if (!new CheckInternet().isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No internet available.", Toast.LENGTH_LONG)
                    .show();
        } else {
            getBhajanData(filterString);
        }

        // Polling starts whether or not data loads, and is removed in onDetach. A loop left from an
        // earlier view of this fragment is removed first, so only one runs.
        handler.removeCallbacks(timedTask);
        handler.post(timedTask);

        mBhajanAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                try {
                    // null item acts as the loading row
                    arrBhajan.add(null);
                    // The insert notice is posted rather than sent directly, because the load-more
                    // listener may run inside a RecyclerView scroll or layout pass, where adapter
                    // changes are not allowed.
                    recycler_Bhajan.post(new Runnable() {
                        @Override
                        public void run() {
                            mBhajanAdapter.notifyItemInserted(arrBhajan.size() - 1);
                        }
                    });
                    // Advances the page number and requests the next page. The null row added
                    // above is removed when that page arrives, comes back empty or fails.
                    getNewBhajanData(filterString);
                } catch (Exception e) {

                }
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (timedTask != null) {
            // Stops the repeating poll so it no longer touches this fragment's adapter once the
            // fragment has left its activity.
            handler.removeCallbacks(timedTask);
        }
    }

    public void setPlaySandhya(int position) {
        if (arrBhajan != null) {
            // A snapshot copy, so pages appended later do not change the queue already handed to
            // the player until the next tap.
            Config.audioListSandhya = new ArrayList<>(arrBhajan);

            if (filterString.equalsIgnoreCase("bhajans")) {
                listtype = 6;
                ((FragViewActivity) getActivity()).playAudio(position, 6);
            } else {
                listtype = 7;
                ((FragViewActivity) getActivity()).playAudio(position, 7);
            }
            // Records the playing row in a global that other code reads. The full redraw lets rows
            // update their playing state.
            ConstantData.playIndex = position;
            mBhajanAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a select-content analytics event on every resume, named after the filter in the
        // same way that list types are chosen.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        if (filterString.equalsIgnoreCase("bhajans")) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Bhajans");
        } else {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Aum Kar Kirtan");
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void refreshList(int position) {
        // Marks one item by setting its date field to "1" and redraws only that row. The position
        // must be a real item and not the null loading row.
        arrBhajan.get(position).setDate("1");
        mBhajanAdapter.notifyItemChanged(position);
    }

    private void getBhajanData(String filter) {
        try {
            loadCount = 1;
            isBhajanLoadComplete = false;
            // Retrofit runs the request asynchronously, and on Android its callbacks are delivered
            // on the main thread, so they can touch views directly.
            Call<List<SandhyaModel>> sandhyaModelCall = RetrofitInterface.retrofit.create(RetrofitInterface.class).getBhajanDetail(Integer.toString(loadCount), filter);
            sandhyaModelCall.enqueue(new Callback<List<SandhyaModel>>() {
                @Override
                public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                    // An error status has no body and takes the failure path.
                    if (response.body() == null) {
                        // Routes an error status through the same failure UI and flag handling as
                        // a network error.
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    try {
                        progressBar_Bhajan.setVisibility(View.GONE);
                        // Clearing the list first means a repeated page-1 load replaces the rows
                        // instead of duplicating them.
                        if (!arrBhajan.isEmpty()) {
                            arrBhajan.clear();
                        }

                        arrBhajan.addAll(response.body());

                        // a full page holds 40 items; fewer means the last page
                        if (response.body().size() > 0 && response.body().size() < 40) {
                            isBhajanLoadComplete = true;
                            mBhajanAdapter.notifyDataSetChanged();
                            recycler_Bhajan.setVisibility(View.VISIBLE);
                            textView_msg_Bhajan.setVisibility(View.GONE);
                        } else if (response.body().size() > 0 && response.body().size() == 40) {
                            mBhajanAdapter.notifyDataSetChanged();
                            recycler_Bhajan.setVisibility(View.VISIBLE);
                            textView_msg_Bhajan.setVisibility(View.GONE);
                        } else {
                            isBhajanLoadComplete = true;
                            recycler_Bhajan.setVisibility(View.GONE);
                            textView_msg_Bhajan.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                    try {
                        textView_msg_Bhajan.setVisibility(View.VISIBLE);
                        progressBar_Bhajan.setVisibility(View.GONE);
                        recycler_Bhajan.setVisibility(View.GONE);

                        // An offline failure leaves the flag false so paging can be retried later.
                        // A failure while online is treated as the end of the data.
                        if (!new CheckInternet().isNetworkAvailable(getActivity())) {
                            textView_msg_Bhajan.setText("No Internet connection available.");
                        } else {
                            textView_msg_Bhajan.setText("No Data available.");
                            isBhajanLoadComplete = true;
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void getNewBhajanData(String filter) {
        try {
            // The page number advances before the request and is stepped back on failure, so the
            // next load-more asks for the same page again.
            loadCount = loadCount + 1;

            Call<List<SandhyaModel>> sandhyaModelCall = RetrofitInterface.retrofit.create(RetrofitInterface.class).getBhajanDetail(Integer.toString(loadCount), filter);
            sandhyaModelCall.enqueue(new Callback<List<SandhyaModel>>() {
                @Override
                public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    try {
                        if (response.body().size() > 0 && response.body().size() < 40) {
                            isBhajanLoadComplete = true;
                            // Removes the null loading row, which is the last entry because
                            // onLoadMore appended it just before this request.
                            arrBhajan.remove(arrBhajan.size() - 1);
                            mBhajanAdapter.notifyItemRemoved(arrBhajan.size());
                            arrBhajan.addAll(response.body());
                            ConstantData.isplayDataChange = true;
                            // With 40 rows loaded, the list holds 41 entries including the null
                            // row. Removing it leaves 40 and notifies position 40. Adding a
                            // 25-item page gives 65 rows, so the inserted range starts at 65 - 25
                            // = 40 and spans 25 rows.
                            mBhajanAdapter.notifyItemRangeInserted(arrBhajan.size() - response.body().size(), response.body().size());
                            // Tells the adapter that loading has finished, so it can fire
                            // load-more again on the next scroll to the end.
                            mBhajanAdapter.setLoaded();
                        } else if (response.body().size() > 0 && response.body().size() == 40) {
                            arrBhajan.remove(arrBhajan.size() - 1);
                            mBhajanAdapter.notifyItemRemoved(arrBhajan.size());
                            arrBhajan.addAll(response.body());
                            ConstantData.isplayDataChange = true;
                            mBhajanAdapter.notifyItemRangeInserted(arrBhajan.size() - response.body().size(), response.body().size());
                            mBhajanAdapter.setLoaded();
                        } else {
                            isBhajanLoadComplete = true;
                            // An empty page means no more data, so only the loading row is
                            // removed.
                            arrBhajan.remove(arrBhajan.size() - 1);
                            mBhajanAdapter.notifyItemRemoved(arrBhajan.size());
                            mBhajanAdapter.setLoaded();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                    try {
                        // Drops the loading row and steps the page back, so the next load-more
                        // asks for the same page again.
                        arrBhajan.remove(arrBhajan.size() - 1);
                        mBhajanAdapter.notifyItemRemoved(arrBhajan.size());
                        loadCount = loadCount - 1;
                        mBhajanAdapter.setLoaded();
                        if (!new CheckInternet().isNetworkAvailable(getActivity())) {
                            Toast.makeText(getActivity(), "No internet connection available.", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only a failure while online ends paging. Offline, the toast is shown
                            // and the same page can be requested again.
                            isBhajanLoadComplete = true;
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
        }
    }
}
