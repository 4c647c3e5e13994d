package com.ht.mangalmay;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the YouTube video whose id is the "urlCode" extra in its embed page, under the "screen"
 * extra as heading (may be null).
 */
public class View_Youtube_Video extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_youtube_video);
        TextView textView_video_heading = findViewById(R.id.textView_video_heading);
        WebView webView_video = findViewById(R.id.webView_video);

        textView_video_heading.setText(getIntent().getStringExtra("screen"));
        // The embed page runs its player in JavaScript, so without this it does not play.
        webView_video.getSettings().setJavaScriptEnabled(true);
        // the embed player needs a chrome client for its video view
        webView_video.setWebChromeClient(new WebChromeClient());
        // A missing urlCode extra is concatenated as the text "null".
        webView_video.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("urlCode"));
    }
}
