/*
 * Puts MainActivity's shared static fields back to their starting values before a test, and can
 * also build the activity from those values.
 */
package com.minevan.melodyengineer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * MainActivity keeps the screen's choices in static fields, which outlive an activity as they
 * would in one process; a test starts as a new process would, from their first values.
 */
final class FreshStart {

    private FreshStart() {
    }

    static void reset() {
        MainActivity.tempo = 120;
        MainActivity.noteDivision = 8;
        MainActivity.scaleFirstPart = "C";
        MainActivity.scaleSecondPart = "Major";
        MainActivity.scale = "C-Major";
        MainActivity.generatorMode = "BASIC";
        MainActivity.instrumentName = "";
    }

    /**
     * Starts MainActivity from those values, with the MIDI stand-in in place.
     */
    static MainActivity launch() {
        // reset comes before the install and the build, so the activity is created from the
        // starting values.
        reset();
        StandInMidi.install();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
