package com.ht.mangalmay.model;

// an element of the "videolist" of HariomApiInterface.getVideosData
public class VideoModel {

    /**
     * Getters only. Each field stays null unless the videolist record carries it.
     */
    private String video_title;
    private String display_thumb;
    // YouTube watch URL, the video id after "="
    private String video_url;

    public String getVideo_title() {
        return video_title;
    }

    public String getDisplay_thumb() {
        return display_thumb;
    }

    public String getVideo_url() {
        return video_url;
    }
}
