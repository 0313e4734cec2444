/*
 * Parses a note name into octave, pitch class and flat spelling, and gives the arithmetic other
 * classes run on those values: semitone distance, range tests, and transposition by semitones or
 * by scale steps. Every constructor goes through setName, the one place that derives the name
 * fields. The timing, weight, link and chord fields are plain holders that this class never reads.
 */
package com.minevan.melodyengineer;

import java.util.ArrayList;

/**
 * One melody position, named like "C#4" (sharp spelling, octave last) or holding a filler: "-"
 * (hold), "P" (pause) or "*" (to be generated). A real note's absolute index is octave * 12 +
 * pitch class, so "C4" is 48 and its MIDI number is 48 + 12 = 60. Melody fills the timing fields
 * and neighbour links; MelodyGenerator reads them.
 */
public class Note {

    /**
     * Indexed by pitch class. Only this sharp spelling is parsed, so "Db4" becomes a filler, not a
     * note.
     */
    private static final String[] SHARP_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};
    /**
     * Read only to fill enharmonicName, at the same index as SHARP_NAMES.
     */
    private static final String[] FLAT_NAMES = {"C", "Db", "D", "Eb", "E", "F", "Gb", "G", "Ab", "A", "Bb", "B"};

    /**
     * Distance returned when either side is not a real note; callers treat anything above 100 as
     * unmeasurable.
     */
    private static final int NO_DISTANCE = 1000;

    String name = "-";
    /**
     * Reset to the full name on every setName call.
     */
    String label = "-";
    /**
     * The name without the octave, "C#" for "C#4". A filler keeps its own name.
     */
    String noteName = "-";
    /**
     * The flat spelling of noteName, "Db" for "C#"; naturals and fillers keep noteName.
     */
    String enharmonicName = "-";
    /**
     * The octave number, 4 for "C#4", or -1 for a filler.
     */
    int octave = -1;
    /**
     * semitones() for a real note, 0 for a filler.
     */
    int pitch = 0;

    // Timing, weights, links and chords, set by Melody
    int period = 4;
    int index = 0;
    int span = 1;
    int beatWeight = 0;
    int stepWeight = 0;
    int weight = 0;
    /**
     * The heaviest weight across an onset's span, 0 on the notes it holds.
     */
    int kind = 0;
    boolean onset = false;
    boolean sounding = false;
    /**
     * The latest onset name at or before this note, "-" before the first onset.
     */
    String sourceName = "-";
    String lastLabel = "-";
    Note leftNote = null;
    Note rightNote = null;
    Chord chord = null;
    ArrayList<Chord> chords = new ArrayList<>();

    boolean locked = false;
    int offsetS = 0;
    int offsetT = 0;
    int offsetU = 0;
    int offsetV = 0;

    ArrayList<Note> candidates = new ArrayList<>();

    /**
     * Index of noteName in the octave, 0 for "C" to 11 for "B", or -1 for a filler.
     */
    private int classIndex = -1;

    public Note(String name) {
        setName(name);
    }

    public Note(String name, int period) {
        this.period = period;
        setName(name);
    }

    /**
     * r is an absolute index, octave * 12 + pitch class: 24 gives "C2", 61 gives "C#5".
     */
    public Note(int r) {
        // The double modulo keeps pc in 0..11 for negative r: r = -1 gives pc 11 and octave (-1 -
        // 11) / 12 = -1, so the name is "B-1", which setName parses back to octave -1.
        int pc = ((r % 12) + 12) % 12;
        setName(SHARP_NAMES[pc] + ((r - pc) / 12));
    }

    /**
     * Sets the name and everything derived from it. Names that do not parse as a sharp or natural
     * letter followed by an octave number, such as "-", "P", "*" or "", make a filler.
     */
    void setName(String newName) {
        name = (newName == null) ? "-" : newName;
        label = name;
        noteName = name;
        enharmonicName = name;
        octave = -1;
        pitch = 0;
        classIndex = -1;

        // Only a '#' in second place makes the letter part two characters long. "Db4" is read as
        // "D" followed by "b4", which fails to parse.
        int letterEnd = (name.length() > 1 && name.charAt(1) == '#') ? 2 : 1;
        // A bare "C" or "C#" has no octave and stays a filler, and so do "-", "P", "*" and "".
        if (name.length() <= letterEnd) return;
        int pc = -1;
        for (int i = 0; i < SHARP_NAMES.length; i++) {
            if (SHARP_NAMES[i].equals(name.substring(0, letterEnd))) {
                pc = i;
                break;
            }
        }
        // Lowercase letters and names such as "P4" fail the table lookup here.
        if (pc < 0) return;
        int octave;
        try {
            // parseInt accepts a leading sign, so "C-1" gives octave -1 and "C+2" gives octave 2.
            octave = Integer.parseInt(name.substring(letterEnd));
        } catch (NumberFormatException e) {
            return;
        }
        // The fields are set only after every check passes, so a failed parse keeps the filler
        // defaults set above.
        classIndex = pc;
        this.octave = octave;
        noteName = SHARP_NAMES[pc];
        enharmonicName = FLAT_NAMES[pc];
        // Comes last because semitones() reads the classIndex and octave assigned just before.
        pitch = semitones();
    }

    /**
     * True for a named pitch, false for a filler.
     */
    boolean isNote() {
        return classIndex >= 0;
    }

    /**
     * The absolute index, octave * 12 + pitch class ("C4" gives 48), or 0 for a filler.
     */
    int semitones() {
        if (!isNote()) return 0;
        // For example "A#3" is 3 * 12 + 10 = 46.
        return octave * 12 + classIndex;
    }

    /**
     * Semitones from this note up to other, negative when other is lower. NO_DISTANCE when either
     * is a filler or other is null.
     */
    int distanceTo(Note other) {
        if (other == null || !isNote() || !other.isNote()) return NO_DISTANCE;
        // From "C4" (48), "E4" (52) gives 4 and "A3" (45) gives -3.
        return other.semitones() - semitones();
    }

    /**
     * True when this note lies between left and right, both inclusive, in either order. When
     * either side is null or a filler there is no range to test, and any real note fits.
     */
    boolean fitsBetween(Note left, Note right) {
        if (!isNote()) return false;
        if (left == null || !left.isNote() || right == null || !right.isNote()) return true;
        // Order does not matter: left "G4" (55) and right "C4" (48) give low 48 and high 55, so
        // "E4" (52) fits.
        int low = Math.min(left.semitones(), right.semitones());
        int high = Math.max(left.semitones(), right.semitones());
        return semitones() >= low && semitones() <= high;
    }

    /**
     * A new note moved by the given number of semitones; a filler gives a copy of itself.
     */
    Note transposeBy(int count) {
        // The copy carries only the name. Timing, links, chords and candidates start at their
        // defaults.
        if (!isNote()) return new Note(name);
        // "C4" moved by 13 gives 61, which is "C#5".
        return new Note(semitones() + count);
    }

    /**
     * A new note moved by steps along scale.notes, which is ascending. A note between scale notes
     * counts from the nearest scale note in the direction of the move. A move past either end
     * gives "-".
     */
    Note transposeOn(ScaleNotes scale, int steps) {
        if (!isNote() || scale == null || scale.notes == null) return new Note("-");
        ArrayList<Note> scaleNotes = scale.notes;
        // below ends as the count of scale notes strictly lower than this one. exact holds the
        // last index whose pitch matches.
        int below = 0;
        int exact = -1;
        for (int i = 0; i < scaleNotes.size(); i++) {
            int s = scaleNotes.get(i).semitones();
            if (s < semitones()) {
                below = i + 1;
            } else if (s == semitones()) {
                exact = i;
            }
        }
        int target;
        if (exact >= 0) {
            // Scale C4..B4 (48..59): "E4" is index 2, so +2 reaches index 4, "G4".
            target = exact + steps;
        } else if (steps > 0) {
            // "C#4" has below = 1 (only C4 is lower). +1 gives index 1, "D4", the nearest scale
            // note upward. steps = 0 falls to the next branch and also gives "D4".
            target = below + steps - 1;
        } else {
            // "C#4" moved -1 gives index 0, "C4", the nearest scale note downward.
            target = below + steps;
        }
        // Moving "B4" up one on a scale ending at B4, or any move on an empty scale, gives "-".
        if (target < 0 || target >= scaleNotes.size()) return new Note("-");
        // Rebuilt from semitones, so the result always has sharp spelling and carries only a name.
        return new Note(scaleNotes.get(target).semitones());
    }

    @Override
    public String toString() {
        return name;
    }
}
