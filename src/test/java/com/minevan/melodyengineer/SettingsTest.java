/*
 * Robolectric tests of MainActivity's reset, settings and exit menu items. Before each test every
 * row is set to E4 and Am, so a reset shows up as a change to "-". Confirmation dialogs are
 * answered through answer(), which presses one button of the latest AlertDialog. The settings test
 * edits preferences in PreferencesFragment and checks that they reach MainActivity's static fields
 * and the next playback.
 */
package com.minevan.melodyengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.View;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;

/**
 * Reset, settings and exit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    MainActivity activity;

    @Before
    public void start() {
        activity = FreshStart.launch();
        for (NoteView row : MainActivity.rows) {
            row.selectedNote = "E4";
            row.selectedChord = "Am";
            row.updateNoteSpinner();
            row.updateChordSpinner();
        }
        // Runs what the spinner updates posted, so the rows are settled before the test starts.
        ShadowLooper.idleMainLooper();
    }

    void answer(int menuItem, int button) {
        shadowOf(activity).clickMenuItem(menuItem);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Presses the button directly, then idles so that the effects of its handler are visible
        // when this returns.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void resetsClearChordsOrNotesOnlyWhenConfirmed() {
        // Cancelling either reset changes nothing. Confirming clears only that reset's own column.
        answer(R.id.menu_reset_chords, DialogInterface.BUTTON_NEGATIVE);
        answer(R.id.menu_reset_notes, DialogInterface.BUTTON_NEGATIVE);
        for (NoteView row : MainActivity.rows) {
            assertEquals("Am", row.selectedChord);
            assertEquals("E4", row.selectedNote);
        }
        answer(R.id.menu_reset_chords, DialogInterface.BUTTON_POSITIVE);
        for (NoteView row : MainActivity.rows) {
            assertEquals("-", row.selectedChord);
            assertEquals("E4", row.selectedNote);
        }
        answer(R.id.menu_reset_notes, DialogInterface.BUTTON_POSITIVE);
        for (NoteView row : MainActivity.rows) {
            assertEquals("-", row.selectedNote);
        }
        // The melody's first entry follows the rows, so clearing the notes also clears its label.
        assertEquals("-", MainActivity.melody.get(0).label);
    }

    @Test
    public void changedSettingIsUsedByTheNextPlayback() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        ShadowLooper.idleMainLooper();
        // Settings put the fragment in the content view and hide the main layout, so the fragment
        // is looked up by android.R.id.content.
        PreferencesFragment settings = (PreferencesFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(View.GONE, activity.findViewById(R.id.mainlayout).getVisibility());
        EditTextPreference limit = (EditTextPreference) settings.findPreference("prefIntervalLimitB");
        assertEquals(String.valueOf(MainActivity.prefIntervalLimitB), limit.getText());
        CheckBoxPreference playMelody = (CheckBoxPreference) settings.findPreference("playMelody");
        assertTrue(playMelody.isChecked());
        playMelody.setChecked(false);
        limit.setText("5");

        // Back closes settings, and only after that are the edited values expected in
        // MainActivity's field and in a new generator.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainlayout).getVisibility());
        assertEquals(5, MainActivity.prefIntervalLimitB);
        assertEquals(5, activity.newGenerator(true).intervalLimitB);

        // With the sounds loaded, the next playback plays the click and the harmony but no E4
        // melody sample, because playMelody was unchecked.
        activity.soundLoader.get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.playsound).performClick();
        activity.playbackTask.get();
        assertTrue(shadowOf(MainActivity.clickPool).wasResourcePlayed(R.raw.click));
        assertTrue(shadowOf(MainActivity.harmonyPool).wasResourcePlayed(R.raw.a4_1));
        assertTrue(!shadowOf(MainActivity.melodyPool).wasResourcePlayed(R.raw.e4_1));
        // Stops playback so the task does not run on past this test.
        activity.stopPlayback();
    }

    /**
     * Unchecked, as a SecurityException, so it passes out of System.exit and answer() to the catch
     * below.
     */
    static class ExitCalled extends SecurityException {
    }

    @Test
    @SuppressWarnings("removal")
    public void exitDispatchesAnalyticsAndEndsTheProcess() {
        SecurityManager before = System.getSecurityManager();
        // System.exit calls checkExit first, so throwing there stops the exit and lets the test go
        // on. The empty checkPermission lets every other check pass while this manager is
        // installed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            answer(R.id.menu_exit, DialogInterface.BUTTON_POSITIVE);
            fail("the process went on");
        } catch (ExitCalled expected) {
        } finally {
            // Puts the earlier manager back whether or not exit was reached.
            System.setSecurityManager(before);
        }
        // The analytics class records each dispatch, and the first one must be for MainActivity,
        // made before the exit.
        assertEquals(MainActivity.class.getName(), GoogleAnalytics.getInstance(activity).dispatches().get(0));
    }
}
