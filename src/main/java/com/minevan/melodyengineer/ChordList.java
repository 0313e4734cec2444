/*
 * Parses a space-separated chord line into one Chord per beat and derives timing and note data for
 * those chords. The constructor builds the list. computeAll sets each chord's timing fields from
 * the symbols alone. computeAllFor copies in the melody notes each chord covers, reading the
 * melody's notes by beat index. Both can be run again, since each one overwrites or clears what it
 * sets.
 */
package com.minevan.melodyengineer;

import java.util.ArrayList;

/**
 * The chord list, one Chord per beat, index-aligned with a Melody. "-" holds the chord before it
 * and "P" is a pause. text keeps the input, "*" unison markers included.
 */
public class ChordList {
    String text = "";
    ArrayList<Chord> chords;

    /**
     * Tokens are split on single spaces, like Melody, so positions stay aligned. An empty token
     * becomes "-", since a Chord needs a non-empty symbol.
     */
    public ChordList(String text, int bar) {
        this.text = text;
        chords = new ArrayList<>();
        // String.split drops trailing empty tokens, so "C D " gives two chords, while the empty
        // token between the two spaces in "C  D" becomes "-".
        for (String token : text.split(" ")) {
            chords.add(new Chord(token.isEmpty() ? "-" : token));
        }
    }

    /**
     * A chord's span is its own beat plus the "-" beats that follow it; "P" or another chord ends
     * it. For each chord this sets separator to its symbol, previousChord to the last sounding
     * chord before it (null if none), startBeat and lastIndex to the first and last beat of its
     * span, endBeat to the beat after the span, durationSteps to the span's length (the beats it
     * sounds) and lengthSteps to the beats until the next sounding chord or the end. "-" and "P"
     * entries get startBeat = endBeat = their own beat, lengths 0 and lastIndex -1.
     */
    void computeAll() {
        Chord lastSounding = null;
        for (int i = 0; i < chords.size(); i++) {
            Chord chord = chords.get(i);
            chord.separator = chord.symbol;
            chord.previousChord = lastSounding;
            chord.startBeat = i;
            if (isSounding(chord)) {
                // Example for "C - P D": end is 2 because "P" stops the scan, and next is 3
                // because both "-" and "P" are skipped, so C gets endBeat 2, lastIndex 1,
                // durationSteps 2 and lengthSteps 3.
                int end = nextChordIndex(i);
                int next = i + 1;
                while (next < chords.size() && !isSounding(chords.get(next))) {
                    next++;
                }
                chord.endBeat = end;
                chord.lastIndex = end - 1;
                chord.lengthSteps = next - i;
                chord.durationSteps = end - i;
                lastSounding = chord;
            } else {
                chord.endBeat = i;
                chord.lastIndex = -1;
                chord.lengthSteps = 0;
                chord.durationSteps = 0;
            }
        }
    }

    /**
     * Fills each chord's notes with the real melody notes (fillers left out) from its beat up to
     * the next entry that is not "-".
     */
    void computeAllFor(Melody m) {
        for (int i = 0; i < chords.size(); i++) {
            Chord chord = chords.get(i);
            // Cleared first so that a second run does not add the notes twice.
            chord.notes.clear();
            // The min keeps j inside the melody when there are more chords than notes; "-" and "P"
            // entries collect notes too, up to the next entry that is not "-".
            int end = Math.min(nextChordIndex(i), m.notes.size());
            for (int j = i; j < end; j++) {
                if (m.notes.get(j).isNote()) {
                    chord.notes.add(m.notes.get(j));
                }
            }
        }
    }

    private boolean isSounding(Chord chord) {
        return !chord.symbol.equals("-") && !chord.symbol.equals("P");
    }

    /**
     * The first index after i whose symbol is not "-", or the list size.
     */
    private int nextChordIndex(int i) {
        int j = i + 1;
        while (j < chords.size() && chords.get(j).symbol.equals("-")) {
            j++;
        }
        return j;
    }
}
