/*
 * Drives MainActivity under Robolectric through the mode spinner, the Auto dialog and the play
 * button to check the AI modes. AI MELODY fills rows with offered notes that change between
 * presses, AI harmony puts a listed chord on each bar, and AI COMPOSER loads its models and starts
 * the hunt. The two melody generators are also checked to keep extending a melody past 64 steps.
 * Each test starts from FreshStart.launch(). The helpers idle the main looper so that posted UI
 * work is done before the asserts run.
 */
package com.minevan.melodyengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * AI melody and harmony on the stand-in inference.
 */
@RunWith(RobolectricTestRunner.class)
public class AiTest {

    MainActivity activity;

    @Before
    public void start() {
        activity = FreshStart.launch();
    }

    void chooseMode(String mode) {
        // Idling the looper lets the selection callback run, and that callback sets the static
        // generatorMode checked below.
        Spinner modes = (Spinner) activity.findViewById(R.id.mode_spinner);
        MainActivity.selectItem(modes, mode);
        ShadowLooper.idleMainLooper();
        assertEquals(mode, MainActivity.generatorMode);
    }

    void pressAuto(int button) {
        shadowOf(activity).clickMenuItem(R.id.menu_auto);
        // The dialog is found as the latest AlertDialog shown. BUTTON_POSITIVE is the button these
        // tests press for notes and BUTTON_NEGATIVE the one for Auto All.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The AI networks' noise is seeded with the press's millisecond: wait, as a person's next
     * press would, until the clock has moved on (a few milliseconds at most).
     */
    static void nextMillisecond() {
        long pressed = System.currentTimeMillis();
        // The 5 ms nanoTime deadline bounds the wait, so a clock that does not advance cannot hang
        // the test.
        long deadline = System.nanoTime() + 5_000_000L;
        while (System.currentTimeMillis() == pressed && System.nanoTime() < deadline) Thread.yield();
    }

    ArrayList<String> notes() {
        ArrayList<String> notes = new ArrayList<String>();
        for (NoteView row : MainActivity.rows) notes.add(row.selectedNote);
        return notes;
    }

    @Test
    public void autoNotesFillsRowsFromEachNetwork() {
        chooseMode("AI MELODY");
        // An unchecked row is left out of generation, so row 3 must still read "-" after the
        // press.
        MainActivity.rows.get(3).activeBox.setChecked(false);
        pressAuto(DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainActivity.aiComposerReady);
        ArrayList<String> first = notes();
        int sounding = 0;
        for (NoteView row : MainActivity.rows) {
            // Every row, filler or not, must hold a note that its own spinner offers.
            assertTrue(row.selectedNote, row.availableNotes.contains(row.selectedNote));
            if (!row.selectedNote.equals("-")) sounding++;
        }
        assertTrue(sounding > 0);
        assertEquals("-", first.get(3));

        // the noise inputs differ from press to press, and so do the networks' melodies
        nextMillisecond();
        pressAuto(DialogInterface.BUTTON_POSITIVE);
        // Compares the whole note list; the press-seeded noise is what makes the two lists differ.
        assertNotEquals(first, notes());

        // Written through preferences and picked up by readPreferences, so the next press runs
        // with aiMelodyMode 1. For that mode only the offered-notes rule is checked.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("aiMelodyMode", "1").commit();
        activity.readPreferences();
        pressAuto(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, activity.aiMelodyMode);
        for (NoteView row : MainActivity.rows) {
            assertTrue(row.availableNotes.contains(row.selectedNote));
        }
    }

    @Test
    public void bothNetworksCarryTheMelodyOnPastTheir64Steps() {
        // Returns the same output for every input, so each generated step gets the same move.
        Predictor falling = input -> { // each open step 3 semitones below the one before
            float[] out = new float[128];
            Arrays.fill(out, 0, 64, -0.13f);
            return out;
        };
        LabelsMelodyGenerator labels = new LabelsMelodyGenerator(activity, falling);
        // Asks for 128 steps, twice the 64 in the test's name, so the generator must carry on past
        // its window.
        labels.generate(128);
        FeatureMelodyGenerator features = new FeatureMelodyGenerator(activity, falling);
        features.generate(128);
        for (int[] pitches : new int[][]{labels.pitches, features.pitches}) {
            assertEquals(128, pitches.length);
            // Checks all 127 adjacent pairs, including the ones across step 64, for a drop of
            // exactly 3.
            for (int t = 1; t < 128; t++) assertEquals("step " + t, pitches[t - 1] - 3, pitches[t]);
        }
    }

    @Test
    public void aiHarmonyFitsChordsToTheNewMelody() {
        // Both modes are set before readPreferences so that the press below uses them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("aiMelodyMode", "1").putString("aiHarmonyMode", "1").commit();
        activity.readPreferences();
        chooseMode("AI MELODY");
        pressAuto(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < MainActivity.rows.size(); i += MainActivity.beatsPerBar) {
            // indexOf must be above 1: "-" or any chord missing from chordList (index -1) fails,
            // and so do the first two entries.
            assertTrue(MainActivity.chordList.indexOf(MainActivity.rows.get(i).selectedChord) > 1);
        }
    }

    @Test
    public void autoAllWithTheComposerLoadsModelsAndPlaysOn() throws Exception {
        chooseMode("AI COMPOSER");
        // In AI COMPOSER mode, Auto All sets aiComposerReady, starts the hunt and turns the play
        // button into STOP.
        pressAuto(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MainActivity.aiComposerReady);
        assertTrue(MainActivity.melodyHunt);
        Button play = (Button) activity.findViewById(R.id.playsound);
        assertEquals("STOP", play.getText().toString());
        // Pressing STOP ends the hunt.
        play.performClick();
        assertFalse(MainActivity.melodyHunt);
    }

    @Test
    public void missingModelPredictsNothing() {
        // Even with a missing asset, create returns a Predictor, and its predict gives null.
        Predictor missing = TensorFlowPredictor.create(activity.getAssets(), "MLP", "no_such_model.pb", 72, "input", 128, "output", false);
        assertNull(missing.predict(new float[72]));
        Predictor labels = TensorFlowPredictor.create(activity.getAssets(), "MLP", "labels_model.pb", 72, "input", 128, "output", false);
        float[] quiet = labels.predict(new float[72]);
        float[] input = new float[72];
        // Setting a single input must change output 0, which shows that the loaded model responds
        // to its input.
        input[10] = 1f;
        assertEquals(128, quiet.length);
        assertNotEquals(quiet[0], labels.predict(input)[0], 0f);
    }
}
