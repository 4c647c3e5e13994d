package com.ht.mangalmay.model;

// a site link of the home screen; link "skip" marks a separator
public class WebModel {

    private final String title;
    private final String link;

    /**
     * Both fields are final. Neither is checked here, so either may be null.
     */
    public WebModel(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
