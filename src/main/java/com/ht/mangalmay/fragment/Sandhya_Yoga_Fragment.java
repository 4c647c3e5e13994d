/*
 * Shows one of three paged audio lists, chosen by the "FILTER" argument, and hands playback to the
 * hosting FragViewActivity. onCreateView maps the filter to a list type and a request method, then
 * loads page 1 through getDailySandhyaData. It also registers a load-more listener that appends a
 * null loader row and calls getNewSandhyaData for the next page. Both loaders share arrSandhya,
 * loadCount and the static isSandhyaLoadComplete flag, which marks that no further page is
 * expected. A Handler loop redraws the list every 700 ms when MediaPlayerService's player state
 * changes and the player list number saved by Mangalmay_SPS equals this fragment's list type.
 */
package com.ht.mangalmay.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.adapter.Sandhya_Adapter;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.DividerItemDecoration;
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

public class Sandhya_Yoga_Fragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares it. It is reset to false at each
     * first-page load. It turns true on a short or empty page, or on a failure while the network
     * is up.
     */
    public static boolean isSandhyaLoadComplete = false;
    private RecyclerView recycler_Sandhya;
    private TextView textView_msg_Sandhya;
    private Sandhya_Adapter mSandhyaAdapter;
    private List<SandhyaModel> arrSandhya;
    private ProgressBar progressBar_sandhya;
    /**
     * Page number sent with each request. getDailySandhyaData resets it to 1, and
     * getNewSandhyaData raises it by one per load-more.
     */
    private int loadCount = 1;

    private String filterString;
    private Mangalmay_SPS mangal_sps;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Handler handler = new Handler();
    /**
     * Last player state seen by timedTask. It starts as "load", so the first poll that reads a
     * different state triggers a redraw.
     */
    private String current_state = "load";
    /**
     * Which list is shown: 1 for Sandhya, 2 for the "SHRI YOGVASHISTHA" filter, 3 for "guru". It
     * stays 0 until onCreateView sets it.
     */
    private int listtype = 0;
    private Runnable timedTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Redraws only when the state differs from the last one seen and the list that is
                // playing is this one. For example, with saved list number 2 and listtype 1, a
                // state change causes no redraw here.
                if (mSandhyaAdapter != null && !MediaPlayerService.player_state.equalsIgnoreCase(current_state) && mangal_sps.get_playerListNo() == listtype) {
                    current_state = MediaPlayerService.player_state;
                    mSandhyaAdapter.notifyDataSetChanged();
                }
                // The re-post sits inside the try, so an exception thrown earlier in run skips it
                // and the loop stops.
                handler.postDelayed(this, 700);
            } catch (Exception ex) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sandhya_yoga, container, false);
        ConstantData.QuoteNotication = "";
        // The arguments must carry a "FILTER" string. The matching below ignores case, and any
        // value other than "guru" or "SHRI YOGVASHISTHA" selects the Sandhya list.
        filterString = getArguments().getString("FILTER");

        mangal_sps = new Mangalmay_SPS(getActivity());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        recycler_Sandhya = view.findViewById(R.id.recycler_Sandhya);
        textView_msg_Sandhya = view.findViewById(R.id.textView_msg_Sandhya);
        progressBar_sandhya = view.findViewById(R.id.progressBar_sandhya);

        arrSandhya = new ArrayList<>();
        // The same filter test also sets ConstantData.QuoteNotication to "6", "9" or "3", and that
        // field was emptied just before.
        if (filterString.equalsIgnoreCase("guru")) {
            listtype = 3;
            ConstantData.QuoteNotication = "6";
        } else if (filterString.equalsIgnoreCase("SHRI YOGVASHISTHA")) {
            listtype = 2;
            ConstantData.QuoteNotication = "9";
        } else {
            listtype = 1;
            ConstantData.QuoteNotication = "3";
        }

        recycler_Sandhya.setHasFixedSize(true);
        recycler_Sandhya.setNestedScrollingEnabled(false);
        recycler_Sandhya.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_Sandhya.setItemAnimator(new DefaultItemAnimator());
        recycler_Sandhya.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.layout_animation_fall_down);
        recycler_Sandhya.setLayoutAnimation(controller);

        // The adapter is given arrSandhya itself rather than a copy. Every add, clear or remove on
        // the list below is therefore followed by a notify call on this adapter.
        mSandhyaAdapter = new Sandhya_Adapter(getActivity(), arrSandhya, recycler_Sandhya, Sandhya_Yoga_Fragment.this, listtype);
        recycler_Sandhya.setAdapter(mSandhyaAdapter);

        //CHECK INTERNET CONNECTION
        CheckInternet checkInternet = new CheckInternet();
        // When offline, only a toast appears and no first page is requested. The polling loop and
        // the load-more listener are still set up below.
        if (!checkInternet.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), "No internet available.", Toast.LENGTH_LONG).show();
        } else //GET SANDHYA RESPONSE
            if (filterString.equalsIgnoreCase("guru")) {
                // The method name sent to the server is "guru", "yog" or "sandhya", chosen by the
                // same filter test as listtype.
                getDailySandhyaData("guru");
            } else if (filterString.equalsIgnoreCase("SHRI YOGVASHISTHA")) {
                getDailySandhyaData("yog");
            } else {
                getDailySandhyaData("sandhya");
            }


        // Begins the 700 ms polling of player state; onDetach stops it. A loop left from an earlier
        // view of this fragment is removed first, so only one runs.
        handler.removeCallbacks(timedTask);
        handler.post(timedTask);  // start updates


        //LOAD MORE FEATURE FOR RECYCLERVIEW
        mSandhyaAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                //add null , so the adapter will check view_type and show progress bar at bottom
                try {
                    // The null entry is the loading row at the end. getNewSandhyaData removes it
                    // when the next page arrives, comes back empty or fails.
                    arrSandhya.add(null);
                    // The insert notice is posted to the RecyclerView's queue, so it runs after
                    // this call returns. It reports the list's last index at that moment as the
                    // new row.
                    recycler_Sandhya.post(new Runnable() {
                        public void run() {
                            mSandhyaAdapter.notifyItemInserted(arrSandhya.size() - 1);
                        }
                    });

                    if (filterString.equalsIgnoreCase("guru")) {
                        getNewSandhyaData("guru");
                    } else if (filterString.equalsIgnoreCase("SHRI YOGVASHISTHA")) {
                        getNewSandhyaData("yog");
                    } else {
                        getNewSandhyaData("sandhya");
                    }
                } catch (Exception e) {
                }
            }
        });


        return view;
    }

    /**
     * Called with the index of the row to play. It snapshots the current list, asks
     * FragViewActivity to play that index for this list type, records the index in
     * ConstantData.playIndex and redraws all rows.
     */
    public void setPlaySandhya(int index) {
        if (arrSandhya != null) {
            // A copy taken at this moment. Pages appended later reach Config.audioListSandhya only
            // on the next call.
            Config.audioListSandhya = new ArrayList<>(arrSandhya);

            if (filterString.equalsIgnoreCase("guru")) {
                // Sets listtype again with the same mapping as onCreateView, so the polling check
                // keeps matching the list handed to the player.
                listtype = 3;
                ((FragViewActivity) getActivity()).playAudio(index, 3);
            } else if (filterString.equalsIgnoreCase("SHRI YOGVASHISTHA")) {
                listtype = 2;
                ((FragViewActivity) getActivity()).playAudio(index, 2);
            } else {
                listtype = 1;
                ((FragViewActivity) getActivity()).playAudio(index, 1);
            }
            ConstantData.playIndex = index;
            mSandhyaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs an analytics select-content event on every resume. The item name depends on the filter.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        if (filterString.equalsIgnoreCase("guru")) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Download Sandhya GurubhaktiYog");
        } else if (filterString.equalsIgnoreCase("SHRI YOGVASHISTHA")) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Download Yogvashistha");
        } else {
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Download Sandhya");
        }
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Marks one row's album as "1" and redraws just that row. The index must be in range and must
     * not point at the null loader row.
     */
    public void refreshList(int index) {
        arrSandhya.get(index).setAlbum("1");
        mSandhyaAdapter.notifyItemChanged(index);
    }

    /**
     * Stops the polling loop when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (timedTask != null) {
            handler.removeCallbacks(timedTask);
        }
    }

    //DAILY SANDHYA, GURU, YOGVASISTA USING THIS METHOD RESPONSE
    private void getDailySandhyaData(String method) {
        // Loads page 1 and replaces whatever arrSandhya held.
        try {
            // Resetting both values lets paging start over after a reload.
            loadCount = 1;
            Sandhya_Yoga_Fragment.isSandhyaLoadComplete = false;
            // enqueue returns at once. On Android, Retrofit delivers the callbacks on the main
            // thread, which is what lets them change views directly.
            RetrofitInterface.retrofit.create(RetrofitInterface.class).getSandhyaYogData(method, Integer.toString(loadCount)).enqueue(new Callback<List<SandhyaModel>>() {
                @Override
                public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                    // An error status has no body and takes the failure path.
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    try {
                        progressBar_sandhya.setVisibility(View.GONE);
                        if (!arrSandhya.isEmpty()) {
                            // Clearing first means a reload replaces the rows instead of appending
                            // to them.
                            arrSandhya.clear();
                        }
                        arrSandhya.addAll(response.body());
                        // A full page of 40 means more may follow, so completion stays false. A
                        // short page ends paging. An empty body also shows the message view.
                        if (response.body().size() > 0 && response.body().size() < 40) {
                            isSandhyaLoadComplete = true;
                            mSandhyaAdapter.notifyDataSetChanged();
                            recycler_Sandhya.setVisibility(View.VISIBLE);
                            textView_msg_Sandhya.setVisibility(View.GONE);
                        } else if (response.body().size() > 0 && response.body().size() == 40) {
                            mSandhyaAdapter.notifyDataSetChanged();
                            recycler_Sandhya.setVisibility(View.VISIBLE);
                            textView_msg_Sandhya.setVisibility(View.GONE);
                        } else {
                            isSandhyaLoadComplete = true;
                            recycler_Sandhya.setVisibility(View.GONE);
                            textView_msg_Sandhya.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                    try {
                        textView_msg_Sandhya.setVisibility(View.VISIBLE);
                        progressBar_sandhya.setVisibility(View.GONE);
                        recycler_Sandhya.setVisibility(View.GONE);
                        CheckInternet checkInternet = new CheckInternet();

                        // With the network up, a failure is treated as no data and ends paging.
                        // When offline, the flag stays false.
                        if (checkInternet.isNetworkAvailable(getActivity())) {
                            textView_msg_Sandhya.setText("No Data available.");
                            isSandhyaLoadComplete = true;
                        } else {
                            textView_msg_Sandhya.setText("No Internet connection available.");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }


    //DAILY SANDHYA, GURU, YOGVASISTA NEW PAGE RESPONSE USING THIS METHOD
    private void getNewSandhyaData(String method) {

        // Fetches the next page and appends it. It expects the null loader row at the end of
        // arrSandhya, and every response branch and the failure path remove that row first.
        try {
            // Incremented before the request and stepped back on failure, so after a failed page
            // the next load-more asks for that page again.
            loadCount++;
            RetrofitInterface.retrofit.create(RetrofitInterface.class).getSandhyaYogData(method, Integer.toString(loadCount)).enqueue(new Callback<List<SandhyaModel>>() {
                @Override
                public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                    if (response.body() == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    try {
                        if (response.body().size() > 0 && response.body().size() < 40) {
                            isSandhyaLoadComplete = true;
                            // Removes the loader row. The removal notice uses the size after
                            // removal, which equals the row's old index. Example: 40 rows plus the
                            // loader make 41, index 40 is removed, the size becomes 40, and
                            // position 40 is reported.
                            arrSandhya.remove(arrSandhya.size() - 1);
                            mSandhyaAdapter.notifyItemRemoved(arrSandhya.size());

                            arrSandhya.addAll(response.body());
                            ConstantData.isplayDataChange = true;
                            // Reports the whole page as inserted after the rows already shown.
                            // Adding 25 items to 40 signals 25 new rows from position 40.
                            mSandhyaAdapter.notifyItemRangeInserted(arrSandhya.size() - response.body().size(), response.body().size());
                            mSandhyaAdapter.setLoaded();
                        } else if (response.body().size() > 0 && response.body().size() == 40) {
                            arrSandhya.remove(arrSandhya.size() - 1);
                            mSandhyaAdapter.notifyItemRemoved(arrSandhya.size());

                            arrSandhya.addAll(response.body());
                            // ConstantData.isplayDataChange is set only when rows were added. An
                            // empty page leaves it untouched.
                            ConstantData.isplayDataChange = true;
                            mSandhyaAdapter.notifyItemRangeInserted(arrSandhya.size() - response.body().size(), response.body().size());
                            mSandhyaAdapter.setLoaded();
                        } else {
                            // An empty page ends paging and drops the loader row.
                            isSandhyaLoadComplete = true;
                            arrSandhya.remove(arrSandhya.size() - 1);
                            mSandhyaAdapter.notifyItemRemoved(arrSandhya.size());
                            mSandhyaAdapter.setLoaded();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                    try {
                        // Drops the loading row and steps the page back, so the next load-more
                        // asks for the same page again.
                        arrSandhya.remove(arrSandhya.size() - 1);
                        mSandhyaAdapter.notifyItemRemoved(arrSandhya.size());
                        loadCount--;
                        // setLoaded is called on every outcome of this request, as in each
                        // onResponse branch.
                        mSandhyaAdapter.setLoaded();
                        CheckInternet checkInternet = new CheckInternet();
                        if (checkInternet.isNetworkAvailable(getActivity())) {
                            // With the network up, a failed page ends paging. When offline, the
                            // flag stays false and a toast appears instead.
                            isSandhyaLoadComplete = true;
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
