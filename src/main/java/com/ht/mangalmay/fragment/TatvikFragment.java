/*
 * Shows a paged list of audio items fetched through Retrofit for one of two filters, and keeps the
 * rows in step with the shared media player. onCreateView reads the FILTER argument, maps it to
 * list code 10 or 11, builds the RecyclerView and adapter, and requests page 1 through
 * getTatvikData. The adapter's load-more callback appends a null placeholder row, and
 * getNewTatvikData fetches the next page into the same list. Pages hold up to 40 items, and the
 * static isTatvikLoadComplete flag records when paging has ended. A repeating handler task redraws
 * the list when the player's state changes, and setPlaySandhya hands a new list of the same items
 * to the host activity to start playback.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.adapter.TatvikAdapter;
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

public class TatvikFragment extends Fragment {
    private RecyclerView recycler_Tatvik;
    private TextView textView_msg_Tatvik;
    private ProgressBar progressBar_Tatvik;
    private TatvikAdapter mTatvikAdapter;
    private List<SandhyaModel> arrTatvik;
    /**
     * Public and static, so one flag is shared by every instance of this fragment and can be read
     * from outside. It is reset to false at the start of each first-page load and set true once no
     * further page should be requested.
     */
    public static boolean isTatvikLoadComplete = false;
    /**
     * Page number sent to the server. It is 1 for the first load, rises by one for each load-more,
     * and drops back by one when that request fails.
     */
    private int loadCount = 1;
    private Mangalmay_SPS mangal_sps;
    private String filterString;
    private Handler handler = new Handler();
    /**
     * Last player state this fragment redrew for. Starting at "load" means the first poll redraws
     * unless the player already reports that state; the comparison ignores case.
     */
    private String current_state = "load";
    /**
     * List code for the chosen filter, 10 or 11, and 0 for any other filter. The polling task
     * compares it with the player's stored list number, so only the list that is playing gets
     * redrawn.
     */
    private int listtype = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Polls every 700 ms. When the player's state differs from current_state and the player is on
     * this fragment's list, it records the new state and redraws every row. The reschedule sits
     * inside the try, so an exception stops the loop until onCreateView posts it again.
     */
    private Runnable timedTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (mTatvikAdapter != null){
                    if (!MediaPlayerService.player_state.equalsIgnoreCase(TatvikFragment.this.current_state)) {
                        int playListNo = mangal_sps.get_playerListNo();
                        if (playListNo == listtype){
                            TatvikFragment.this.current_state = MediaPlayerService.player_state;
                            mTatvikAdapter.notifyDataSetChanged();
                        }
                    }
                }
                handler.postDelayed(this, 700);
            } catch (Exception e) {

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sandhya_yoga, container, false);
        // getArguments() must carry a FILTER string. The rest of the class branches on the values
        // "tatvik" and "gunjan", compared ignoring case.
        filterString = getArguments().getString("FILTER");
        mangal_sps = new Mangalmay_SPS(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        recycler_Tatvik = view.findViewById(R.id.recycler_Sandhya);
        textView_msg_Tatvik = view.findViewById(R.id.textView_msg_Sandhya);
        progressBar_Tatvik = view.findViewById(R.id.progressBar_sandhya);
        arrTatvik = new ArrayList<>();

        // The local list code and the shared ConstantData value are set to the same code for the
        // chosen filter.
        if (filterString.equalsIgnoreCase("tatvik")) {
            listtype = 10;
            ConstantData.QuoteNotication = "10";
        } else if (filterString.equalsIgnoreCase("gunjan")) {
            listtype = 11;
            ConstantData.QuoteNotication = "11";
        }

        // setHasFixedSize tells RecyclerView that item changes do not alter its own size. Turning
        // off nested scrolling leaves scrolling to an enclosing scroll view.
        recycler_Tatvik.setHasFixedSize(true);
        recycler_Tatvik.setNestedScrollingEnabled(false);
        recycler_Tatvik.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_Tatvik.setItemAnimator(new DefaultItemAnimator());
        recycler_Tatvik.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // The adapter gets the same list instance as this fragment, so each add or remove below is
        // paired with a matching notify call.
        mTatvikAdapter = new TatvikAdapter(getActivity(), arrTatvik, recycler_Tatvik, TatvikFragment.this, listtype);
        recycler_Tatvik.setAdapter(mTatvikAdapter);

        // With no network, only a toast is shown and no request is sent; the progress bar and
        // message views are not changed here.
        boolean isNetworkAvailable = new CheckInternet().isNetworkAvailable(getActivity());
        if (!isNetworkAvailable) {
            Toast.makeText(getActivity(), "No internet available.", Toast.LENGTH_LONG).show();
        } else {
            getTatvikData(filterString);
        }

        // A loop left from an earlier view of this fragment is removed first, so only one runs.
        handler.removeCallbacks(timedTask);
        handler.post(timedTask);

        // Each load-more appends a null entry as a placeholder row. The notify call is posted to
        // the RecyclerView rather than made directly, so it runs after the current scroll or
        // layout pass. Every outcome in getNewTatvikData removes that last entry again.
        mTatvikAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                try {
                    arrTatvik.add(null);
                    recycler_Tatvik.post(() -> mTatvikAdapter.notifyItemInserted(arrTatvik.size() - 1));
                    getNewTatvikData(filterString);
                } catch (Exception e) {
                }

            }
        });
        return view;
    }

    /**
     * Stops the polling loop when the fragment leaves its activity, so the loop no longer touches
     * this fragment's adapter.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (timedTask != null) {
            handler.removeCallbacks(timedTask);
        }
    }

    /**
     * Takes the row index to play. It copies the current list into Config.audioListSandhya and
     * asks the hosting activity to play that index with list code 10 or 11. It then stores the
     * index in ConstantData.playIndex and redraws all rows. The host must be a FragViewActivity,
     * or the cast throws ClassCastException.
     */
    public void setPlaySandhya(int playIndex) {
        if (arrTatvik != null) {
            Config.audioListSandhya = new ArrayList<>(arrTatvik);
            if (filterString.equalsIgnoreCase("tatvik")) {
                listtype = 10;
                ((FragViewActivity) getActivity()).playAudio(playIndex, 10);
            } else if (filterString.equalsIgnoreCase("gunjan")) {
                listtype = 11;
                ((FragViewActivity) getActivity()).playAudio(playIndex, 11);
            }
            ConstantData.playIndex = playIndex;
            mTatvikAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs a select-content analytics event each time the fragment resumes, naming the list after
     * its filter.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Firebase Analytics
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        if (filterString.equalsIgnoreCase("tatvik")) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tatvik Satsang");
        } else if (filterString.equalsIgnoreCase("gunjan")) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Omkar Gunjan");
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Sets the date field of the item at playIndex to "1" and redraws only that row. playIndex
     * must be a valid position in the list.
     */
    public void refreshList(int playIndex) {
        arrTatvik.get(playIndex).setDate("1");
        mTatvikAdapter.notifyItemChanged(playIndex);
    }

    /**
     * Loads page 1 and replaces the whole list with it. The page size decides the outcome. A page
     * of 1 to 39 items shows the list and marks loading complete. Exactly 40 items shows the list
     * and leaves paging open. Any other size hides the list and shows the message view. For
     * example, 25 items end paging at once, while 40 let a scroll to the end request page 2.
     */
    private void getTatvikData(String type) {
        try {
            loadCount = 1;
            isTatvikLoadComplete = false;

            RetrofitInterface retro_fit = RetrofitInterface.retrofit.create(RetrofitInterface.class);
            Call<List<SandhyaModel>> call_tatvik = retro_fit.getTatvikDetail(Integer.toString(loadCount), type);
            call_tatvik.enqueue(new Callback<List<SandhyaModel>>() {
                @Override
                public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                    // An error status has no body and takes the failure path.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    try {
                        progressBar_Tatvik.setVisibility(View.GONE);
                        // Clearing before adding makes a repeated first load replace the list
                        // instead of appending to it.
                        if (!arrTatvik.isEmpty()) {
                            arrTatvik.clear();
                        }
                        if (response.body() != null && response.body().size() > 0) {
                            // Each item's album is overwritten with the display name for the
                            // current filter before it is stored.
                            for (SandhyaModel mTatvik : response.body()) {
                                if (filterString.equalsIgnoreCase("tatvik")) {
                                    mTatvik.setAlbum("Tatvik Satsang");
                                } else if (filterString.equalsIgnoreCase("gunjan")) {
                                    mTatvik.setAlbum("Omkar Gunjan");
                                }
                                arrTatvik.add(mTatvik);
                            }
                        }
                        if (response.body().size() > 0 && response.body().size() < 40) {
                            isTatvikLoadComplete = true;
                            mTatvikAdapter.notifyDataSetChanged();
                            recycler_Tatvik.setVisibility(View.VISIBLE);
                            textView_msg_Tatvik.setVisibility(View.GONE);
                        } else if (response.body().size() > 0 && response.body().size() == 40) {
                            mTatvikAdapter.notifyDataSetChanged();
                            recycler_Tatvik.setVisibility(View.VISIBLE);
                            textView_msg_Tatvik.setVisibility(View.GONE);
                        } else {
                            isTatvikLoadComplete = true;
                            recycler_Tatvik.setVisibility(View.GONE);
                            textView_msg_Tatvik.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                    try {
                        textView_msg_Tatvik.setVisibility(View.VISIBLE);
                        progressBar_Tatvik.setVisibility(View.GONE);
                        recycler_Tatvik.setVisibility(View.GONE);
                        boolean isNetworkAvailable = new CheckInternet().isNetworkAvailable(getActivity());
                        if (isNetworkAvailable) {
                            textView_msg_Tatvik.setText("No Data available.");
                            isTatvikLoadComplete = true;
                        } else {
                            textView_msg_Tatvik.setText("No Internet connection available.");
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the next page for the load-more placeholder. Every outcome first removes the last
     * list entry, which must be the null placeholder added by onLoadMore, and reports that
     * position as removed.
     */
    private void getNewTatvikData(String type) {
        try {
            // The counter is bumped before the request and stepped back on failure, so a failed
            // page is asked for again on the next attempt.
            loadCount++;
            RetrofitInterface retro_fit = RetrofitInterface.retrofit.create(RetrofitInterface.class);
            Call<List<SandhyaModel>> call_sandya = retro_fit.getTatvikDetail(Integer.toString(loadCount), type);
            call_sandya.enqueue(new Callback<List<SandhyaModel>>() {
                @Override
                public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    try {
                        // Same 40-item page rule as the first load, but here a short page also
                        // ends paging. An empty page sets isTatvikLoadComplete and drops the
                        // placeholder row.
                        if (response.body().size() > 0 && response.body().size() < 40) {
                            isTatvikLoadComplete = true;
                            // Once the placeholder is removed, size() equals its old index. For
                            // example, 41 entries become 40, and position 40 is reported removed.
                            arrTatvik.remove(arrTatvik.size() - 1);
                            mTatvikAdapter.notifyItemRemoved(arrTatvik.size());
                            if (response.body() != null && response.body().size() > 0) {
                                for (SandhyaModel mTatvik : response.body()) {
                                    if (filterString.equalsIgnoreCase("tatvik")) {
                                        mTatvik.setAlbum("Tatvik Satsang");
                                    } else if (filterString.equalsIgnoreCase("gunjan")) {
                                        mTatvik.setAlbum("Omkar Gunjan");
                                    }
                                    arrTatvik.add(mTatvik);
                                }
                            }
                            ConstantData.isplayDataChange = true;
                            // The inserted range starts at the new size minus the page length. For
                            // example, 40 kept items plus a 25-item page give a size of 65, so 25
                            // rows are reported from position 40.
                            mTatvikAdapter.notifyItemRangeInserted(arrTatvik.size() - response.body().size(), response.body().size());
                            // Lets the adapter fire load-more again.
                            mTatvikAdapter.setLoaded();
                        } else if (response.body().size() > 0 && response.body().size() == 40) {
                            // A full 40-item page leaves isTatvikLoadComplete unchanged, so
                            // another load-more can follow. For example, 40 kept items plus 40 new
                            // ones report rows 40 to 79 as inserted.
                            arrTatvik.remove(arrTatvik.size() - 1);
                            mTatvikAdapter.notifyItemRemoved(arrTatvik.size());
                            if (response.body() != null && response.body().size() > 0) {
                                for (SandhyaModel mTatvik : response.body()) {
                                    if (filterString.equalsIgnoreCase("tatvik")) {
                                        mTatvik.setAlbum("Tatvik Satsang");
                                    } else if (filterString.equalsIgnoreCase("gunjan")) {
                                        mTatvik.setAlbum("Omkar Gunjan");
                                    }
                                    arrTatvik.add(mTatvik);
                                }
                            }
                            ConstantData.isplayDataChange = true;
                            mTatvikAdapter.notifyItemRangeInserted(arrTatvik.size() - response.body().size(), response.body().size());
                            mTatvikAdapter.setLoaded();
                        } else {
                            isTatvikLoadComplete = true;
                            arrTatvik.remove(arrTatvik.size() - 1);
                            mTatvikAdapter.notifyItemRemoved(arrTatvik.size());
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                    try {
                        // Drops the placeholder and steps the page back, so the next load-more
                        // asks for the same page again.
                        arrTatvik.remove(arrTatvik.size() - 1);
                        mTatvikAdapter.notifyItemRemoved(arrTatvik.size());
                        // For example, a failed request for page 3 returns the counter to 2, so
                        // the next bump asks for page 3 again.
                        loadCount--;
                        mTatvikAdapter.setLoaded();
                        // With no network, paging stays open and a short toast is shown. With a
                        // network present, the failure ends paging.
                        boolean isNetworkAvailable = new CheckInternet().isNetworkAvailable(getActivity());
                        if (isNetworkAvailable) {
                            isTatvikLoadComplete = true;
                        } else {
                            Toast.makeText(getActivity(), "No internet connection available.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
