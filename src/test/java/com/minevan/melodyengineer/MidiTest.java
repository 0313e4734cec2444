/*
 * Drives MainActivity's MIDI output through the StandInMidiService returned by
 * StandInMidi.install, whose recorded opens, open ports and sent messages the tests check. The
 * setup installs it, builds the activity and waits on soundLoader so the SoundPools are ready.
 * choose selects a spinner position and idles so its listener runs, and play sets two rows and
 * waits on the playback task. Messages are compared as hex strings, status byte then data bytes.
 */
package com.minevan.melodyengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.midi.MidiDeviceInfo;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.minevan.melodyengineer.standin.StandInMidiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * MIDI out: the device spinner, opening a port with its test tone, melody and chords sent
 * during playback (with or without the SoundPools) and closing through "Select midi device".
 */
@RunWith(RobolectricTestRunner.class)
public class MidiTest {

    /**
     * The second spinner entry: the port of the device that StandInMidiService lists from the
     * start.
     */
    static final String SYNTH = "Synth-StandIn-Synth 1[0]";

    StandInMidiService midi;
    MainActivity activity;
    Spinner spinner;

    @Before
    public void start() throws Exception {
        // Installed before the activity is built, so the spinner lists its devices.
        midi = StandInMidi.install();
        FreshStart.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Waits for sound loading to finish, so the pools exist before any test plays or checks
        // them.
        activity.soundLoader.get();
        ShadowLooper.idleMainLooper();
        spinner = (Spinner) activity.findViewById(R.id.midiout_spinner);
    }

    void choose(int position) {
        // The false argument skips the selection animation, and idling then runs the selection
        // listener.
        spinner.setSelection(position, false);
        ShadowLooper.idleMainLooper();
    }

    List<String> items() {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) out.add(spinner.getItemAtPosition(i).toString());
        return out;
    }

    /** Each message as "90 3C 7F". */
    List<String> sent() {
        List<String> out = new ArrayList<>();
        // Drops everything from " @" onward, keeping only the status and data bytes.
        for (StandInMidiService.Message m : midi.sent()) out.add(m.toString().replaceAll(" @.*", ""));
        return out;
    }

    /** Plays the rows (C4 with C, then E4 with Am, the rest held) through the PLAY button. */
    void play() throws Exception {
        for (NoteView row : MainActivity.rows) {
            // Every row is cleared first, so only rows 0 and 1 sound.
            row.selectedNote = "-";
            row.selectedChord = "-";
        }
        MainActivity.rows.get(0).selectedNote = "C4";
        MainActivity.rows.get(0).selectedChord = "C";
        MainActivity.rows.get(1).selectedNote = "E4";
        MainActivity.rows.get(1).selectedChord = "Am";
        activity.findViewById(R.id.playsound).performClick();
        // Blocks until playback ends, then idles for the work it posted.
        activity.playbackTask.get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void spinnerListsPortsAndFollowsAttachedDevices() {
        // Position 0 is the placeholder entry, which turns MIDI off.
        assertEquals(Arrays.asList("Select midi device", SYNTH), items());
        MidiDeviceInfo added = midi.addDevice();
        ShadowLooper.idleMainLooper();
        // An added device appears once the main looper idles, listed after the first device.
        assertEquals(Arrays.asList("Select midi device", SYNTH, "Synth 2-StandIn-Synth 2[0]"), items());
        assertTrue(midi.removeDevice(added));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Select midi device", SYNTH), items());
    }

    @Test
    public void choosingThePortOpensItAndSendsTheTestTone() {
        choose(1);
        assertEquals(1, midi.deviceOpens());
        assertEquals(1, midi.openPortCount());
        assertTrue(MainActivity.midiEnabled);
        // DeviceOpenListener sends its middle C on channel 1, the chord channel
        assertEquals(Arrays.asList("91 3C 7F", "81 3C 7F"), sent());
    }

    @Test
    public void aPortOfADeviceAttachedLaterOpensThatDeviceAndPort() {
        MidiDeviceInfo keys = midi.addDevice("Keys", "StandIn", "Keys 1", 2);
        // Both devices carry the same labels, and indexOf takes the first match, so the chosen
        // port must belong to the first device added.
        midi.addDevice("Keys", "StandIn", "Keys 1", 2); // a second of the same: its entries come after
        ShadowLooper.idleMainLooper();
        choose(items().indexOf("Keys-StandIn-Keys 1[1]"));
        assertEquals(1, midi.deviceOpens());
        StandInMidiService.Message tone = midi.sent().get(0);
        assertEquals(keys.getId(), tone.deviceId);
        // The test tone's device and port show what was opened: port 1 of the first Keys device.
        assertEquals(1, tone.port);
    }

    @Test
    public void playbackSendsMelodyOnChannel0AndChordsOnChannel1() throws Exception {
        choose(1);
        // The messages before this index are the test tone, so the playback pass is read after
        // them.
        int tone = sent().size();
        play();
        // One pass is 17 messages: 2 and 3 for row 0, 2, 3 and 3 for row 1, then 4 releases.
        List<String> pass = sent().subList(tone, tone + 17);
        assertEquals(Arrays.asList(
                "80 00 00", "90 3C 7F",                         // C4, releasing nothing held yet
                "91 34 7F", "91 37 7F", "91 3C 7F",             // C: E3 G3 C4
                "80 3C 00", "90 40 7F",                         // E4 releases C4
                "81 34 00", "81 37 00", "81 3C 00",             // Am releases C ...
                "91 3C 7F", "91 40 7F", "91 45 7F",             // ... and holds C4 E4 A4
                "80 40 00", "81 3C 00", "81 40 00", "81 45 00"  // the pass ends: all released
        ), pass);
        // Without the mute preference, both pools still play alongside the MIDI messages.
        assertTrue(shadowOf(MainActivity.melodyPool).wasResourcePlayed(R.raw.c4_1));
        assertTrue(shadowOf(MainActivity.harmonyPool).wasResourcePlayed(R.raw.e3_1));
    }

    @Test
    public void midiMuteSoundPreferenceIsReadAtPlayback() throws Exception {
        choose(1);
        // Set after the port opens and before play, so it takes effect only if it is read at
        // playback.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("midiMuteSound", true).commit();
        play();
        assertTrue(MainActivity.midiMuteSound);
        assertTrue(sent().contains("90 3C 7F"));
        assertFalse(shadowOf(MainActivity.melodyPool).wasResourcePlayed(R.raw.c4_1));
        assertFalse(shadowOf(MainActivity.harmonyPool).wasResourcePlayed(R.raw.e3_1));
    }

    @Test
    public void selectMidiDeviceTurnsMidiOffAndCloses() {
        choose(1);
        // Going back to position 0 closes both the port and the device that choose(1) opened.
        choose(0);
        assertFalse(MainActivity.midiEnabled);
        assertEquals(0, midi.openPortCount());
        assertEquals(1, midi.deviceCloses());
    }
}
