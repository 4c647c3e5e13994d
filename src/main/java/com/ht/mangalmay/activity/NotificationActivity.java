/*
 * Fetches the notification list from the server once per creation and shows it in a vertical
 * RecyclerView, or shows a message instead. The reply arrives asynchronously in the Callback,
 * which both hides the progress bar and chooses between the list and the message. onFailure also
 * handles any exception raised while showing a reply, so a bad reply and a failed request end in
 * the same screen state. The back arrow and the system back both start MainActivity and finish
 * this screen. onResume logs an analytics select-content event named "Notification" each time the
 * screen comes to the front.
 */
package com.ht.mangalmay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ht.mangalmay.R;
import com.ht.mangalmay.adapter.NotificationAdapter;
import com.ht.mangalmay.helper.CheckInternet;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends AppCompatActivity {

    private RecyclerView recyclerView_noti;
    /**
     * Filled only by addAll in the reply callback and never cleared, which holds because the
     * request is made only once, from onCreate.
     */
    private List<NotificationModel> listNotificationModel;
    private TextView textView_msg_noti;
    private ProgressBar progressBar_noti;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        recyclerView_noti = findViewById(R.id.recyclerView_noti);
        textView_msg_noti = findViewById(R.id.textView_msg_noti);
        progressBar_noti = findViewById(R.id.progressBar_noti);
        ImageView imageView_back = findViewById(R.id.imageView_back);

        // The back arrow opens MainActivity and finishes this screen, so leaving it always lands
        // on the main screen rather than on whatever was below.
        imageView_back.setOnClickListener(v -> {
            Intent intent = new Intent(NotificationActivity.this,MainActivity.class);
            startActivity(intent);
            finish();
        });

        listNotificationModel = new ArrayList<>();

        recyclerView_noti.setHasFixedSize(true);
        recyclerView_noti.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NotificationActivity.this);
        recyclerView_noti.setLayoutManager(linearLayoutManager);

        getNotificationData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Notification");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "text");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
    private void getNotificationData(){
        try {
            // Builds a service proxy from the shared static Retrofit instance each time a fetch is
            // made.
            RetrofitInterface service = RetrofitInterface.retrofit.create(RetrofitInterface.class);

            retrofit2.Call<List<NotificationModel>> retrofitCall = service.getNotificationDetail();

            // Retrofit on Android runs these callbacks on the main thread, which is why they
            // change views directly.
            retrofitCall.enqueue(new Callback<List<NotificationModel>>() {
                @Override
                public void onResponse(retrofit2.Call<List<NotificationModel>> call, Response<List<NotificationModel>> response) {
                    try {
                        // response.body() is null on a non-2xx reply, so addAll throws and the
                        // catch below shows it as a failed call.
                        listNotificationModel.addAll(response.body());
                        progressBar_noti.setVisibility(View.GONE);
                        // An empty list gets no adapter; the message keeps whatever text the
                        // layout gives it, because only onFailure sets its text.
                        if (listNotificationModel.size() > 0) {
                            NotificationAdapter notificationAdapter = new NotificationAdapter(NotificationActivity.this, listNotificationModel);
                            recyclerView_noti.setAdapter(notificationAdapter);
                            recyclerView_noti.setVisibility(View.VISIBLE);
                            textView_msg_noti.setVisibility(View.GONE);
                        } else {
                            recyclerView_noti.setVisibility(View.GONE);
                            textView_msg_noti.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Handing the exception to onFailure reuses its view handling, so the
                        // message then depends on whether a network is available.
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<List<NotificationModel>> call, Throwable t) {
                    try {
                        textView_msg_noti.setVisibility(View.VISIBLE);
                        progressBar_noti.setVisibility(View.GONE);
                        recyclerView_noti.setVisibility(View.GONE);
                        // The connectivity check picks the text: with a network the reply is taken
                        // as empty, and without one the missing connection is reported.
                        if (new CheckInternet().isNetworkAvailable(NotificationActivity.this)) {
                            textView_msg_noti.setText("No Data available.");
                        } else {
                            textView_msg_noti.setText("No Internet connection available.");
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
        }catch (Exception ignored){

        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then MainActivity is started just as with the
        // back arrow.
        super.onBackPressed();
        Intent intent = new Intent(NotificationActivity.this,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
