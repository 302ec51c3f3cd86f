/*
 * Returns a new half-second fade from transparent to opaque on every call.
 */
package ru.tordeza.app.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class Animations {

    public static Animation fadeIn() {
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(500);
        return fadeIn;
    }

}
