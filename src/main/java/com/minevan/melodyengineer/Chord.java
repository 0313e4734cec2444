/*
 * Parses a chord symbol such as "C#m7" into a root note, a quality and a list of semitone
 * intervals, then transposes the root by each interval to get the chord's note names. Each
 * constructor derives the root and calls parseSymbol, while setSymbol re-parses in place with a
 * smaller set of qualities. The three getters expose the first three tone names. chooseNextChord
 * compares those names with the notes in this chord's notes list to pick a successor from a list
 * of symbols, ignoring ever higher octaves of notes until some candidate matches.
 */
package com.minevan.melodyengineer;

import java.util.ArrayList;
import java.util.Random;

public class Chord {

    /**
     * Semitone offsets above the root, filled by parseSymbol or setSymbol; null until then and for
     * "-" or "P".
     */
    ArrayList<Integer> intervals;
    /**
     * Names of the transposed tones, in the same order as intervals.
     */
    ArrayList<String> noteNames;
    /**
     * Alternate names of the same tones, index for index with noteNames; only parseSymbol fills
     * this list.
     */
    ArrayList<String> enharmonicNames;
    /**
     * Tested in chooseNextChord: each note here at or above the octave threshold must match one of
     * a candidate's first three tones.
     */
    ArrayList<Note> notes = new ArrayList<>();
    Chord previousChord;

    String symbol ="";
    String quality = "";
    /**
     * Number of intervals for the parsed quality, for example 4 for MINOR7 and 2 for POWER.
     */
    int voicingSize = 3;
    String root = "";
    String separator = "-";

    Note rootNote = null;

    int inversion = 0;
    int strum = 1;
    int startBeat = 0;
    int endBeat = 0;
    int lengthSteps = 0;
    int durationSteps = 0;
    int lastIndex = -1;
    boolean locked = false;
    boolean muted = false;
    /**
     * Root octave for the first two constructors; the third builds the root note at rootOctave
     * without changing this field.
     */
    int octave = 4;
    Chord baseChord;

    public Chord(String chordText) {
        symbol =chordText;
        // The root is the first character plus "#" when a "#" appears anywhere in the symbol, so
        // "F#m7" gives "F#" and "Am" gives "A".
        root = symbol.substring(0,1)+ (symbol.contains("#") ? "#" : "");
        rootNote = new Note(root + String.valueOf(octave));
        symbol = chordText;
        parseSymbol();
    }

    public Chord(String chordText, int invert) {
        symbol =chordText;
        root = symbol.substring(0,1)+ (symbol.contains("#") ? "#" : "");
        rootNote = new Note(root + String.valueOf(octave));
        symbol = chordText;
        inversion = invert;
        parseSymbol();
    }

    public Chord(String chordText, int invert, int rootOctave) {
        symbol =chordText;
        root = symbol.substring(0,1)+ (symbol.contains("#") ? "#" : "");
        rootNote = new Note(root + String.valueOf(rootOctave));
        symbol = chordText;
        inversion = invert;
        parseSymbol();
    }

    /**
     * Classifies the symbol by its ending, then fills intervals, voicingSize and both name lists.
     * "-" and "P" return before anything is set, so the lists stay null and the getters return
     * empty strings.
     */
    void parseSymbol() {

        if (symbol.equals("-")) return;
        if (symbol.equals("P")) return;

        // Order matters: "m7" and "M7" are tested before the bare "7", and "dim" is excluded from
        // the minor test because it also ends in "m". For example "Cdim" gives DIMINISHED, "Cm6"
        // fails the MAJOR6 and MAJOR conditions and lands on MINOR6, and a plain "C" or "F#" falls
        // through to MAJOR.
        if (symbol.endsWith("m7")) quality ="MINOR7"; else
        if (symbol.endsWith("M7")) quality ="MAJOR7"; else
            if (symbol.endsWith("7") && !symbol.contains("m") && !symbol.contains("M") ) quality ="DOMINANT"; else
                if (symbol.endsWith("m") && !symbol.endsWith("dim") ) quality ="MINOR"; else
                    if (symbol.endsWith("dim") ) quality ="DIMINISHED"; else
                        if (symbol.endsWith("aug") ) quality ="AUGMENTED"; else
                            if (symbol.endsWith("5") ) quality ="POWER"; else
                                if (symbol.endsWith("sus2") ) quality ="SUS2"; else
                                    if (symbol.endsWith("sus4") ) quality ="SUS4"; else
                                        if (symbol.endsWith("9") ) quality ="DOM9"; else
                                            if (symbol.endsWith("6") && !symbol.endsWith("m6") ) quality ="MAJOR6"; else
                                                if (!symbol.endsWith("m6") ) quality ="MAJOR"; else
                                                    quality ="MINOR6";

        intervals = new ArrayList<>();

        // Each quality lists semitones above the root, here 0, 4 and 7, and sets voicingSize to
        // the count it added.
        if (quality.equals("MAJOR")) {
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            voicingSize = 3;
        } else
            if (quality.equals("MINOR")) {
            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            voicingSize = 3;
        } else
            if (quality.equals("DIMINISHED")) {
            intervals.add(0);
            intervals.add(3);
            intervals.add(6);
            voicingSize=3;
        } else
            if (quality.equals("AUGMENTED")) {
            intervals.add(0);
            intervals.add(4);
            intervals.add(8);
            voicingSize=3;
        } else
                if (quality.equals("MINOR7")) {
            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            intervals.add(10);
            voicingSize=4;
        } else
                    if (quality.equals("MAJOR7")) {
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(11);
            voicingSize=4;
        } else
            if (quality.equals("DOMINANT")) {
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(10);
            voicingSize=4;
        } else
                if (quality.equals("POWER")) {
            intervals.add(0);
            intervals.add(7);
            voicingSize=2;
        } else
                    if (quality.equals("SUS2")) {
            intervals.add(0);
            intervals.add(2);
            intervals.add(7);
            voicingSize = 3;
        } else
                        if (quality.equals("SUS4")) {
            intervals.add(0);
            intervals.add(5);
            intervals.add(7);
            voicingSize = 3;
        } else
                            if (quality.equals("DOM9")) {
            // The 14 is an octave above 2, so the fifth tone is a ninth above the root rather than
            // a second.
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(10);
            intervals.add(14);
            voicingSize = 5;
        } else
                                if (quality.equals("MAJOR6")) {
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(9);
            voicingSize = 4;
        } else
                                    if (quality.equals("MINOR6")) {
            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            intervals.add(9);
            voicingSize = 4;
        }

        noteNames = new ArrayList<>();
        enharmonicNames = new ArrayList<>();

        // Every interval is applied to rootNote, so the names follow the octave chosen for the
        // root.
        for (int interval : intervals) {
            Note chordTone = rootNote.transposeBy(interval);
            noteNames.add(chordTone.noteName);
            enharmonicNames.add(chordTone.enharmonicName);
        }
    }

    /**
     * Returns "" instead of failing when noteNames is null (for "-" or "P") or too short; the next
     * two getters work the same way.
     */
    String getFirstNote() {
        String fn = "";
        try {
            fn = noteNames.get(0);
        } catch (Exception ex) {

        }
        return fn;
    }

    String getSecondNote() {
        String fn = "";
        try {
            fn = noteNames.get(1);
        } catch (Exception ex) {

        }
        return fn;
    }

    /**
     * A POWER chord has only two names, so this returns "" for it.
     */
    String getThirdNote() {
        String fn = "";
        try {
            fn = noteNames.get(2);
        } catch (Exception ex) {

        }
        return fn;
    }

    /**
     * Recognizes only five qualities, by substring, with the root fixed at octave 4. Any symbol
     * containing "m" becomes MINOR, for example "Cdim". "-" and "P" clear the quality and the
     * interval and note lists, as parseSymbol leaves them. enharmonicNames is left as it was.
     */
    void setSymbol(String symbol) {
        this.root = symbol.substring(0,1)+ (symbol.contains("#") ? "#" : "");
        rootNote = new Note(this.root + "4");
        this.symbol =symbol;
        // Resetting first means "-" and "P" keep no stale quality or lists, though voicingSize
        // keeps its earlier value for them.
        quality = "";
        intervals = null;
        noteNames = null;

        if (symbol.equals("-")) return;
        if (symbol.equals("P")) return;

        // These tests use contains, so "m7" wins over "7" only by being tested first: "C#m7" gives
        // MINOR7 and "C7" gives DOMINANT.
        if (symbol.contains("m7")) quality ="MINOR7"; else
        if (symbol.contains("M7")) quality ="MAJOR7"; else
            if (symbol.contains("7")) quality ="DOMINANT"; else
                if (symbol.contains("m")) quality ="MINOR"; else
                        quality ="MAJOR";

        intervals = new ArrayList<>();

        if (quality.equals("MAJOR")) {
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            voicingSize = 3;
        } else
        if (quality.equals("MINOR")) {
            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            voicingSize = 3;
        } else
        if (quality.equals("MINOR7")) {
            intervals.add(0);
            intervals.add(3);
            intervals.add(7);
            intervals.add(10);
            voicingSize=4;
        } else
        if (quality.equals("MAJOR7")) {
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(11);
            voicingSize=4;
        } else
        if (quality.equals("DOMINANT")) {
            intervals.add(0);
            intervals.add(4);
            intervals.add(7);
            intervals.add(10);
            voicingSize=4;
        }

        noteNames = new ArrayList<>();
        for (int interval : intervals) {
            Note chordTone = rootNote.transposeBy(interval);
            noteNames.add(chordTone.noteName);
        }
    }

    /**
     * Counts semitones upward from fromNote to this chord's root within one octave, using a
     * two-octave table of sharp names. fromNote is found in the first twelve entries and the root
     * is searched from that index on, so fromNote "A" (index 9) and root "D" (found at 14) give 5,
     * and equal names give 0. A name not in the table leaves its index at 0, so an unmatched
     * fromNote counts from C and an unmatched root gives zero or a negative result.
     */
    int semitoneDistance(String fromNote) {
        int distance = -1;
        String[] sharpNames = new String[]{"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B",
                "C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"
        };
        try {
            int fromIdx = 0;
            int toIdx = 0;

            for (int i = 0; i < sharpNames.length; i++) {
                if (sharpNames[i].equals(fromNote)) {
                    fromIdx = i;
                    break;
                }
            }

            for (int i = fromIdx; i < sharpNames.length; i++) {
                if (sharpNames[i].equals(this.root)) {
                    toIdx = i;
                    break;
                }
            }

            distance = toIdx - fromIdx;

        } catch (Exception exc) {

        }
        return distance;
    }

    /**
     * Returns a value from min to max inclusive; if max is below min, nextInt rejects the
     * non-positive bound and min is returned.
     */
    int randomBetween(int min, int max) {
        int r = min;
        try {
            r += new Random().nextInt(max + 1 - min);
        }
        catch (Exception ex) {

        }
        return r;
    }

    /**
     * Picks a successor from source whose first three tones contain the names of this chord's
     * notes. Octave thresholds run from -1 to 8, and at each only notes at or above the threshold
     * must match, so raising it drops the lowest notes from the test. An empty notes list lets
     * every candidate match at once. With no match at any threshold, the first symbol is returned;
     * source must not be empty, because get(0) runs outside the try.
     */
    Chord chooseNextChord(ArrayList<String> source) {
        Chord next = new Chord(source.get(0));
        try {
            ArrayList<Chord> matchingChords = new ArrayList<>();
            boolean octaveMatched = false;
            // The loop variable shadows the octave field.
            for (int octave = -1; octave <= 8; octave++) {
                for (String candidate : source) {
                    Chord checkChord = new Chord(candidate);

                    octaveMatched = true;
                    for (Note note : notes) {
                        if (note.octave >= octave) {

                            // Only the first three tones are compared, so a candidate's seventh or
                            // ninth never counts toward a match.
                            if (!checkChord.getFirstNote().equals(note.noteName) && !checkChord.getSecondNote().equals(note.noteName) && !checkChord.getThirdNote().equals(note.noteName)) {
                                octaveMatched=false;
                                break;
                            }
                        }
                    }
                    if (octaveMatched) matchingChords.add(checkChord);
                }
                // Stopping here keeps the lowest threshold that matched; the list is still empty
                // whenever the loop goes on.
                if (matchingChords.size()>0) break;
            }

            if (matchingChords.size()>0) next=matchingChords.get(randomBetween(  0,matchingChords.size()-1 ));

        } catch (Exception ex) {
        }
        return next;
    }

}
