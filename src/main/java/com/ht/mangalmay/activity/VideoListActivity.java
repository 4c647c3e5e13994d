/*
 * Shows ten horizontal rows of videos, each filled from a separate Retrofit request for one
 * category id, with each request started only after the previous one has finished. onCreate binds
 * the views, creates one empty list per row and wraps it in a MyVideosAdapter, then starts the
 * chain with id "2" if the network check passes. Each response callback parses "videolist" into
 * the list for its id, reveals that row when the list has items, and hands the id to
 * loadNextCategory, which picks the next id and calls getYouTubeVideo again. The lists, adapters
 * and views are shared fields that the callbacks change in place. The only record of progress is
 * the id passed from one call to the next.
 */
package com.ht.mangalmay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ht.mangalmay.R;
import com.ht.mangalmay.adapter.MyVideosAdapter;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.HariomApiInterface;
import com.ht.mangalmay.helper.Item_Space_Decoration;
import com.ht.mangalmay.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen with ten horizontal video rows, one per category id. The rows are filled one request at a
 * time, in the fixed order set by loadNextCategory, starting from "2".
 */
public class VideoListActivity extends AppCompatActivity
{
    /**
     * One recycler per category row. The code here only ever sets a row VISIBLE, and only after
     * its list has at least one item, so a row whose category returns nothing keeps whatever
     * visibility the layout gives it.
     */
    private RecyclerView recyclerSatSangSudha, recyclerTatvikSatsang, recyclerDhyan,
            recyclerQuestionAnswers, recyclerSureshanandJiSatsang, recyclerGurubhaktiYog,
            recyclerKirtanVideos, recyclerBhajan, recyclerImportantTips, recyclerForKidsCelibacy;
    /**
     * Each adapter is built in onCreate over its matching list but is not attached to its recycler
     * until that list has items.
     */
    private MyVideosAdapter satSangSudhaAdapter, tatvikSatsangAdapter, dhyanAdapter, questionAnswersAdapter,
            sureshanandJiSatsangAdapter, gurubhaktiYogAdapter, kirtanAdapter, bhajanAdapter, importantTipsAdapter,
            forKidsCelibacyAdapter;
    /**
     * Row titles, each made VISIBLE in the same step as its recycler.
     */
    private TextView bhajan, dhyan, forKidsCelibacy, gurubhaktiYog, importantTips, kirtanVideos, questionAnswers, satSangSudha,
            sureshanandJiSatsang, tatvikSatsang;

    private ImageView backArrow;
    /**
     * Set to GONE by the first category that yields items, and the later rows set it GONE again
     * with no further effect. Nothing else hides it, so if every category returns empty or fails,
     * it stays as the layout left it.
     */
    private ProgressBar progressV;

    private String url;

    /**
     * One list per row, filled by getYouTubeVideo according to its category id. Items are only
     * appended and never cleared, and each id is requested once per screen, so each list holds at
     * most one response's items.
     */
    private List<VideoModel> listSatSangSudha, listTatvik, listDhyan, listQuesAns, listSureshJi, listGuru, listKirtan,
            listBhajan, listTips, listKids;

    /**
     * Sets up all ten rows with the same layout settings, then either starts the category chain
     * or, without a network, returns to MainActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        progressV = findViewById(R.id.progressV);
        satSangSudha = findViewById(R.id.satSangSudha);
        recyclerSatSangSudha = findViewById(R.id.recyclerSatSangSudha);
        tatvikSatsang = findViewById(R.id.tatvikSatsang);
        recyclerTatvikSatsang = findViewById(R.id.recyclerTatvikSatsang);
        dhyan = findViewById(R.id.dhyan);
        recyclerDhyan = findViewById(R.id.recyclerDhyan);
        questionAnswers = findViewById(R.id.questionAnswers);
        recyclerQuestionAnswers = findViewById(R.id.recyclerQuestionAnswers);
        sureshanandJiSatsang = findViewById(R.id.sureshanandJiSatsang);
        recyclerSureshanandJiSatsang = findViewById(R.id.recyclerSureshanandJiSatsang);
        gurubhaktiYog = findViewById(R.id.gurubhaktiYog);
        recyclerGurubhaktiYog = findViewById(R.id.recyclerGurubhaktiYog);
        kirtanVideos = findViewById(R.id.kirtanVideos);
        recyclerKirtanVideos = findViewById(R.id.recyclerKirtanVideos);
        bhajan = findViewById(R.id.bhajan);
        recyclerBhajan = findViewById(R.id.recyclerBhajan);
        importantTips = findViewById(R.id.importantTips);
        recyclerImportantTips = findViewById(R.id.recyclerImportantTips);
        forKidsCelibacy = findViewById(R.id.forKidsCelibacy);
        recyclerForKidsCelibacy = findViewById(R.id.recyclerForKidsCelibacy);
        backArrow = findViewById(R.id.backArrow);

        // The lists must exist before the adapters at the block further down, which are
        // constructed over them, and before any request writes into them.
        listSatSangSudha = new ArrayList<>();
        listTatvik = new ArrayList<>();
        listDhyan = new ArrayList<>();
        listQuesAns = new ArrayList<>();
        listSureshJi = new ArrayList<>();
        listGuru = new ArrayList<>();
        listKirtan = new ArrayList<>();
        listBhajan = new ArrayList<>();
        listTips = new ArrayList<>();
        listKids = new ArrayList<>();

        // Finishing here makes isFinishing() true, so when the request still in flight comes back,
        // loadNextCategory stops the chain instead of requesting the next category.
        backArrow.setOnClickListener(view -> {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        });

        // Each row scrolls horizontally and is not reversed. setHasFixedSize tells RecyclerView
        // that content changes do not alter the view's own size, and turning off nested scrolling
        // keeps the row from taking part in a parent's nested scroll. The next nine blocks repeat
        // the same three settings for the other rows.
        recyclerSatSangSudha.setHasFixedSize(true);
        recyclerSatSangSudha.setNestedScrollingEnabled(false);
        recyclerSatSangSudha.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerTatvikSatsang.setHasFixedSize(true);
        recyclerTatvikSatsang.setNestedScrollingEnabled(false);
        recyclerTatvikSatsang.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerDhyan.setHasFixedSize(true);
        recyclerDhyan.setNestedScrollingEnabled(false);
        recyclerDhyan.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerQuestionAnswers.setHasFixedSize(true);
        recyclerQuestionAnswers.setNestedScrollingEnabled(false);
        recyclerQuestionAnswers.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerSureshanandJiSatsang.setHasFixedSize(true);
        recyclerSureshanandJiSatsang.setNestedScrollingEnabled(false);
        recyclerSureshanandJiSatsang.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerGurubhaktiYog.setHasFixedSize(true);
        recyclerGurubhaktiYog.setNestedScrollingEnabled(false);
        recyclerGurubhaktiYog.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerKirtanVideos.setHasFixedSize(true);
        recyclerKirtanVideos.setNestedScrollingEnabled(false);
        recyclerKirtanVideos.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerBhajan.setHasFixedSize(true);
        recyclerBhajan.setNestedScrollingEnabled(false);
        recyclerBhajan.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerImportantTips.setHasFixedSize(true);
        recyclerImportantTips.setNestedScrollingEnabled(false);
        recyclerImportantTips.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        recyclerForKidsCelibacy.setHasFixedSize(true);
        recyclerForKidsCelibacy.setNestedScrollingEnabled(false);
        recyclerForKidsCelibacy.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        // Adapters are created now, but setAdapter is called only in the response handler, once
        // there is data to show.
        satSangSudhaAdapter = new MyVideosAdapter(this, listSatSangSudha);
        tatvikSatsangAdapter = new MyVideosAdapter(this, listTatvik);
        dhyanAdapter = new MyVideosAdapter(this, listDhyan);
        questionAnswersAdapter = new MyVideosAdapter(this, listQuesAns);
        sureshanandJiSatsangAdapter = new MyVideosAdapter(this, listSureshJi);
        gurubhaktiYogAdapter = new MyVideosAdapter(this, listGuru);
        kirtanAdapter = new MyVideosAdapter(this, listKirtan);
        bhajanAdapter = new MyVideosAdapter(this, listBhajan);
        importantTipsAdapter = new MyVideosAdapter(this, listTips);
        forKidsCelibacyAdapter = new MyVideosAdapter(this, listKids);

        CheckInternet checkInternet = new CheckInternet();

        // Connectivity is checked once, before the first request. It is not checked again for the
        // later categories, whose failures are handled in the callbacks instead.
        boolean net = checkInternet.isNetworkAvailable(this);

        if (net)
        {
            // Only the first id is named here. Every later id comes from loadNextCategory, so the
            // order of the rows' requests is defined in that one method.
            getYouTubeVideo("2");
        }
        else
        {
            // With no network, no request is made at all: the screen shows a short message, opens
            // MainActivity and finishes.
            Toast.makeText(this, "No internet connection available.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }

    }

    /**
     * Going back explicitly opens MainActivity and finishes this screen. As with the back arrow,
     * being finished makes loadNextCategory stop the chain after the current request returns.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Requests one category's video list and routes the parsed items into the list for that id.
     * Every outcome calls loadNextCategory: results, an empty list, a null body, a parse exception
     * or a network failure. That keeps one bad category from stopping the rows after it. An id not
     * matched below is requested, but its items are dropped and no row changes.
     */
    private void getYouTubeVideo(final String categoryId)
    {
        try
        {
            // A new interface proxy is created from the shared static Retrofit instance on every
            // category request.
            final HariomApiInterface youTubeInterface = HariomApiInterface.retrofit.create(HariomApiInterface.class);
            // Only the fourth argument changes between calls. The rest, including the
            // "date_created"/"DESC" ordering, are the same for every category.
            Call<JsonObject> call = youTubeInterface.getVideosData("video", "categorydetailvideo",
                    "1", categoryId, "date_created", "DESC",
                    "1", "30");
            // enqueue returns at once and the request runs in the background. On Android, Retrofit
            // delivers onResponse and onFailure on the main thread by default, which is what lets
            // the callbacks below touch views directly.
            call.enqueue(new Callback<JsonObject>()
            {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response)
                {
                    try
                    {
                        // Each array element is turned back into a JSON string and parsed by Gson
                        // into a VideoModel, one item at a time.
                        Gson gson = new Gson();
                        JsonObject object;
                        // A null body skips parsing but still goes on to the visibility step and
                        // then loadNextCategory. The row stays hidden because its list gets
                        // nothing.
                        if (response != null && response.body() != null)
                        {
                            object = response.body().getAsJsonObject();
                            // If the body has no "videolist" key, get returns null and
                            // getAsJsonArray throws. The catch below then moves on to the next
                            // category without revealing this row.
                            JsonArray jsonArray = object.get("videolist").getAsJsonArray();
                            // An empty array adds nothing, so the list stays empty and the size
                            // check further down leaves the row hidden.
                            if (jsonArray.size() > 0)
                            {
                                for (JsonElement jsonElement : jsonArray)
                                {
                                    // The id is compared again for every element, so all items of
                                    // one response go to the same list. For example, with
                                    // categoryId "25" each element is appended to listDhyan.
                                    if (categoryId.equalsIgnoreCase("2"))
                                    {
                                        listSatSangSudha.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("9"))
                                    {
                                        listTatvik.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("25"))
                                    {
                                        listDhyan.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("51"))
                                    {
                                        listQuesAns.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("5"))
                                    {
                                        listSureshJi.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("74"))
                                    {
                                        listGuru.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("15"))
                                    {
                                        listKirtan.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("3"))
                                    {
                                        listBhajan.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("46"))
                                    {
                                        listTips.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                    else if (categoryId.equalsIgnoreCase("23"))
                                    {
                                        listKids.add(gson.fromJson(jsonElement.getAsJsonObject().toString(),
                                                VideoModel.class));
                                    }
                                }
                            }
                        }

                        // This second chain of id checks picks the row to reveal, and it runs only
                        // after all items have been added. If parsing throws partway through the
                        // loop, the items added so far stay in the list but this step is skipped,
                        // so the row is not shown.
                        if (categoryId.equalsIgnoreCase("2"))
                        {
                            if (listSatSangSudha.size() > 0)
                            {
                                // The progress bar is hidden by whichever category first produces
                                // items, not by the end of the whole chain.
                                progressV.setVisibility(View.GONE);
                                recyclerSatSangSudha.setVisibility(View.VISIBLE);
                                satSangSudha.setVisibility(View.VISIBLE);
                                // addItemDecoration adds a new decoration on each call. Because
                                // each id is requested once, each row gets exactly one. The item
                                // count passed in is the list size at this moment; for example, a
                                // response with 30 items passes 30.
                                recyclerSatSangSudha.addItemDecoration(new Item_Space_Decoration(16,
                                        listSatSangSudha.size(), 1));
                                // Attaching the adapter only now means an empty row never gets an
                                // adapter. notifyDataSetChanged then makes the adapter rebind from
                                // the list that was just filled.
                                recyclerSatSangSudha.setAdapter(satSangSudhaAdapter);
                                satSangSudhaAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("9"))
                        {
                            if (listTatvik.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerTatvikSatsang.setVisibility(View.VISIBLE);
                                tatvikSatsang.setVisibility(View.VISIBLE);
                                recyclerTatvikSatsang.addItemDecoration(new Item_Space_Decoration(16,
                                        listTatvik.size(), 1));
                                recyclerTatvikSatsang.setAdapter(tatvikSatsangAdapter);
                                tatvikSatsangAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("25"))
                        {
                            if (listDhyan.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerDhyan.setVisibility(View.VISIBLE);
                                dhyan.setVisibility(View.VISIBLE);
                                recyclerDhyan.addItemDecoration(new Item_Space_Decoration(16,
                                        listDhyan.size(), 1));
                                recyclerDhyan.setAdapter(dhyanAdapter);
                                dhyanAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("51"))
                        {
                            if (listQuesAns.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerQuestionAnswers.setVisibility(View.VISIBLE);
                                questionAnswers.setVisibility(View.VISIBLE);
                                recyclerQuestionAnswers.addItemDecoration(new Item_Space_Decoration(16,
                                        listQuesAns.size(), 1));
                                recyclerQuestionAnswers.setAdapter(questionAnswersAdapter);
                                questionAnswersAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("5"))
                        {
                            if (listSureshJi.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerSureshanandJiSatsang.setVisibility(View.VISIBLE);
                                sureshanandJiSatsang.setVisibility(View.VISIBLE);
                                recyclerSureshanandJiSatsang.addItemDecoration(new Item_Space_Decoration(16,
                                        listSureshJi.size(), 1));
                                recyclerSureshanandJiSatsang.setAdapter(sureshanandJiSatsangAdapter);
                                sureshanandJiSatsangAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("74"))
                        {
                            if (listGuru.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerGurubhaktiYog.setVisibility(View.VISIBLE);
                                gurubhaktiYog.setVisibility(View.VISIBLE);
                                recyclerGurubhaktiYog.addItemDecoration(new Item_Space_Decoration(16,
                                        listGuru.size(), 1));
                                recyclerGurubhaktiYog.setAdapter(gurubhaktiYogAdapter);
                                gurubhaktiYogAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("15"))
                        {
                            if (listKirtan.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerKirtanVideos.setVisibility(View.VISIBLE);
                                kirtanVideos.setVisibility(View.VISIBLE);
                                recyclerKirtanVideos.addItemDecoration(new Item_Space_Decoration(16,
                                        listKirtan.size(), 1));
                                recyclerKirtanVideos.setAdapter(kirtanAdapter);
                                kirtanAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("3"))
                        {
                            if (listBhajan.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerBhajan.setVisibility(View.VISIBLE);
                                bhajan.setVisibility(View.VISIBLE);
                                recyclerBhajan.addItemDecoration(new Item_Space_Decoration(16,
                                        listBhajan.size(), 1));
                                recyclerBhajan.setAdapter(bhajanAdapter);
                                bhajanAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("46"))
                        {
                            if (listTips.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerImportantTips.setVisibility(View.VISIBLE);
                                importantTips.setVisibility(View.VISIBLE);
                                recyclerImportantTips.addItemDecoration(new Item_Space_Decoration(16,
                                        listTips.size(), 1));
                                recyclerImportantTips.setAdapter(importantTipsAdapter);
                                importantTipsAdapter.notifyDataSetChanged();
                            }
                        }
                        else if (categoryId.equalsIgnoreCase("23"))
                        {
                            if (listKids.size() > 0)
                            {
                                progressV.setVisibility(View.GONE);
                                recyclerForKidsCelibacy.setVisibility(View.VISIBLE);
                                forKidsCelibacy.setVisibility(View.VISIBLE);
                                recyclerForKidsCelibacy.addItemDecoration(new Item_Space_Decoration(16,
                                        listKids.size(), 1));
                                recyclerForKidsCelibacy.setAdapter(forKidsCelibacyAdapter);
                                forKidsCelibacyAdapter.notifyDataSetChanged();
                            }
                        }

                        // Reached after both the parse and the reveal steps, whether or not
                        // anything was added, so an empty or null response still advances the
                        // chain.
                        loadNextCategory(categoryId);
                    }
                    catch (Exception e)
                    {
                        // Any exception while parsing or updating views also advances the chain,
                        // so one malformed response cannot stall the rows after it.
                        loadNextCategory(categoryId);
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t)
                {
                    // A transport failure such as a timeout or no connection skips this row and
                    // requests the next id, with no retry and no message.
                    loadNextCategory(categoryId);
                }
            });
        }
        catch (Exception e)
        {
            // Thrown only if building or enqueuing the call fails. The next category is then
            // requested at once on the same thread, without waiting for a callback.
            loadNextCategory(categoryId);
        }
    }

    // Loads the next category in the fixed sequence once the current one is done
    private void loadNextCategory(String categoryId)
    {
        // Once the screen is left, no further category is requested.
        if (isFinishing())
            return;
        // Maps each id to the one requested after it: 2, 9, 25, 51, 5, 74, 15, 3, 46, 23. For
        // example, after "51" finishes, "5" is requested. "23" and any id not listed match no
        // branch, so the chain ends there, after ten requests in the normal case. Reordering the
        // rows' loading means editing only this mapping, but every id must still appear in
        // getYouTubeVideo or its items are dropped.
        if (categoryId.equalsIgnoreCase("2"))
        {
            getYouTubeVideo("9");
        }
        else if (categoryId.equalsIgnoreCase("9"))
        {
            getYouTubeVideo("25");
        }
        else if (categoryId.equalsIgnoreCase("25"))
        {
            getYouTubeVideo("51");
        }
        else if (categoryId.equalsIgnoreCase("51"))
        {
            getYouTubeVideo("5");
        }
        else if (categoryId.equalsIgnoreCase("5"))
        {
            getYouTubeVideo("74");
        }
        else if (categoryId.equalsIgnoreCase("74"))
        {
            getYouTubeVideo("15");
        }
        else if (categoryId.equalsIgnoreCase("15"))
        {
            getYouTubeVideo("3");
        }
        else if (categoryId.equalsIgnoreCase("3"))
        {
            getYouTubeVideo("46");
        }
        else if (categoryId.equalsIgnoreCase("46"))
        {
            getYouTubeVideo("23");
        }
    }
}
