/*
 * Lets the user pick a date from the last three months and lists the audio items the server
 * returns for it. Playback is handed to FragViewActivity as list type 4. Tapping the date row
 * opens a DatePickerDialog. Its listener formats the chosen date, shows the progress bar and, when
 * online, calls setSearchResult, whose callbacks fill arrSearchResult and switch between the list
 * and a message. A Handler loop redraws every 700 ms when the media player state changes and the
 * saved player list number equals listtype, which stays 0 until setPlaySandhya sets it to 4.
 */
package com.ht.mangalmay.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.Config;
import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.FragViewActivity;
import com.ht.mangalmay.adapter.SearchAdapter;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.DividerItemDecoration;
import com.ht.mangalmay.helper.Mangalmay_SPS;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.MediaPlayerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Search_Sandhya_Fragment extends Fragment {


    private RecyclerView recycler_search_view;
    private TextView textView_msg_Search;
    private SearchAdapter mSearchAdapter;
    private List<SandhyaModel> arrSearchResult;
    private ProgressBar progressBar_search;
    private LinearLayout layout_date;
    private TextView textView_Date;

    private Mangalmay_SPS mangal_sps;
    private FirebaseAnalytics mFirebaseAnalytics;

    private Handler handler = new Handler();
    private String current_state = "load";
    /**
     * Set to 4 only in setPlaySandhya, so the polling check below compares against 0 until
     * something is played from this screen.
     */
    private int listtype = 0;
    private Runnable timedTask = new Runnable() {
        @Override
        public void run() {
            try {
                // Redraws only when the player state differs from the last one seen and the saved
                // player list number equals listtype.
                if (mSearchAdapter != null && !MediaPlayerService.player_state.equalsIgnoreCase(current_state) && mangal_sps.get_playerListNo() == listtype) {
                    current_state = MediaPlayerService.player_state;
                    mSearchAdapter.notifyDataSetChanged();
                }
                // Inside the try, so an exception above ends the polling loop. onDestroyView
                // removes the callback.
                handler.postDelayed(this, 700);
            } catch (Exception ex) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_search_sandhya, container, false);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mangal_sps = new Mangalmay_SPS(getActivity());

        textView_Date = view.findViewById(R.id.textView_Date);
        layout_date = view.findViewById(R.id.layout_date);
        recycler_search_view = view.findViewById(R.id.recycler_search_view);
        textView_msg_Search = view.findViewById(R.id.textView_msg_Search);
        progressBar_search = view.findViewById(R.id.progressBar_search);

        arrSearchResult = new ArrayList<>();
        recycler_search_view.setHasFixedSize(true);
        recycler_search_view.setNestedScrollingEnabled(false);
        recycler_search_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_search_view.setItemAnimator(new DefaultItemAnimator());
        recycler_search_view.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The adapter receives arrSearchResult itself, the fixed type 4 and this fragment. List
        // changes made in the callbacks are therefore followed by notify calls.
        mSearchAdapter = new SearchAdapter(getActivity(), arrSearchResult, 4, Search_Sandhya_Fragment.this);
        recycler_search_view.setAdapter(mSearchAdapter);

        layout_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
        handler.post(timedTask);  // start updates

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(timedTask);  // stop updates; onCreateView starts them again
    }

    /**
     * Copies the current results into Config.audioListSandhya, sets listtype to 4 so polling
     * matches, starts playback of that index, records it in ConstantData.playIndex and redraws all
     * rows.
     */
    public void setPlaySandhya(int index) {
        if (arrSearchResult != null) {
            Config.audioListSandhya = new ArrayList<>(arrSearchResult);
            listtype = 4;

            ((FragViewActivity) getActivity()).playAudio(index, 4);

            ConstantData.playIndex = index;
            mSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks one row's album as "1" and redraws just that row. The index must be within the current
     * results.
     */
    public void refreshList(int index) {
        arrSearchResult.get(index).setAlbum("1");
        mSearchAdapter.notifyItemChanged(index);
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Search Sandhya");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void showDialog() {
        // Opens the picker on today's date. Any exception is swallowed, so no dialog appears in
        // that case.
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0 for January, the same as DatePickerDialog expects, so
            // it is passed unchanged.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), startDate, year, month, day);
            // Moves back three months for the minimum date, then takes today again for the
            // maximum, so the range is from three months ago through today. Example: today 15 May
            // gives 15 Feb to 15 May. (Moving forward three months again would turn 31 May into
            // 28 May, by way of 28 Feb.)
            calendar.add(Calendar.MONTH, -3);
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
            calendar = Calendar.getInstance();
            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datePickerDialog.show();
        } catch (Exception e) {
        }
    }

    //START DATE
    DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Runs when the user confirms a date in the dialog opened by showDialog.
            try {
                // monthOfYear counts from 0, so 1 is added. Parts are not zero-padded: day 5 of
                // March gives month part "3" and day part "5". The label shows the same date in
                // day/month/year order.
                String selectedDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                textView_Date.setText("Search by Date  " + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                // Hides the old list and message while the request runs. Both callbacks then hide
                // the progress bar again.
                progressBar_search.setVisibility(View.VISIBLE);
                textView_msg_Search.setVisibility(View.GONE);
                recycler_search_view.setVisibility(View.GONE);
                CheckInternet checkInternet = new CheckInternet();

                if (checkInternet.isNetworkAvailable(getActivity())) {
                    setSearchResult(selectedDate); //SET SEARCHING DATE
                } else {
                    // When offline, no request is made and the nointernet string resource is
                    // shown.
                    progressBar_search.setVisibility(View.GONE);
                    textView_msg_Search.setVisibility(View.VISIBLE);
                    textView_msg_Search.setText(R.string.nointernet);
                }
            } catch (Exception e) {
            }

        }

    };

    //GET RESPONSE AFTER SELECTING SEARCHING DATE
    private void setSearchResult(String date) {
        // Fetches the items for one date string and replaces any earlier results.
        try {

            RetrofitInterface.retrofit.create(RetrofitInterface.class).getSearchData(date).enqueue(new Callback<List<SandhyaModel>>() {
                @Override
                public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                    try {
                        // An error status has no body; it is shown as a failure.
                        if (response.body() == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        progressBar_search.setVisibility(View.GONE);

                        // Clearing first means each new date replaces the previous results instead
                        // of adding to them.
                        if (!arrSearchResult.isEmpty()) {
                            arrSearchResult.clear();
                        }
                        arrSearchResult.addAll(response.body());
                        // Only a non-empty result marks playback data as changed.
                        if (response.body().size() > 0) {
                            ConstantData.isplayDataChange = true;
                            mSearchAdapter.notifyDataSetChanged();
                            recycler_search_view.setVisibility(View.VISIBLE);
                            textView_msg_Search.setVisibility(View.GONE);
                        } else {
                            textView_msg_Search.setText("No Data found.");
                            recycler_search_view.setVisibility(View.GONE);
                            textView_msg_Search.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                    try {
                        textView_msg_Search.setVisibility(View.VISIBLE);
                        progressBar_search.setVisibility(View.GONE);
                        recycler_search_view.setVisibility(View.GONE);
                        CheckInternet checkInternet = new CheckInternet();
                        // With the network up, a failure reads as "No Data found.", the same text
                        // an empty result gets.
                        if (checkInternet.isNetworkAvailable(getActivity())) {
                            textView_msg_Search.setText("No Data found.");
                        } else {
                            textView_msg_Search.setText("No Internet connection available.");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

}
