package com.ht.mangalmay.model;

// a tile of the home screen's department and reference rows
public class HomeModel {

    private final int id;
    private final int pic_id;
    private final String title;

    /**
     * All fields are final and set only here, so a tile never changes.
     */
    public HomeModel(int id, int pic_id, String title) {
        this.id = id;
        this.pic_id = pic_id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getPic_id() {
        return pic_id;
    }

    public String getTitle() {
        return title;
    }
}
