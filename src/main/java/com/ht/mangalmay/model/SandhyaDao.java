/*
 * Room DAO for the offline table: reads rows by their checked flag, inserts or replaces a batch,
 * and updates one row's checked flag or add_uri by id.
 */
package com.ht.mangalmay.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

// Implemented by hand in SandhyaDao_Impl; no annotation processor runs.
@Dao
public interface SandhyaDao {

    @Query("SELECT * FROM offline WHERE checked = :checked")
    List<SandhyaModel> get_audio(boolean checked);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert_audio(List<SandhyaModel> list);

    @Query("UPDATE offline SET checked = :checked WHERE id = :id")
    void update_checked(boolean checked, String id);

    @Query("UPDATE offline SET add_uri = :uri WHERE id = :id")
    void update_uri(String uri, String id);
}
