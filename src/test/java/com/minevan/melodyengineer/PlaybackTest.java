/*
 * Robolectric tests of playback and sample loading, driven through MainActivity's own views and
 * menu. Each test starts from FreshStart.launch() and waits for the sound loader. Much of what is
 * checked lives in MainActivity's static fields (rows, the melody, harmony and click SoundPools,
 * the instrument fields), so rows are set and read through those fields rather than through the
 * activity. Playback runs to its end by blocking on playbackTask and then idling the main looper.
 * The shadow SoundPools are then asked which raw resources were played.
 */
package com.minevan.melodyengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * PLAY/STOP over the rows and the sample sets behind the instruments.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    MainActivity activity;

    @Before
    public void start() throws Exception {
        // Sounds are awaited here so that every test begins with the loader finished and its
        // posted results applied.
        activity = FreshStart.launch();
        waitForSounds();
    }

    void waitForSounds() throws Exception {
        // Idles once so that posted work which starts or feeds the loader runs, then blocks on the
        // loader's future, then idles again so that whatever it posted back to the main thread
        // runs before the test checks anything.
        ShadowLooper.idleMainLooper();
        activity.soundLoader.get();
        ShadowLooper.idleMainLooper();
    }

    static void notifyAllLoaded(SoundPool pool) throws Exception {
        // Reports every R.raw resource as loaded, which makes the shadow pool fire its load
        // callbacks. A resource that this pool never loaded makes the shadow throw
        // IllegalArgumentException and is skipped, so the same loop serves both pools.
        for (Field raw : R.raw.class.getFields()) {
            try {
                shadowOf(pool).notifyResourceLoaded(raw.getInt(null), true);
            } catch (IllegalArgumentException notLoaded) {
            }
        }
    }

    void setRow(int index, String note, String chord) {
        NoteView row = MainActivity.rows.get(index);
        // Sets the row's choices directly, then refreshes both spinners so that the views show the
        // values the playback reads.
        row.selectedNote = note;
        row.selectedChord = chord;
        row.updateNoteSpinner();
        row.updateChordSpinner();
    }

    /** Plays until the task's passes end (Robolectric's clock doesn't wait in sleep). */
    Button play() throws Exception {
        Button play = (Button) activity.findViewById(R.id.playsound);
        play.performClick();
        // The label turns to STOP as soon as the click is handled, before anything has played.
        assertEquals("STOP", play.getText().toString());
        // Blocks until the task ends. Idling afterwards applies the UI updates it posted, such as
        // the played-note text and the row highlight.
        activity.playbackTask.get();
        ShadowLooper.idleMainLooper();
        return play;
    }

    @Test
    public void playSoundsEachStepAndShowsIt() throws Exception {
        // Blanks every row first, so that only the three rows set below make sound.
        for (int i = 0; i < MainActivity.rows.size(); i++) setRow(i, "-", "-");
        setRow(0, "C4", "C");
        setRow(1, "E4", "-");
        setRow(2, "P", "Am");
        MainActivity.rows.get(1).activeBox.setChecked(false);
        MainActivity.rows.get(2).activeBox.setChecked(false);
        play();

        // Only row 0 holds C4, so its playback count in the melody pool is the number of passes
        // and scales the click count. For example, with 2 passes and N rows the click is expected
        // 2(N-1) times.
        int passes = shadowOf(MainActivity.melodyPool).getResourcePlaybacks(R.raw.c4_1).size();
        assertTrue(passes > 0);
        assertTrue(shadowOf(MainActivity.melodyPool).wasResourcePlayed(R.raw.e4_1));
        assertTrue(shadowOf(MainActivity.melodyPool).wasResourcePlayed(R.raw.pause));
        // C in octave 3 with one inversion: E3 G3 C4; Am: C4 E4 A4
        for (int tone : new int[]{R.raw.e3_1, R.raw.g3_1, R.raw.c4_1, R.raw.e4_1, R.raw.a4_1}) {
            assertTrue(shadowOf(MainActivity.harmonyPool).wasResourcePlayed(tone));
        }
        // the click sounds on note steps and active rows, not on the inactive pause row
        assertEquals((MainActivity.rows.size() - 1) * passes,
                shadowOf(MainActivity.clickPool).getResourcePlaybacks(R.raw.click).size());
        // the last step shows, highlighted, until STOP
        assertEquals("-", ((TextView) activity.findViewById(R.id.playednote)).getText().toString());
        NoteView last = MainActivity.rows.get(MainActivity.rows.size() - 1);
        // The last row is the last step played, and its highlight stays red after the task ends,
        // while row 0 is back to transparent.
        assertEquals(Color.RED, ((ColorDrawable) last.activeBox.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) MainActivity.rows.get(0).activeBox.getBackground()).getColor());
        Button play = (Button) activity.findViewById(R.id.playsound);
        // A second click stops playback: the label returns to PLAY and the last highlight is
        // cleared.
        play.performClick();
        assertEquals("PLAY", play.getText().toString());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) last.activeBox.getBackground()).getColor());
    }

    @Test
    public void chosenInstrumentLoadsAndPlaysItsSampleSet() throws Exception {
        TextView status = (TextView) activity.findViewById(R.id.soundload);
        assertEquals("Loading sounds...", status.getText().toString());
        // Both pools are reported loaded before the status is expected to read "Sounds loaded".
        notifyAllLoaded(MainActivity.melodyPool);
        notifyAllLoaded(MainActivity.harmonyPool);
        ShadowLooper.idleMainLooper();
        assertEquals("Sounds loaded", status.getText().toString());

        ((Spinner) activity.findViewById(R.id.instrument_spinner)).setSelection(1);
        // Choosing another instrument starts a new load, so the status returns to loading. Both
        // pools then play the _2 samples instead of the _1 ones.
        waitForSounds();
        assertEquals("Loading sounds...", status.getText().toString());
        assertEquals(71, MainActivity.instrumentProgram);
        setRow(0, "C4", "C");
        play();
        assertTrue(shadowOf(MainActivity.melodyPool).wasResourcePlayed(R.raw.c4_2));
        assertFalse(shadowOf(MainActivity.melodyPool).wasResourcePlayed(R.raw.c4_1));
        assertTrue(shadowOf(MainActivity.harmonyPool).wasResourcePlayed(R.raw.e3_2));
    }

    @Test
    public void instrumentDialogLoadsOnOkOnly() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_instrument);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.instrument_dialog_spinner)).setSelection(2);
        // Idles so that the spinner's posted selection callback runs before a button is pressed.
        ShadowLooper.idleMainLooper();
        // Cancel discards the dialog's choice, so the instrument stays as it was.
        dialog.findViewById(R.id.instrument_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Flute", MainActivity.instrumentName);

        shadowOf(activity).clickMenuItem(R.id.menu_instrument);
        dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.instrument_dialog_spinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.instrument_ok).performClick();
        // OK starts loading the chosen set, so sounds are awaited before the checks. Index 2 gives
        // variant 3, just as index 1 gave the _2 samples in the test above.
        waitForSounds();
        assertFalse(dialog.isShowing());
        assertEquals("Saw Lead", MainActivity.instrumentName);
        assertEquals(3, activity.melodyVariant);
    }
}
