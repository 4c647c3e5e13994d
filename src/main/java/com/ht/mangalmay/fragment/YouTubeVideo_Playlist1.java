/*
 * Shows a list of videos for one category, chosen by the "FILTER" argument. onCreateView matches
 * that label, ignoring case, to a fixed ID and starts one of two asynchronous requests, getVideos
 * or getSearchVideos. Both callbacks parse the JSON reply, skip entries titled "Private video",
 * and append models to arrYoutube_Videos, which is the list the adapter was given. They then
 * notify the adapter and switch between the list, the progress bar and the message text. onResume
 * logs a select-content analytics event that carries the category label.
 */
package com.ht.mangalmay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.ht.mangalmay.R;
import com.ht.mangalmay.adapter.Youtube_Adapter_New;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.ConstantData;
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
 * Each instance shows one category. The label, the ID used to fetch it and the fetched rows are
 * held in fields and filled in from onCreateView.
 */
public class YouTubeVideo_Playlist1 extends Fragment {

    private RecyclerView recyclerView_youtube_video;
    private TextView textView_msg_Youtube;
    private ProgressBar progressBar_Youtube;
    /**
     * playListID holds either a playlist ID or a channel ID, depending on which request method the
     * label selects. chapter keeps the label as received; it is also passed to the adapter and
     * logged in onResume.
     */
    private String playListID, chapter = "";

    private Youtube_Adapter_New mAdapter_Youtube;
    /**
     * The same list object is handed to the adapter in onCreateView and filled later by the
     * response callbacks, so rows appear only once notifyDataSetChanged is called.
     */
    private List<YoutubeVideo_Model_New> arrYoutube_Videos;

    private FirebaseAnalytics mFirebaseAnalytics;

    public YouTubeVideo_Playlist1() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.youtube_video_playlist, container, false);
        recyclerView_youtube_video = ret.findViewById(R.id.recyclerView_youtube_video);
        textView_msg_Youtube = ret.findViewById(R.id.textView_msg_Youtube);
        progressBar_Youtube = ret.findViewById(R.id.progressBar_Youtube);

        // A static value in ConstantData is cleared each time this view is built.
        ConstantData.QuoteNotication = "";
        // A fresh list for each view build means a rebuilt view starts empty and does not keep
        // rows from an earlier response.
        arrYoutube_Videos = new ArrayList<>();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        Bundle result = getArguments();
        // The label is compared ignoring case, so "divine kirtan" selects the same ID as "Divine
        // Kirtan". A label that matches none of the branches starts no request.
        chapter = result.getString("FILTER");

        // Playlist IDs use the playlist items call, channel IDs use the search call
        if (chapter.equalsIgnoreCase("Tatvik Satsang")){
            playListID = "PLDDD8756160D45E2C";
            // Each branch assigns playListID before calling the fetch method, because the request
            // reads the field when it is built.
            getVideos();
        }else if (chapter.equalsIgnoreCase("Divine Kirtan")){
            playListID = "PL798FA17C626E440E";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Real FACTS")){
            playListID = "PLbBmiOH-57U6_rJRW302kAocDT6L2bIl6";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Meditation (Dhyan)")){
            playListID = "PL7BB8EBD4AD9100B6";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Durlabh Satsang")){
            playListID = "PLB2EE9DE24FC6C895";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Bhagwad Geeta Satsang")){
            playListID = "PLbBmiOH-57U5SLn7mn7Xb4H6rkGT8-fdT";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Bhajans (Sureshanandji)")){
            playListID = "PL140E32229EF3F6CA";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Anmol Satsang")){
            playListID = "PL343E054A1576281D";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Short Films")){
            playListID = "PLbBmiOH-57U553vHddrZGO9Z5l2b93Ce-";
            getVideos();
        }else if (chapter.equalsIgnoreCase("YogVashistha Videos")){
            playListID = "PLE05E5501E02FD726";
            getVideos();
        }else if (chapter.equalsIgnoreCase("Latest Videos")){
            playListID = "UCMamNBjyzIR-824ZjntAXmg";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("For Kids")){
            playListID = "UCgshvWNUXUBMEtd2xtUxtYw";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Gurukul Videos")){
            playListID = "UCHylzsjDYqfGbX9LGLAz1yA";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Yuva Seva Sangh")){
            playListID = "UCVly6GHVMJ5DYM4cWtWPVfA";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Women Empowerment")){
            playListID = "UCPLORSCOnMH89-XTIhLAk2A";
            getSearchVideos();
        }else if (chapter.equalsIgnoreCase("Jodhpur Darshan")){
            playListID = "PLbBmiOH-57U5ml_koAcgj0RfC2-OLagXA";
            getVideos();
        }

        // The layout manager and adapter are attached after the request is started. This is fine,
        // because the response is delivered asynchronously and cannot arrive before this method
        // returns.
        recyclerView_youtube_video.setHasFixedSize(true);
        recyclerView_youtube_video.setNestedScrollingEnabled(false);
        recyclerView_youtube_video.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter_Youtube = new Youtube_Adapter_New(getActivity(), arrYoutube_Videos, recyclerView_youtube_video, chapter);
        recyclerView_youtube_video.setAdapter(mAdapter_Youtube);

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, chapter);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    private void getVideos() {
        try {
            // The request is built from the current playListID and the fixed strings "snippet" and
            // "50". It is enqueued, so this method returns at once and the reply arrives later in
            // a callback.
            Call<JsonObject> call = YoutubeVideo_webservice_Interface.retrofit.create(YoutubeVideo_webservice_Interface.class).getYoutubeVideosData("snippet", "50", playListID, "YOUR_YOUTUBE_API_KEY", "");
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        // Retrofit gives a null body for a non-success status, and that takes the
                        // else branch. There the message view is shown with whatever text it
                        // already holds, since setText is not called.
                        if (response.body() != null) {
                            // The Gson body is converted to text and parsed again with org.json. A
                            // missing field raises JSONException, which aborts the whole loop and
                            // is shown as a failure.
                            String mText = response.body().toString();
                            JSONObject root = new JSONObject(mText);

                            // A reply without "items" throws here and is handled as a failure.
                            JSONArray jArray = root.getJSONArray("items");

                            for (int i = 0; i < jArray.length(); i++) {

                                YoutubeVideo_Model_New youtubeVideo_model = new YoutubeVideo_Model_New();

                                JSONObject object = jArray.getJSONObject(i);
                                JSONObject jsonObject = object.getJSONObject("snippet");

                                String publishedAt = jsonObject.getString("publishedAt");
                                String title = jsonObject.getString("title");

                                // Titles equal to "Private video", in any case, are skipped before
                                // the thumbnail and resourceId are read, so those fields are never
                                // read for them.
                                if (!title.equalsIgnoreCase("Private video")){

                                    JSONObject thumbnails = jsonObject.getJSONObject("thumbnails");
                                    // Only the "high" thumbnail is used. An item without it
                                    // throws, which ends the parse for all remaining items.
                                    JSONObject high = thumbnails.getJSONObject("high");
                                    String image_url = high.getString("url");

                                    // Here the video ID comes from snippet.resourceId, unlike
                                    // getSearchVideos, which reads it from the item's id object.
                                    JSONObject resourceId = jsonObject.getJSONObject("resourceId");
                                    String videoID = resourceId.getString("videoId");

                                    youtubeVideo_model.setDatetime(publishedAt);
                                    youtubeVideo_model.setVideo_title(title);
                                    youtubeVideo_model.setImage_url(image_url);
                                    youtubeVideo_model.setVideoID(videoID);

                                    // Rows are appended in the order the reply lists them.
                                    arrYoutube_Videos.add(youtubeVideo_model);

                                }
                            }

                            // For example, a reply of 50 items that are all private videos leaves
                            // the list empty, so the message is shown instead of the list.
                            if (arrYoutube_Videos.size() > 0) {
                                mAdapter_Youtube.notifyDataSetChanged();
                                recyclerView_youtube_video.setVisibility(View.VISIBLE);
                                progressBar_Youtube.setVisibility(View.GONE);
                                textView_msg_Youtube.setVisibility(View.GONE);
                            } else {
                                recyclerView_youtube_video.setVisibility(View.GONE);
                                progressBar_Youtube.setVisibility(View.GONE);
                                textView_msg_Youtube.setVisibility(View.VISIBLE);
                            }

                        } else {
                            recyclerView_youtube_video.setVisibility(View.GONE);
                            progressBar_Youtube.setVisibility(View.GONE);
                            textView_msg_Youtube.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The exception goes to onFailure, so the connectivity check there chooses
                        // the message text. Rows added before the failing item stay in the list,
                        // but the list view is hidden.
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    try {
                        recyclerView_youtube_video.setVisibility(View.GONE);
                        progressBar_Youtube.setVisibility(View.GONE);
                        textView_msg_Youtube.setVisibility(View.VISIBLE);
                        CheckInternet ch = new CheckInternet();
                        // Connectivity is checked only after the failure, to pick between the two
                        // message texts.
                        boolean isConnected = ch.isNetworkAvailable(getActivity());
                        if (isConnected) {
                            textView_msg_Youtube.setText("Network Problem");
                        } else {
                            textView_msg_Youtube.setText("No internet connection available.");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    private void getSearchVideos() {
        try {
            // The request is built from the channel ID in playListID. It asks for "snippet,id"
            // because the loop below reads both the id and the snippet object of each item. The
            // fixed strings "date" and "50" are passed as given.
            Call<JsonObject> call = YoutubeVideo_webservice_Interface.retrofit.create(YoutubeVideo_webservice_Interface.class).getYoutubeVideosDataSearch("YOUR_YOUTUBE_API_KEY", playListID, "snippet,id", "date", "50", "");
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    try {
                        if (response.body() != null) {
                            String mText = response.body().toString();
                            JSONObject root = new JSONObject(mText);

                            JSONArray jArray = root.getJSONArray("items");

                            for (int i = 0; i < jArray.length(); i++) {

                                YoutubeVideo_Model_New youtubeVideo_model = new YoutubeVideo_Model_New();

                                JSONObject object = jArray.getJSONObject(i);
                                JSONObject jsonObjectID = object.getJSONObject("id");
                                // Search results also contain channels and playlists; keep only videos
                                if (jsonObjectID.has("videoId")) {
                                    String videoID = jsonObjectID.getString("videoId");

                                    // The snippet is read only for items that carry a videoId, so
                                    // entries without one are never checked for a snippet.
                                    JSONObject jsonObject = object.getJSONObject("snippet");

                                    String publishedAt = jsonObject.getString("publishedAt");
                                    String title = jsonObject.getString("title");

                                    if (!title.equalsIgnoreCase("Private video")){

                                        JSONObject thumbnails = jsonObject.getJSONObject("thumbnails");
                                        JSONObject high = thumbnails.getJSONObject("high");
                                        // As in getVideos, only the "high" thumbnail is read, and
                                        // a missing one aborts the whole parse.
                                        String image_url = high.getString("url");

                                        youtubeVideo_model.setDatetime(publishedAt);
                                        youtubeVideo_model.setVideo_title(title);
                                        youtubeVideo_model.setImage_url(image_url);
                                        youtubeVideo_model.setVideoID(videoID);
                                        arrYoutube_Videos.add(youtubeVideo_model);

                                    }
                                }
                            }

                            // The outcome rule matches getVideos: any kept video shows the list,
                            // and none shows the message.
                            if (arrYoutube_Videos.size() > 0) {
                                mAdapter_Youtube.notifyDataSetChanged();
                                recyclerView_youtube_video.setVisibility(View.VISIBLE);
                                progressBar_Youtube.setVisibility(View.GONE);
                                textView_msg_Youtube.setVisibility(View.GONE);
                            } else {
                                recyclerView_youtube_video.setVisibility(View.GONE);
                                progressBar_Youtube.setVisibility(View.GONE);
                                textView_msg_Youtube.setVisibility(View.VISIBLE);
                            }

                        } else {
                            recyclerView_youtube_video.setVisibility(View.GONE);
                            progressBar_Youtube.setVisibility(View.GONE);
                            textView_msg_Youtube.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // As in getVideos, the parse error is shown through the connectivity-based
                        // message in onFailure.
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    try {
                        recyclerView_youtube_video.setVisibility(View.GONE);
                        progressBar_Youtube.setVisibility(View.GONE);
                        textView_msg_Youtube.setVisibility(View.VISIBLE);
                        CheckInternet ch = new CheckInternet();
                        boolean isConnected = ch.isNetworkAvailable(getActivity());
                        if (isConnected) {
                            textView_msg_Youtube.setText("Network Problem");
                        } else {
                            textView_msg_Youtube.setText("No internet connection available.");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }
}
