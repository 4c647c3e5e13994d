package com.ht.mangalmay.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ht.mangalmay.model.SandhyaModel;

import java.util.ArrayList;

/**
 * The playlist handed to MediaPlayerService: the list as JSON and the index to start at.
 */
public class StorageUtil {

    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences("com.ht.mangalmay.STORAGE", Context.MODE_PRIVATE);
    }

    public void storeAudio(ArrayList<SandhyaModel> arrayList) {
        // Replaces the whole stored list; Gson writes every SandhyaModel field.
        preferences.edit().putString("audioArrayList", new Gson().toJson(arrayList)).apply();
    }

    // null when no list is stored
    public ArrayList<SandhyaModel> loadAudio() {
        String json = preferences.getString("audioArrayList", null);
        return new Gson().fromJson(json, new TypeToken<ArrayList<SandhyaModel>>() {
        }.getType());
    }

    public void storeAudioIndex(int index) {
        preferences.edit().putInt("audioIndex", index).apply();
    }

    // -1 when no index is stored
    public int loadAudioIndex() {
        return preferences.getInt("audioIndex", -1);
    }

    public void clearCachedAudioPlaylist() {
        // Clears the whole file, list and index together; loadAudio then gives null and
        // loadAudioIndex gives -1.
        preferences.edit().clear().apply();
    }
}
