/*
 * Callback receiving the position of a tapped reference item.
 */
package com.ht.mangalmay.helper;

public interface ReferenceListener {
    void get_reference_position(int position);
}
