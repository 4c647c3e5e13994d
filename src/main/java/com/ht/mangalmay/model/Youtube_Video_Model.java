package com.ht.mangalmay.model;

// a record of view_videos.php
public class Youtube_Video_Model {

    /**
     * Getters only. The date here is yyyy-MM-dd, but SandhyaModel uses MM/dd/yyyy.
     */
    private String video_title;
    // yyyy-MM-dd
    private String date;
    // YouTube watch URL, the video id after "="
    private String URL;

    public String getVideo_title() {
        return video_title;
    }

    public String getDate() {
        return date;
    }

    public String getURL() {
        return URL;
    }
}
