package com.ht.mangalmay.model;

// a record of view_videos_pdo.php
public class SatsangModel {

    // YouTube watch URL, the video id after "="
    private String URL;
    /**
     * Getters only. The fields stay null unless they are filled when the record is read.
     */
    private String video_title;
    private String date;

    public String getURL() {
        return URL;
    }

    public String getVideo_title() {
        return video_title;
    }

    public String getDate() {
        return date;
    }
}
