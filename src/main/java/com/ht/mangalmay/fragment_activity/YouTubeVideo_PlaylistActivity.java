/*
 * Loads a chapter's videos from a remote web service through Retrofit and shows them in a
 * two-column grid, a page at a time. onCreate matches the chapter text from the launching intent
 * to an ID and key, then starts one of two first-page fetches: getVideos for the playlist chapters
 * and getSearchVideos for the others. When the adapter later invokes the load-more listener, it
 * calls the matching next-page fetch, getNewVideos or getNewSearchVideos. The four fetches share
 * arrYoutube_Videos, nextPageToken, privateVideoCount and the static isVideoLoadComplete flag, so
 * each next-page call depends on the token and the list state left by the call before it. The
 * load-more listener appends a null placeholder row before each next-page request, and the
 * next-page handlers remove it again.
 */
package com.ht.mangalmay.fragment_activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.ht.mangalmay.R;
import com.ht.mangalmay.activity.BaseActivity;
import com.ht.mangalmay.activity.MainActivity;
import com.ht.mangalmay.activity.SearchVideo_Activity;
import com.ht.mangalmay.adapter.Youtube_Adapter_New;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.Item_Space_Decoration;
import com.ht.mangalmay.helper.OnLoadMoreListener;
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

/**
 * Screen for one chapter of videos. Its state lives in instance fields that the asynchronous
 * Retrofit callbacks update, plus one static flag that is shared across instances and reset in
 * onCreate.
 */
public class YouTubeVideo_PlaylistActivity extends BaseActivity {

    /**
     * Set only in onCreate from the chapter text. Playlist chapters pass it as the third argument
     * of getYoutubeVideosData, and the other chapters pass it as the second argument of
     * getYoutubeVideosDataSearch. If no chapter matches, it stays null and no fetch starts.
     */
    private String playListID;
    /**
     * This flag is static, so the adapter can read it; onCreate resets it for each new screen. It
     * becomes true once a fetch decides that no further page exists, or that the network is up but
     * the request failed.
     */
    public static boolean isVideoLoadComplete = false;
    private RecyclerView recyclerView_youtube_video;
    /**
     * The same list instance is handed to Youtube_Adapter_New, so adding or removing entries and
     * then calling the adapter's notify methods is how the grid changes. While a next page is
     * loading, its last entry is null.
     */
    private List<YoutubeVideo_Model_New> arrYoutube_Videos;
    /**
     * Starts empty, so an intent without extras matches no branch in onCreate and nothing is
     * fetched.
     */
    private String chapter = "";
    private String TAG = "YoutubeVideoList";
    private Youtube_Adapter_New mAdapter_Youtube;
    private TextView textView_msg_Youtube;
    private ProgressBar progressBar_Youtube;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * An empty string means no further page. First-page calls send an empty token, and each
     * response overwrites this field with its own token or with an empty string.
     */
    private String nextPageToken = "";
    /**
     * Counts items skipped because of their title, so the full-page tests compare the row count
     * with 50 minus this value. The first-page fetches add to its current value, while the
     * next-page fetches reset it to 0 before counting.
     */
    private int privateVideoCount=0;
    /**
     * Each chapter branch in onCreate overwrites this value before its fetch, and every request
     * passes it along.
     */
    private String apiKey="YOUR_YOUTUBE_API_KEY_1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_video_playlist);

        recyclerView_youtube_video = findViewById(R.id.recyclerView_youtube_video);
        textView_msg_Youtube = findViewById(R.id.textView_msg_Youtube);
        progressBar_Youtube = findViewById(R.id.progressBar_Youtube);
        TextView textView_heading = findViewById(R.id.textView_heading);
        ImageView imageView_back = findViewById(R.id.imageView_back);
        ImageView imageView_search = findViewById(R.id.imageView_search);
        // Opens SearchVideo_Activity with an empty "from" extra. This screen is not finished, so
        // it stays underneath.
        imageView_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent_Search_Video = new Intent(YouTubeVideo_PlaylistActivity.this, SearchVideo_Activity.class);
                mIntent_Search_Video.putExtra("from", "");
                startActivity(mIntent_Search_Video);
            }
        });

        textView_heading.setTypeface(Typeface.createFromAsset(getAssets(), "roboto-regular.ttf"));
        // Starts MainActivity and finishes this activity, so the user does not return to this
        // list.
        imageView_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(YouTubeVideo_PlaylistActivity.this, MainActivity.class));
                finish();
            }
        });
        ConstantData.QuoteNotication = "";
        isVideoLoadComplete = false;
        arrYoutube_Videos = new ArrayList<YoutubeVideo_Model_New>();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The "FILTER" extra does two jobs: it is the heading text, and its exact wording,
            // compared without case, selects the data source below.
            chapter = bundle.getString("FILTER");
        }

        textView_heading.setText(chapter);

        // Each branch sets the ID and the key, then enqueues the first page. The request runs
        // before the adapter is created further down. This works because Retrofit delivers enqueue
        // callbacks on the main thread after onCreate has returned, when mAdapter_Youtube is
        // already set. Any chapter added here that calls getVideos must also be added to the list
        // in onLoadMore; otherwise its later pages would go through the search call.
        if (chapter.equalsIgnoreCase("Tatvik Satsang")) {
            playListID = "PLDDD8756160D45E2C";
            apiKey="YOUR_YOUTUBE_API_KEY_2";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Divine Kirtan")) {
            playListID = "PL798FA17C626E440E";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Real FACTS")) {
            playListID = "PLbBmiOH-57U6_rJRW302kAocDT6L2bIl6";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Meditation (Dhyan)")) {
            playListID = "PL7BB8EBD4AD9100B6";
            apiKey="YOUR_YOUTUBE_API_KEY_3";
            getVideos();
        } else if (chapter.equalsIgnoreCase("Durlabh Satsang")) {
            playListID = "PLB2EE9DE24FC6C895";
            apiKey="YOUR_YOUTUBE_API_KEY_2";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Bhagwad Geeta Satsang")) {
            playListID = "PLbBmiOH-57U5SLn7mn7Xb4H6rkGT8-fdT";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Bhajans (Sureshanandji)")) {
            playListID = "PL140E32229EF3F6CA";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Anmol Satsang")) {
            playListID = "PL343E054A1576281D";
            apiKey="YOUR_YOUTUBE_API_KEY_3";
            getVideos();
        } else if (chapter.equalsIgnoreCase("Short Films")) {
            playListID = "PLbBmiOH-57U553vHddrZGO9Z5l2b93Ce-";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getVideos();
        } else if (chapter.equalsIgnoreCase("YogVashistha Videos")) {
            playListID = "PLE05E5501E02FD726";
            apiKey="YOUR_YOUTUBE_API_KEY_2";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Latest Videos")) {
            playListID = "UCMamNBjyzIR-824ZjntAXmg";
            apiKey="YOUR_YOUTUBE_API_KEY_3";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("For Kids")) {
            playListID = "UCgshvWNUXUBMEtd2xtUxtYw";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Gurukul Videos")) {
            playListID = "UCHylzsjDYqfGbX9LGLAz1yA";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Yuva Seva Sangh")) {
            playListID = "UCVly6GHVMJ5DYM4cWtWPVfA";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Women Empowerment")) {
            playListID = "UCPLORSCOnMH89-XTIhLAk2A";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Jodhpur Darshan")) {
            playListID = "PLbBmiOH-57U5ml_koAcgj0RfC2-OLagXA";
            apiKey="YOUR_YOUTUBE_API_KEY_2";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Sewa Karya")) {
            playListID = "UCAOVevrbkiizs6MkD-0BNwg";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Health Tips")) {
            playListID = "PLb8Cam3hOT0DWMWViQVy_zj7LbqAP8mFb";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Mangalmay Videos")) {
            playListID = "UCRO9NG7VvupnCiGN13Ozuwg";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Rishi Darshan")) {
            playListID = "UCbo9-hXcpBBhgniT1hF6z9Q";
            apiKey="YOUR_YOUTUBE_API_KEY_1";
            getSearchVideos();
        }

        // The grid's size does not depend on its content, so item inserts and removes need not
        // trigger a full layout pass.
        recyclerView_youtube_video.setHasFixedSize(true);
        recyclerView_youtube_video.setNestedScrollingEnabled(false);
        // Creating a two column GridLayoutManager
        GridLayoutManager mLayoutManager = new GridLayoutManager(YouTubeVideo_PlaylistActivity.this, 2);
        // Setting the layout manager
        recyclerView_youtube_video.setLayoutManager(mLayoutManager);
        // Adding custom spacing between items
        int mSpace = 16;
        int spanCount = 2;
        // mSpace and spanCount are passed to Item_Space_Decoration, which applies the spacing. The
        // meaning of the third argument, 0, lies in that class.
        recyclerView_youtube_video.addItemDecoration(new Item_Space_Decoration(mSpace, spanCount,0));
        //adapter
        mAdapter_Youtube = new Youtube_Adapter_New(YouTubeVideo_PlaylistActivity.this, arrYoutube_Videos, recyclerView_youtube_video, chapter);
        recyclerView_youtube_video.setAdapter(mAdapter_Youtube);
     //load more
        mAdapter_Youtube.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                try {
                    // The null entry acts as a loading row. The next-page handlers remove the last
                    // element on the assumption that it is this null. For example, with 47 rows
                    // the null goes to index 47.
                    arrYoutube_Videos.add(null);
                    mAdapter_Youtube.notifyItemInserted(arrYoutube_Videos.size() - 1);

                    // This list must match the chapters that call getVideos in onCreate. Currently
                    // the same twelve chapters appear in both places, and every other chapter
                    // pages through the search call.
                    if (chapter.equalsIgnoreCase("Tatvik Satsang")
                            || chapter.equalsIgnoreCase("Divine Kirtan")
                            || chapter.equalsIgnoreCase("Real FACTS")
                            || chapter.equalsIgnoreCase("Meditation (Dhyan)")
                            || chapter.equalsIgnoreCase("Durlabh Satsang")
                            || chapter.equalsIgnoreCase("Bhagwad Geeta Satsang")
                            || chapter.equalsIgnoreCase("Bhajans (Sureshanandji)")
                            || chapter.equalsIgnoreCase("Anmol Satsang")
                            || chapter.equalsIgnoreCase("Short Films")
                            || chapter.equalsIgnoreCase("YogVashistha Videos")
                            || chapter.equalsIgnoreCase("Jodhpur Darshan")
                            || chapter.equalsIgnoreCase("Health Tips") ) {
                        getNewVideos();
                    }else {
                        getNewSearchVideos();
                    }

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * super.onBackPressed finishes this activity, then MainActivity is started, so back always
     * leads to the main screen rather than to whatever launched this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(YouTubeVideo_PlaylistActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Each time the screen resumes, a SELECT_CONTENT event is logged with the chapter as the item
     * name, an empty item ID and the content type "text". Returning from the search screen
     * therefore logs the event again.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, chapter);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    //get Videos from playlist
    private void getVideos() {
        // Requests the first playlist page with "snippet", "50", playListID, apiKey and an empty
        // token, then adds the usable items straight into arrYoutube_Videos. Unlike the next-page
        // methods, it neither resets privateVideoCount nor touches a placeholder row.
        try {

            YoutubeVideo_webservice_Interface mYoutubeVideo_webservice_Interface = YoutubeVideo_webservice_Interface.retrofit.create(YoutubeVideo_webservice_Interface.class);
            Call<JsonObject> mCall = mYoutubeVideo_webservice_Interface.getYoutubeVideosData("snippet", "50", playListID, apiKey, "");
            // enqueue returns at once. Both callbacks run later on the main thread, which is why
            // they can change view visibility directly.
            mCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // body() is null when the HTTP response is not successful. In that case
                        // the message is shown but isVideoLoadComplete stays false.
                        if (response.body() != null) {
                            // The Gson JsonObject is turned back into text and reparsed with
                            // org.json, so the parsing below uses JSONObject's throwing getters.
                            String mText = response.body().toString();
                            JSONObject mResponse = new JSONObject(mText);
                            // A missing or null token leaves nextPageToken as "", which marks the
                            // last page, so no next-page call is made.
                            if (mResponse.isNull("nextPageToken")) {
                                nextPageToken ="";
                            } else {
                                nextPageToken = mResponse.getString("nextPageToken");
                            }
                            // If "items" or any required field below is missing, a JSONException
                            // is thrown. The catch at the end only prints it, so the view state
                            // set so far is left as it is.
                            JSONArray itemJson = mResponse.getJSONArray("items");
                            for (int i = 0; i < itemJson.length(); i++) {
                                YoutubeVideo_Model_New youtubeVideo_model = new YoutubeVideo_Model_New();
                                JSONObject snippet_object = itemJson.getJSONObject(i).getJSONObject("snippet");
                                String Datetime = snippet_object.getString("publishedAt");
                                String video_title = snippet_object.getString("title");
                                // Items with these two titles become no row. They are counted
                                // instead, so the full-page test can still recognise a full page.
                                if (video_title.equalsIgnoreCase("Private video")
                                        || video_title.equalsIgnoreCase("Deleted video")) {
                                   privateVideoCount++;
                                } else {
                                    JSONObject thumbnail = snippet_object.getJSONObject("thumbnails");
                                    JSONObject high_thumbnail = thumbnail.getJSONObject("high");
                                    String image_url = high_thumbnail.getString("url");
                                    // The video ID comes from snippet.resourceId here, whereas the
                                    // search methods read it from the item's "id" object.
                                    JSONObject resourceId = snippet_object.getJSONObject("resourceId");
                                    String videoID = resourceId.getString("videoId");

                                    youtubeVideo_model.setDatetime(Datetime);
                                    youtubeVideo_model.setVideo_title(video_title);
                                    youtubeVideo_model.setImage_url(image_url);
                                    youtubeVideo_model.setVideoID(videoID);
                                    arrYoutube_Videos.add(youtubeVideo_model);
                                }
                            }
                            // The progress bar is hidden only after the whole page has been parsed
                            // without an exception.
                            progressBar_Youtube.setVisibility(View.GONE);
                            // The first page holds at most 50 items. For example, with 50 items of
                            // which 3 are private, 47 are added, and 47 == 50 - 3 means the page
                            // was full and loading may continue. With 30 items of which 2 are
                            // private, 28 < 48 marks the end, and so does a page without a next
                            // token. The test uses the whole list size, so it assumes the list was
                            // empty before this call.
                            if (arrYoutube_Videos.size() > 0 && (arrYoutube_Videos.size() < (50-privateVideoCount) || nextPageToken.isEmpty())) {
                                //complete Video load fetch
                                isVideoLoadComplete = true;
                                // The adapter is told about the new rows only after the loop, with
                                // a full refresh, because the rows were added one by one without
                                // notifications.
                                mAdapter_Youtube.notifyDataSetChanged();
                                recyclerView_youtube_video.setVisibility(View.VISIBLE);
                                textView_msg_Youtube.setVisibility(View.GONE);
                            } else if (arrYoutube_Videos.size() > 0
                                    && arrYoutube_Videos.size() == (50-privateVideoCount)) {
                                //ready to load more data
                                mAdapter_Youtube.notifyDataSetChanged();
                                // A full page that has a next token leaves isVideoLoadComplete
                                // false, which keeps paging open. Since each item is either a row
                                // or counted, rows ≤ 50 - count always holds. So when the list is
                                // not empty, exactly one of the first two branches applies.
                                recyclerView_youtube_video.setVisibility(View.VISIBLE);
                                textView_msg_Youtube.setVisibility(View.GONE);
                            } else {
                                //no data available
                                isVideoLoadComplete = true;
                                // This is reached only when no row was added, for example when all
                                // items were skipped. The message view is shown with whatever text
                                // it already holds, because no text is set here.
                                recyclerView_youtube_video.setVisibility(View.GONE);
                                textView_msg_Youtube.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // Hides the progress bar and the grid for an unsuccessful response. No
                            // message text is set.
                            recyclerView_youtube_video.setVisibility(View.GONE);
                            progressBar_Youtube.setVisibility(View.GONE);
                            textView_msg_Youtube.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs when the request could not be made or its result could not be converted.
                // The grid is hidden and a message is shown, whose text depends on the network
                // check.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    //onFail
                    try {
                        recyclerView_youtube_video.setVisibility(View.GONE);
                        progressBar_Youtube.setVisibility(View.GONE);
                        textView_msg_Youtube.setVisibility(View.VISIBLE);
                        CheckInternet mCheckInternet = new CheckInternet();
                        // When mCheckInternet.isNetworkAvailable returns true, the failure is
                        // taken as final, so isVideoLoadComplete is set and "Network Problem" is
                        // shown. Otherwise the flag stays false and only the offline text is set.
                        if (mCheckInternet.isNetworkAvailable(YouTubeVideo_PlaylistActivity.this)) {
                            isVideoLoadComplete = true;
                            textView_msg_Youtube.setText("Network Problem");
                        } else {
                            textView_msg_Youtube.setText("No internet connection available.");
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    private void getNewVideos() {
        // Fetches the page named by nextPageToken. Its rows are collected in mNewRow and appended
        // only after the placeholder is removed, so indices stay consistent with what the adapter
        // was told.
        try {
            YoutubeVideo_webservice_Interface mYoutubeVideo_webservice_Interface = YoutubeVideo_webservice_Interface.retrofit.create(YoutubeVideo_webservice_Interface.class);
            // The same request as the first page, but carrying the token stored by the previous
            // response.
            Call<JsonObject> mCall = mYoutubeVideo_webservice_Interface.getYoutubeVideosData("snippet", "50", playListID, apiKey, nextPageToken);
            mCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    List<YoutubeVideo_Model_New> mNewRow = new ArrayList<>();
                    try {
                        if (response.body() != null) {
                            String mText = response.body().toString();
                            JSONObject mResponse = new JSONObject(mText);
                            // Overwriting the token here means that, once a page has no token, the
                            // full-page test below ends paging.
                            if (mResponse.isNull("nextPageToken")) {
                                nextPageToken = "";
                            } else {
                                nextPageToken = mResponse.getString("nextPageToken");
                            }
                            // The reset makes the skipped count apply to this page alone, matching
                            // the per-page row count in mNewRow.
                            privateVideoCount = 0;
                            JSONArray itemJson = mResponse.getJSONArray("items");

                            for (int i = 0; i < itemJson.length(); i++) {
                                YoutubeVideo_Model_New youtubeVideo_model = new YoutubeVideo_Model_New();
                                JSONObject snippet_object = itemJson.getJSONObject(i).getJSONObject("snippet");
                                String Datetime = snippet_object.getString("publishedAt");
                                String video_title = snippet_object.getString("title");
                                // Here only the title "Private video" is skipped and counted.
                                // Every other title, "Deleted video" included, is turned into a
                                // row.
                                if (video_title.equalsIgnoreCase("Private video")) {
                                    privateVideoCount++;
                                } else {
                                    JSONObject thumbnail = snippet_object.getJSONObject("thumbnails");
                                    JSONObject high_thumbnail = thumbnail.getJSONObject("high");
                                    String image_url = high_thumbnail.getString("url");
                                    JSONObject resourceId = snippet_object.getJSONObject("resourceId");
                                    String videoID = resourceId.getString("videoId");
                                    youtubeVideo_model.setDatetime(Datetime);
                                    youtubeVideo_model.setVideo_title(video_title);
                                    youtubeVideo_model.setImage_url(image_url);
                                    youtubeVideo_model.setVideoID(videoID);
                                    // Rows go into mNewRow rather than the shared list, so
                                    // arrYoutube_Videos still ends in the null placeholder when
                                    // the branches below run.
                                    mNewRow.add(youtubeVideo_model);
                                }
                            }
                            // This is the same full-page test as on the first page, but applied to
                            // this page alone. For example, 50 items with 1 private gives 49 rows,
                            // which equals 50 - 1, so the page counts as full unless it has no next
                            // token.
                            if (mNewRow.size() > 0 && (mNewRow.size() < (50-privateVideoCount) || nextPageToken.isEmpty())) {
                                //complete Video load fetch
                                isVideoLoadComplete = true;
                                // Removes the placeholder and reports its old index, which equals
                                // the new size. For example, 50 rows plus the null make 51; after
                                // the removal 50 remain, and notifyItemRemoved(50) is called.
                                arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                                mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                                arrYoutube_Videos.addAll(mNewRow);
                                // The insert starts at the old end. For example, 50 existing rows
                                // plus 49 new ones give a size of 99, so the range starts at 50
                                // and counts 49.
                                mAdapter_Youtube.notifyItemRangeInserted(arrYoutube_Videos.size() - mNewRow.size(), mNewRow.size());
                                // Each response branch calls setLoaded only after the list has its
                                // final contents for this page.
                                mAdapter_Youtube.setLoaded();
                            } else if (mNewRow.size() > 0
                                    && mNewRow.size() == (50-privateVideoCount)) {
                                arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                                mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                                arrYoutube_Videos.addAll(mNewRow);
                                mAdapter_Youtube.notifyItemRangeInserted(arrYoutube_Videos.size() - mNewRow.size(), mNewRow.size());
                                mAdapter_Youtube.setLoaded();
                            } else {
                                //no new data available
                                isVideoLoadComplete = true;
                                // Because each item is either a row or counted, this branch is
                                // reached only when mNewRow is empty. Only the placeholder is
                                // removed, and paging ends.
                                arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                                mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                                mAdapter_Youtube.setLoaded();
                            }
                        } else {
                            // For a next page, an unsuccessful response ends paging. The
                            // first-page methods leave the flag false in the same case.
                            isVideoLoadComplete = true;
                            arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                            mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                            mAdapter_Youtube.setLoaded();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs when the next-page request fails. The placeholder is removed and the rows
                // already loaded stay visible. The message view is shown next to the grid, not in
                // place of it.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    //onFail
                    try {
                        // A failed next page drops only the loading row; the loaded rows stay.
                        arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                        mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                        mAdapter_Youtube.setLoaded();
                        progressBar_Youtube.setVisibility(View.GONE);
                        textView_msg_Youtube.setVisibility(View.VISIBLE);
                        CheckInternet mCheckInternet = new CheckInternet();
                        // When mCheckInternet.isNetworkAvailable returns true, paging ends and the
                        // message text is left as it was. Otherwise only the offline text is set
                        // and isVideoLoadComplete stays false.
                        if (mCheckInternet.isNetworkAvailable(YouTubeVideo_PlaylistActivity.this)) {
                            isVideoLoadComplete = true;
                        } else {
                            textView_msg_Youtube.setText("No internet connection available.");
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    //get Videos from search (upload)
    private void getSearchVideos() {
        // Requests the first page through getYoutubeVideosDataSearch with apiKey, playListID,
        // "snippet,id", "date", "50" and an empty token. Usable items are added straight into
        // arrYoutube_Videos, as in getVideos.
        try {
            YoutubeVideo_webservice_Interface mYoutubeVideo_webservice_Interface = YoutubeVideo_webservice_Interface.retrofit.create(YoutubeVideo_webservice_Interface.class);
            Call<JsonObject> mCall = mYoutubeVideo_webservice_Interface.getYoutubeVideosDataSearch(apiKey, playListID, "snippet,id", "date", "50", "");
            mCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            String mText = response.body().toString();
                            JSONObject mResponse = new JSONObject(mText);
                            // The token is stored in the same way as for playlists, so
                            // getNewSearchVideos continues from it.
                            if (mResponse.isNull("nextPageToken")) {
                                nextPageToken ="";
                            } else {
                                nextPageToken = mResponse.getString("nextPageToken");
                            }
                            JSONArray itemJson = mResponse.getJSONArray("items");
                            for (int i = 0; i < itemJson.length(); i++) {
                                YoutubeVideo_Model_New youtubeVideo_model = new YoutubeVideo_Model_New();
                                JSONObject mSubItenJSON = itemJson.getJSONObject(i);

                                // getJSONObject throws JSONException when an item has no "id"
                                // object. That abandons the rest of the page, and the exception is
                                // caught below.
                                JSONObject mIDObject = mSubItenJSON.getJSONObject("id");
                                    //If have videoID, then this is video else this in indifferent format
                                    if (mIDObject.has("videoId")) {
                                        // Items whose id has no videoId are skipped without being
                                        // counted, which lowers the row count below 50 - count.
                                        // For example, 50 items, 2 of them without a videoId and
                                        // none private, give 48 rows; since 48 < 50, loading is
                                        // marked complete even when a token exists.
                                        String videoID = mIDObject.getString("videoId");
                                        JSONObject snippet_object = mSubItenJSON.getJSONObject("snippet");
                                        String Datetime = snippet_object.getString("publishedAt");
                                        String video_title = snippet_object.getString("title");
                                        // Only "Private video" is counted here, and
                                        // privateVideoCount is not reset first, so it keeps
                                        // whatever value it already had.
                                        if (video_title.equalsIgnoreCase("Private video")) {
                                            privateVideoCount++;
                                        } else {
                                            JSONObject thumbnail = snippet_object.getJSONObject("thumbnails");
                                            JSONObject high_thumbnail = thumbnail.getJSONObject("high");
                                            String image_url = high_thumbnail.getString("url");
                                            youtubeVideo_model.setDatetime(Datetime);
                                            youtubeVideo_model.setVideo_title(video_title);
                                            youtubeVideo_model.setImage_url(image_url);
                                            youtubeVideo_model.setVideoID(videoID);
                                            arrYoutube_Videos.add(youtubeVideo_model);
                                        }
                                    }
                            }
                            progressBar_Youtube.setVisibility(View.GONE);
                            // The same three-way test as getVideos, comparing the whole list with
                            // 50 minus the skipped count. It relies on the list being empty before
                            // this first page.
                            if (arrYoutube_Videos.size() > 0 && (arrYoutube_Videos.size() < (50-privateVideoCount) || nextPageToken.isEmpty())) {
                                //complete Video load fetch
                                isVideoLoadComplete = true;
                                mAdapter_Youtube.notifyDataSetChanged();
                                recyclerView_youtube_video.setVisibility(View.VISIBLE);
                                textView_msg_Youtube.setVisibility(View.GONE);
                            } else if (arrYoutube_Videos.size() > 0
                                    && arrYoutube_Videos.size() == (50-privateVideoCount)) {
                                //ready to load more data
                                mAdapter_Youtube.notifyDataSetChanged();
                                recyclerView_youtube_video.setVisibility(View.VISIBLE);
                                textView_msg_Youtube.setVisibility(View.GONE);
                            } else {
                                //no data available
                                isVideoLoadComplete = true;
                                // No usable video was found. The message view shows whatever text
                                // it already holds.
                                recyclerView_youtube_video.setVisibility(View.GONE);
                                textView_msg_Youtube.setVisibility(View.VISIBLE);
                            }

                        } else {
                            // An unsuccessful response hides the grid and the progress bar and
                            // shows the message view, while isVideoLoadComplete stays false.
                            recyclerView_youtube_video.setVisibility(View.GONE);
                            progressBar_Youtube.setVisibility(View.GONE);
                            textView_msg_Youtube.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // JSONException is printed, and any other exception is ignored. In both
                        // cases no view state changes after the point of failure.
                        e.printStackTrace();
                    } catch (Exception er) {
                    }
                }

                // Handled the same way as a failed first playlist page: the grid is hidden, and a
                // reachable network ends loading with "Network Problem".
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    //onFail
                    try {
                        recyclerView_youtube_video.setVisibility(View.GONE);
                        progressBar_Youtube.setVisibility(View.GONE);
                        textView_msg_Youtube.setVisibility(View.VISIBLE);
                        CheckInternet mCheckInternet = new CheckInternet();
                        if (mCheckInternet.isNetworkAvailable(YouTubeVideo_PlaylistActivity.this)) {
                            textView_msg_Youtube.setText("Network Problem");
                            isVideoLoadComplete = true;
                        } else {
                            textView_msg_Youtube.setText("No internet connection available.");
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    private void getNewSearchVideos() {
        // Fetches the next search page using the stored token, and appends its rows after removing
        // the placeholder, in the same way as getNewVideos.
        try {
           YoutubeVideo_webservice_Interface mYoutubeVideo_webservice_Interface = YoutubeVideo_webservice_Interface.retrofit.create(YoutubeVideo_webservice_Interface.class);
           // The arguments are the same as in getSearchVideos except the last, which carries the
           // token from the previous page.
           Call<JsonObject> mCall = mYoutubeVideo_webservice_Interface.getYoutubeVideosDataSearch(apiKey, playListID, "snippet,id", "date", "50", nextPageToken);
            mCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    List<YoutubeVideo_Model_New> mNewRow = new ArrayList<>();
                    try {
                        if (response.body() != null) {
                            String mText = response.body().toString();
                            JSONObject mResponse = new JSONObject(mText);
                            if (mResponse.isNull("nextPageToken")) {
                                nextPageToken = "";
                            } else {
                                nextPageToken = mResponse.getString("nextPageToken");
                            }
                            // Resetting here makes the private count apply to this page's rows
                            // only.
                            privateVideoCount = 0;
                            JSONArray itemJson = mResponse.getJSONArray("items");
                            for (int i = 0; i < itemJson.length(); i++) {
                                YoutubeVideo_Model_New youtubeVideo_model = new YoutubeVideo_Model_New();
                                JSONObject mSubItenJSON = itemJson.getJSONObject(i);

                                JSONObject mIDObject = mSubItenJSON.getJSONObject("id");
                                    //If have videoID, then this is video else this in indifferent format
                                    if (mIDObject.has("videoId")) {
                                        String videoID = mIDObject.getString("videoId");
                                        JSONObject snippet_object = mSubItenJSON.getJSONObject("snippet");
                                        String Datetime = snippet_object.getString("publishedAt");
                                        String video_title = snippet_object.getString("title");
                                        if (video_title.equalsIgnoreCase("Private video")) {
                                            privateVideoCount++;
                                        } else {
                                            JSONObject thumbnail = snippet_object.getJSONObject("thumbnails");
                                            JSONObject high_thumbnail = thumbnail.getJSONObject("high");
                                            String image_url = high_thumbnail.getString("url");
                                            youtubeVideo_model.setDatetime(Datetime);
                                            youtubeVideo_model.setVideo_title(video_title);
                                            youtubeVideo_model.setImage_url(image_url);
                                            youtubeVideo_model.setVideoID(videoID);
                                            // Rows are held back from the shared list until the
                                            // placeholder has been removed.
                                            mNewRow.add(youtubeVideo_model);
                                        }
                                    }
                            }
                            // Ends paging when the page is short or carries no token, and still
                            // appends its rows.
                            if (mNewRow.size() > 0 && (mNewRow.size() < (50-privateVideoCount) || nextPageToken.isEmpty())) {
                                //complete Video load fetch
                                isVideoLoadComplete = true;
                                // Removes the placeholder from the end, then inserts the new rows
                                // starting at the old end of the list, as in getNewVideos.
                                arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                                mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                                arrYoutube_Videos.addAll(mNewRow);
                                mAdapter_Youtube.notifyItemRangeInserted(arrYoutube_Videos.size() - mNewRow.size(), mNewRow.size());
                                mAdapter_Youtube.setLoaded();
                            } else if (mNewRow.size() > 0
                                    && mNewRow.size() == (50-privateVideoCount)) {
                                arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                                mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                                arrYoutube_Videos.addAll(mNewRow);
                                mAdapter_Youtube.notifyItemRangeInserted(arrYoutube_Videos.size() - mNewRow.size(), mNewRow.size());
                                mAdapter_Youtube.setLoaded();
                            } else {
                                //no new data available
                                isVideoLoadComplete = true;
                                // Reached when no usable video was found on this page. Only the
                                // placeholder is removed, and paging ends.
                                arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                                mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                                mAdapter_Youtube.setLoaded();
                            }
                        } else {
                            // An unsuccessful response ends paging after the placeholder is
                            // removed.
                            isVideoLoadComplete = true;
                            arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                            mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                            mAdapter_Youtube.setLoaded();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception er) {
                    }
                }

                // The placeholder is removed and the rows already loaded stay. When the network
                // check passes, paging ends; otherwise the offline text is shown and the flag
                // stays false.
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    //onFail
                    try {
                        arrYoutube_Videos.remove(arrYoutube_Videos.size() - 1);
                        mAdapter_Youtube.notifyItemRemoved(arrYoutube_Videos.size());
                        mAdapter_Youtube.setLoaded();
                        progressBar_Youtube.setVisibility(View.GONE);
                        textView_msg_Youtube.setVisibility(View.VISIBLE);
                        CheckInternet mCheckInternet = new CheckInternet();
                        if (mCheckInternet.isNetworkAvailable(YouTubeVideo_PlaylistActivity.this)) {
                            isVideoLoadComplete = true;
                        } else {
                            textView_msg_Youtube.setText("No internet connection available.");
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {
        }
    }
}
