/*
 * Expands a chord symbol into the sample names of its tones. Each tone is the root's semitones
 * plus one interval from Chord; the inversion rotation is applied next, and the tones are then
 * folded by octaves into the sample range.
 */
package com.minevan.melodyengineer;

import java.util.ArrayList;

/**
 * The tones of a chord symbol as sample keys with octave, such as "E3" or "C#4", built upward
 * from the root in the given octave. inversion moves that many of the lowest tones up an octave.
 * Tones are kept within octaves 3 to 5, the range of the harmony samples.
 */
class ChordParser {
    private static final int LOWEST = 3 * 12;
    private static final int HIGHEST = 5 * 12 + 11;

    String symbol;
    ArrayList<String> notes = new ArrayList<>();

    /**
     * "-", "P" and an empty symbol give no tones.
     */
    ChordParser(String symbol, int inversion, int octave) {
        this.symbol = symbol;
        if (symbol.isEmpty()) return;
        Chord chord = new Chord(symbol, inversion, octave);
        if (chord.intervals == null) return;

        ArrayList<Integer> tones = new ArrayList<>();
        for (int interval : chord.intervals) {
            tones.add(chord.rootNote.semitones() + interval);
        }
        // An inversion of the whole chord or more would only move every tone up an octave.
        for (int i = 0; i < inversion && i < tones.size() - 1; i++) {
            // With intervals 0, 4, 7 and inversion 1, root r gives r, r+4, r+7 and then r+4, r+7,
            // r+12; the size never changes, so the loop bound stays fixed.
            tones.add(tones.remove(0) + 12);
        }
        // Folding by whole octaves can move a high tone below the others, so notes is not always
        // in rising order.
        for (int tone : tones) {
            while (tone < LOWEST) tone += 12;
            while (tone > HIGHEST) tone -= 12;
            notes.add(new Note(tone).name);
        }
    }
}
