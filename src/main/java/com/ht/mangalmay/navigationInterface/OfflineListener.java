/*
 * Row callbacks of an offline list, each keyed by adapter position.
 */
package com.ht.mangalmay.navigationInterface;

public interface OfflineListener {
    void set_checked(boolean checked, int position);

    void file_added(int position);

    void file_removed(int position);
}
