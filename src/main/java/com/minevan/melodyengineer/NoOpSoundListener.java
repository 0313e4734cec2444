/*
 * Receives SoundPool load-complete callbacks and does nothing with them; the constructor takes a
 * SoundLoaderTask but keeps no reference to it.
 */
package com.minevan.melodyengineer;

import android.media.SoundPool;

/**
 * For the click pool, whose loads nothing waits for.
 */
class NoOpSoundListener implements SoundPool.OnLoadCompleteListener {

    NoOpSoundListener(SoundLoaderTask t) {
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

    }
}
