/*
 * Sends a notification tap to a screen chosen by the "Note_type" extra. "yoga" opens the fragment
 * host at page "0". A fixed set of satsang, kirtan, Geeta and bhajan types open the YouTube
 * playlist screen with a "FILTER" extra. Every other value opens the main screen. The activity
 * finishes right after starting its target.
 */
package com.ht.mangalmay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ht.mangalmay.fragment_activity.YouTubeVideo_PlaylistActivity;

/**
 * Opened from TimeServiceForQuote's notification: opens the screen its "Note_type" extra names,
 * then finishes.
 */
public class DummyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // String.valueOf turns a missing extra into the text "null", which falls to the default
        // case instead of making the switch throw.
        String noteType = String.valueOf(getIntent().getStringExtra("Note_type"));
        // The playlist intent is the starting target: the filter cases only add an extra to it,
        // while "yoga" and the default replace it.
        Intent intent = new Intent(this, YouTubeVideo_PlaylistActivity.class);
        switch (noteType) {
            case "yoga":
                intent = new Intent(this, FragViewActivity.class).putExtra("frag_value", "0");
                break;
            case "Tatvik Satsang":
            case "Divine Kirtan":
            case "Durlabh Satsang":
                intent.putExtra("FILTER", noteType);
                break;
            // the playlist screen's names for these two
            case "Geeta Satsang":
                intent.putExtra("FILTER", "Bhagwad Geeta Satsang");
                break;
            case "bhajans":
                intent.putExtra("FILTER", "Bhajans (Sureshanandji)");
                break;
            default:
                // "sandhya", "reminder" and any other
                intent = new Intent(this, MainActivity.class);
                break;
        }
        startActivity(intent);
        finish();
    }
}
