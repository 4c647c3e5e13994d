/*
 * Builds an in-memory catalogue of videos from ten playlists and six channels when the screen
 * opens, then filters it by title as the user searches. onCreate fires sixteen asynchronous
 * requests, through getVideos for playlist IDs and getSearchVideos for channel IDs, and each
 * callback appends parsed entries to arrYoutube_Videos. Pressing the keyboard Done action with
 * non-blank text runs prepareList, which copies the matching entries into arrSearchList, the list
 * given to VideoSearchAdapter, and sets which of the progress bar, message and list is visible. A
 * search covers only the responses that have already arrived, because nothing waits for the
 * requests to finish.
 */
package com.ht.mangalmay.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ht.mangalmay.R;
import com.ht.mangalmay.fragment.VideoSearchAdapter;
import com.ht.mangalmay.helper.Item_Space_Decoration;
import com.ht.mangalmay.helper.YoutubeVideo_webservice_Interface;
import com.ht.mangalmay.model.YoutubeVideo_Model_New;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchVideo_Activity extends BaseActivity {
    private EditText edittext_searchText;
    private VideoSearchAdapter mAdapter_Youtube;
    private RecyclerView recycler_video_search;
    private ProgressBar progressBar_video_search;
    private TextView textView_msg_Search;
    /**
     * arrYoutube_Videos holds every fetched entry; every callback appends to it and nothing clears
     * it. arrSearchList holds the filtered copies shown by the adapter and is cleared at the start
     * of each search.
     */
    private List<YoutubeVideo_Model_New> arrYoutube_Videos, arrSearchList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_video);

        edittext_searchText = findViewById(R.id.edittext_searchText);
        recycler_video_search = findViewById(R.id.recycler_video_search);
        progressBar_video_search = findViewById(R.id.progressBar_video_search);
        textView_msg_Search = findViewById(R.id.textView_msg_Search);
        ImageView imageView_back = findViewById(R.id.imageView_back);
        TextView textView_heading = findViewById(R.id.textView_heading);

        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "roboto-regular.ttf");
        textView_heading.setTypeface(mTypeface);

        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        arrYoutube_Videos = new ArrayList<>();
        arrSearchList = new ArrayList<>();

        // Load playlist items first, then the latest uploads of the channels
        for (int i = 0; i < 16; i++) {
            // Each index maps to exactly one request: 0 to 9 go to getVideos and 10 to 15 go to
            // getSearchVideos. Requests are enqueued in this order, but responses can arrive in
            // any order, so the catalogue follows arrival order.
            if (i == 0) {
                getVideos("PLDDD8756160D45E2C");
            } else if (i == 1) {
                getVideos("PL798FA17C626E440E");
            } else if (i == 2) {
                getVideos("PLbBmiOH-57U6_rJRW302kAocDT6L2bIl6");
            } else if (i == 3) {
                getVideos("PL7BB8EBD4AD9100B6");
            } else if (i == 4) {
                getVideos("PLB2EE9DE24FC6C895");
            } else if (i == 5) {
                getVideos("PLbBmiOH-57U5SLn7mn7Xb4H6rkGT8-fdT");
            } else if (i == 6) {
                getVideos("PL140E32229EF3F6CA");
            } else if (i == 7) {
                getVideos("PL343E054A1576281D");
            } else if (i == 8) {
                getVideos("PLbBmiOH-57U553vHddrZGO9Z5l2b93Ce-");
            } else if (i == 9) {
                getVideos("PLE05E5501E02FD726");
            } else if (i == 10) {
                getSearchVideos("UCMamNBjyzIR-824ZjntAXmg");
            } else if (i == 11) {
                getSearchVideos("UCgshvWNUXUBMEtd2xtUxtYw");
            } else if (i == 12) {
                getSearchVideos("UCHylzsjDYqfGbX9LGLAz1yA");
            } else if (i == 13) {
                getSearchVideos("UCVly6GHVMJ5DYM4cWtWPVfA");
            } else if (i == 14) {
                getSearchVideos("UCPLORSCOnMH89-XTIhLAk2A");
            } else if (i == 15) {
                getSearchVideos("UCAOVevrbkiizs6MkD-0BNwg");
            }
        }
        recycler_video_search.setHasFixedSize(true);
        recycler_video_search.setNestedScrollingEnabled(false);
        recycler_video_search.setLayoutManager(new LinearLayoutManager(SearchVideo_Activity.this));
        recycler_video_search.addItemDecoration(new Item_Space_Decoration(16, 1, 0));
        // The adapter wraps arrSearchList, which is empty until prepareList fills it.
        mAdapter_Youtube = new VideoSearchAdapter(SearchVideo_Activity.this, arrSearchList);
        recycler_video_search.setAdapter(mAdapter_Youtube);
        edittext_searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled; for any other action the listener returns false
                // so default processing still runs, while returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String searchText = edittext_searchText.getText().toString().trim();
                    // The text is trimmed first, so whitespace-only input takes the "please enter
                    // video title" branch.
                    if (searchText.length() > 0) {
                        recycler_video_search.setVisibility(View.GONE);
                        progressBar_video_search.setVisibility(View.VISIBLE);
                        textView_msg_Search.setVisibility(View.GONE);
                        prepareList(searchText);
                    } else {
                        textView_msg_Search.setText("please enter video title");
                        recycler_video_search.setVisibility(View.GONE);
                        progressBar_video_search.setVisibility(View.GONE);
                        textView_msg_Search.setVisibility(View.VISIBLE);
                    }
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Runs synchronously on the calling thread, so the progress bar shown just before it is hidden
     * again before the screen redraws. It scans the whole catalogue once and adds one new model
     * per matching entry.
     */
    private void prepareList(String searchText) {
        YoutubeVideo_Model_New mModel;
        if (!arrSearchList.isEmpty()) {
            arrSearchList.clear();
        }
        for (int i = 0; i < arrYoutube_Videos.size(); i++) {
            YoutubeVideo_Model_New model = arrYoutube_Videos.get(i);
            // A title matches if the query occurs in its upper-case or original form, or the
            // lower-case query in its lower-case form. "om" and "Om" both match "OM Shanti".
            String strTitle_ch = model.getVideo_title().trim().toUpperCase();
            String strTitle_ch1 = model.getVideo_title().trim().toLowerCase();
            String strTitle_ch2 = model.getVideo_title().trim();
            // The query itself is not upper-cased, so the first test matches only queries already
            // in upper case; the lower-case test catches other case differences. Both conversions
            // use the device's default locale.
            if (strTitle_ch.contains(searchText) || strTitle_ch1.contains(searchText.toLowerCase()) || strTitle_ch2.contains(searchText)) {
                // Only datetime, image URL, title and video ID are copied into the result entry.
                mModel = new YoutubeVideo_Model_New();
                mModel.setDatetime(model.getDatetime());
                mModel.setImage_url(model.getImage_url());
                mModel.setVideo_title(model.getVideo_title());
                mModel.setVideoID(model.getVideoID());
                arrSearchList.add(mModel);
            }
        }
        // An empty result clears the list but shows the message instead of notifying the adapter.
        if (arrSearchList.size() > 0) {
            mAdapter_Youtube.notifyDataSetChanged();
            recycler_video_search.setVisibility(View.VISIBLE);
            progressBar_video_search.setVisibility(View.GONE);
            textView_msg_Search.setVisibility(View.GONE);
        } else {
            textView_msg_Search.setText("No data found");
            recycler_video_search.setVisibility(View.GONE);
            progressBar_video_search.setVisibility(View.GONE);
            textView_msg_Search.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one playlist's items and appends the visible ones to the catalogue. From each item's
     * snippet it reads publishedAt, title, thumbnails.high.url and resourceId.videoId.
     */
    private void getVideos(String playlistID) {
        try {
            YoutubeVideo_webservice_Interface mYoutubeVideo_webservice_Interface = YoutubeVideo_webservice_Interface.retrofit.create(YoutubeVideo_webservice_Interface.class);
            Call<JsonObject> mCall = mYoutubeVideo_webservice_Interface.getYoutubeVideosData("snippet", "50", playlistID, "YOUR_YOUTUBE_API_KEY", "");

            mCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // Retrofit gives a null body for unsuccessful responses, so those add
                        // nothing.
                        if (response.body() != null) {
                            // The Gson tree is converted to an org.json object by reparsing its
                            // string form.
                            JSONObject responsedata = new JSONObject(response.body().toString());
                            JSONArray items = responsedata.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                YoutubeVideo_Model_New mModel = new YoutubeVideo_Model_New();
                                JSONObject aItem = items.getJSONObject(i);
                                JSONObject mSnippet = aItem.getJSONObject("snippet");
                                String publishedAt = mSnippet.getString("publishedAt");
                                String title = mSnippet.getString("title");
                                // Entries titled "Private video", in any letter case, are skipped.
                                if (!title.equalsIgnoreCase("Private video")) {
                                    JSONObject mThumbnails = mSnippet.getJSONObject("thumbnails");
                                    JSONObject mhigh = mThumbnails.getJSONObject("high");
                                    String url = mhigh.getString("url");
                                    JSONObject mresourceId = mSnippet.getJSONObject("resourceId");
                                    String videoId = mresourceId.getString("videoId");

                                    mModel.setDatetime(publishedAt);
                                    mModel.setVideo_title(title);
                                    mModel.setImage_url(url);
                                    mModel.setVideoID(videoId);
                                    arrYoutube_Videos.add(mModel);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });
        } catch (Exception exception) {

        }
    }

    /**
     * Fetches a channel's results ordered by "date" with parts "snippet,id". The id is passed
     * second here, after the key, unlike in getVideos.
     */
    private void getSearchVideos(String id) {
        try {
            YoutubeVideo_webservice_Interface mYoutubeVideo_webservice_Interface = YoutubeVideo_webservice_Interface.retrofit.create(YoutubeVideo_webservice_Interface.class);
            Call<JsonObject> mCall = mYoutubeVideo_webservice_Interface.getYoutubeVideosDataSearch("YOUR_YOUTUBE_API_KEY", id, "snippet,id", "date", "50", "");

            mCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            JSONObject responsedata = new JSONObject(response.body().toString());
                            JSONArray items = responsedata.getJSONArray("items");
                            for (int i = 0; i < items.length(); i++) {
                                YoutubeVideo_Model_New mModel = new YoutubeVideo_Model_New();
                                JSONObject aItem = items.getJSONObject(i);
                                JSONObject mID = aItem.getJSONObject("id");
                                // Results without a videoId in their id object are not videos and
                                // are skipped.
                                if (mID.has("videoId")) {
                                    String videoId = mID.getString("videoId");
                                    JSONObject mSnippet = aItem.getJSONObject("snippet");
                                    String publishedAt = mSnippet.getString("publishedAt");
                                    String title = mSnippet.getString("title");
                                    if (!title.equalsIgnoreCase("Private video")) {
                                        JSONObject mThumbnails = mSnippet.getJSONObject("thumbnails");
                                        JSONObject mhigh = mThumbnails.getJSONObject("high");
                                        String url = mhigh.getString("url");

                                        mModel.setDatetime(publishedAt);
                                        mModel.setVideo_title(title);
                                        mModel.setImage_url(url);
                                        mModel.setVideoID(videoId);
                                        // Callbacks from both methods append to the same list;
                                        // Retrofit delivers Android callbacks on the main thread,
                                        // so these appends never run at the same time as
                                        // prepareList.
                                        arrYoutube_Videos.add(mModel);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {

                }
            });
        } catch (Exception exception) {

        }
    }
}
