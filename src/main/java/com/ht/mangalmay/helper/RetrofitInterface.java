/*
 * Declares the app's HTTP GET endpoints as a Retrofit service. Relative paths resolve against the
 * base URL of the shared Retrofit instance held in this interface. Gson turns each JSON response
 * into the declared model lists. Each @Query argument becomes a named query-string parameter.
 */
package com.ht.mangalmay.helper;

import com.google.gson.JsonArray;
import com.ht.mangalmay.model.EventModel;
import com.ht.mangalmay.model.NotificationModel;
import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.model.SatsangModel;
import com.ht.mangalmay.model.Youtube_Video_Model;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RetrofitInterface {

    @GET("webservices/get_bhajans.php")
    Call<List<SandhyaModel>> getBhajanDetail(
            @Query("index") String index,
            @Query("type") String type
    );

    @GET("webservices/get_tatvik_gunjan.php")
    Call<List<SandhyaModel>> getTatvikDetail(
            @Query("index") String index,
            @Query("type") String type
    );

    /**
     * Parameter order here is type then index, the reverse of the two methods above, so check
     * positional arguments when calling.
     */
    @GET("webservices/mangalmay_webservice_select_test.php")
    Call<List<SandhyaModel>> getSandhyaYogData(
            @Query("type") String type,
            @Query("index") String index
    );

    @GET("webservices/audio_search_on_date.php")
    Call<List<SandhyaModel>> getSearchData(
            @Query("date") String date
    );

    @GET("webservices/push_view.php")
    Call<List<NotificationModel>> getNotificationDetail(
    );

    @GET("webservices/view_videos.php")
    Call<List<Youtube_Video_Model>> getYoutubeVideosData(
            @Query("index") String index
    );
    @GET("masteradmin/events/json.php")
    Call<List<EventModel>> getEventDetail(
    );

    /**
     * Returns the raw Gson JsonArray rather than mapping it to a model class.
     */
    @GET("webservices/version.php")
    Call<JsonArray>getCurrentLiveAppVersion();

    @GET("webservices/view_videos_pdo.php")
    Call<List<SatsangModel>> get_satsang_videos();

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * Interface fields are implicitly public static final, so this one Retrofit instance is built
     * once when the interface is initialised. Retrofit requires its base URL to end with a slash.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://satsang-media.example/mangalmay/")
            .addConverterFactory(GsonConverterFactory.create())
            .build();
}
