/*
 * Read-only event record; with no setters or constructor, its fields can only be filled
 * reflectively, for example by Gson.
 */
package com.ht.mangalmay.model;

// a record of masteradmin/events/json.php
public class EventModel {

    private String speaker;
    private String place;
    private String contact_number;
    private String event;
    // MM/dd/yyyy
    private String date;

    public String getSpeaker() {
        return speaker;
    }

    public String getPlace() {
        return place;
    }

    public String getContact_number() {
        return contact_number;
    }

    public String getEvent() {
        return event;
    }

    public String getDate() {
        return date;
    }
}
