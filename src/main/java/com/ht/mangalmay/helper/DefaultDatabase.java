package com.ht.mangalmay.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local copy of the daily audio records (id, title, date, audio, filesize of
 * mangalmay_webservice_select.php); audio_date is MM/dd/yyyy.
 */
public class DefaultDatabase extends SQLiteOpenHelper {

    public DefaultDatabase(Context context) {
        // Version 1; raising it runs onUpgrade, which drops every stored record.
        super(context, "mangalmay_default.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is TEXT, so audio_date sorts as an MM/dd/yyyy string, not by date.
        db.execSQL("CREATE TABLE t_audio (audio_id TEXT PRIMARY KEY, audio_title TEXT, audio_date TEXT, audio_url TEXT, audio_size TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS t_audio");
        onCreate(db);
    }
}
