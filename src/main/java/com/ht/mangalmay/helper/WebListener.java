/*
 * Callback receiving a link URL to open.
 */
package com.ht.mangalmay.helper;

public interface WebListener {
    void get_link(String url);
}
