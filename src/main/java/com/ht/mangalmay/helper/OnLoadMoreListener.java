/*
 * Callback for asking a list to fetch its next page.
 */
package com.ht.mangalmay.helper;

public interface OnLoadMoreListener {
    void onLoadMore();
}
