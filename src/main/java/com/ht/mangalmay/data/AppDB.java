package com.ht.mangalmay.data;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.ht.mangalmay.model.SandhyaDao;

/**
 * One shared Room database for the app, named "Mangalmay", exposing SandhyaDao.
 */
public abstract class AppDB extends RoomDatabase {

    // data base object
    private static AppDB appDB;

    // data base name define...
    private static final String DB_NAME = "Mangalmay";

    // get instance of room database with synchronization
    public static synchronized AppDB getInstance(Context context) {
        if (appDB == null) {
            // create new instance of database if not exist
            appDB = Room.databaseBuilder(context, AppDB.class, DB_NAME)
                    .allowMainThreadQueries() // allow querying main thread do not use this method
                    .build();
        }
        // return instance
        return appDB;
    }


    // return reference to the dao interface that can
    // .. execute actual query
    public abstract SandhyaDao sandhyaDao();

}
