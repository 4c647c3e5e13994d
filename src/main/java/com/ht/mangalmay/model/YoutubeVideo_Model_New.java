/*
 * Mutable holder of four strings for one video: title, date-time, image address and video id. Each
 * field stays null until its setter runs, and the getters return whatever was stored without
 * parsing or checks.
 */
package com.ht.mangalmay.model;

// a video read from a YouTube playlistItems or search answer
public class YoutubeVideo_Model_New {

    private String video_title;
    /**
     * Kept as the string that was read; nothing here converts it to a date type.
     */
    private String datetime;
    private String image_url;
    private String videoID;

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }
}
