/*
 * Lets the user pick a day within the last three months and lists the records the server returns
 * for it. Tapping the calendar icon opens a date picker through showDialog. Its listener,
 * startDate, formats the chosen day, shows the progress bar and, when online, calls
 * setSearchResult, which enqueues a Retrofit call. The callback refills arrSearchResult in place,
 * notifies the adapter, and sets which of the progress bar, message text and list is visible.
 * Network failures and exceptions thrown while handling a response both end with the message text
 * shown.
 */
package com.ht.mangalmay.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.R;
import com.ht.mangalmay.adapter.SearchAdapter;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.CustomTouchListener;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.helper.onItemClickListener;
import com.ht.mangalmay.model.SandhyaModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchSandhyaActivity extends BaseActivity {

    private FirebaseAnalytics mFirebaseAnalytics;
    private TextView textView_Date, textView_msg_Search;
    private RecyclerView recycler_search_view;
    private ProgressBar progressBar_search;
    /**
     * This is the same list instance handed to mSearchAdapter in onCreate; onResponse clears and
     * refills it rather than assigning a new list.
     */
    private List<SandhyaModel> arrSearchResult;
    private SearchAdapter mSearchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sandhya);

        textView_Date = findViewById(R.id.textView_Date);
        ImageView image_chooseDate = findViewById(R.id.image_chooseDate);
        recycler_search_view = findViewById(R.id.recycler_search_view);
        textView_msg_Search = findViewById(R.id.textView_msg_Search);
        progressBar_search = findViewById(R.id.progressBar_search);


        arrSearchResult = new ArrayList<>();

        recycler_search_view.setHasFixedSize(true);
        recycler_search_view.setNestedScrollingEnabled(false);
        recycler_search_view.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts over the empty list, and setSearchResult fills it later.
        mSearchAdapter = new SearchAdapter(SearchSandhyaActivity.this, arrSearchResult, 4, null);
        recycler_search_view.setAdapter(mSearchAdapter);
        recycler_search_view.addOnItemTouchListener(new CustomTouchListener(this, new onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
            }
        }));
        image_chooseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

    }


    DatePickerDialog.OnDateSetListener startDate = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker months are zero-based, hence the +1; there is no zero padding, so day 5
            // of the third month becomes "...-3-5" in the query and "5/3/..." on the label.
            String date = "" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

            textView_Date.setText("Search by Date " + " " + dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

            // The loading state is shown before the connectivity check, so the offline branch must
            // hide the progress bar again.
            progressBar_search.setVisibility(View.VISIBLE);
            textView_msg_Search.setVisibility(View.GONE);
            recycler_search_view.setVisibility(View.GONE);

            // When offline, no request is sent and the list stays hidden.
            if (new CheckInternet().isNetworkAvailable(SearchSandhyaActivity.this)) {
                setSearchResult(date);
            } else {
                progressBar_search.setVisibility(View.GONE);
                textView_msg_Search.setVisibility(View.VISIBLE);
                textView_msg_Search.setText(R.string.nointernet);

            }
        }
    };

    // Date picker limited to the last three months up to today
    private void showDialog() {
        // One Calendar supplies the initial selection and both bounds; it starts at the current
        // moment.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthofYear = calendar.get(Calendar.MONTH);
        int dayofMonth = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(SearchSandhyaActivity.this, startDate, year, monthofYear,
                dayofMonth);
        // The maximum must be read before the add below, because add changes the calendar in
        // place.
        datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        calendar.add(Calendar.MONTH, -3);
        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePickerDialog.show();
    }

    private void setSearchResult(String date) {
        try {
            // A new service object is created for every search.
            RetrofitInterface mRetrofitInterface = RetrofitInterface.retrofit.create(RetrofitInterface.class);
            Call<List<SandhyaModel>> mCallSearch = mRetrofitInterface.getSearchData(date);
            mCallSearch.enqueue(new Callback<List<SandhyaModel>>() {
                @Override
                public void onResponse(Call<List<SandhyaModel>> call, Response<List<SandhyaModel>> response) {
                    try {
                        progressBar_search.setVisibility(View.GONE);
                        // Old results are removed before the new body is added, so repeated
                        // searches do not accumulate rows.
                        if (!arrSearchResult.isEmpty()) {
                            arrSearchResult.clear();
                        }
                        // If the body is null, addAll throws and the catch shows it as a failed
                        // call.
                        arrSearchResult.addAll(response.body());
                        // This is reached only with a non-null body, since a null body has already
                        // thrown in addAll.
                        if (response.body().size() > 0) {
                            mSearchAdapter.notifyDataSetChanged();
                            recycler_search_view.setVisibility(View.VISIBLE);
                            textView_msg_Search.setVisibility(View.GONE);
                        } else {
                            textView_msg_Search.setText("No Data found.");
                            recycler_search_view.setVisibility(View.GONE);
                            textView_msg_Search.setVisibility(View.VISIBLE);
                        }

                    } catch (Exception e) {
                        // Exceptions raised while handling the response go to the same UI path as
                        // a network failure.
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<List<SandhyaModel>> call, Throwable t) {
                    try {
                        textView_msg_Search.setVisibility(View.VISIBLE);
                        progressBar_search.setVisibility(View.GONE);
                        recycler_search_view.setVisibility(View.GONE);
                        // Connectivity is checked at failure time, so a failure while online,
                        // including a bad body, shows "No Data found."
                        if (new CheckInternet().isNetworkAvailable(SearchSandhyaActivity.this)) {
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
