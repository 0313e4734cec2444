/*
 * Runs a step sequencer on an AsyncTask background thread: it walks the shared MainActivity.rows
 * and, for each step, plays the melody note, the chord and a backing click through three
 * SoundPools and, when MIDI is on, through activity.midiOutput. Step length comes from the tempo,
 * note division and swing settings, and the thread sleeps out the rest of each step after starting
 * its sounds. Each step is sent through publishProgress, and onProgressUpdate on the UI thread
 * updates the labels and row highlights, or handles a melody-hunt tag by asking the activity to
 * compose again between passes. Stream ids and sounding MIDI notes are kept in fields, so each new
 * sound can stop the one before and each pass can end by silencing what is still playing.
 */
package com.minevan.melodyengineer;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays MainActivity.rows off the UI thread. Progress values are either a single melody-hunt
 * tag or the triple (melody note, chord, step index).
 */
class PlaybackTask extends AsyncTask<Void, String, String> {

    private MainActivity activity = null;
    int playCount = 0;
    /**
     * MIDI number of the melody note last switched on; 0 after a pause releases it.
     */
    int currentMelodyNote = 0;
    boolean cancelled = false;
    /**
     * SoundPool stream ids of the chord tones started on the harmony pool, stopped when the next
     * chord or a pause arrives and at the end of each pass.
     */
    ArrayList<Integer> streamIds = new ArrayList<Integer>();
    /**
     * MIDI chord notes currently held on the chord channel, replaced by each new chord in
     * playMidiChord.
     */
    List<Integer> heldNotes = new ArrayList<Integer>();
    public PlaybackTask(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the melody pool stream id, which playSequence stores so it can stop the note on the
     * next step. It returns -1 when the internal sound is muted or when playing throws, for
     * example when the note has no loaded sample. The priority passed in is the step index.
     */
    public int playNote(String note, int priority) {
        try {
            if (MainActivity.midiEnabled) {
                sendMidiNote(note);
            }
            // with MIDI output on, the internal sound may be muted
            boolean muted = false;
            // The condition reduces to midiEnabled && midiMuteSound.
            if (MainActivity.midiEnabled && (!MainActivity.midiEnabled || MainActivity.midiMuteSound)) {
                muted = true;
            }
            if (!muted) {
                if (note.equals("P")) {
                    // a pause plays its sample silently
                    return MainActivity.melodyPool.play(MainActivity.melodySounds.get(note), 0, 0, priority, 0, 1);
                } else {
                    return MainActivity.melodyPool.play(MainActivity.melodySounds.get(note), MainActivity.masterVolume * (MainActivity.melodyVolume / 100.0f), MainActivity.masterVolume * (MainActivity.melodyVolume / 100.0f), priority, 0, 1);
                }
            }
        } catch (Exception e) {

        }
        return -1;
    }

    /**
     * Plays the backing sample on the click pool at master volume only, with no separate channel
     * volume, and returns its stream id or -1 if the call throws.
     */
    public int playBackingNote(String note, int priority) {
        try {
            if (note.equals("P")) {
                return MainActivity.clickPool.play(MainActivity.clickSounds.get(note), 0, 0, priority, 0, 1);
            } else {
                return MainActivity.clickPool.play(MainActivity.clickSounds.get(note), MainActivity.masterVolume, MainActivity.masterVolume, priority, 0, 1);
            }
        } catch (Exception ex) {

        }
        return -1;
    }

    /**
     * Sends a melody note as MIDI, monophonic: the previously sounding note is always switched off
     * before the new one is switched on at full velocity 127. A pause only releases the current
     * note, and any other note whose MIDI value is not above 1 sends nothing, so the last note
     * keeps sounding. Exceptions, such as a null output, are swallowed.
     */
    void sendMidiNote(String note) {
        try {
            int midiNote = activity.noteToMidi(note);
            MidiOutput output = activity.midiOutput;
            if (midiNote > 1) {
                output.sendNoteOff(MainActivity.melodyMidiChannel, currentMelodyNote, 0);
                output.sendNoteOn(MainActivity.melodyMidiChannel, midiNote, 127);
                currentMelodyNote = midiNote;
            } else if (note.equals("P")) {
                output.sendNoteOff(MainActivity.melodyMidiChannel, currentMelodyNote, 0);
                currentMelodyNote = 0;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            // Autoplay mode runs many passes; the null result goes to onPostExecute, which ignores
            // it.
            playSequence(true);
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Only when the chord maps to a first MIDI note above 0 are all held notes released, the new
     * notes struck at velocity 127 and heldNotes replaced by them. Otherwise the earlier chord
     * keeps sounding.
     */
    void playMidiChord(String chordName) {
        try {
            int[] notes = activity.chordMidiNotes(chordName);
            MidiOutput output = activity.midiOutput;
            if (notes[0] > 0) {
                for (int q = 0; q < heldNotes.size(); q++) {
                    output.sendNoteOff(MainActivity.chordMidiChannel, heldNotes.get(q), 0);
                }

                for (int q = 0; q < notes.length; q++) {
                    output.sendNoteOn(MainActivity.chordMidiChannel, notes[q], 127);
                }
                heldNotes.clear();
                for (int q = 0; q < notes.length; q++) {
                    heldNotes.add(notes[q]);
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Plays the rows once, or 100 passes when autoplaying, or 1000 when melody hunt is also on.
     * Within a step the melody comes first, then the chord, then the backing, then the progress
     * report and the sleep.
     */
    public void playSequence(boolean autoplay) {
        int passes = 1;
        if (autoplay) {
            if (MainActivity.melodyHunt) {
                passes = 1000;
            } else {
                passes = 100;
            }
        }

        int id0 = 0;
        int id1 = 0;
        // Stream ids of the previous melody and backing notes, kept across steps and passes so
        // each new note can stop the last one.
        int iprev0 = 0;
        int iprev1 = 0;
        boolean active = false;
        for (int pass = 0; pass < passes; pass++) {
            // Every melodyHuntInterval passes, though never before the first pass, the first
            // enabled hunt mode runs, checked in the order surprise, auto-compose, harmony. The
            // pauses before and after the tag give the UI thread time to rebuild the rows before
            // the next pass reads them.
            if (pass > 0 && (pass % MainActivity.melodyHuntInterval == 0 && MainActivity.melodyHunt)) {
                if (MainActivity.melodyHuntSurpriseMe == true) {
                    SystemClock.sleep(1000);
                    publishProgress("melodyhuntsurpriseme", "", "");
                    SystemClock.sleep(2000);
                } else if (MainActivity.melodyHuntAutoCompose == true) {
                    SystemClock.sleep(1000);
                    publishProgress("melodyhuntautocompose", "", "");
                    SystemClock.sleep(2000);
                } else if (MainActivity.melodyHuntHarmony == true) {
                    SystemClock.sleep(1000);
                    publishProgress("melodyhuntharmony", "", "");
                    SystemClock.sleep(2000);
                }
            }
            for (int q = 0; q < MainActivity.rows.size(); q++) {
                if (cancelled) {
                    // also ends the outer loop after this pass
                    passes = 1;
                    // The break skips the remaining steps of this pass, but the end-of-pass
                    // cleanup below still runs.
                    break;
                }
                try {
                    // Start time of the step, so the work done here can be subtracted from the
                    // sleep.
                    Long starttime = System.currentTimeMillis();
                    String chord = "";
                    String note = "";

                    // If a field read fails, the note and chord stay "" and active keeps the
                    // previous step's value.
                    try {
                        note = MainActivity.rows.get(q).selectedNote.trim();
                        chord = MainActivity.rows.get(q).selectedChord.trim();
                        active = MainActivity.rows.get(q).active;
                    } catch (Exception ex) {

                    }

                    // A whole note lasts 4000 ms at 60 bpm. For example, at tempo 120 with
                    // noteDivision 8: sec = 0.5, redtoms = 4000 / 8 = 500, delay = 250 ms. redtoms
                    // uses integer division.
                    double sec = 60.0 / MainActivity.tempo;
                    int redtoms = 4000 / MainActivity.noteDivision;
                    int delay = (int) (redtoms * sec);
                    // Swing makes even-indexed steps 4/3 as long and odd ones 2/3, so a pair keeps
                    // about its length: 250 ms gives 333 ms and 166 ms. Reverse swing swaps them,
                    // and swing wins when both flags are set.
                    if (MainActivity.swing || MainActivity.reverseSwing) {
                        if (MainActivity.swing) {
                            if (q % 2 == 0) {
                                delay = (delay * 2 * 2) / 3; //swing
                            } else {
                                delay = (delay * 2) / 3;//swing
                            }
                        } else if (MainActivity.reverseSwing) {
                            if (q % 2 == 0) {
                                delay = (delay * 2) / 3; //swing
                            } else {
                                delay = (delay * 2 * 2) / 3;//swing
                            }
                        }
                    }

                    if (MainActivity.playMelody) {
                        // A "-" step holds the previous melody note; anything else stops it and
                        // starts the new one.
                        if (!note.equals("-")) {
                            try {
                                MainActivity.melodyPool.stop(iprev0);
                            } catch (Exception ex) {

                            }
                            try {
                                id0 = playNote(note.trim(), q);
                                iprev0 = id0;
                            } catch (Exception ex) {
                            }
                        }
                    }

                    if (MainActivity.playChords) {
                        if (!chord.equals("-")) {

                            // A chord pause stops and forgets all chord streams but sends no MIDI
                            // note-offs.
                            if (chord.equals("P")) {
                                try {
                                    for (int u = 0; u < streamIds.size(); u++) {
                                        MainActivity.harmonyPool.stop(streamIds.get(u));
                                    }
                                    streamIds.clear();
                                } catch (Exception ex) {

                                }
                            } else {
                                for (int u = 0; u < streamIds.size(); u++) {
                                    try {
                                        MainActivity.harmonyPool.stop(streamIds.get(u));
                                    } catch (Exception ex) {
                                        break;
                                    }
                                }
                                try {
                                    // Any "*" is stripped from the chord text before it is parsed.
                                    ChordParser ch = new ChordParser(chord.replace("*", ""), 1, 3);
                                    if (MainActivity.midiEnabled) {
                                        // MIDI receives the parsed chord symbol, while the
                                        // internal sound below plays each parsed note name from
                                        // the harmony samples.
                                        playMidiChord(ch.symbol);
                                    }
                                    for (String name : ch.notes) {
                                        try {
                                            boolean muted = false;
                                            if (MainActivity.midiEnabled && (!MainActivity.midiEnabled || MainActivity.midiMuteSound)) {
                                                muted = true;

                                            }
                                            if (!muted) {
                                                int streamId = MainActivity.harmonyPool.play(MainActivity.harmonySounds.get(name), MainActivity.masterVolume * (MainActivity.chordVolume / 100.0f), MainActivity.masterVolume * (MainActivity.chordVolume / 100.0f), 1, 0, 1);
                                                if (streamId != -1) {
                                                    streamIds.add(streamId);
                                                }
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }
                    }

                    if (MainActivity.playBacking) {
                        // Backing sounds on every step with a real melody note, or on any step
                        // marked active.
                        if ((!note.equals("-") && !note.equals("P")) || active) {
                            try {
                                // The previous backing stream is stopped first, so backing sounds
                                // never overlap.
                                MainActivity.clickPool.stop(iprev1);
                            } catch (Exception ex) {

                            }
                            try {
                                id1 = playBackingNote(MainActivity.backingSound, q);
                                iprev1 = id1;
                            } catch (Exception ex) {
                            }
                        }
                    }

                    // The playing flag stays true for the whole of the step's sleep.
                    MainActivity.rows.get(q).playing = true;
                    // The step index is passed as text because progress values are strings.
                    publishProgress(note, chord, String.valueOf(q));
                    Long tasktime = System.currentTimeMillis() - starttime;
                    try {
                        // Sleeping only the remainder keeps the step length at delay, however long
                        // the sound calls took.
                        SystemClock.sleep(delay - tasktime.intValue());

                    } catch (Exception ex) {

                    }
                    MainActivity.rows.get(q).playing = false;
                } catch (Exception ex) {

                }
            }

            // At the end of each pass, stop the last melody, chord and backing streams and release
            // the MIDI notes.
            MainActivity.melodyPool.stop(id0);
            // At the end of a pass, only the last melody and backing streams are stopped, since
            // each earlier one was already stopped by the next note.
            for (int id : streamIds) MainActivity.harmonyPool.stop(id);
            MainActivity.clickPool.stop(id1);
            try {
                if (MainActivity.midiEnabled) {
                    MidiOutput output = activity.midiOutput;
                    // MIDI notes are released on both channels, but heldNotes and
                    // currentMelodyNote are kept as they are.
                    output.sendNoteOff(MainActivity.melodyMidiChannel, currentMelodyNote, 0);
                    for (int q = 0; q < heldNotes.size(); q++) {
                        output.sendNoteOff(MainActivity.chordMidiChannel, heldNotes.get(q), 0);
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(String... progress) {
        try {
            // These tags are sent between passes while the background thread sleeps. Each calls
            // the activity's compose method with false.
            if (progress[0].equals("melodyhuntsurpriseme")) {
                activity.surpriseMe(false);
            } else if (progress[0].equals("melodyhuntautocompose")) {
                activity.autoCompose(false);
            } else if (progress[0].equals("melodyhuntharmony")) {
                activity.composeHarmony(false);
            } else {
                try {
                    activity.melodyView.invalidate();
                } catch (Exception ex) {

                }
                try {
                    // Shows the step's note and chord text as published.
                    TextView tv1 = (TextView) activity.findViewById(R.id.playednote);
                    tv1.setText(progress[0]);
                    TextView tv2 = (TextView) activity.findViewById(R.id.playedchord);
                    tv2.setText(progress[1]);
                    try {
                        MainActivity.rows.get(Integer.valueOf(progress[2])).highlight();
                    } catch (Exception ex) {

                    }
                    // This clears the previous step's highlight. For step 0 the index is -1, which
                    // throws, and the outer catch skips the rest. So the last row's highlight is
                    // cleared one step later, when step 1 arrives, by the check below.
                    MainActivity.rows.get(Integer.valueOf(progress[2]) - 1).clearHighlight();
                    if (Integer.valueOf(progress[2]) - 1 == 0) {
                        MainActivity.rows.get(MainActivity.rows.size() - 1).clearHighlight();
                    }
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected void onCancelled() {
        // Sets the flag the step loop checks before each step.
        cancelled = true;
    }
}
