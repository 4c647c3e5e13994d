/*
 * Retrofit description of the video list endpoint, with a shared Retrofit client that parses
 * replies into Gson JsonObjects.
 */
package com.ht.mangalmay.helper;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HariomApiInterface {

    // {"videolist":[{video_title, display_thumb, video_url}, ...]}
    @GET("videos.php")
    Call<JsonObject> getVideosData(
            @Query("type") String type,
            @Query("action") String action,
            @Query("status") String status,
            @Query("category_id") String category_id,
            @Query("orderby") String orderby,
            @Query("order") String order,
            @Query("page") String page,
            @Query("limit") String limit
    );

    /**
     * Interface fields are static and final, so this client is built once, when the interface is
     * first initialised, and shared by all callers. Services come from
     * retrofit.create(HariomApiInterface.class).
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://hariom-video.example/api/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();
}
