/*
 * Exercises MainActivity's composing features as a user would. Notes, chords, root and scale are
 * picked in spinners; Auto Notes, Auto Chords and Auto All are pressed in the Auto dialog; notes
 * are shifted from the menu. The checks cover rows, the static melody, harmony and pitch range,
 * and the status texts. choose() and pressAuto() idle the main looper after each action so that
 * selection callbacks and posted work finish first. Auto All's PlaybackTask is held on a paused
 * executor, and its hunt requests are sent by hand through onProgressUpdate.
 */
package com.minevan.melodyengineer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Composing, driven through MainActivity's spinners, menu and Auto dialog. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
    /**
     * The six C Major triads that every bar-start chord must come from in the key checks.
     */
    private static final List<String> C_MAJOR_CHORDS = Arrays.asList("C", "Dm", "Em", "F", "G", "Am");
    private MainActivity activity;

    @Before
    public void start() {
        activity = FreshStart.launch();
    }

    @Test
    public void editingARowUpdatesMelodyAndHarmony() {
        choose(row(0).noteSpinner, "E4");
        choose(row(1).noteSpinner, "G5");
        choose(row(0).chordSpinner, "Am");
        assertEquals("E4", MainActivity.melody.get(0).label);
        // E4 is 4 * 12 + 4 = 52, matching Note.semitones().
        assertEquals(52, MainActivity.melody.get(0).pitch);
        assertEquals("Am", MainActivity.harmony.get(0));
        assertEquals(52, MainActivity.minPitch);
        // The range covers only the rows that were chosen: E4 (52) up to G5, which is 5 * 12 + 7 =
        // 67.
        assertEquals(67, MainActivity.maxPitch);
    }

    @Test
    public void anotherScaleReScalesEveryRow() {
        choose(row(0).noteSpinner, "E4");
        choose(row(1).noteSpinner, "F4");
        choose(activity.findViewById(R.id.root_spinner), "D");
        choose(activity.findViewById(R.id.scale_spinner), "Minor");
        List<String> dMinor = Arrays.asList("D", "E", "F", "G", "A", "A#", "C");
        for (NoteView row : MainActivity.rows) {
            Spinner spinner = row.noteSpinner;
            // Two fillers plus 7 scale notes over 5 octaves gives 37 items.
            assertEquals(2 + 7 * 5, spinner.getCount());
            assertEquals("-P", "" + spinner.getItemAtPosition(0) + spinner.getItemAtPosition(1));
            for (int i = 2; i < spinner.getCount(); i++) {
                assertTrue(dMinor.contains(new Note(spinner.getItemAtPosition(i).toString()).noteName));
            }
        }
        // E is in both D Major and D Minor, so row 0 keeps E4 through both scale changes.
        assertEquals("E4", row(0).selectedNote);
        assertEquals("-", row(1).noteSpinner.getSelectedItem()); // F4 is not in D Major
        assertEquals("-", MainActivity.melody.get(1).label);
    }

    @Test
    public void autoNotesFillsTheActiveRowsInEachMode() {
        choose(row(5).noteSpinner, "A4");
        // The click takes row 5 out of generation, so its A4 must survive every press in every
        // mode.
        row(5).activeBox.performClick();
        for (String mode : new String[]{"BASIC", "ADVANCED", "EXPERT"}) {
            choose(activity.findViewById(R.id.mode_spinner), mode);
            pressAuto(BUTTON_POSITIVE);
            List<String> first = notes();
            // Pressed twice per mode so that the two results can be compared.
            pressAuto(BUTTON_POSITIVE);
            for (NoteView row : MainActivity.rows) {
                if (row.position == 5) continue;
                assertNotEquals(mode, "-", row.selectedNote);
                assertTrue(mode + " " + row.selectedNote, row.availableNotes.contains(row.selectedNote));
                assertEquals(row.selectedNote, row.noteSpinner.getSelectedItem());
            }
            assertEquals("A4", row(5).selectedNote);
            // More than one distinct note rules out a melody that repeats a single pitch.
            assertTrue(mode, new HashSet<>(notes()).size() > 1);
            assertNotEquals(mode, first, notes());
        }
    }

    @Test
    public void autoChordsWritesAProgressionFromTheTonic() {
        pressAuto(BUTTON_NEUTRAL);
        // The progression opens on the tonic of the default C Major key.
        assertEquals("C", row(0).selectedChord);
        for (NoteView row : MainActivity.rows) {
            boolean barStart = row.position % MainActivity.beatsPerBar == 0;
            // Only bar-start rows get a C Major chord; every other row's chord must be outside
            // that list.
            assertEquals(barStart, C_MAJOR_CHORDS.contains(row.selectedChord));
            assertEquals(row.selectedChord, MainActivity.harmony.get(row.position));
        }
    }

    @Test
    public void autoChordsAfterAutoNotesFitTheMelody() {
        pressAuto(BUTTON_POSITIVE); // autoPhase > 0 from here
        // bars whose notes only one chord of C Major holds
        String[] bars = {"A4 C5 E5 A4", "G4 B4 D5 G4", "F4 A4 C5 F4", "D4 F4 A4 D4"};
        // i / 4 picks the bar and i % 4 the beat, so row 5 gets "B4" from the second bar.
        for (int i = 0; i < 16; i++) choose(row(i).noteSpinner, bars[i / 4].split(" ")[i % 4]);
        pressAuto(BUTTON_NEUTRAL);
        // A C E fits only Am, G B D only G, F A C only F and D F A only Dm.
        assertEquals(Arrays.asList("Am", "G", "F", "Dm"), barChords());
    }

    @Test
    public void autoChordsInTheOtherMajorScalesStayInTheKey() {
        // Names must match the spinner's items exactly, spelling included, or choose() throws.
        for (String scale : new String[]{"Major Penthatonic", "Bebop Major"}) {
            choose(activity.findViewById(R.id.scale_spinner), scale);
            pressAuto(BUTTON_NEUTRAL);
            assertTrue(scale + barChords(), C_MAJOR_CHORDS.containsAll(barChords()));
        }
    }

    @Test
    public void autoAllComposesPlaysAndHuntsUntilStop() {
        // Robolectric's SystemClock.sleep takes no time, so a running PlaybackTask would rush
        // through its 1000 passes: hold it queued, and regenerate as it would, below.
        PausedExecutorService playback = new PausedExecutorService();
        // Queued AsyncTasks go to the paused executor, so the task is queued but never runs.
        ShadowPausedAsyncTask.overrideExecutor(playback);
        pressAuto(BUTTON_NEGATIVE);
        assertTrue(MainActivity.melodyHunt && MainActivity.melodyHuntSurpriseMe);
        assertEquals("AUTO  ALL", text(R.id.autostatus));
        assertEquals("STOP", text(R.id.playsound));
        assertTrue(playback.hasQueuedTasks());
        assertEquals("C", row(0).selectedChord);
        assertFalse(notes().contains("-"));

        // Pressing Auto Notes during the hunt switches it to auto-compose and clears the other two
        // hunt flags.
        pressAuto(BUTTON_POSITIVE);
        assertTrue(MainActivity.melodyHuntAutoCompose);
        assertFalse(MainActivity.melodyHuntSurpriseMe || MainActivity.melodyHuntHarmony);
        assertEquals("AUTO  NOTES", text(R.id.autostatus));

        // what PlaybackTask asks for every melodyHuntInterval passes, by the auto mode
        List<String> notes = notes();
        List<String> chords = barChords();
        // Auto-compose regenerates the notes but leaves the bar chords untouched.
        hunt("melodyhuntautocompose");
        assertNotEquals(notes, notes());
        assertEquals(chords, barChords());
        notes = notes();
        for (String request : new String[]{"melodyhuntharmony", "melodyhuntsurpriseme"}) {
            for (int i = 0; i < 16; i += 4) choose(row(i).chordSpinner, "C#dim"); // not in C Major
            hunt(request);
            // Each request must replace the off-key chords with C Major ones.
            assertTrue(request + barChords(), C_MAJOR_CHORDS.containsAll(barChords()));
        }
        // Over the harmony and surprise-me requests the notes change as well.
        assertNotEquals(notes, notes());

        activity.findViewById(R.id.playsound).performClick();
        assertFalse(MainActivity.melodyHunt);
        // Stop cancels the queued PlaybackTask and resets the button and status texts.
        assertTrue(activity.playbackTask.isCancelled());
        assertEquals("PLAY", text(R.id.playsound));
        assertEquals("", text(R.id.autostatus));
        // Shuts down the paused executor, whose queued task never ran.
        playback.shutdown();
    }

    @Test
    public void shiftNotesMovesOneScaleStep() {
        choose(row(0).noteSpinner, "C4");
        choose(row(1).noteSpinner, "B4");
        shadowOf(activity).clickMenuItem(R.id.menu_shift_up);
        // In C Major, C4 up one step is D4 and B4 is C5; row 2's "-" stays a filler.
        assertEquals(Arrays.asList("D4", "C5", "-"), notes().subList(0, 3));
        assertEquals("D4", row(0).noteSpinner.getSelectedItem());
        assertEquals("D4", MainActivity.melody.get(0).label);
        shadowOf(activity).clickMenuItem(R.id.menu_shift_down);
        shadowOf(activity).clickMenuItem(R.id.menu_shift_down);
        // Two steps down from D4 reaches B3, and from C5 reaches A4.
        assertEquals(Arrays.asList("B3", "A4", "-"), notes().subList(0, 3));
    }

    private NoteView row(int i) {
        return MainActivity.rows.get(i);
    }

    private List<String> notes() {
        List<String> notes = new ArrayList<>();
        for (NoteView row : MainActivity.rows) notes.add(row.selectedNote);
        return notes;
    }

    private List<String> barChords() {
        List<String> chords = new ArrayList<>();
        for (int i = 0; i < MainActivity.rows.size(); i += MainActivity.beatsPerBar) chords.add(row(i).selectedChord);
        return chords;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void choose(Spinner spinner, String item) {
        // Matches each item's displayed text. A missing item throws AssertionError, so an option
        // that is not offered fails the test at once.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    private void pressAuto(int button) {
        shadowOf(activity).clickMenuItem(R.id.menu_auto);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void hunt(String request) {
        // Called directly with the request as the first value and two empty strings, as the
        // progress updates that PlaybackTask publishes would be.
        activity.playbackTask.onProgressUpdate(request, "", "");
        ShadowLooper.idleMainLooper();
    }
}
