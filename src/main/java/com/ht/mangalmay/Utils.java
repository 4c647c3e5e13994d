/*
 * Builds a thumbnail URL from a video link; with no "=" the whole link becomes the id.
 */
package com.ht.mangalmay;

public class Utils {

    // "https://www.youtube.com/watch?v=<id>" -> thumbnail of <id>
    public static String get_thumbnail_from_youtube(String url) {
        return "https://img.youtube.com/vi/" + url.substring(url.indexOf("=") + 1) + "/0.jpg";
    }
}
