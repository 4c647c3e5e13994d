/*
 * Row click callback; CustomTouchListener calls it with the row view and its adapter position.
 */
package com.ht.mangalmay.helper;

import android.view.View;

public interface onItemClickListener {
    void onClick(View view, int position);
}
