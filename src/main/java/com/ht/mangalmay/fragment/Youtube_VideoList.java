/*
 * Shows a paged list of video models fetched from RetrofitInterface one page at a time.
 * onCreateView resets the paging state, checks connectivity and requests page 1 through
 * getYouTubeVideo, which replaces the list contents. The adapter's load-more listener adds a null
 * placeholder row and calls getNewYouTubeVideo. That method advances loadCount, swaps the
 * placeholder for the next page's items and calls setLoaded. A short or empty page sets the static
 * isLoadComplete flag, and onResume logs an analytics event under a fixed item name.
 */
package com.ht.mangalmay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.R;
import com.ht.mangalmay.adapter.Youtube_Video_Adapter;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.OnLoadMoreListener;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.model.Youtube_Video_Model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Youtube_VideoList extends Fragment {

    private RecyclerView recyclerView_youtube_video;
    private TextView textView_msg_Youtube;

    /**
     * The number of the last page requested. It is advanced before each further page is fetched,
     * so page 2 is the first one loaded on scroll, and set back to 1 when the view is built again.
     */
    private int loadCount = 1;

    private Youtube_Video_Adapter mAdapter_Youtube;
    /**
     * Shared with the adapter. Besides loaded models, it may hold one null entry at its end while
     * the next page is being fetched.
     */
    private List<Youtube_Video_Model> arrYoutube_Videos;

    private FirebaseAnalytics mFirebaseAnalytics;

    private ProgressBar progressBar_Youtube;

    /**
     * Static, as the adapter reads it. Set back to false each time the view is built, since the
     * list then starts again from page 1.
     */
    public static boolean isLoadComplete = false;

    public Youtube_VideoList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.youtube_video_list, container, false);
        recyclerView_youtube_video = ret.findViewById(R.id.recyclerView_youtube_video);
        textView_msg_Youtube = ret.findViewById(R.id.textView_msg_Youtube);
        progressBar_Youtube = ret.findViewById(R.id.progressBar_Youtube);

        // The static ConstantData value is cleared on each view build, as YouTubeVideo_Playlist1
        // also does.
        ConstantData.QuoteNotication = "";
        arrYoutube_Videos = new ArrayList<>();
        loadCount = 1;
        isLoadComplete = false;

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        CheckInternet ch = new CheckInternet();
        // Connectivity is checked only before the first page. Later pages rely on their own
        // failure callbacks.
        boolean isConnected = ch.isNetworkAvailable(getActivity());
        // When offline, a toast and the message are shown and no request is made.
        if (isConnected) {
            getYouTubeVideo();
        } else {
            Toast.makeText(getActivity(), "No internet available.", Toast.LENGTH_LONG).show();
            progressBar_Youtube.setVisibility(View.GONE);
            textView_msg_Youtube.setText("No Internet connection available.");
            textView_msg_Youtube.setVisibility(View.VISIBLE);
        }

        recyclerView_youtube_video.setHasFixedSize(true);
        recyclerView_youtube_video.setNestedScrollingEnabled(false);
        recyclerView_youtube_video.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter receives the list and the RecyclerView. The load-more listener is registered
        // after this, when the first request has already been enqueued.
        mAdapter_Youtube = new Youtube_Video_Adapter(getActivity(), arrYoutube_Videos, recyclerView_youtube_video);
        recyclerView_youtube_video.setAdapter(mAdapter_Youtube);

        mAdapter_Youtube.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                try {
                    // null entry is a placeholder row while the next page loads
                    arrYoutube_Videos.add(null);
                    // For example, with 20 rows the placeholder is inserted at position 20 and the
                    // list grows to 21.
                    mAdapter_Youtube.notifyItemInserted(arrYoutube_Videos.size() - 1);
                    getNewYouTubeVideo();

                } catch (Exception ignored) {
                }
            }
        });

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        // The logged item name is a fixed label and is not taken from the arguments.
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Jodhpur Darshan");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    private void getYouTubeVideo() {
        try {
            // loadCount was just set to 1 in onCreateView, so this always fetches page 1.
            Call<List<Youtube_Video_Model>> call = RetrofitInterface.retrofit.create(RetrofitInterface.class).getYoutubeVideosData(Integer.toString(loadCount));
            call.enqueue(new Callback<List<Youtube_Video_Model>>() {
                @Override
                public void onResponse(Call<List<Youtube_Video_Model>> call, Response<List<Youtube_Video_Model>> response) {
                    try {
                        // An error status has no body; it is shown as a failure.
                        if (response.body() == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        progressBar_Youtube.setVisibility(View.GONE);
                        // The list is cleared before adding, so page 1 replaces any earlier rows
                        // instead of adding to them.
                        if (!arrYoutube_Videos.isEmpty()) {
                            arrYoutube_Videos.clear();
                        }
                        arrYoutube_Videos.addAll(response.body());
                        // a full page has 20 items; fewer means there is nothing more to load
                        if (response.body().size() > 0 && response.body().size() < 20) {
                            isLoadComplete = true;
                            mAdapter_Youtube.notifyDataSetChanged();
                            recyclerView_youtube_video.setVisibility(View.VISIBLE);
                            textView_msg_Youtube.setVisibility(View.GONE);
                        } else if (response.body().size() > 0 && response.body().size() == 20) {
                            mAdapter_Youtube.notifyDataSetChanged();
                            recyclerView_youtube_video.setVisibility(View.VISIBLE);
                            textView_msg_Youtube.setVisibility(View.GONE);
                        } else {
                            isLoadComplete = true;
                            recyclerView_youtube_video.setVisibility(View.GONE);
                            textView_msg_Youtube.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignored) {
                    }

                }

                @Override
                public void onFailure(Call<List<Youtube_Video_Model>> call, Throwable t) {
                    try {
                        textView_msg_Youtube.setVisibility(View.VISIBLE);
                        progressBar_Youtube.setVisibility(View.GONE);
                        recyclerView_youtube_video.setVisibility(View.GONE);
                        CheckInternet ch = new CheckInternet();
                        boolean isConnected = ch.isNetworkAvailable(getActivity());
                        if (isConnected) {
                            // With a connection present, the failure is treated as no data and
                            // paging ends. Offline, the flag stays as it was.
                            textView_msg_Youtube.setText("No Data available.");
                            isLoadComplete = true;
                        } else {
                            textView_msg_Youtube.setText("No Internet connection available.");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }

    }

    private void getNewYouTubeVideo() {
        try {
            // Stepped back in onFailure, so a retry asks for the page that failed again.
            loadCount = loadCount + 1;
            Call<List<Youtube_Video_Model>> call = RetrofitInterface.retrofit.create(RetrofitInterface.class).getYoutubeVideosData(Integer.toString(loadCount));
            call.enqueue(new Callback<List<Youtube_Video_Model>>() {
                @Override
                public void onResponse(Call<List<Youtube_Video_Model>> call, Response<List<Youtube_Video_Model>> response) {
                    try {
                        if (response.body() == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        // For example, 20 rows plus the placeholder make 21. Removing it leaves
                        // 20, so notifyItemRemoved(20) names the placeholder's old position.
                        // Adding 13 then gives 33, and the inserted range starts at 33 - 13 = 20.
                        if (response.body().size() > 0 && response.body().size() < 20) {
                            isLoadComplete = true;
                            // The placeholder is removed before addAll, so new rows follow the
                            // last real row and not the null entry.
                            arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                            mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                            List<Youtube_Video_Model> lv_Model = response.body();
                            arrYoutube_Videos.addAll(lv_Model);
                            mAdapter_Youtube.notifyItemRangeInserted(arrYoutube_Videos.size() - lv_Model.size(), lv_Model.size());
                            // Each response branch, and onFailure too, calls setLoaded on the
                            // adapter after the placeholder is gone.
                            mAdapter_Youtube.setLoaded();
                        } else if (response.body().size() > 0 && response.body().size() == 20) {
                            arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                            mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                            List<Youtube_Video_Model> lv_Model = response.body();
                            arrYoutube_Videos.addAll(lv_Model);
                            mAdapter_Youtube.notifyItemRangeInserted(arrYoutube_Videos.size() - lv_Model.size(), lv_Model.size());
                            mAdapter_Youtube.setLoaded();
                        } else {
                            // An empty page removes the placeholder, adds nothing and ends paging.
                            isLoadComplete = true;
                            arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                            mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                            mAdapter_Youtube.setLoaded();
                        }
                    } catch (Exception ignored) {
                    }

                }

                @Override
                public void onFailure(Call<List<Youtube_Video_Model>> call, Throwable t) {
                    // The placeholder row is removed and the page number stepped back. When a
                    // connection is present, the list is marked complete, so no further pages are
                    // attempted; offline, a later scroll asks for the same page again.
                    try {
                        arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                        mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                        // For example, a failed request for page 3 leaves loadCount at 2, and the
                        // next call advances it to 3 again.
                        loadCount = loadCount - 1;
                        mAdapter_Youtube.setLoaded();
                        CheckInternet ch = new CheckInternet();
                        boolean isConnected = ch.isNetworkAvailable(getActivity());
                        if (isConnected) {
                            isLoadComplete = true;
                        } else {
                            Toast.makeText(getActivity(), "No internet connection available.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }

    }

}
