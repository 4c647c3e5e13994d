/*
 * Callback receiving the URL of a chosen satsang item.
 */
package com.ht.mangalmay.helper;

public interface SatsangListener {
    void get_satsang_position(String url);
}
