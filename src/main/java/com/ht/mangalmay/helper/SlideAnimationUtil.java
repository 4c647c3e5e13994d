/*
 * Starts one of two slide animations on a view; the "slideIn" pair plays the same animation
 * resources as the "slidefrom" pair.
 */
package com.ht.mangalmay.helper;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.ht.mangalmay.R;

public class SlideAnimationUtil {

    public static void slidefromright(Context context, View view) {
        // Loads the animation again on each call and starts it on the view at once.
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_right));
    }

    public static void slidefromleft(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_left));
    }

    public static void slideInFromRight(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_right));
    }

    public static void slideInFromLeft(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_from_left));
    }
}
