/*
 * Builds one sequencer row whose checkbox, note spinner and chord spinner are kept in step with
 * the fields selectedNote and selectedChord. setScale turns a "root-scale" string into the scale's
 * note names through buildScale. It then keeps only the entries of the full note resource whose
 * pitch name is in that scale, swaps in a spinner adapter over that list, and re-selects the
 * current note and chord. The generator-driven apply methods and shiftNote change the selection
 * fields and push them back into the spinners through updateNoteSpinner and updateChordSpinner.
 * Those update methods need setScale to have run first: allNotes, availableNotes and chordNames
 * stay null until then, and the resulting exceptions are swallowed.
 */
package com.minevan.melodyengineer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

public class NoteView extends LinearLayout {
    boolean active = false;
    /**
     * Step index passed to every MelodyGenerator call in the apply methods.
     */
    int position = 0;
    int beatCount = 1;
    int stepCount = 1;
    int offsetS = 0;
    int offsetT = 0;
    int offsetU = 0;
    int offsetV = 0;
    /**
     * Index of selectedNote in allNotes, the full resource list, not its position in the spinner;
     * only updateNoteSpinner writes it.
     */
    int noteIndex = 0;

    boolean playing = false;
    boolean muted = false;
    boolean locked = false;
    boolean chordSelected = false;

    CheckBox activeBox;
    Spinner chordSpinner;
    Spinner noteSpinner;
    /**
     * Both selections start at "-", which is also the value the update methods fall back to when a
     * selection is not in their list.
     */
    String selectedNote = "-";
    String selectedChord = "-";
    String pattern="-";

    LinearLayout row1;
    LinearLayout row2;
    LinearLayout row3;
    LinearLayout row4;

    /**
     * Assigned from MainActivity.chordList in setScale; its indexes are used directly as
     * chordSpinner positions.
     */
    ArrayList<String> chordNames;
    /**
     * Spinner contents after setScale: "-" and "P" at positions 0 and 1, then the in-scale entries
     * of allNotes in resource order.
     */
    ArrayList<String> availableNotes;
    /**
     * Every entry of R.array.note_array, reloaded on each setScale call.
     */
    ArrayList<String>allNotes;
    Context context;


    public NoteView(Context context){
        super(context);
        initViews(context);
        // The field is set only after initViews returns, so initViews must use its parameter
        // rather than this field.
        this.context = context;
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // the findViewById calls below find them.
        inflater.inflate(R.layout.beat_view, this);
        activeBox = (CheckBox) findViewById(R.id.checkbox_active);
        activeBox.setOnCheckedChangeListener(new CheckChangeListener(this));
        noteSpinner = (Spinner) findViewById(R.id.note_spinner);
        // Until setScale runs, the note spinner shows the whole resource array; setScale replaces
        // this adapter with one over availableNotes.
        ArrayAdapter<CharSequence> notesAdapter = ArrayAdapter.createFromResource(context, R.array.note_array, android.R.layout.simple_spinner_item);
        notesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        noteSpinner.setAdapter(notesAdapter);
        noteSpinner.setSelection(0);
        noteSpinner.setOnItemSelectedListener(new OptionSelectedListener(this));

        chordSpinner = (Spinner) findViewById(R.id.chord_spinner);
        // The chord adapter is built once here over MainActivity.chordList; setScale does not
        // rebuild it, only reselects within it.
        ArrayAdapter<String> chordAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, MainActivity.chordList);
        chordAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        chordSpinner.setAdapter(chordAdapter);
        chordSpinner.setSelection(0);
        chordSpinner.setOnItemSelectedListener(new ChoiceSelectListener(this));

        row1 = (LinearLayout) findViewById(R.id.lw1);
        row2 = (LinearLayout) findViewById(R.id.lw2);
        row3 = (LinearLayout) findViewById(R.id.lw3);
        row4 = (LinearLayout) findViewById(R.id.lw4);


    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    // Returns the note names of a scale on the given root; intervals are 1-based semitone positions.
    String buildScale(String base, String scale) {
        String result = "";
        // Two octaves of 12 sharp-spelled names. A root found in the first octave (index 0 to 11)
        // plus an interval of at most 12 reads at most index 22, inside the 24 entries.
        String baseScaleNotes = "C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B";
        String[] noteList = baseScaleNotes.split(" ");
        // If the scale name matches none of the branches below, the list stays empty and the
        // method returns "".
        ArrayList<Integer> intervalsList = new ArrayList<>();
        if (scale.equals("Major")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(5);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(12);
        } else if (scale.equals("Minor")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(11);
        } else if (scale.equals("Major Penthatonic")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(5);
            intervalsList.add(8);
            intervalsList.add(10);
        } else if (scale.equals("Chromatic")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(5);
            intervalsList.add(6);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(10);
            intervalsList.add(11);
            intervalsList.add(12);
        } else if (scale.equals("Melodic Minor")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(9);
            intervalsList.add(10);
            intervalsList.add(12);
        } else if (scale.equals("Melodic Minor Asc")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(12);
        } else if (scale.equals("Harmonics")) {
            intervalsList.add(1);
            intervalsList.add(4);
            intervalsList.add(5);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
        } else if (scale.equals("Bebop Major")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(5);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(10);
            intervalsList.add(12);
        } else if (scale.equals("Bebop Dominant")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(5);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(10);
            intervalsList.add(11);
            intervalsList.add(12);
        } else if (scale.equals("Dorian")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(11);
        } else if (scale.equals("Phrygian")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(11);
        } else if (scale.equals("Lydian")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(5);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(12);
        } else if (scale.equals("Mixolydian")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(5);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(11);
        } else if (scale.equals("Locrian")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(7);
            intervalsList.add(9);
            intervalsList.add(11);
        } else if (scale.equals("Ukrainian Dorian")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(11);
        } else if (scale.equals("MajorJ")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(5);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(11);
            intervalsList.add(12);
        } else if (scale.equals("MinorJ")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(11);
        } else if (scale.equals("Pelog")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(4);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(11);
        } else if (scale.equals("Pelog bem")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(9);
        } else if (scale.equals("Pelog barang")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(10);
        } else if (scale.equals("Slendro")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
        } else if (scale.equals("Half diminished")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(7);
            intervalsList.add(9);
            intervalsList.add(11);
        } else if (scale.equals("Blues")) {
            intervalsList.add(1);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(11);
        } else if (scale.equals("Persian")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(5);
            intervalsList.add(6);
            intervalsList.add(7);
            intervalsList.add(9);
            intervalsList.add(12);
        } else if (scale.equals("Hirajoshi")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(8);
            intervalsList.add(9);
        } else if (scale.equals("Iwato")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(6);
            intervalsList.add(7);
            intervalsList.add(11);
        } else if (scale.equals("Insen")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(11);
        } else if (scale.equals("In")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
        } else if (scale.equals("Yo")) {
            intervalsList.add(1);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(12);
        } else if (scale.equals("Acoustic")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(5);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(11);
        } else if (scale.equals("Gypsy")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(11);
        } else if (scale.equals("Minor Penthatonic")) {
            intervalsList.add(1);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(11);
        } else if (scale.equals("Algerian")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(12);
        } else if (scale.equals("Enigmatic")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(5);
            intervalsList.add(7);
            intervalsList.add(9);
            intervalsList.add(11);
            intervalsList.add(12);
        } else if (scale.equals("Hungarian minor")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(4);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(12);
        } else if (scale.equals("Neapolitan Major")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(10);
            intervalsList.add(12);
        } else if (scale.equals("Neapolitan Minor")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(4);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(12);
        } else if (scale.equals("Istrian")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(4);
            intervalsList.add(5);
            intervalsList.add(7);
            intervalsList.add(8);
        } else if (scale.equals("Tritone")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(5);
            intervalsList.add(7);
            intervalsList.add(8);
            intervalsList.add(11);
        } else if (scale.equals("Flamenco")) {
            intervalsList.add(1);
            intervalsList.add(2);
            intervalsList.add(5);
            intervalsList.add(6);
            intervalsList.add(8);
            intervalsList.add(9);
            intervalsList.add(12);
        } else if (scale.equals("Prometheus")) {
            intervalsList.add(1);
            intervalsList.add(3);
            intervalsList.add(5);
            intervalsList.add(7);
            intervalsList.add(10);
            intervalsList.add(11);
        }

        // A base that matches no entry, such as a flat spelling, leaves rootIndex at 0 and builds
        // the scale on C. The break keeps the first-octave match.
        int rootIndex = 0;
        for (int i = 0; i < noteList.length; i++) {
            if (noteList[i].equals(base)) {
                rootIndex = i;
                break;
            }
        }
        for (int i = 0; i < intervalsList.size(); i++) {
            // Example: base "D" (index 2) with the "Major" intervals 1,3,5,6,8,10,12 reads indices
            // 2,4,6,7,9,11,13 and yields "D E F# G A B C#".
            result += noteList[intervalsList.get(i) + rootIndex - 1] + " ";
        }
        // trim removes the trailing space the loop leaves after the last name.
        return result.trim();

    }

    /**
     * Marks the row with a red checkbox background; clearHighlight sets it back to transparent.
     */
    void highlight() {
        activeBox.setBackgroundColor(Color.RED);
    }

    public void setScale(String scaleName) {
        // scaleName must contain "-": "D-Major" gives base "D" and scale "Major", while a name
        // without "-" throws at index 1, and nothing here catches it.
        String base = scaleName.split("-")[0];
        String scale = scaleName.split("-")[1];
        String result = buildScale(base, scale);
        allNotes = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.note_array)));
        // chordNames is first set here, so updateChordSpinner has nothing to search before the
        // first setScale call.
        chordNames = MainActivity.chordList;
        // A new list on each call, so the adapter built for the previous scale keeps its own list.
        availableNotes = new ArrayList<>();
        // "-" and "P" are offered whatever the scale, always at positions 0 and 1.
        availableNotes.add("-");
        availableNotes.add("P");
        String[] activeNotes = result.split(" ");
        ListIterator<String> noteIterator = allNotes.listIterator();
        while (noteIterator.hasNext()) {
            String item = noteIterator.next();
            // Drops the last character of each entry to get its pitch name, so an entry like "C#4"
            // compares as "C#". This relies on every entry ending in a one-character suffix.
            String note = item.substring(0, item.length() - 1);
            for (int i = 0; i < activeNotes.length; i++) {
                if (note.equals(activeNotes[i])) {
                    availableNotes.add(item);
                    break;
                }
            }
        }
        // The adapter must be replaced first, because updateNoteSpinner chooses positions by index
        // in availableNotes, and those must match what the spinner shows.
        rebuildNoteSpinner();
        // A note that is not in the new scale is reset to "-" here.
        updateNoteSpinner();
        updateChordSpinner();
    }

    void clearHighlight() {
        activeBox.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Moves the selected note delta places along availableNotes, and "-" and "P" are never
     * shifted. A note not in availableNotes is left alone. A move past either end throws inside
     * the try and leaves the note unchanged. A downward move from the first scale notes can land
     * on "P" or "-", because they occupy positions 0 and 1.
     */
    void shiftNote(int delta) {
        try {
            for (int i = 0; i < availableNotes.size(); i++) {
                String currentElement = availableNotes.get(i);
                if (currentElement.equals(this.selectedNote)) {
                    if (selectedNote.equals("-") || selectedNote.equals("P")) {
                        return;
                    }
                    // Example: with ["-","P","C4","D4","E4"], "D4" and delta 1 gives index 4,
                    // "E4"; delta 3 reads index 6, and the caught IndexOutOfBoundsException leaves
                    // "D4".
                    selectedNote = availableNotes.get(i + delta);
                    // Besides moving the spinner, this also refreshes noteIndex for the new note.
                    updateNoteSpinner();
                    break;

                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Each apply method swallows any exception. A failure in the generator call or the spinner
     * update therefore also skips MainActivity.onBeatChanged.
     */
    void applyChord(MelodyGenerator generator) {
        try {
            // If the generated symbol is not in chordNames, updateChordSpinner sets selectedChord
            // back to "-", so the row never keeps a chord its spinner cannot show.
            selectedChord = generator.pickChord(this.position).symbol;
            updateChordSpinner();
            MainActivity.onBeatChanged();
        } catch (Exception e) {
        }
    }

    void applyNote(MelodyGenerator generator) {
        try {
            // The same holds for notes: a generated value outside availableNotes becomes "-" in
            // updateNoteSpinner.
            selectedNote = generator.regenerateNote(this.position);
            updateNoteSpinner();
            MainActivity.onBeatChanged();
        } catch (Exception e) {
        }
    }

    void applyChordAt(MelodyGenerator generator) {
        try {
            // regenerateChord yields the symbol string itself, whereas pickChord above yields an
            // object read through its symbol field.
            selectedChord = generator.regenerateChord(this.position);
            updateChordSpinner();
            MainActivity.onBeatChanged();
        } catch (Exception e) {
        }
    }

    void updateChordSpinner() {
        try {
            boolean chordFound = false;
            // The first match wins, so a symbol listed twice selects its earlier spinner position.
            for (int i = 0; i < chordNames.size(); i++) {
                String currentElement = chordNames.get(i);
                if (currentElement.equals(this.selectedChord)) {
                    // Spinner.setSelection can notify the ChoiceSelectListener set in initViews
                    // when the position changes.
                    chordSpinner.setSelection(i);
                    chordFound = true;
                    break;
                }
            }
            // Before setScale, chordNames is null, so size() throws and the catch leaves both the
            // field and the spinner unchanged.
            if (!chordFound) {
                this.selectedChord = "-";
                chordSpinner.setSelection(0);
            }
        } catch (Exception e) {
        }
    }

    void updateNoteSpinner() {
        try {
            // noteIndex is worked out before the fallback below. A note that is in allNotes but
            // outside the scale still updates noteIndex, even though selectedNote then becomes
            // "-". A note missing from allNotes leaves noteIndex unchanged.
            for (int x = 0; x < allNotes.size(); x++) {
                if (allNotes.get(x).equals(this.selectedNote)) {
                    this.noteIndex = x;
                    break;
                }
            }
            boolean noteFound = false;
            // Positions are indexes into availableNotes, so rebuildNoteSpinner must already have
            // installed an adapter over this same list.
            for (int i = 0; i < availableNotes.size(); i++) {
                String currentElement = availableNotes.get(i);
                if (currentElement.equals(this.selectedNote)) {
                    noteSpinner.setSelection(i);
                    noteFound = true;
                    break;
                }
            }
            if (!noteFound) {
                // Position 0 of availableNotes is always "-", so after this reset the field and
                // the spinner agree.
                this.selectedNote = "-";
                noteSpinner.setSelection(0);

            }
        } catch (Exception e) {
        }
    }

    void rebuildNoteSpinner() {
        // ArrayAdapter shows the given List itself, so an index in availableNotes is a spinner
        // position. setScale builds a new list before each rebuild.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, availableNotes);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        noteSpinner.setAdapter(dataAdapter);
    }

}
