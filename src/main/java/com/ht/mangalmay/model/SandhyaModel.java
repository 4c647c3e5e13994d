package com.ht.mangalmay.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One audio track: a record of the audio APIs (id, title, date, audio, filesize, artist, album),
 * a playlist item, and a row of the offline table (plus add_uri, visible, checked).
 */
@Entity(tableName = "offline")
public class SandhyaModel {

    /**
     * The Room key of the offline table. Neither constructor sets it, so a row needs setId before
     * it is inserted.
     */
    @PrimaryKey
    @NonNull
    private String id;
    private String title;
    // MM/dd/yyyy
    private String date;
    // URL or local path
    private String audio;
    // KB
    private String filesize;
    private String artist;
    private String album;
    // file played after this offline track, "" for none
    private String add_uri;
    private boolean visible;
    private boolean checked;

    /**
     * Every field starts as null, and visible and checked start as false.
     */
    public SandhyaModel() {
    }

    /**
     * Builds a track from a title and an audio source only. The id, date, size, artist, album and
     * add_uri stay null.
     */
    public SandhyaModel(String title, String audio) {
        this.title = title;
        this.audio = audio;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAdd_uri() {
        return add_uri;
    }

    public void setAdd_uri(String add_uri) {
        this.add_uri = add_uri;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
