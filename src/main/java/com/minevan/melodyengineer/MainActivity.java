/*
 * Hosts the composer screen and keeps the app's shared state in static fields that NoteView rows,
 * listeners, generators and tasks read and write. onCreate reads the preferences, builds the chord
 * symbols, one NoteView row per beat and the spinners, and then calls onBeatChanged. onBeatChanged
 * rebuilds harmony, progression and melody from the rows and redraws the score, so every edit path
 * should end with it. Generation goes through newGenerator or the AI predictors, and playback runs
 * as a PlaybackTask on the thread pool. Saving, loading, MIDI export and settings are reached
 * through dialogs and menu items.
 */
package com.minevan.melodyengineer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main screen: one NoteView row per beat, the scale, division, tempo, mode, instrument and
 * MIDI controls, the score view and the play button. The listeners and tasks reach its state
 * through the static fields below.
 */
public class MainActivity extends Activity {

    // ROWS
    static ArrayList<NoteView> rows = new ArrayList<NoteView>();
    /**
     * Chord symbols: "-" and "P" first, then, for each root X in root_array, the entries X, Xm and
     * Xdim.
     */
    static ArrayList<String> chordList = new ArrayList<String>();
    /**
     * The number of NoteView rows onCreate builds; row positions run from 0 to beatCount - 1.
     */
    static int beatCount = 16;
    /**
     * generateAuto writes a chord every beatsPerBar rows, so 16 rows get chords on rows 0, 4, 8
     * and 12.
     */
    static int beatsPerBar = 4;

    // MELODY STATE
    static ArrayList<Note> melody = new ArrayList<Note>();
    /**
     * One chord symbol per row, rebuilt by updateSelection; progression holds the same symbols
     * joined by single spaces, the form newGenerator passes on.
     */
    static ArrayList<String> harmony = new ArrayList<String>();
    static String progression = "";
    /**
     * The lowest and highest row pitch above 1, set by refreshNotes; both are 0 when no row has
     * such a pitch.
     */
    static int minPitch = 0;
    static int maxPitch = 0;
    static String scaleFirstPart = "C";
    static String scaleSecondPart = "Major";
    /**
     * Kept as scaleFirstPart, "-", scaleSecondPart, the same way loadFile rebuilds it; the rows
     * receive it through setScale.
     */
    static String scale = "C-Major";
    /**
     * A row lasts 1/noteDivision of a whole note, so 8 means eighths, which writeTrack turns into
     * 8 ticks per row.
     */
    static int noteDivision = 8;
    static int tempo = 120;
    static ScoreView melodyView;

    // FILES AND PERMISSION
    static String storagePath = "";
    static File defaultFolder;
    /**
     * Request code for the Browser activity; onActivityResult loads only results that carry it.
     */
    static final int LOAD_REQUEST = 2;
    /**
     * Compared in onRequestPermissionsResult to pick out the storage request.
     */
    final int permissionRequestCode = 1;
    Context activityContext;

    // GENERATOR SETTINGS
    static String generatorMode = "BASIC";
    /**
     * Counts the melody generations in this activity; composeHarmony fits chords to the melody
     * once the count is above 0 and writes a plain progression before that.
     */
    int autoPhase = 0;
    /**
     * True while an auto run plays; onCreate and stopPlayback clear it.
     */
    static boolean melodyHunt = false;
    static boolean melodyHuntAutoCompose = false;
    static boolean melodyHuntHarmony = false;
    static boolean melodyHuntSurpriseMe = false;
    static int melodyHuntInterval = 4;
    static int prefIntervalLimitA = 12;
    static int prefIntervalLimitB = 9;
    static int prefIntervalLimitC = 12;
    static int prefIntervalLimitD = 9;
    static int prefChordRootWeight = 1;
    static int prefChordThirdWeight = 2;
    static int prefChordFifthWeight = 1;
    static int prefChordRootWeightAlt = 1;
    static int prefChordThirdWeightAlt = 2;
    static int prefChordFifthWeightAlt = 1;
    static boolean prefUseRangeLimits = false;
    static int prefLowestPitch = 0;
    static int prefHighestPitch = 1000;
    static int prefRangeSemitones = 72;

    // EXPERT weights of the scale steps above a major or other chord's root
    static int majorRootWeight = 4;
    static int majorThirdWeight = 3;
    static int majorFifthWeight = 3;
    static int majorStep1Weight = 1;
    static int majorStep2Weight = 2;
    static int majorStep3Weight = 1;
    static int majorStep5Weight = 2;
    static int majorStep6Weight = 1;
    static int majorStep8Weight = 1;
    static int majorStep9Weight = 2;
    static int majorStep10Weight = 1;
    static int majorStep11Weight = 2;
    static int minorRootWeight = 4;
    static int minorThirdWeight = 3;
    static int minorFifthWeight = 3;
    static int minorStep1Weight = 1;
    static int minorStep2Weight = 2;
    static int minorStep4Weight = 1;
    static int minorStep5Weight = 2;
    static int minorStep6Weight = 1;
    static int minorStep8Weight = 2;
    static int minorStep9Weight = 1;
    static int minorStep10Weight = 2;
    static int minorStep11Weight = 1;

    // AI
    int aiMelodyMode = 0;
    int aiHarmonyMode = 0;
    /**
     * Set by prepareAi only when all five predictors are non-null; onCreate clears it, so a new
     * activity loads its own predictors.
     */
    static boolean aiComposerReady = false;
    /**
     * prepareAi expects these five to be non-null once its loader threads have finished; a single
     * null one keeps aiComposerReady false.
     */
    Predictor majorModel;
    Predictor minorModel;
    Predictor melodyModel;
    Predictor labelsModel;
    Predictor labelsFullModel;

    // SOUND AND PLAYBACK
    static SoundPool melodyPool;
    static SoundPool harmonyPool;
    static SoundPool clickPool;
    /**
     * Sample id for each sample key, one map per pool; HarmonySoundListener compares the size of
     * harmonySounds with the number of completed loads.
     */
    static HashMap<String, Integer> melodySounds = new HashMap<String, Integer>();
    static HashMap<String, Integer> harmonySounds = new HashMap<String, Integer>();
    static HashMap<String, Integer> clickSounds = new HashMap<String, Integer>();
    static String backingSound = "click";
    /**
     * Held as 0 to 1 here but stored as a percentage in preferences: a stored "80" becomes 0.8.
     */
    static float masterVolume = 1f;
    static int melodyVolume = 100;
    static int chordVolume = 60;
    static boolean swing = false;
    static boolean reverseSwing = false;
    static boolean playMelody = true;
    static boolean playChords = true;
    static boolean playBacking = true;
    static String instrumentName = "";
    static String selectedInstrument = "";
    static int instrumentProgram = 73;
    int melodyVariant = 1;
    int harmonyVariant = 1;
    /**
     * Set once each pool has finished loading; HarmonySoundListener sets harmonyLoaded.
     */
    boolean melodyLoaded = false;
    boolean harmonyLoaded = false;
    SoundLoaderTask soundLoader;
    PlaybackTask playbackTask;

    // MIDI
    MidiOutput midiOutput;
    static boolean midiEnabled = false;
    static boolean midiMuteSound = false;
    // offset statuses: MidiOutput sends the value - 128 (note off) and the value - 112 (note on)
    static int melodyMidiChannel = 256;
    /**
     * By the formula above, this gives 257 - 112 = 145 and 257 - 128 = 129, each one above the
     * melody's 144 and 128.
     */
    static int chordMidiChannel = 257;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activityContext = this;
        ((MelodyEngineer) getApplication()).getTracker(MelodyEngineer.TrackerType.APP_TRACKER);
        // storagePath and defaultFolder point at the root of external storage; the permission
        // message names the folder below it.
        storagePath = Environment.getExternalStorageDirectory().getPath();
        defaultFolder = new File(storagePath);
        // Static fields outlive the activity, so flags left by an earlier instance are reset here
        // before anything reads them.
        aiComposerReady = false;
        melodyHunt = false;
        midiEnabled = false;
        // With readAgain false, the XML defaults are written only for keys that were never set, so
        // user values survive; readPreferences then reads them.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        readPreferences();

        // Cleared because the static list survives recreation and would otherwise grow each time
        // onCreate runs.
        chordList.clear();
        chordList.add("-");
        chordList.add("P");
        for (String root : getResources().getStringArray(R.array.root_array)) {
            chordList.add(root);
            chordList.add(root + "m");
            chordList.add(root + "dim");
        }

        melodyView = new ScoreView(this);
        ((FrameLayout) findViewById(R.id.scoreframe)).addView(melodyView);

        // The old rows belong to a destroyed activity's layout, so the static list is emptied
        // before the new rows are added.
        rows.clear();
        LinearLayout beats = (LinearLayout) findViewById(R.id.beats);
        for (int i = 0; i < beatCount; i++) {
            NoteView row = new NoteView(this);
            row.position = i;
            row.setScale(scale);
            row.activeBox.setChecked(true);
            beats.addView(row);
            rows.add(row);
        }
        findViewById(R.id.scrollnotes).setOnTouchListener(new ScrollTouchListener(this));

        setSpinner((Spinner) findViewById(R.id.root_spinner), R.array.root_array, scaleFirstPart, new FirstPartSelectedListener(this));
        setSpinner((Spinner) findViewById(R.id.scale_spinner), R.array.scale_array, scaleSecondPart, new SecondPartSelectedListener(this));
        setSpinner((Spinner) findViewById(R.id.division_spinner), R.array.division_array, divisionLabel(), new NoteDivisionSelectedListener(this));
        setSpinner((Spinner) findViewById(R.id.mode_spinner), R.array.mode_array, generatorMode, new ModeSelectedListener(this));
        setSpinner((Spinner) findViewById(R.id.instrument_spinner), R.array.instrument_array, instrumentName,
                new ItemSelectedTaskListener(this, getResources().getStringArray(R.array.instrument_values)));

        NumberPicker picker = (NumberPicker) findViewById(R.id.tempo_picker);
        picker.setMinValue(40);
        picker.setMaxValue(240);
        picker.setValue(tempo);
        picker.setOnValueChangedListener(new PickerValueChangeListener(this));

        midiOutput = new MidiOutput(this);
        // Builds harmony, progression and melody from the new rows before any generator or
        // playback reads them.
        onBeatChanged();
        askStoragePermission();
    }

    /**
     * Fills the spinner from a string-array resource, selects the entry whose text equals
     * selected, and only then attaches the listener.
     */
    void setSpinner(Spinner spinner, int arrayId, String selected, AdapterView.OnItemSelectedListener listener) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        selectItem(spinner, selected);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Compares each entry's text; with no match the selection stays as it was, and with duplicates
     * the last match wins because the loop never stops early.
     */
    static void selectItem(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(item)) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * 8 gives "1/8" and 1 gives "1", which is the text selectItem looks for in the division
     * spinner.
     */
    static String divisionLabel() {
        return noteDivision == 1 ? "1" : "1/" + noteDivision;
    }

    // SETTINGS: each falls back to the value the field holds

    void readPreferences() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        prefIntervalLimitA = intPref(p, "prefIntervalLimitA", prefIntervalLimitA);
        prefIntervalLimitB = intPref(p, "prefIntervalLimitB", prefIntervalLimitB);
        prefIntervalLimitC = intPref(p, "prefIntervalLimitC", prefIntervalLimitC);
        prefIntervalLimitD = intPref(p, "prefIntervalLimitD", prefIntervalLimitD);
        prefChordRootWeight = intPref(p, "prefChordRootWeight", prefChordRootWeight);
        prefChordThirdWeight = intPref(p, "prefChordThirdWeight", prefChordThirdWeight);
        prefChordFifthWeight = intPref(p, "prefChordFifthWeight", prefChordFifthWeight);
        prefChordRootWeightAlt = intPref(p, "prefChordRootWeightAlt", prefChordRootWeightAlt);
        prefChordThirdWeightAlt = intPref(p, "prefChordThirdWeightAlt", prefChordThirdWeightAlt);
        prefChordFifthWeightAlt = intPref(p, "prefChordFifthWeightAlt", prefChordFifthWeightAlt);
        prefUseRangeLimits = p.getBoolean("prefUseRangeLimits", prefUseRangeLimits);
        prefLowestPitch = intPref(p, "prefLowestPitch", prefLowestPitch);
        prefHighestPitch = intPref(p, "prefHighestPitch", prefHighestPitch);
        prefRangeSemitones = intPref(p, "prefRangeSemitones", prefRangeSemitones);
        // The percentage is read as an int and scaled back: a stored "75" gives 0.75, and the
        // fallback 1f is passed as 100.
        masterVolume = intPref(p, "masterVolume", (int) (masterVolume * 100)) / 100f;
        melodyVolume = intPref(p, "melodyVolume", melodyVolume);
        chordVolume = intPref(p, "chordVolume", chordVolume);
        swing = p.getBoolean("swing", swing);
        reverseSwing = p.getBoolean("reverseSwing", reverseSwing);
        playMelody = p.getBoolean("playMelody", playMelody);
        playChords = p.getBoolean("playChords", playChords);
        playBacking = p.getBoolean("playBacking", playBacking);
        midiMuteSound = p.getBoolean("midiMuteSound", midiMuteSound);
        melodyHuntInterval = intPref(p, "melodyHuntInterval", melodyHuntInterval);
        aiMelodyMode = intPref(p, "aiMelodyMode", aiMelodyMode);
        aiHarmonyMode = intPref(p, "aiHarmonyMode", aiHarmonyMode);
    }

    static int intPref(SharedPreferences p, String key, int value) {
        try {
            // Values are read as strings, so " 12 " gives 12, while a non-number, or a value
            // stored under another type, returns value unchanged.
            return Integer.parseInt(p.getString(key, String.valueOf(value)).trim());
        } catch (Exception e) {
            return value;
        }
    }

    // ROW STATE

    static void updateSelection() {
        // A new list is built each time, so a list a reader took earlier is not changed under it;
        // the order follows the rows.
        harmony = new ArrayList<String>();
        for (NoteView row : rows) {
            harmony.add(row.selectedChord);
        }
        progression = TextUtils.join(" ", harmony);
    }

    static void refreshNotes() {
        melody = new ArrayList<Note>();
        // Starting at 1000 lets the first counted pitch replace it.
        minPitch = 1000;
        maxPitch = 0;
        for (NoteView row : rows) {
            Note note = new Note(row.selectedNote);
            note.locked = row.locked;
            melody.add(note);
            if (note.pitch > 1) {
                minPitch = Math.min(minPitch, note.pitch);
                maxPitch = Math.max(maxPitch, note.pitch);
            }
        }
        // When no pitch is counted, maxPitch stays 0, and minPitch is then reset from 1000 to 0 as
        // well.
        if (maxPitch == 0) minPitch = 0;
    }

    static void onBeatChanged() {
        updateSelection();
        refreshNotes();
        // Skipped while no ScoreView exists.
        if (melodyView != null) melodyView.invalidate();
    }

    void shiftNotes(int delta) {
        for (NoteView row : rows) {
            row.shiftNote(delta);
        }
        // All rows shift first, and the derived fields are then rebuilt once.
        onBeatChanged();
    }

    // GENERATION

    /**
     * The primary melody holds the rows' notes; with markActive the secondary one marks the active
     * rows, which are the ones to generate, with "*", else it holds the notes too, for chords to
     * fit.
     */
    MelodyGenerator newGenerator(boolean markActive) {
        // Settings and the progression are refreshed first, so the generator sees the current
        // preferences and chords.
        readPreferences();
        updateSelection();
        String notes = "";
        String marks = "";
        for (NoteView row : rows) {
            // Example: rows C4, -, E4 with only the middle row active and markActive true give
            // notes "C4 - E4" and marks "C4 * E4"; trim drops the trailing space.
            notes += row.selectedNote + " ";
            marks += (markActive && row.active ? "*" : row.selectedNote) + " ";
        }
        // AI modes still use the BASIC generator here, which supplies the chords and any non-AI
        // melody.
        MelodyGenerator generator = new MelodyGenerator(this, generatorMode.contains("AI") ? "BASIC" : generatorMode);
        generator.configure(notes.trim(), progression, scaleFirstPart, scaleSecondPart, marks.trim(), progression, progression, "", beatsPerBar, false);
        return generator;
    }

    void generateMelody() {
        // Only active rows take a note, and the autoPhase increment makes the next composeHarmony
        // fit chords to this melody.
        MelodyGenerator generator = newGenerator(true);
        for (NoteView row : rows) {
            if (row.active) row.applyNote(generator);
        }
        autoPhase++;
    }

    /**
     * Writes a chord on the first row of every bar: a progression from the tonic, or, when fitted,
     * chords that match the melody under them, from the last bar back, so that each chord's span
     * ends where the next bar's chord starts. play starts playback afterwards.
     */
    void generateAuto(boolean play, boolean fitted) {
        // Fitting reads the whole melody, so in that case the secondary melody holds the notes
        // instead of "*" marks.
        MelodyGenerator generator = newGenerator(!fitted);
        // Start of the last bar: 16 rows at 4 beats give 15 / 4 * 4 = 12, so fitted writes rows
        // 12, 8, 4 and 0; 18 rows give 16, 12, 8, 4 and 0.
        int lastBar = (rows.size() - 1) / beatsPerBar * beatsPerBar;
        for (int i = 0; i < rows.size(); i += beatsPerBar) {
            if (fitted) rows.get(lastBar - i).applyChordAt(generator);
            else rows.get(i).applyChord(generator);
        }
        if (play) startPlayback();
    }

    void composeHarmony(boolean play) {
        generateAuto(play, autoPhase > 0);
    }

    void autoCompose(boolean play) {
        // Without AI, the rule-based melody is used. With AI, both modes being nonzero adds fitted
        // chords after the AI melody; otherwise only the melody changes.
        if (!generatorMode.contains("AI")) generateMelody();
        else if (aiMelodyMode != 0 && aiHarmonyMode != 0) generateAiMelodyAndHarmony();
        else generateAiMelody();
        if (play) startPlayback();
    }

    void surpriseMe(boolean play) {
        // Chords come first, so the melody is then written against the new chords.
        composeHarmony(false);
        autoCompose(play);
    }

    void startAutoAll() {
        playAuto(true, true);
    }

    /**
     * Starts the auto run in AUTO ALL mode: makes chords and notes, then plays on while PlaybackTask
     * regenerates every melodyHuntInterval passes.
     */
    void playAuto(boolean notes, boolean chords) {
        // Among the hunt modes only melodyHuntSurpriseMe is set, which matches the AUTO ALL label.
        melodyHunt = true;
        melodyHuntSurpriseMe = true;
        melodyHuntAutoCompose = false;
        melodyHuntHarmony = false;
        ((TextView) findViewById(R.id.autostatus)).setText("AUTO  ALL");
        if (chords) composeHarmony(false);
        if (notes) autoCompose(false);
        startPlayback();
    }

    // AI

    void prepareAi() {
        // Predictors that are already loaded are kept for the life of the activity.
        if (aiComposerReady) return;
        String[] models = {"major_model.pb", "minor_model.pb", "melody_model.pb", "labels_model.pb", "labelsfull_model.pb"};
        ArrayList<Thread> loaders = new ArrayList<Thread>();
        for (String model : models) {
            // One thread per model file, so the five load in parallel; the joins below wait for
            // all of them before readiness is judged, and an interrupted join just moves on to the
            // next thread.
            Thread loader = new Thread(new ModelLoadRunnable(this, model, "input", "output"));
            loader.start();
            loaders.add(loader);
        }
        for (Thread loader : loaders) {
            try {
                loader.join();
            } catch (InterruptedException e) {
            }
        }
        aiComposerReady = majorModel != null && minorModel != null && melodyModel != null
                && labelsModel != null && labelsFullModel != null;
    }

    /**
     * aiMelodyMode 0 takes the labels network, any other the feature network. Each open gate
     * becomes the scale note nearest its pitch on an active row; a closed gate gives "-".
     */
    void generateAiMelody() {
        prepareAi();
        int[] pitches;
        int[] gates;
        if (aiMelodyMode == 0) {
            LabelsMelodyGenerator generator = new LabelsMelodyGenerator(this, labelsModel);
            generator.generate(rows.size());
            pitches = generator.pitches;
            gates = generator.gates;
        } else {
            FeatureMelodyGenerator generator = new FeatureMelodyGenerator(this, labelsFullModel);
            generator.generate(rows.size());
            pitches = generator.pitches;
            gates = generator.gates;
        }
        ArrayList<Note> scaleNotes = new ScaleNotes(scaleFirstPart, scaleSecondPart).notes;
        for (NoteView row : rows) {
            if (!row.active) continue;
            Note nearest = null;
            // Rows are indexed by position, from 0 to beatCount - 1, into the step arrays the
            // generator filled.
            int pitch = pitches[row.position];
            if (gates[row.position] >= 1) {
                for (Note note : scaleNotes) {
                    // Strict < keeps the first of two equally near notes: for pitch 62 with scale
                    // notes at 60 and 64, whichever is listed first wins.
                    if (nearest == null || Math.abs(note.semitones() - pitch) < Math.abs(nearest.semitones() - pitch)) {
                        nearest = note;
                    }
                }
            }
            // A closed gate or an empty scale list leaves nearest null, which writes "-".
            row.selectedNote = nearest == null ? "-" : nearest.name;
            row.updateNoteSpinner();
        }
        autoPhase++;
        // Rebuilds the derived fields from the changed rows.
        onBeatChanged();
    }

    void generateAiMelodyAndHarmony() {
        generateAiMelody();
        generateAuto(false, true);
    }

    // PLAYBACK

    public void playClick(View v) {
        // The button's text carries the state, with STOP meaning playback is running. The play
        // branch stops first so that a running task is cancelled and startPlayback's guard lets a
        // new one start.
        if (((Button) v).getText().equals("STOP")) {
            stopPlayback();
        } else {
            stopPlayback();
            startPlayback();
        }
    }

    void startPlayback() {
        // A live, uncancelled task means playback is already running, so a second start does
        // nothing; a cancelled task that is still winding down does not block a new one.
        if (playbackTask != null && playbackTask.getStatus() != AsyncTask.Status.FINISHED && !playbackTask.cancelled) return;
        readPreferences();
        updateSelection();
        playbackTask = new PlaybackTask(this);
        // The thread pool keeps playback from waiting behind other AsyncTasks on the default
        // serial executor.
        playbackTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ((Button) findViewById(R.id.playsound)).setText("STOP");
    }

    /**
     * Also ends an auto run. The task's loop reads cancelled before each step.
     */
    void stopPlayback() {
        if (playbackTask != null) {
            // cancel(true) also interrupts the worker thread, which can end a blocking wait early.
            playbackTask.cancelled = true;
            playbackTask.cancel(true);
        }
        melodyHunt = false;
        ((Button) findViewById(R.id.playsound)).setText("PLAY");
        ((TextView) findViewById(R.id.autostatus)).setText("");
        // Removes any highlight playback left on the rows.
        for (NoteView row : rows) {
            row.clearHighlight();
        }
    }

    void loadInstrument(String name) {
        // Only changes the spinner's selection; any loading follows from the listener onCreate
        // gave that spinner.
        selectItem((Spinner) findViewById(R.id.instrument_spinner), name);
    }

    // MIDI

    int noteToMidi(String note) {
        // Silent symbols map to 0, the same note padWait writes; any other note goes 12 semitones
        // above its semitones() value.
        if (note.equals("-") || note.equals("P")) return 0;
        return new Note(note).semitones() + 12;
    }

    int[] chordMidiNotes(String chord) {
        // The "*" unison marks are removed, and the chord is built in first inversion from octave
        // 3, which keeps its tones within ChordParser's range.
        ChordParser parser = new ChordParser(chord.replace("*", ""), 1, 3);
        // At least one slot: a symbol with no tones gives {0}, although midiStep discards the
        // tones for "-" and "P".
        int[] notes = new int[Math.max(1, parser.notes.size())];
        for (int i = 0; i < parser.notes.size(); i++) {
            notes[i] = noteToMidi(parser.notes.get(i));
        }
        return notes;
    }

    /**
     * Writes a three-track file: MidiFileWriter's tempo track, then the melody on channel 0 and
     * the chords on channel 1, a row lasting 1/noteDivision of a whole note.
     */
    void exportMidi(String folder, String fileName) {
        try {
            String path = new File(folder, fileName).getPath();
            // beginFile on this writer starts the file at path with the header and tempo track,
            // and its stream is closed before the other tracks are appended.
            MidiFileWriter tempoTrack = new MidiFileWriter(tempo, 0);
            tempoTrack.beginFile(path);
            tempoTrack.out.close();
            ArrayList<int[]> notes = new ArrayList<int[]>();
            ArrayList<int[]> chords = new ArrayList<int[]>();
            for (NoteView row : rows) {
                // Each row gives one step: null for "-", an empty array for "P", and its tones
                // otherwise.
                notes.add(midiStep(row.selectedNote, new int[]{noteToMidi(row.selectedNote)}));
                chords.add(midiStep(row.selectedChord, chordMidiNotes(row.selectedChord)));
            }
            MidiFileWriter melodyTrack = new MidiFileWriter(tempo, 0);
            // Both tracks get the same program.
            melodyTrack.addProgramChange(instrumentProgram);
            writeTrack(melodyTrack, path, notes);
            MidiFileWriter chordTrack = new MidiFileWriter(tempo, 1);
            chordTrack.addProgramChange(instrumentProgram);
            writeTrack(chordTrack, path, chords);
            // Media scanning makes the new file visible to other apps.
            registerFile(new File(path));
        } catch (Exception e) {
            // Any failure, in writing or in parsing, is shown as a toast with the exception's
            // message, and part of the file may already be written by then.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * null holds what sounds ("-"), an empty step silences it ("P").
     */
    static int[] midiStep(String symbol, int[] tones) {
        if (symbol.equals("-")) return null;
        if (symbol.equals("P")) return new int[0];
        return tones;
    }

    /**
     * MidiFileWriter writes each delta time as one byte, so a longer wait is split by note-offs of
     * note 0, which sounds nowhere. Its header gives 16 ticks to a quarter note.
     */
    void writeTrack(MidiFileWriter track, String path, ArrayList<int[]> steps) throws IOException {
        // A whole note is 64 ticks at 16 per quarter, so 8 gives 8 ticks per row, 16 gives 4 and 1
        // gives 64; a division that does not divide 64 is truncated, with 3 giving 21.
        int ticks = 64 / noteDivision;
        // Ticks since the last written event; the next event's delta takes this value, and the
        // count starts again from zero.
        int wait = 0;
        int[] sounding = new int[0];
        for (int[] step : steps) {
            // A null step writes nothing, so held notes keep sounding while the wait grows: C, -,
            // -, P at 8 ticks turns C on at delta 0 and off at delta 24.
            if (step != null) {
                for (int note : sounding) {
                    // Only the first event of a step carries the wait and the rest get 0, so a
                    // chord's notes stop and start together.
                    wait = padWait(track, wait);
                    track.addNoteOff(wait, note);
                    wait = 0;
                }
                for (int note : step) {
                    wait = padWait(track, wait);
                    track.addNoteOn(wait, note, 100);
                    wait = 0;
                }
                sounding = step;
            }
            wait += ticks;
        }
        // Turns off whatever is still sounding at the end; a final wait with nothing sounding is
        // never written.
        for (int note : sounding) {
            wait = padWait(track, wait);
            track.addNoteOff(wait, note);
            wait = 0;
        }
        track.appendToFile(path);
        track.out.close();
    }

    static int padWait(MidiFileWriter track, int wait) {
        // 127 is the largest delta that fits in one byte of a MIDI variable-length number. A wait
        // of 300 writes two padding note-offs of 127 and returns 46.
        while (wait > 127) {
            track.addNoteOff(127, 0);
            wait -= 127;
        }
        return wait;
    }

    // FILES

    void registerFile(File file) {
        MediaScannerConnection.scanFile(this, new String[]{file.getPath()}, null, null);
    }

    void saveAs(String name) {
        // Saves through SaveNotesClickListener's save, the same class the Save confirmation uses.
        new SaveNotesClickListener(this).save(name);
    }

    /**
     * Reads the seven tab-separated fields a save writes: melody, harmony, tempo, note division,
     * scale root, scale and progression (which follows from the harmony).
     */
    void loadFile(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            // Only the first line is read; an empty file gives null, which fails into the toast.
            String[] fields = reader.readLine().split("\t");
            reader.close();
            // Lists are stored in bracketed, comma-space form, so "[C4, -, E4]" gives C4, -, E4.
            String[] notes = fields[0].replace("[", "").replace("]", "").split(", ");
            String[] chords = fields[1].replace("[", "").replace("]", "").split(", ");
            // Fields are applied as they are parsed, so a failure at a later field leaves earlier
            // ones, such as the tempo, already changed.
            tempo = Integer.parseInt(fields[2].trim());
            ((NumberPicker) findViewById(R.id.tempo_picker)).setValue(tempo);
            noteDivision = Integer.parseInt(fields[3].trim());
            selectItem((Spinner) findViewById(R.id.division_spinner), divisionLabel());
            scaleFirstPart = fields[4];
            scaleSecondPart = fields[5];
            scale = scaleFirstPart + "-" + scaleSecondPart;
            selectItem((Spinner) findViewById(R.id.root_spinner), scaleFirstPart);
            selectItem((Spinner) findViewById(R.id.scale_spinner), scaleSecondPart);
            for (int i = 0; i < rows.size(); i++) {
                NoteView row = rows.get(i);
                row.setScale(scale);
                // Rows beyond the saved list become "-", and saved entries beyond the last row are
                // dropped.
                row.selectedNote = i < notes.length ? notes[i] : "-";
                row.selectedChord = i < chords.length ? chords[i] : "-";
                row.updateNoteSpinner();
                row.updateChordSpinner();
            }
            // Rebuilds progression and melody from the rows, which is why the saved progression
            // field is not read.
            onBeatChanged();
        } catch (Exception e) {
            Toast.makeText(this, "Can not load " + path, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled browse, changes nothing; the chosen path
        // arrives in the "selectedfile" extra.
        if (requestCode == LOAD_REQUEST && resultCode == RESULT_OK) {
            loadFile(data.getStringExtra("selectedfile"));
        }
    }

    void askStoragePermission() {
        // Asks only while the write permission is not granted.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle("Storage permission")
                    .setMessage("Melodies are saved to and loaded from " + storagePath + "/Melody_Engineer, which needs the storage permission.")
                    .setPositiveButton("OK", new PermissionRequestClickListener(this, "WRITE_EXTERNAL_STORAGE"))
                    .setNegativeButton("Cancel", new DeclineClickListener(this))
                    .show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, shows nothing, and so does a grant;
        // only a refusal offers to ask again.
        if (requestCode == permissionRequestCode && grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            new AlertDialog.Builder(this)
                    .setTitle("Storage permission refused")
                    .setMessage("Without it melodies can not be saved or loaded. Ask again?")
                    .setPositiveButton("Ask again", new PermissionRetryClickListener(this, "WRITE_EXTERNAL_STORAGE"))
                    .setNegativeButton("Cancel", new CancelListener(this))
                    .show();
        }
    }

    // MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true shows the menu.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    void confirm(String title, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // Shared OK/Cancel dialog, with both handlers supplied by the caller.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setPositiveButton("OK", ok)
                .setNegativeButton("Cancel", cancel)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_auto) {
            new AlertDialog.Builder(this)
                    .setTitle("Auto compose")
                    .setPositiveButton("AUTO NOTES", new AutoModeClickListener(this))
                    .setNeutralButton("AUTO CHORDS", new AutoChordsDialogListener(this))
                    .setNegativeButton("AUTO ALL", new AutoAllDialogListener(this))
                    .show();
        } else if (id == R.id.menu_save) {
            // The derived fields are rebuilt first so that the save reflects the rows as they are
            // now.
            onBeatChanged();
            confirm("Save melody and harmony?", new SaveNotesClickListener(this), new CancelClickListener(this));
        } else if (id == R.id.menu_save_as) {
            onBeatChanged();
            Dialog dialog = new Dialog(this);
            dialog.setTitle("Save as");
            dialog.setContentView(R.layout.save_as);
            dialog.findViewById(R.id.saveas_save).setOnClickListener(new SaveAsTextClickListener(this, dialog));
            dialog.findViewById(R.id.saveas_cancel).setOnClickListener(new DismissClickListener(this, dialog));
            dialog.show();
        } else if (id == R.id.menu_load) {
            // The chosen file comes back through onActivityResult under LOAD_REQUEST.
            startActivityForResult(new Intent(this, Browser.class), LOAD_REQUEST);
        } else if (id == R.id.menu_instrument) {
            Dialog dialog = new Dialog(this);
            dialog.setTitle("Instrument");
            dialog.setContentView(R.layout.instrument_dialog);
            setSpinner((Spinner) dialog.findViewById(R.id.instrument_dialog_spinner), R.array.instrument_array, instrumentName,
                    new InstrumentSelectionListener(this));
            dialog.findViewById(R.id.instrument_ok).setOnClickListener(new ConfirmSelectionListener(this, dialog));
            dialog.findViewById(R.id.instrument_cancel).setOnClickListener(new DismissDialogListener(this, dialog));
            dialog.show();
        } else if (id == R.id.menu_shift_up) {
            shiftNotes(1);
        } else if (id == R.id.menu_shift_down) {
            shiftNotes(-1);
        } else if (id == R.id.menu_reset_chords) {
            confirm("Reset chords?", new ResetChordsClickListener(this), new CancelAlertListener(this));
        } else if (id == R.id.menu_reset_notes) {
            confirm("Reset notes?", new ResetNotesClickListener(this), new CancelButtonListener(this));
        } else if (id == R.id.menu_settings) {
            // The main layout is hidden while the settings fragment covers the content; the
            // back-stack entry lets onBackPressed undo both steps.
            findViewById(R.id.mainlayout).setVisibility(View.GONE);
            getFragmentManager().beginTransaction().add(android.R.id.content, new PreferencesFragment())
                    .addToBackStack(null).commit();
        } else if (id == R.id.menu_exit) {
            confirm("Exit Melody Engineer?", new ExitAppClickListener(this), new CancelDialogListener(this));
        }
        // Every item, known or not, counts as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open settings fragment is closed first, then the main layout is shown again and the
        // preferences are reread so that the changes apply.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            findViewById(R.id.mainlayout).setVisibility(View.VISIBLE);
            readPreferences();
        } else {
            super.onBackPressed();
        }
    }
}
