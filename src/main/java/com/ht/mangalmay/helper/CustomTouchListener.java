/*
 * Turns single taps on a RecyclerView into row clicks. A GestureDetector recognises the tap, the
 * child under the touch point is found, and the listener receives that child with its adapter
 * position.
 */
package com.ht.mangalmay.helper;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a RecyclerView row as onClick(row view, adapter position).
 */
public class CustomTouchListener extends RecyclerView.SimpleOnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final onItemClickListener clickListener;

    public CustomTouchListener(Context context, onItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true on tap-up makes onTouchEvent report true for a tap, and only then
                // does onClick fire.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) for a row that is being removed or
            // not yet laid out.
            clickListener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // the row itself still gets the touch
        return false;
    }
}
