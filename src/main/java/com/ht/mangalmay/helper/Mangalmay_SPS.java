package com.ht.mangalmay.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: whether the live stream is what plays, which list the player was
 * started from, and the app language.
 */
public class Mangalmay_SPS {

    private final SharedPreferences sps;

    public Mangalmay_SPS(Context context) {
        sps = context.getSharedPreferences("Mangalmay_SharedPreference", Context.MODE_PRIVATE);
    }

    public boolean get_live_audio() {
        return sps.getBoolean("live_audio", false);
    }

    public void set_live_audio(boolean live_audio) {
        // apply() writes the file in the background, but reads through these preferences see the
        // new value at once.
        sps.edit().putBoolean("live_audio", live_audio).apply();
    }

    public int get_playerListNo() {
        // 0 when no list number has been stored.
        return sps.getInt("playerListNo", 0);
    }

    public void set_playerListNo(int listNo) {
        sps.edit().putInt("playerListNo", listNo).apply();
    }

    public String getAppLanguage() {
        return sps.getString("app_language", "en");
    }
}
