/*
 * Reloads the app's note samples into SoundPools on a background thread and records each sample's
 * load ID in the activity's maps, keyed by note name plus octave. onPreExecute runs first on the
 * UI thread: it resets the playback button, clears the loaded flags for the sets being reloaded
 * and shows a loading message. doInBackground then rebuilds the melody and harmony pools as chosen
 * by the two flags, and always rebuilds the click pool. Each pool gets its load-complete listener
 * before any load() call, and each listener receives this task.
 */
package com.minevan.melodyengineer;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

class SoundLoaderTask extends AsyncTask<Void, Integer, String> {
    /**
     * The task writes the new pools and map entries straight into this activity's fields, so the
     * activity's maps are refilled from the background thread.
     */
    MainActivity activity = null;
    /**
     * Both flags default to true and are read in onPreExecute and doInBackground, so a caller that
     * wants to reload only one set must clear the other flag before execute().
     */
    boolean loadMelody = true;
    boolean loadHarmony = true;

    public SoundLoaderTask(MainActivity a) {
        activity = a;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (loadMelody) {
            // With one stream at most, a single melody note sounds at a time. The previous pool
            // object is replaced, not reused.
            activity.melodyPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            // The listener is attached before the first load() so that no completion event is
            // issued without it.
            activity.melodyPool.setOnLoadCompleteListener(new MelodySoundListener(this));
            // The map is cleared because it will hold IDs from the new pool. If a load fails
            // partway, the missing keys stay absent rather than pointing into the discarded pool.
            activity.melodySounds.clear();

            // The pause sample is a fixed resource under key "P" and does not depend on
            // melodyVariant.
            activity.melodySounds.put("P", activity.melodyPool.load(activity, R.raw.pause, 1));

            // Octaves run 6 down to 2, giving keys "C6" through "B2". Resource names are the
            // lowercase note with "s" for sharp, the octave, "_" and the variant; for example,
            // octave 4 with melodyVariant 2 looks up "cs4_2" for key "C#4".
            for (int octave = 6; octave > 1; octave-- ) {
                // The try wraps a whole octave, so an exception from any lookup or load skips the
                // rest of that octave's notes, and the loop goes on with the next octave.
                try {
                    activity.melodySounds.put("C"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("c"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("C#"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("cs"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("D"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("d"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("D#"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("ds"+String.valueOf(octave) +"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("E"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("e"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("F"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("f"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("F#"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("fs"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("G"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("g"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("G#"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("gs"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("A"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("a"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("A#"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("as"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                    activity.melodySounds.put("B"+String.valueOf(octave), activity.melodyPool.load(activity, activity.getResources()
                            .getIdentifier("b"+String.valueOf(octave)+"_"+String.valueOf(activity.melodyVariant), "raw", activity.getPackageName()), 1));
                }
                catch (Exception e) {}
            }
        }
        if (loadHarmony) {
            // Five streams let several harmony notes sound together.
            activity.harmonyPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
            activity.harmonyPool.setOnLoadCompleteListener(new HarmonySoundListener(this));
            // Cleared for the same reason as the melody map: the old IDs belong to the discarded
            // pool.
            activity.harmonySounds.clear();

            // Harmony covers octaves 3 to 5 in ascending order, up to 36 keys such as "C3" to
            // "B5". It uses harmonyVariant in the resource name, e.g. "a5_1" for key "A5" with
            // variant 1.
            for (int octave = 3; octave < 6; octave++) {
                try {
                    activity.harmonySounds.put("C"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("c"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("C#"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("cs"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("D"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("d"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("D#"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("ds"+String.valueOf(octave) +"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("E"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("e"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("F"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("f"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("F#"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("fs"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("G"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("g"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("G#"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("gs"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("A"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("a"+String.valueOf(octave)+"_"+ String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("A#"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("as"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                    activity.harmonySounds.put("B"+String.valueOf(octave), activity.harmonyPool.load(activity, activity.getResources()
                            .getIdentifier("b"+String.valueOf(octave)+"_"+String.valueOf(activity.harmonyVariant), "raw", activity.getPackageName()), 1));
                }
                catch (Exception e) {}
            }
        }

        // The click pool is rebuilt on every run, whatever loadMelody and loadHarmony say.
        activity.clickPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        activity.clickPool.setOnLoadCompleteListener(new NoOpSoundListener(this));

        // The three click-pool keys are "click", "click2" and "note", each mapped to a fixed raw
        // resource.
        activity.clickSounds.clear();
        activity.clickSounds.put("click", activity.clickPool.load(activity, R.raw.click, 1));
        activity.clickSounds.put("click2", activity.clickPool.load(activity, R.raw.click2, 1));
        activity.clickSounds.put("note", activity.clickPool.load(activity, R.raw.note, 1));
        // The result is unused and onPostExecute is empty, so any sign that loading has finished
        // can only come through the pool listeners.
        return null;
    }
    @Override
    protected void onPostExecute(String result) {

    }
    @Override
    protected void onProgressUpdate(Integer... values) {

    }
    @Override
    protected void onPreExecute() {
        // If the play button reads "STOP", it is flipped to "PLAY". The task held in
        // activity.soundLoader is cancelled and its loadMelody is set back to true. Any exception
        // here, such as a missing view or a null soundLoader, is swallowed, so the rest of the
        // setup still runs.
        try {
            Button playButton = (Button) activity.findViewById(R.id.playsound);
            if (playButton.getText().equals("STOP")) {
                playButton.setText("PLAY"); // switch button text
                activity.soundLoader.cancel(true);
                activity.soundLoader.loadMelody = true;
            }
        }
        catch (Exception e) {}
        // Only the sets being reloaded are marked unloaded; a set that is skipped keeps its
        // current loaded flag.
        if (loadMelody) activity.melodyLoaded = false; // reset flags
        if (loadHarmony) activity.harmonyLoaded = false;

        TextView s = (TextView) activity.findViewById(R.id.soundload);
        s.setText("Loading sounds...");
        // The toast lists only the sets that are loading. With only loadMelody set, for example,
        // it reads "Start loading:", then "Melody sounds", then the wait notice.
        Toast.makeText(activity, "Start loading:" + (loadMelody ? "\nMelody sounds" : "") + (loadHarmony ? "\nHarmony sounds " : "")
                + "\nWait till all sounds are loaded before playing melody.", Toast.LENGTH_LONG).show();
    }
}
