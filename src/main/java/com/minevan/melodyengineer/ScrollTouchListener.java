/*
 * Touch handler that, on every event, lets the scrollnotes view's parent intercept touches again.
 * It returns false so the touched view still handles the event itself.
 */
package com.minevan.melodyengineer;

import android.view.MotionEvent;
import android.view.View;

class ScrollTouchListener implements View.OnTouchListener {

    final MainActivity activity;

    ScrollTouchListener(MainActivity a){
        activity = a;
    }

    @Override
    public boolean onTouch(View v, MotionEvent m) {
        activity.findViewById(R.id.scrollnotes).getParent()
                .requestDisallowInterceptTouchEvent(false);
        return false;
    }
}
