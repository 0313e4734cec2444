package com.minevan.melodyengineer;

import android.media.SoundPool;
import android.widget.TextView;

/**
 * Marks the harmony samples loaded once the harmony pool has completed as many loads as
 * harmonySounds holds, and then reports "Sounds loaded" if the melody samples are loaded too.
 */
class SoundSetBListener implements SoundPool.OnLoadCompleteListener {

    final SoundLoaderTask task;
    int completed = 0;

    SoundSetBListener(SoundLoaderTask t) {
        task = t;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A pool replaced by a later load no longer counts.
        if (soundPool != MainActivity.harmonyPool) return;
        completed++;
        if (MainActivity.harmonySounds.isEmpty() || completed < MainActivity.harmonySounds.size()) return;
        task.activity.harmonyLoaded = true;
        // Completions may arrive on another thread; the text is set on the UI thread.
        task.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (task.activity.melodyLoaded && task.activity.harmonyLoaded) {
                    ((TextView) task.activity.findViewById(R.id.soundload)).setText("Sounds loaded");
                }
            }
        });
    }
}
