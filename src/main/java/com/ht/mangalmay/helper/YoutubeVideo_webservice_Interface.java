/*
 * Retrofit calls for listing a playlist's items and for searching a channel's videos, sharing one
 * client that parses replies into JsonObject.
 */
package com.ht.mangalmay.helper;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

// YouTube Data API v3
public interface YoutubeVideo_webservice_Interface {

    /**
     * pageToken selects the page after the one a previous reply named; maxResults caps the number
     * of items per page.
     */
    @GET("playlistItems")
    Call<JsonObject> getYoutubeVideosData(
            @Query("part") String part,
            @Query("maxResults") String maxResults,
            @Query("playlistId") String playlistId,
            @Query("key") String key,
            @Query("pageToken") String pageToken
    );

    /**
     * The order value sets how results are sorted, such as by date; paging works through pageToken
     * as for playlistItems.
     */
    @GET("search")
    Call<JsonObject> getYoutubeVideosDataSearch(
            @Query("key") String key,
            @Query("channelId") String channelId,
            @Query("part") String part,
            @Query("order") String order,
            @Query("maxResults") String maxResults,
            @Query("pageToken") String pageToken
    );

    /**
     * A static interface field, built once and shared; Retrofit requires the base URL to end in
     * "/".
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://www.googleapis.com/youtube/v3/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();
}
