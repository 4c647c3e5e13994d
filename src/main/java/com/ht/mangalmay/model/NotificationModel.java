/*
 * Read-only notification entry, filled through its fields.
 */
package com.ht.mangalmay.model;

// a record of push_view.php
public class NotificationModel {

    private String date;
    private String message;

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}
