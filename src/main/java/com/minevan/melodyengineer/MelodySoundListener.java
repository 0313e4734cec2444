/*
 * Counts load completions from MainActivity's static melody pool against the size of
 * MainActivity.melodySounds. pool() is used to filter the callbacks, sounds() sets the target and
 * markLoaded() sets the activity's flag. A Runnable is then posted to the UI thread to check both
 * loaded flags before the label changes.
 */
package com.minevan.melodyengineer;

import android.media.SoundPool;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Marks the melody samples loaded once the melody pool has completed as many loads as
 * melodySounds holds, and then reports "Sounds loaded" if the harmony samples are loaded too.
 */
class MelodySoundListener implements SoundPool.OnLoadCompleteListener {

    final SoundLoaderTask task;
    /**
     * Counts completions only from the current pool and is not reset here, so one listener covers
     * one batch of loads.
     */
    int completed = 0;

    MelodySoundListener(SoundLoaderTask t) {
        task = t;
    }

    SoundPool pool() {
        return MainActivity.melodyPool;
    }

    HashMap<String, Integer> sounds() {
        return MainActivity.melodySounds;
    }

    void markLoaded() {
        task.activity.melodyLoaded = true;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A pool replaced by a later load no longer counts.
        if (soundPool != pool()) return;
        completed++;
        // status is not read, so a failed load still counts. An empty map never marks anything
        // loaded. With 3 samples the third completion passes this test, and every later completion
        // passes it again, marking and posting once more.
        if (sounds().isEmpty() || completed < sounds().size()) return;
        markLoaded();
        // Completions may arrive on another thread; the text is set on the UI thread.
        task.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text changes only if harmonyLoaded is also set by the time this runs on the
                // UI thread.
                if (task.activity.melodyLoaded && task.activity.harmonyLoaded) {
                    ((TextView) task.activity.findViewById(R.id.soundload)).setText("Sounds loaded");
                }
            }
        });
    }
}
