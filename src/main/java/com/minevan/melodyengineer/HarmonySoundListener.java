/*
 * Reuses MelodySoundListener's load counting for the harmony samples. It swaps in only the pool,
 * the sample map and the loaded flag, and it sets that flag on the activity of the SoundLoaderTask
 * it was built with.
 */
package com.minevan.melodyengineer;

import android.media.SoundPool;

import java.util.HashMap;

/**
 * Marks the harmony samples loaded once the harmony pool has completed as many loads as
 * harmonySounds holds, and then reports "Sounds loaded" if the melody samples are loaded too.
 */
class HarmonySoundListener extends MelodySoundListener {

    HarmonySoundListener(SoundLoaderTask t) {
        super(t);
    }

    @Override
    SoundPool pool() {
        return MainActivity.harmonyPool;
    }

    @Override
    HashMap<String, Integer> sounds() {
        return MainActivity.harmonySounds;
    }

    @Override
    void markLoaded() {
        task.activity.harmonyLoaded = true;
    }
}
