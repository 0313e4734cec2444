/*
 * Generates melody notes and chords for a primary and a secondary track that are kept in step.
 * configure builds the scale, then a Melody and a ChordList for each track from text, rebuilds
 * their timing and links, and reads interval limits, chord-tone weights and range limits from
 * MainActivity statics. regenerateNote, regenerateChord and pickChord each pick a replacement for
 * one index, write it into both tracks, and rebuild both pairs in the order prepare, computeAll,
 * applyTiming, computeAllFor. Note pickers build a candidate list from scale.notes filtered by
 * distance to the neighbour notes, with repeated entries acting as weights, then draw one entry
 * uniformly. The range limits are static, so every instance shares them.
 */
package com.minevan.melodyengineer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class MelodyGenerator {

    // MELODY DATA
    Melody primaryNotes;
    Melody secondaryNotes;
    /**
     * When a picker meets a note with no chord, it writes the first scale chord into chord 0 of
     * both lists. Both lists therefore need at least one chord before any picker runs.
     */
    ChordList primaryChords;
    ChordList secondaryChords;

    // CHORD-SCALE
    ScaleNotes scale; // chord-scale (of key and scale)
    /**
     * Compared with equals, so the case must match exactly. Any value other than "BASIC",
     * "ADVANCED" or "EXPERT" makes chooseNoteByMode return a plain "-" note, and makes pickChord
     * write a "-" chord into both lists.
     */
    String mode = "BASIC"; // specifies which algorithm is used to generate notes
    /**
     * With 5, regenerateNote and regenerateChord call their picker at most 5 times and keep the
     * last result, even if it still equals the current one. A value of 0 or less skips the loop,
     * so the initial "-" is written.
     */
    int retryLimit = 5; // max attempts to pick a note or chord that differs from the current one
    /**
     * configure sets this to element 0 of scaleChordNames, such as "C" for root C Major or "Am"
     * for root A Minor. pickChordForScale returns it for index 0 and derives its reference chord
     * from it for every other index.
     */
    String tonicChord = "-"; // first chord of the scale
    /**
     * configure copies its argument here; the same value is passed there to both Melody and
     * ChordList constructors.
     */
    int beatsPerBar = 4;

    /**
     * Maximum absolute semitone distance a candidate may have from each neighbour. A serves
     * pickNoteNearChord, pickChordToneNote and the wider ADVANCED case. B serves pickMelodyNote
     * and the narrower ADVANCED case. C and D are the wider and narrower limits in EXPERT mode.
     * configure overwrites all four from MainActivity.
     */
    int intervalLimitA = 12;
    int intervalLimitB = 9;
    int intervalLimitC = 12;
    int intervalLimitD = 9;

    /**
     * Repeat counts in pickChordToneNote. A matching root, third or fifth is added that many
     * times, so with 1, 2, 1 and one note of each tone the third is drawn 2 times in 4. A weight
     * of 0 or less adds nothing, which removes that tone.
     */
    int chordRootWeight = 1;
    int chordThirdWeight = 2;
    int chordFifthWeight = 1;

    /**
     * The same repeat counts, read by pickWeightedChordToneNote, which ADVANCED mode uses for
     * chord-kind and locked notes.
     */
    int chordRootWeightAlt = 1;
    int chordThirdWeightAlt = 2;
    int chordFifthWeightAlt = 1;

    // RANGE LIMITATIONS
    static int lowestPitch = 0; // lowest allowed pitch
    static int highestPitch = 1000; // highest allowed pitch
    /**
     * configure divides this by 12 with integer division to get octaveBase, so 72 gives 6 and 66
     * gives 5.
     */
    static int rangeSemitones = 6*12;
    /**
     * Appended as a digit to scale.rootNote in the ranged, weighted and EXPERT fallbacks, so root
     * "C" with 5 gives "C5". With range limits on, pickRootNote and pickChordRootOctaveExpert also
     * accept only scale notes in this octave.
     */
    static int octaveBase = 5; // octave used for filler notes
    /**
     * When true, the ranged, weighted, step, EXPERT and root pickers drop scale notes outside
     * lowestPitch..highestPitch before any distance check. pickMelodyNote, pickNoteNearChord,
     * pickChordToneNote and pickChordRootOctave never read this flag.
     */
    boolean useRangeLimits = false;

    // STATISTICAL DATA
    int noteCount = 0;
    /**
     * Running totals of p.semitones() over the choose*Note calls. averagePitch is their integer
     * mean, so 23 over 4 notes gives 5. No method here resets them.
     */
    int totalPitch = 0;
    /**
     * Starts at 60, but the first choose*Note call overwrites it. A first note whose semitones()
     * is 62 sets it to 62.
     */
    int averagePitch = 60;

    // MAIN ACTIVITY
    public Context context;
    /**
     * copyToActivity sets this by casting context; it stays null until then.
     */
    MainActivity activity;

    /**
     * Only stores the context and mode. scale and the note and chord lists stay null until
     * configure runs, so the pickers and regenerate methods need configure first.
     */
    public MelodyGenerator(Context c, String m)
    {
        context = c;
        mode = m;
    }

    // Generates random number between min and max (inclusive)
    int randomInRange(int min, int max)
    {
        // nextInt needs a positive bound, so max below min throws IllegalArgumentException and the
        // catch returns min. With min equal to max the range is 1 and min is returned. For
        // randomInRange(1, 3) the range is 3, the draw is 0..2, and adding 1 gives 1, 2 or 3 with
        // equal chance.
        try {
            int range = (max + 1) - min;
            // A new Random is built on every call, so no generator state is kept between draws.
            int number = new Random().nextInt(range);
            number = number + min;
            return number;
        }
        catch (Exception e)
        {
            return min;
        }
    }

    // Combines the octaves of two neighbouring notes, ignoring fillers; 5 by default
    int neighbourOctave(Note a, Note b)
    {
        // A name counts as a filler when "*-P".contains(name) is true, which covers "*", "-" and
        // "P" and also substrings such as "-P". When both names are fillers the outer test fails
        // and the default 5 is returned. A null note or name throws, the catch swallows it, and
        // the octave set so far, normally 5, is returned.
        int octave = 5;
        try {
            if (("*-P".contains(a.name) == false) || ("*-P".contains(b.name) == false)) {
                if (("*-P".contains(a.name) == false) && ("*-P".contains(b.name) == true)) {
                    // Only a is a real note, so its octave is used; a with octave 4 and b named
                    // "*" gives 4.
                    octave = a.octave;
                } else if (("*-P".contains(a.name) == true) && ("*-P".contains(b.name) == false)) {
                    //if a is filler then use the octave of b
                    octave = b.octave;
                } else if (("*-P".contains(a.name) == false) && ("*-P".contains(b.name) == false)) {
                    // Integer mean of the two octaves, so 4 and 7 give 5. Several pickers
                    // append the result to the scale root as an octave digit: "C" + 5 gives "C5".
                    octave = (a.octave + b.octave) / 2;
                } else {
                    octave = 4;
                }
            }
        } catch (Exception e)
        {

        }

        return octave;
    }


    /*
    Picks a scale note that is not a chord tone and lies within intervalLimitB
    of both the left and the right neighbour note
     */
    Note pickMelodyNote(int cindex, boolean aroundChord)
    {
        // q is the secondary note at cindex. Its leftNote and rightNote bound the interval window,
        // and its chord supplies the tones to exclude. An index out of range throws here, before
        // the try, to the caller.
        Note q = secondaryNotes.notes.get(cindex);
        // picked starts as a new "-" note whose candidates list gathers the pool. If the list
        // stays empty and there is no right neighbour, the end of the method turns "-" into the
        // root in octave 5.
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            // The default chord is written into chord 0 of both lists whatever cindex is, so
            // picking a note can also change the first chord of each track.
            if (q.chord == null)
            {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext();) {
                Note p = i.next();
                // A distance above 100 is treated as unusable, for example a filler neighbour. It
                // is then measured against the primary note's sourceName at the same index. The
                // check is one-sided, so a result below -100 passes unchanged to the Math.abs
                // test.
                int intervala = p.distanceTo(q.leftNote);
                if (intervala > 100)
                {
                    // try again using source note
                    intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                }

                int intervalb = p.distanceTo(q.rightNote);
                if (intervalb > 100)
                {
                    // try again using source note
                    intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                }

                // Both distances must be within intervalLimitB. With a limit of 9, a candidate 7
                // semitones from the left neighbour but 10 from the right one is rejected.
                if (Math.abs(intervala) <= intervalLimitB && Math.abs(intervalb) <= intervalLimitB)
                {

                    // Excludes any scale note whose noteName equals one of the chord's three
                    // tones, so the pool holds only non-chord scale notes. With aroundChord true a
                    // note must also pass fitsBetween for its two neighbours; with false that test
                    // is skipped.
                    if ((p.noteName.equals(q.chord.getFirstNote()) == false)
                            && (p.noteName.equals(q.chord.getSecondNote()) == false)
                            && (p.noteName.equals(q.chord.getThirdNote()) == false)) {
                        // do not pick chord tones
                        if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                            picked.candidates.add(p);
                        }

                    }


                }


            }

            if (picked.candidates.size() > 0)
            {
                // The draw is 1..size and the index is pick - 1, so every list entry is equally
                // likely. This picker adds one entry per qualifying scale note, so no note is
                // favoured.
                int pick = randomInRange(1,picked.candidates.size());
                // picked is now the same Note object that scale.notes holds, not a copy.
                picked = picked.candidates.get(pick - 1);
            } else {
                // With no candidate, the right neighbour's name is copied into the fresh "-" note.
                // A null right neighbour leaves "-", which the next test replaces with the root.
                if (q.rightNote != null)
                {
                    picked.setName(q.rightNote.name);
                }
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                // A filler name is never returned. Root "A" gives "A5" whatever the neighbours'
                // octaves, because this picker fixes octave 5 and does not read octaveBase.
                picked.setName(scale.rootNote + "5");
            }

        } catch (Exception e)
        {

        }

        // Any exception inside the try is swallowed, and whatever picked holds at that moment is
        // returned. That can be the initial "-" note.
        return picked;

    }

    /*
       Picks any scale note within the given interval of both neighbour notes
        */
    Note pickMelodyNoteInRange(int cindex, boolean aroundChord, int interval)
    {
        // Same flow as pickMelodyNote with three differences. The window is the interval argument,
        // widened for wide neighbour spans. Chord tones are allowed. Range limits and octaveBase
        // apply. ADVANCED mode uses it for kind-0 notes whose span is not 1.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            try {
                // Widening example: neighbours 11 semitones apart with interval 9 give 11 + 4 =
                // 15, and a span exactly equal to 9 gives 13. A span of 100 or more is ignored. A
                // null neighbour throws into the inner catch, which keeps the interval as passed.
                int distance = q.leftNote.distanceTo(q.rightNote);
                if ((Math.abs(distance) < 100) && (Math.abs(distance) >= interval))
                {
                    // widen intervals due to large span of the notes
                    interval = Math.abs(distance) + 4;
                }
            } catch (Exception e) {

            }

            if (q.chord == null)
            {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext();) {
                Note p = i.next();

                boolean isInLimits = true;
                // With limits on, a scale note outside lowestPitch..highestPitch is dropped before
                // any distance is computed.
                if (useRangeLimits == true)
                {
                    isInLimits = isWithinLimits(p);
                }

                // Reduces to isInLimits, because isInLimits stays true when limits are off.
                if ((useRangeLimits == true && isInLimits == true) || (useRangeLimits == false))
                {
                    int intervala = p.distanceTo(q.leftNote);
                    if (intervala > 100) {
                        // try again using source note
                        intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    int intervalb = p.distanceTo(q.rightNote);
                    if (intervalb > 100) {
                        // try again using source note
                        intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    // There is no chord-tone test here, so the root, third and fifth of q.chord
                    // can be picked, unlike in pickMelodyNote.
                    if (Math.abs(intervala) <= interval && Math.abs(intervalb) <= interval) {

                        if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                            picked.candidates.add(p);
                        }


                    }
                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1, picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            } else {
                if (q.rightNote != null) {
                    picked.setName(q.rightNote.name);
                }
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                // The fallback uses octaveBase. With limits on and rangeSemitones 60, octaveBase
                // is 5, so root "D" gives "D5". Without limits it keeps its initial 5 unless an
                // earlier configure changed it.
                picked.setName(scale.rootNote + octaveBase);
                if (useRangeLimits == true)
                {
                    picked.setName(scale.rootNote + octaveBase);
                }
            }

            int x = picked.octave;

        } catch (Exception e)
        {

        }

        return picked;

    }



    // Picks a new chord for the index and refreshes both melodies and chord lists
    Chord pickChord(int index)
    {
        // Values 1 to 49 select the non-strict rules and 50 to 100 the strict ones, so strict
        // rules apply with probability 51 in 100.
        int strictDraw = randomInRange(1, 100);

        Chord chord = new Chord("-");

        boolean strict = true;
        if (strictDraw < 50) {
            strict = false;
        } else {
            strict = true;
        }


        // BASIC passes advanced as false, so the unison rules in pickChordForScale are skipped;
        // ADVANCED and EXPERT pass true. The strict flag matters only when advanced is true.
        if (mode.equals("BASIC")) {
            chord = pickChordForScale(index, false, strict);
        }
        else if (mode.equals("ADVANCED") || mode.equals("EXPERT")) {
            chord = pickChordForScale(index, true, strict);
        }

        // The chosen symbol goes into both chord lists at index. Each note and chord list pair is
        // then rebuilt in the order prepare, computeAll, applyTiming, computeAllFor, the same
        // order configure and the regenerate methods use.
        primaryChords.chords.get(index).setSymbol(chord.symbol);
        secondaryChords.chords.get(index).setSymbol(chord.symbol);

        primaryNotes.prepare();
        primaryChords.computeAll();
        primaryNotes.applyTiming(primaryChords);
        primaryChords.computeAllFor(primaryNotes);

        secondaryNotes.prepare();
        secondaryChords.computeAll();
        secondaryNotes.applyTiming(secondaryChords);
        secondaryChords.computeAllFor(secondaryNotes);

        return chord;

    }

    // PICK CHORD FROM SCALE
    // Picks the next chord from the degree of the current chord; advanced mode also reacts to unison markers
    Chord pickChordForScale(int index, boolean advanced, boolean strict)
    {
        // An index outside primaryChords throws here, before the try, to the caller.
        Chord q = new Chord("-");
        q = primaryChords.chords.get(index);

        // Stays "-" when the previous chord's degree is not 0, 2, 4, 5, 7, 9 or 11 and no unison
        // rule fires, or when the body throws. A "-" chord is then returned.
        String newChord = "-";

        try {

            // offset of the scale's tonic from its relative major key
            int offset = 0;

            String chordReference;
            // Index 0 returns the tonic chord with no random draw and no unison rules.
            if (index == 0) {
                return new Chord(tonicChord);
            }
            String scaleKey = tonicChord;

            // Each branch sets chordReference to the chord a given number of semitones above the
            // tonic, and sets offset to 12 minus that number (0 for the tonic itself, which is the
            // reference of the major scales). Reference plus offset therefore
            // always lands back on the tonic root. Example for Dorian on D: transposeNote("D", 10)
            // is "C", and C plus offset 2 is D again.
            if (scale.scaleName.equals("Major")) {

                // The branches are tried in order, and most use contains, so a name takes the
                // first branch whose text it holds. Mixolydian is tested before Lydian, so a
                // Mixolydian name, which also contains "Lydian", takes its own branch. A name that
                // matches nothing reaches the last two branches, which decide by whether the tonic
                // contains "m".
                chordReference = tonicChord;
                offset = 0;
            } else if (scale.scaleName.contains("Mixolydian")) {

                chordReference = chordSymbolForDegree(tonicChord, 5);
                offset = 7;
            } else if (scale.scaleName.contains("Lydian")) {

                chordReference = chordSymbolForDegree(tonicChord, 7);
                offset = 5;
            } else if (scale.scaleName.contains("Dorian")) {

                chordReference = chordSymbolForDegree(tonicChord, 10);
                offset = 2;
            } else if (scale.scaleName.contains("Phrygian")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.contains("Aeolian")) {

                chordReference = chordSymbolForDegree(tonicChord, 3);
                offset = 9;
            } else if (scale.scaleName.contains("Locrian")) {

                chordReference = chordSymbolForDegree(tonicChord, 1);
                offset = 11;
            } else if (scale.scaleName.contains("Pelog barang")) {

                chordReference = chordSymbolForDegree(tonicChord, 10);
                offset = 2;
            } else if (scale.scaleName.equals("Persian")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.contains("Neapolitan")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.equals("Istrian")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.equals("Iwato")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.equals("Insen")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.equals("In")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.contains("Hirajoshi")) {

                chordReference = chordSymbolForDegree(tonicChord, 10);
                offset = 2;
            } else if (scale.scaleName.contains("Yo")) {

                chordReference = chordSymbolForDegree(tonicChord, 10);
                offset = 2;
            } else if (scale.scaleName.contains("Hungarian minor")) {

                chordReference = chordSymbolForDegree(tonicChord, 3);
                offset = 9;
            } else if (scale.scaleName.contains("Flamenco")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.contains("Algerian")) {

                chordReference = chordSymbolForDegree(tonicChord, 3);
                offset = 9;
            } else if (scale.scaleName.contains("Enigmatic")) {

                chordReference = chordSymbolForDegree(tonicChord, 1);
                offset = 11;
            } else if (scale.scaleName.contains("Half diminished")) {

                chordReference = chordSymbolForDegree(tonicChord, 3);
                offset = 9;
            } else if (scale.scaleName.contains("Tritone")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.contains("Prometheus")) {

                chordReference = chordSymbolForDegree(tonicChord, 7);
                offset = 5;
            } else if (scale.scaleName.contains("Ukrainian Dorian")) {

                chordReference = chordSymbolForDegree(tonicChord, 10);
                offset = 2;
            } else if (scale.scaleName.equals("Pelog")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.equals("Pelog bem")) {

                chordReference = chordSymbolForDegree(tonicChord, 8);
                offset = 4;
            } else if (scale.scaleName.contains("Slendro")) {

                chordReference = chordSymbolForDegree(tonicChord, 10);
                offset = 2;
            } else if (scale.scaleName.contains("Bebop Major")) {

                chordReference = tonicChord;
                offset = 0;
            } else if (scale.scaleName.contains("Bebop Dominant")) {

                chordReference = chordSymbolForDegree(tonicChord, 5);
                offset = 7;
            } else if (scale.scaleName.contains("Acoustic")) {

                chordReference = chordSymbolForDegree(tonicChord, 7);
                offset = 5;
            } else if (tonicChord.contains("m") == false) {

                // For an unlisted scale, a tonic without "m" is its own reference with offset 0. A
                // tonic such as "Am" uses the chord 3 semitones up, which the minor branch of
                // chordSymbolForDegree gives as "C", with offset 9.
                chordReference = tonicChord;
                offset = 0;
            } else {

                chordReference = chordSymbolForDegree(tonicChord, 3);
                offset = 9;
            }

            // degree of the current chord relative to the major key
            int chordMilestone = 0;

            if (secondaryChords.chords.get(index).previousChord != null) {

                // The distance comes from the chord before index, not the chord at index, so the
                // new chord is chosen to follow its predecessor.
                int thisChordKey = secondaryChords.chords.get(index).previousChord.semitoneDistance(scale.rootNote);

                // Shifts the previous chord's distance from the scale root by offset, giving its
                // place in the reference key, 0 to 11. Example: offset 2 with a distance of 5
                // gives 7. A negative distance gives a negative remainder in Java and matches no
                // branch below. Without a previous chord the value stays 0.
                chordMilestone = (offset + thisChordKey) % 12;

            }

            // Each degree table draws 1..100 and walks cumulative thresholds. From degree 0 the
            // shares are 25 for degree 7, 25 for 5, 10 for 2, 5 for 4, 20 for 9 and 15 for 0. A
            // draw of 55 falls in the 51 to 60 band and gives degree 2, which is "Dm" for
            // reference "C". Degrees 1, 3, 6, 8 and 10 have no table.
            if (chordMilestone == 0) {
                int decider = randomInRange(1, 100);

                if (decider <= 25) {
                    newChord = chordSymbolForDegree(chordReference, 7);
                } else if (decider <= 50) {
                    newChord = chordSymbolForDegree(chordReference, 5);
                } else if (decider <= 60) {
                    newChord = chordSymbolForDegree(chordReference, 2);
                } else if (decider <= 65) {
                    newChord = chordSymbolForDegree(chordReference, 4);
                } else if (decider <= 85) {
                    newChord = chordSymbolForDegree(chordReference, 9);
                } else {
                    newChord = chordSymbolForDegree(chordReference, 0);
                }
            }

            // From degree 2: 30 for degree 7, 30 for 5, 20 for 9 and 20 for 0.
            if (chordMilestone == 2) {
                int decider = randomInRange(1, 100);

                if (decider <= 30) {
                    newChord = chordSymbolForDegree(chordReference, 7);
                } else if (decider <= 60) {
                    newChord = chordSymbolForDegree(chordReference, 5);
                } else if (decider <= 80) {
                    newChord = chordSymbolForDegree(chordReference, 9);
                } else {
                    newChord = chordSymbolForDegree(chordReference, 0);
                }
            }

            if (chordMilestone == 4) {
                // This table draws 1..5 rather than 1..100. Degrees 9 and 5 get 2 in 5 each and
                // degree 7 gets 1 in 5, and every draw sets newChord.
                int decider = randomInRange(1, 5);

                if ((decider == 1) || (decider == 2)) {
                    newChord = chordSymbolForDegree(chordReference, 9);
                } else if ((decider == 3) || (decider == 4)) {
                    newChord = chordSymbolForDegree(chordReference, 5);
                } else if (decider == 5) {
                    newChord = chordSymbolForDegree(chordReference, 7);
                }

            }

            // From degree 5: 40 for degree 7, 50 for 0, 5 for 9 and 5 for 2.
            if (chordMilestone == 5) {
                int decider = randomInRange(1, 100);

                if (decider <= 40) {
                    newChord = chordSymbolForDegree(chordReference, 7);
                } else if (decider <= 90) {
                    newChord = chordSymbolForDegree(chordReference, 0);
                } else if (decider <= 95) {
                    newChord = chordSymbolForDegree(chordReference, 9);
                } else {
                    newChord = chordSymbolForDegree(chordReference, 2);
                }

            }

            // From degree 7: 35 for degree 0, 35 for 9, 5 for 2 and 25 for 5.
            if (chordMilestone == 7) {
                int decider = randomInRange(1, 100);

                if (decider <= 35) {
                    newChord = chordSymbolForDegree(chordReference, 0);
                } else if (decider <= 70) {
                    newChord = chordSymbolForDegree(chordReference, 9);
                } else if (decider <= 75) {
                    newChord = chordSymbolForDegree(chordReference, 2);
                } else {
                    newChord = chordSymbolForDegree(chordReference, 5);
                }

            }

            // From degree 9: 20 for degree 2, 30 for 5, 30 for 7 and 20 for 0.
            if (chordMilestone == 9) {
                int decider = randomInRange(1, 100);

                if (decider <= 20) {
                    newChord = chordSymbolForDegree(chordReference, 2);
                } else if (decider <= 50) {
                    newChord = chordSymbolForDegree(chordReference, 5);
                } else if (decider <= 80) {
                    newChord = chordSymbolForDegree(chordReference, 7);
                } else {
                    newChord = chordSymbolForDegree(chordReference, 0);
                }

            }

            // From degree 11: 70 for degree 0 and 30 for 4.
            if (chordMilestone == 11) {
                int decider = randomInRange(1, 100);

                if (decider <= 70) {
                    newChord = chordSymbolForDegree(chordReference, 0);
                } else {
                    newChord = chordSymbolForDegree(chordReference, 4);
                }

            }


            if (advanced == true) {

                // count unison markers in the chord text
                int countUnison = secondaryChords.text.length() - secondaryChords.text.replace("*", "").length();

                // The flags are set only for exactly one or two "*" characters in the whole
                // secondary chord text. Zero, or three or more, leave both false, and the table
                // result stands.
                boolean is1Unison = false;
                boolean is2Unison = false;

                if (countUnison == 1) {
                    is1Unison = true;
                } else if (countUnison == 2) {
                    is2Unison = true;
                }

                // Strict rules overwrite the table result whenever a flag is set, and the choice
                // depends on offset, that is, on the scale family. With offset 0 and two markers,
                // gamble 1 of 3 gives degree 5 and gambles 2 and 3 give degree 7. With one marker
                // the reference chord itself is returned.
                if (strict == true) {

                    if (offset == 0) {

                        if (is2Unison == true) {
                            int gamble = randomInRange(1, 3);

                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 5);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 7);
                            }
                        }

                        if (is1Unison == true) {
                            newChord = chordReference;
                        }

                    } else {

                        // One marker in a family other than major gives the chord offset semitones
                        // above the reference, which is the tonic. For Dorian on D that is degree
                        // 2 of "C", giving "Dm".
                        if (is1Unison == true) {
                            newChord = chordSymbolForDegree(chordReference, offset);
                        }

                        // Two markers: each offset has its own three-way gamble, and offset 2
                        // gives degree 4 on 1 and degree 0 on 2 or 3.
                        if (offset == 2 && is2Unison == true) {
                            int gamble = randomInRange(1, 3);
                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 4);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 0);
                            }
                        }

                        if (offset == 4 && is2Unison == true) {
                            int gamble = randomInRange(1, 3);
                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 2);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 5);
                            }
                        }

                        if (offset == 5 && is2Unison == true) {
                            int gamble = randomInRange(1, 3);
                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 4);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 7);
                            }
                        }

                        if (offset == 7 && is2Unison == true) {
                            int gamble = randomInRange(1, 3);
                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 9);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 5);
                            }
                        }

                        if (offset == 9 && is2Unison == true) {
                            int gamble = randomInRange(1, 3);
                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 4);
                            } else if (gamble == 2) {
                                // replace("m", "") turns the minor chord on degree 4 into a major
                                // chord, so for reference "C" gamble 2 gives "E" instead of "Em".
                                // The three offset-9 outcomes each have 1 in 3.
                                newChord = chordSymbolForDegree(chordReference, 4).replace("m", "");
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 7);
                            }
                        }

                        if (offset == 11 && is2Unison == true) {
                            int gamble = randomInRange(1, 3);
                            if (gamble == 1) {
                                // Gambles 1 and 2 both give degree 0, so degree 0 has 2 in 3 and
                                // degree 9 has 1 in 3.
                                newChord = chordSymbolForDegree(chordReference, 0);
                            } else if (gamble == 2) {
                                newChord = chordSymbolForDegree(chordReference, 0);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 9);
                            }
                        }

                    }


                }

                // NON STRICT RULES
                else {

                    // Non-strict rules. Offset 0 with two markers spreads evenly over degrees 0, 2
                    // and 5. With one marker, degree 5 has 1 in 3 and degree 7 has 2 in 3. Two
                    // markers with any other offset leave the table result unchanged.
                    if (offset == 0) {

                        if (is2Unison == true) {
                            int gamble = randomInRange(1, 3);

                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 0);

                            } else if (gamble == 2) {
                                newChord = chordSymbolForDegree(chordReference, 2);

                            } else {
                                newChord = chordSymbolForDegree(chordReference, 5);

                            }

                        }

                        if (is1Unison == true) {
                            int gamble = randomInRange(1, 3);

                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 5);

                            } else {
                                newChord = chordSymbolForDegree(chordReference, 7);
                            }

                        }
                    }


                    // Offset 9 with one marker: 3 in 7 for degree 7, 3 in 7 for the minor chord on
                    // degree 4, and 1 in 7 for its major form.
                    if (offset == 9) {

                        if (is1Unison == true) {
                            int gamble = randomInRange(1, 7);

                            if ((gamble == 1) || (gamble == 2) || (gamble == 3)) {
                                newChord = chordSymbolForDegree(chordReference, 7);
                            } else if ((gamble == 4) || (gamble == 5) || (gamble == 6)) {
                                newChord = chordSymbolForDegree(chordReference, 4);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 4).replace("m", "");
                            }

                        }
                    }


                    // With one marker, offset 5 always gives degree 7, offset 7 always degree 5
                    // and offset 4 always degree 5, whatever the draw.
                    if (offset == 5) {

                        if (is1Unison == true) {
                            randomInRange(1, 2);
                            newChord = chordSymbolForDegree(chordReference, 7);
                        }
                    }


                    if (offset == 7) {
                        if (is1Unison == true) {
                            randomInRange(1, 2);
                            newChord = chordSymbolForDegree(chordReference, 5);
                        }
                    }

                    // Offset 2 with one marker: degree 0 or degree 4, 1 in 2 each.
                    if (offset == 2) {
                        if (is1Unison == true) {
                            int gamble = randomInRange(1, 2);

                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 0);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 4);
                            }

                        }
                    }

                    if (offset == 4) {
                        if (is1Unison == true) {
                            randomInRange(1, 2);
                            newChord = chordSymbolForDegree(chordReference, 5);
                        }
                    }


                    // Both outcomes give degree 9, so offset 11 with one marker always yields the
                    // chord on degree 9.
                    if (offset == 11) {
                        if (is1Unison == true) {
                            int gamble = randomInRange(1, 2);

                            if (gamble == 1) {
                                newChord = chordSymbolForDegree(chordReference, 9);
                            } else {
                                newChord = chordSymbolForDegree(chordReference, 9);
                            }

                        }
                    }

                }


            }

        } catch (Exception e) {

        }

        // The result is always wrapped in a new Chord, even when it is "-"; only index 0 returns
        // earlier.
        return new Chord(newChord);

    }

    // transposeNote takes any single note value (as a rootname for whatever type of chord or note) and shifts it by semitones
    String transposeNote(String root, int semitones)
    {
        // The 12 sharp names are listed twice, so a rootIndex of 0 to 11 plus a shift of up to 12
        // stays inside the 24 entries. "A" is index 9, and a shift of 5 reads index 14, "D". An
        // index below 0 or above 23, such as "A" shifted by 15 or "C" by -1, throws, and the catch
        // returns the root unchanged.
        String[] sharpNames = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B",
                "C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
        try {
            int rootIndex = 0;

            // The first match wins, so rootIndex is 0 to 11. A root not in the table, such as a
            // flat name, leaves rootIndex at 0 and is shifted as if it were "C".
            for (int i = 0; i < sharpNames.length; i++) {
                if (sharpNames[i].equals(root) == true) {
                    rootIndex = i;
                    break;
                }
            }

            return sharpNames[rootIndex + semitones];
        } catch (Exception e)
        {

        }
        return root;
    }


    /*
     scaleChordNames calculates the chord names of the scale from its root note
      */
    ArrayList<String> scaleChordNames()
    {
        // Builds chord names from semitone offsets above scale.rootNote, where a bare name is
        // major, "m" minor and "dim" diminished. For root "D" Major the list is D, Em, F#m, G, A,
        // Bm. Element 0 becomes tonicChord and the default chord for notes without one, so list
        // order matters.
        ArrayList<String> r = new ArrayList<String>();
        // Read before the try, so a null scale, as before configure, throws to the caller.
        String name = scale.scaleName;
        String root = scale.rootNote;

        try {

                // Names are matched with equals, so any other spelling falls through to the
                // default Major list at the end.
                if ((name.equals("Major") == true) || (name.equals("Major Penthatonic") == true))
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,9)+"m");

                }
                else if ((name.equals("Minor") == true) || (name.equals("Minor Penthatonic") == true) || (name.equals("Melodic Minor") == true) || (name.equals("Melodic Minor Asc") == true))
                {
                    // For root "A" this gives Am, C, Dm, Em, F, G.
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10));

                }
                else if (name.equals("Blues") == true)
                {
                    // Same six chords as the Minor list.
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10));


                }
                else if (name.equals("Gypsy") == true)
                {
                    // Seven chords with the minor chord on the root first, so the tonic is minor.
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10));

                }
                else if (name.equals("Chromatic") == true)
                {
                    // minor chords on all 12 notes
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,1)+"m");
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,3)+"m");
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,6)+"m");
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,8)+"m");
                    r.add(transposeNote(root,9)+"m");
                    r.add(transposeNote(root,10)+"m");
                    r.add(transposeNote(root,11)+"m");
                    // major chords on all 12 notes
                    r.add(transposeNote(root,0));
                    // The 12 major chords follow the 12 minor ones, so the list has 24 names and
                    // tonicChord is the minor chord on the root.
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,4));
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,9));
                    r.add(transposeNote(root,10));
                    r.add(transposeNote(root,11));
                }
                else if (name.equals("Dorian") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,10));

                }
                else if (name.equals("Phrygian") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10)+"m");

                }
                else if (name.equals("Lydian") == true)
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,9)+"m");
                    r.add(transposeNote(root,11)+"m");

                }
                else if (name.equals("Mixolydian") == true)
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,9)+"m");
                    r.add(transposeNote(root,10));

                }
                else if (name.equals("Locrian") == true)
                {
                    // Element 0 ends in "dim", so tonicChord is diminished, and the Locrian
                    // reference in pickChordForScale goes through the diminished branch of
                    // chordSymbolForDegree.
                    r.add(transposeNote(root,0)+"dim");
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,3)+"m");
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10)+"m");

                }
                else if (name.equals("Harmonics") == true)
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,9)+"m");

                }
                else if (name.equals("Persian") == true)
                {
                    r.add(transposeNote(root,0)+"dim");
                    r.add(transposeNote(root,1)+"m");
                    r.add(transposeNote(root,4));
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,8)+"m");

                }
                else if (name.equals("Neapolitan Minor") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,11));

                }
                else if (name.equals("Neapolitan Major") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,9)+"m");
                    r.add(transposeNote(root,11));

                }
                else if (name.equals("Istrian") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,1)+"m");
                    r.add(transposeNote(root,3)+"m");
                    r.add(transposeNote(root,4)+"m");

                }
                else if (name.equals("Iwato") == true)
                {
                    // Element 0 here, and in Insen and In, is the chord one semitone above the
                    // root, so tonicChord for these scales is not built on the root.
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,9)+"m");
                }
                else if (name.equals("Insen") == true)
                {
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,7)+"m");
                }
                else if (name.equals("In") == true)
                {
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,9)+"m");
                }
                else if (name.equals("Hirajoshi") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,8));
                }
                else if (name.equals("Hungarian minor") == true)
                {
                    // The minor and major chords on 8 appear as two separate entries, as do the
                    // major and minor chords on 11; Algerian repeats this list.
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,3)+"m");
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,8)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,11));
                    r.add(transposeNote(root,11)+"m");
                }
                else if (name.equals("Flamenco") == true)
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,1)+"m");
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,8)+"m");
                    r.add(transposeNote(root,8));
                }
                else if (name.equals("Algerian") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,3)+"m");
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,8)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,11));
                    r.add(transposeNote(root,11)+"m");
                }
                else if (name.equals("Enigmatic") == true)
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,1)+"m");
                    r.add(transposeNote(root,4));
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,8)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10)+"m");
                }
                else if (name.equals("Half diminished") == true)
                {
                    r.add(transposeNote(root,0)+"dim");
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,3)+"m");
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10)+"m");
                }
                else if (name.equals("Tritone") == true)
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,1)+"m");
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,10)+"m");
                }
                else if (name.equals("Prometheus") == true)
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,9)+"m");
                    r.add(transposeNote(root,10));
                }
                else if (name.equals("Ukrainian Dorian") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,3)+"m");
                    r.add(transposeNote(root,6)+"m");
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,9)+"m");
                    r.add(transposeNote(root,10));
                }
                else if (name.equals("MajorJ") == true)
                {
                    // Major and minor chords on both 0 and 7 appear, with the major chord on the
                    // root first, so the tonic is major.
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,9)+"m");
                    r.add(transposeNote(root,10));

                }
                else if (name.equals("MinorJ") == true)
                {
                    // Major and minor chords on both 5 and 10 appear, and the first entry is the
                    // minor chord on the root.
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,5)+"m");
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10));
                    r.add(transposeNote(root,10)+"m");

                }
                else if ((name.equals("Pelog") == true))
                {
                    // The minor chord on the root comes before the major one, so the tonic is
                    // minor, while Pelog barang and Slendro list the major chord first.
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,1)+"m");
                    r.add(transposeNote(root,3));
                    r.add(transposeNote(root,3)+"m");
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,8));
                    r.add(transposeNote(root,10)+"m");

                }
                else if (name.equals("Pelog bem") == true)
                {
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,1));
                    r.add(transposeNote(root,1)+"m");
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,8));

                }
                else if (name.equals("Pelog barang") == true)
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,6)+"m");
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,9)+"m");
                }
                else if ((name.equals("Slendro") == true))
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,0)+"m");
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,9)+"m");

                }
                else if ((name.equals("Acoustic") == true))
                {
                    r.add(transposeNote(root,0));
                    r.add(transposeNote(root,2));
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,6)+"m");
                    r.add(transposeNote(root,6));
                    r.add(transposeNote(root,7)+"m");
                    r.add(transposeNote(root,9)+"m");

                } else {

                    // default to the major scale chords
                    r.add(transposeNote(root,0));
                    // Any name not matched above, including names that pickChordForScale matches
                    // only by contains, gets this Major list.
                    r.add(transposeNote(root,2)+"m");
                    r.add(transposeNote(root,4)+"m");
                    r.add(transposeNote(root,5));
                    r.add(transposeNote(root,7));
                    r.add(transposeNote(root,9)+"m");
                }

        } catch (Exception e)
        {

        }

        // A null scaleName throws inside the try, and an empty list is returned. A caller that
        // then reads get(0) throws in turn.
        return r;
    }


    //
    // Configure takes the current user selections and builds the scale, melodies and chord lists,
    // then reads the generator settings from the main activity
    //
    void configure(String melody, String chords, String key, String scale, String secondaryMelody, String secondaryChordText, String prog, String popm, int beatsPerBar, boolean aroundChord)
    {
        // The String parameter scale shadows the field, so the ScaleNotes must be stored in
        // this.scale; scaleChordNames later reads the field. The prog, popm and aroundChord
        // arguments are not read here.
        this.scale = new ScaleNotes(key,scale);
        this.primaryNotes = new Melody(melody,beatsPerBar);

        // Each list pair is built in a fixed order: construct from text, prepare the notes,
        // computeAll on the chords, apply the chord timing to the notes, then computeAllFor the
        // notes. The secondary pair repeats this on its own texts.
        this.primaryChords = new ChordList(chords,beatsPerBar);
        primaryNotes.prepare();
        primaryChords.computeAll();
        primaryNotes.applyTiming(this.primaryChords);
        primaryChords.computeAllFor(primaryNotes);

        this.secondaryNotes = new Melody(secondaryMelody,beatsPerBar);
        this.secondaryChords = new ChordList(secondaryChordText,beatsPerBar);
        secondaryNotes.prepare();
        secondaryChords.computeAll();
        secondaryNotes.applyTiming(this.secondaryChords);
        secondaryChords.computeAllFor(secondaryNotes);


        this.beatsPerBar = beatsPerBar;

        // Must follow the ScaleNotes construction above, because scaleChordNames reads the new
        // this.scale.
        tonicChord = scaleChordNames().get(0);

        // The interval limits are read outside any try, while the chord weights below are read
        // inside one.
        this.intervalLimitA = MainActivity.prefIntervalLimitA;
        this.intervalLimitB = MainActivity.prefIntervalLimitB;
        this.intervalLimitC = MainActivity.prefIntervalLimitC;
        this.intervalLimitD = MainActivity.prefIntervalLimitD;

        // If context is not a MainActivity, the cast fails quietly and the rows stay untouched.
        try {
            copyToActivity();
        }
        catch (Exception e)
        {

        }

        try {
            this.chordRootWeight = MainActivity.prefChordRootWeight;
            this.chordThirdWeight = MainActivity.prefChordThirdWeight;
            this.chordFifthWeight = MainActivity.prefChordFifthWeight;

            this.chordRootWeightAlt = MainActivity.prefChordRootWeightAlt;
            this.chordThirdWeightAlt = MainActivity.prefChordThirdWeightAlt;
            this.chordFifthWeightAlt = MainActivity.prefChordFifthWeightAlt;
        }
        catch (Exception e)
        {

        }


        // When off, lowestPitch, highestPitch, rangeSemitones and octaveBase keep their current
        // static values, which an earlier configure call may have set.
        if (MainActivity.prefUseRangeLimits == true)
        {
            useRangeLimits = true;
            lowestPitch = MainActivity.prefLowestPitch;
            highestPitch = MainActivity.prefHighestPitch;
            rangeSemitones = MainActivity.prefRangeSemitones;
            // octaveBase is recomputed only here, so it follows rangeSemitones only while range
            // limits are on.
            octaveBase = rangeSemitones / 12;

        } else {
            useRangeLimits = false;
        }



    }

    boolean isWithinLimits(Note p)
    {
        // Bounds are inclusive: with 48 and 72, semitones 48 and 72 pass and 73 fails. If
        // semitones() throws, the catch leaves within true and the note is kept.
        boolean within = true;
        try {
            if ((p.semitones() < lowestPitch) || (p.semitones() > highestPitch)) {
                within = false;
            }
        } catch (Exception e)
        {

        }
        return within;
    }


    // Picks a scale step above or below a base note taken from the neighbour notes
    Note pickNoteNearChord(int cindex, boolean aroundChord)
    {
        // Looks for the scale note one step below and the one one step above a base note taken
        // from the neighbours. It keeps those within intervalLimitA of both neighbours. BASIC mode
        // uses it for kind-0 notes with span 1.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            Note base = null;

            try {
                // Only "*" is a filler in these branches. With both neighbours "*",
                // neighbourOctave returned its default 5, so base is the root in octave 5, such as
                // "C5". A null neighbour throws, and the catch uses the root plus "5".
                if (q.leftNote.name.equals("*") && q.rightNote.name.equals("*")) {
                    base = new Note(scale.rootNote + fillerOctave);
                }
                // only respect right note
                else if (q.leftNote.name.equals("*") == true && q.rightNote.name.equals("*") == false) {
                    // Only the left neighbour is a filler, so the right neighbour is the base.
                    base = q.rightNote;
                }
                // only respect left note
                else if (q.leftNote.name.equals("*") == false && q.rightNote.name.equals("*") == true) {
                    base = q.leftNote;
                }
                else if (q.leftNote.name.equals("*") == false && q.rightNote.name.equals("*") == false) {
                    // Both neighbours are real notes, and the right one is the base, as when only
                    // the left is a filler.
                    base = q.rightNote;
                }
            } catch (Exception e)
            {
                base = new Note( scale.rootNote + "5");
            }

            // "-" and "P" are not caught by the "*" tests above, so a base with either name is
            // replaced here by the root in octave 5.
            if ((base.name.equals("-") == true)
                    || (base.name.equals("*") == true)
                    || (base.name.equals("P") == true)) {
                base = new Note( scale.rootNote + "5");
            }


            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext(); ) {
                Note p = i.next();

                int intervala = p.distanceTo(q.leftNote);
                if (intervala > 100) {
                    // try again using source note
                    intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                }

                int intervalb = p.distanceTo(q.rightNote);
                if (intervalb > 100) {
                    // try again using source note
                    intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                }

                if (Math.abs(intervala) <= intervalLimitA && Math.abs(intervalb) <= intervalLimitA) {

                    // wide jumps between the neighbours force the note to fit between them
                    try {
                        int span = q.leftNote.distanceTo(q.rightNote);
                        if ((Math.abs(span) > 9) && (Math.abs(span) < 100)) {
                            aroundChord = true;
                        }
                    } catch (Exception e)
                    {

                    }


                    // transposeOn(scale, -1) and transposeOn(scale, 1) are compared by name with
                    // each scale note. The pool therefore holds at most the scale neighbours of
                    // base below and above that pass the distance checks, and fitsBetween is
                    // checked too when the span test above has forced aroundChord.
                    if (p.name.equals(base.transposeOn(scale, -1).name)
                            && ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false)) {
                        picked.candidates.add(p);
                    }

                    if (p.name.equals(base.transposeOn(scale, 1).name)
                            && ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false)) {
                        picked.candidates.add(p);
                    }

                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1, picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            } else if (base != null) {
                // With no candidate, base itself is returned, and that can be the same object as
                // q.rightNote or q.leftNote.
                picked = base;
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                picked.setName(scale.rootNote + "5");
            }

        } catch (Exception e)
        {

        }

        return picked;


    }

    Note pickNoteNearChordInRange(int cindex, boolean aroundChord, int interval)
    {
        // Uses the same candidate rule as pickMelodyNoteInRange: every scale note within the
        // widened interval of both neighbours, chord tones included, with range limits applied.
        // EXPERT mode calls it with intervalLimitD for kind-0 notes whose span is not 1.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            try {
                int distance = q.leftNote.distanceTo(q.rightNote);
                if ((Math.abs(distance) < 100) && (Math.abs(distance) >= interval)) {
                    // widen intervals due to large span of the notes
                    interval = Math.abs(distance) + 4;
                }
            } catch (Exception e) {

            }


            if (q.chord == null) {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext(); ) {
                Note p = i.next();

                boolean isInLimits = true;
                if (useRangeLimits == true) {
                    isInLimits = isWithinLimits(p);
                }

                if ((useRangeLimits == true && isInLimits == true) || (useRangeLimits == false)) {

                    int intervala = p.distanceTo(q.leftNote);
                    if (intervala > 100) {
                        // try again using source note
                        intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    int intervalb = p.distanceTo(q.rightNote);
                    if (intervalb > 100) {
                        // try again using source note
                        intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    if (Math.abs(intervala) <= interval && Math.abs(intervalb) <= interval) {


                        if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                            picked.candidates.add(p);
                        }


                    }
                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1, picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            } else {
                if (q.rightNote != null) {
                    picked.setName(q.rightNote.name);
                }
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                picked.setName(scale.rootNote + octaveBase);
                if (useRangeLimits == true)
                {
                    picked.setName(scale.rootNote + octaveBase);
                }
            }

            int x = picked.octave;

        } catch (Exception e)
        {

        }

        return picked;

    }

    /*
    Returns the chord symbol on the given degree relative to a root chord, "-" for an unsupported degree
     */
    String chordSymbolForDegree(String root, int degree)
    {
        // Builds a chord from the root chord's quality and a semitone degree. For "C": 0 C, 2 Dm,
        // 4 Em, 5 F, 7 G, 9 Am, 11 Bdim. For "Am": 0 Am, 2 Bdim, 3 C, 5 Dm, 7 Em, 8 F, 10 G. A
        // diminished root supports 0, 1, 3, 5, 6, 8 and 10.
        String q = "-";

        Chord r = new Chord(root);

        // The quality is tested with contains in the order MAJOR, MINOR, DIMINISHED. A quality
        // holding none of them returns "-" for every degree.
        String rq = r.quality;

        // transposeNote uses sharp names only and returns the root unchanged when root plus degree
        // leaves its table.
        String ro = transposeNote(r.root,degree);

        if (rq.contains("MAJOR") == true) {
            if (degree == 0) {
                q = ro; // same chord
            }

            if (degree == 2) {
                q = ro + "m";
            }

            if (degree == 4) {
                q = ro + "m";
            }

            if (degree == 5) {
                q = ro;
            }

            if (degree == 7) {
                q = ro;
            }

            if (degree == 9) {
                q = ro + "m";
            }

            if (degree == 11) {
                q = ro + "dim";
            }

        } else if (rq.contains("MINOR") == true) {
            if (degree == 0) {
                q = ro + "m";
            }

            if (degree == 2) {
                q = ro + "dim";
            }

            if (degree == 3) {
                q = ro + "";
            }

            if (degree == 5) {
                q = ro + "m";
            }

            if (degree == 7) {
                q = ro + "m";
            }

            if (degree == 8) {
                q = ro + "";
            }

            if (degree == 10) {
                q = ro + "";
            }

        } else if (rq.contains("DIMINISHED") == true) {
            if (degree == 0) {
                q = ro + "dim";
            }

            if (degree == 1) {
                q = ro;
            }

            if (degree == 3) {
                q = ro + "m";
            }

            if (degree == 5) {
                q = ro + "m";
            }

            if (degree == 6) {
                q = ro;
            }

            if (degree == 8) {
                q = ro;
            }

            if (degree == 10) {
                q = ro + "m";
            }

        }
        return q;
    }

    void copyToActivity()
    {
        try {
            // The cast result is kept in activity, but the copy writes to the static
            // MainActivity.rows list. offsetT receives the note's kind.
            activity = (MainActivity) context;
            // Copies by index. If secondaryNotes is shorter than the rows, get throws, the loop
            // ends, and items already copied keep their new values.
            for (int i = 0; i < MainActivity.rows.size(); i++)
            {
                MainActivity.rows.get(i).offsetU = secondaryNotes.notes.get(i).offsetU;
                MainActivity.rows.get(i).offsetV = secondaryNotes.notes.get(i).offsetV;
                MainActivity.rows.get(i).offsetS = secondaryNotes.notes.get(i).offsetS;
                MainActivity.rows.get(i).offsetT = secondaryNotes.notes.get(i).kind;
            }
        }
        catch (Exception e)
        {

        }
    }

    // pickChordToneNote picks a tone of the note's chord, weighted by the chord tone weights
    Note pickChordToneNote(int cindex, boolean aroundChord)
    {
        // BASIC-mode chord-tone picker: it adds the root, third and fifth of the effective chord,
        // repeated by chordRootWeight, chordThirdWeight and chordFifthWeight. Candidates must lie
        // within intervalLimitA of both neighbours, with no widening and no range limits.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            if (q.chord == null) {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            // c starts as a copy of the note's chord. Each muted entry in q.chords replaces it
            // with a chord built from that entry's separator, so the last muted entry wins. A null
            // q.chords throws into the outer catch, and "-" is returned.
            Chord c = new Chord(q.chord.symbol);

            ArrayList<Chord> cc = q.chords;
            for (Chord cd : cc)
            {
                if (cd.muted == true)
                {
                    c = new Chord(cd.separator);
                }
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext();) {
                Note p = i.next();
                int intervala = p.distanceTo(q.leftNote);
                if (intervala > 100)
                {
                    // try again using source note
                    intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                }

                int intervalb = p.distanceTo(q.rightNote);
                if (intervalb > 100)
                {
                    // try again using source note
                    intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                }

                // intervalLimitA bounds both distances. Unlike the ranged pickers, nothing widens
                // it for wide neighbour spans.
                if (Math.abs(intervala) <= intervalLimitA && Math.abs(intervalb) <= intervalLimitA)
                {

                    // The three tone tests are independent. With weights 1, 2, 1 and one scale
                    // note per tone, the list has 4 entries and the third is drawn 2 times in 4.
                    if (p.noteName.equals(c.getFirstNote()) == true)
                    {
                        if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                            for (int shade = 1; shade <= chordRootWeight; shade++) {
                                picked.candidates.add(p);
                            }
                        }
                    }

                    if (p.noteName.equals(c.getSecondNote()) == true)
                    {
                        if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                            for (int shade = 1; shade <= chordThirdWeight; shade++) {
                                picked.candidates.add(p);
                            }
                        }
                    }

                    if (p.noteName.equals(c.getThirdNote()) == true)
                    {
                        if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                            for (int shade = 1; shade <= chordFifthWeight; shade++) {
                                picked.candidates.add(p);
                            }
                        }
                    }

                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1, picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            } else {
                if (q.rightNote != null) {
                    picked.setName(q.rightNote.name);
                }
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                picked.setName(scale.rootNote + "5");
            }

        } catch (Exception e)
        {

        }

        return picked;

    }

    Note pickChordToneNoteInRange(int cindex, boolean aroundChord, int interval)
    {
        // Despite taking an interval, this picker adds no chord tones. Like pickScaleNote, it
        // gathers the scale notes one step below and above a base note, within the widened
        // interval and range limits. ADVANCED mode uses it for kind-0 notes with span 1.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            try {
                int distance = q.leftNote.distanceTo(q.rightNote);
                if ((Math.abs(distance) < 100) && (Math.abs(distance) >= interval)) {
                    interval = Math.abs(distance) + 4;
                }
            } catch (Exception e) {

            }

            Note base = null;

            try {
                // FILLER LEFT AND RIGHT - BOTH
                if (q.leftNote.name.equals("*") && q.rightNote.name.equals("*")) {
                    // Both neighbours "*": neighbourOctave returned 5, so base is the root in
                    // octave 5.
                    base = new Note(scale.rootNote + fillerOctave);
                }
                // FILLER LEFT
                else if (q.leftNote.name.equals("*") == true && q.rightNote.name.equals("*") == false) {
                    base = q.rightNote;
                }
                // FILLER RIGHT
                else if (q.leftNote.name.equals("*") == false && q.rightNote.name.equals("*") == true) {
                    base = q.leftNote;
                }
                // NO FILLERS
                else if (q.leftNote.name.equals("*") == false && q.rightNote.name.equals("*") == false) {
                    base = q.rightNote;
                }
            } catch (Exception e) {
                // Reached when a neighbour is null. The root in octaveBase is used, or with range
                // limits on the Note constructor that takes the int octaveBase.
                base = new Note(scale.rootNote + octaveBase);
                if (useRangeLimits == true) {
                    base = new Note(octaveBase);
                }
            }


            if ((base.name.equals("-") == true)
                    || (base.name.equals("*") == true)
                    || (base.name.equals("P") == true)) {
                base = new Note(scale.rootNote + octaveBase);
                if (useRangeLimits == true) {
                    base = new Note(octaveBase);
                }
            }


            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext(); ) {
                Note p = i.next();

                boolean isInLimits = true;
                if (useRangeLimits == true) {
                    isInLimits = isWithinLimits(p);
                }

                if ((useRangeLimits == true && isInLimits == true) || (useRangeLimits == false)) {

                    int intervala = p.distanceTo(q.leftNote);
                    if (intervala > 100) {
                        // try again using source note
                        intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    int intervalb = p.distanceTo(q.rightNote);
                    if (intervalb > 100) {
                        // try again using source note
                        intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    if (Math.abs(intervala) <= interval && Math.abs(intervalb) <= interval) {

                        // wide jumps between the neighbours force the note to fit between them
                        try {
                            int span = q.leftNote.distanceTo(q.rightNote);
                            if ((Math.abs(span) > 9) && (Math.abs(span) < 100)) {
                                aroundChord = true;
                            }
                        } catch (Exception e) {

                        }

                        if (p.name.equals(base.transposeOn(scale, -1).name)
                                && ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false)) {
                            picked.candidates.add(p);
                        }

                        if (p.name.equals(base.transposeOn(scale, 1).name)
                                && ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false)) {
                            picked.candidates.add(p);
                        }


                    }
                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1, picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            } else if (base != null) {
                picked = base;
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                picked.setName(scale.rootNote + octaveBase);
                if (useRangeLimits == true)
                {
                    picked.setName(scale.rootNote + octaveBase);
                }
            }

        } catch (Exception e)
        {

        }

        int x = picked.octave;

        return picked;

    }

    // Picks a note for the BASIC mode depending on the note kind and span
    Note chooseBasicNote(int cindex)
    {
        // Kinds 8, 4 and 2, and any locked note, get a weighted chord tone. Kind 0 gets a step
        // next to the neighbours when span is 1, and a non-chord scale note otherwise. Any other
        // kind that is not locked leaves p as "-".
        Note p = new Note("-");
        // determine type of note kind to choose
        int conditions = secondaryNotes.notes.get(cindex).kind;
        // The first note is always a chord tone in octave 5, chosen without looking at
        // neighbours.
        if (cindex == 0)
        {
            p = pickChordRootOctave(cindex);
        } else {

            // The kind tests come before locked, so a locked note of kind 8, 4 or 2 takes its kind
            // branch; the result is the same picker either way.
            if (conditions == 8)
            {
                p = pickChordToneNote(cindex,false);
            } else if (conditions == 4) {
                p = pickChordToneNote(cindex,false);
            } else if (conditions == 2) {
                p = pickChordToneNote(cindex,false);
            } else if (secondaryNotes.notes.get(cindex).locked) {
                p = pickChordToneNote(cindex,false);
            }

            else if (conditions == 0)
            {
                if (secondaryNotes.notes.get(cindex).span == 1) {
                    if (cindex != secondaryNotes.notes.size() - 1) {

                        int nextConditions = secondaryNotes.notes.get(cindex + 1).kind;
                    }

                    p = pickNoteNearChord(cindex, false);
                } else {

                    p = pickMelodyNote(cindex, false);
                }
            }


        }

        // Updated on every call, including index 0 and each retry in regenerateNote, so a retry
        // loop that runs 5 times counts 5 notes.
        noteCount = noteCount + 1;
        totalPitch = totalPitch + p.semitones();
        averagePitch = totalPitch / noteCount;

        return p;
    }

    Note pickScaleNote(int cindex, boolean aroundChord, int interval)
    {
        // Step picker for EXPERT span-1 notes. It collects the scale notes one step below and
        // above a base note that lie within the widened interval of both neighbours and inside the
        // range limits. Base selection matches pickNoteNearChord, but the fallbacks use
        // octaveBase.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            try {
                int distance = q.leftNote.distanceTo(q.rightNote);
                if ((Math.abs(distance) < 100) && (Math.abs(distance) >= interval))
                {
                    interval = Math.abs(distance) + 4;
                }
            } catch (Exception e)
            {

            }

            Note base = null;

            try {
                if (q.leftNote.name.equals("*") && q.rightNote.name.equals("*")) {
                    base = new Note(scale.rootNote + fillerOctave);
                }
                // only respect right note
                else if (q.leftNote.name.equals("*") == true && q.rightNote.name.equals("*") == false) {
                    base = q.rightNote;
                }
                // only respect left note
                else if (q.leftNote.name.equals("*") == false && q.rightNote.name.equals("*") == true) {
                    base = q.leftNote;
                }
                else if (q.leftNote.name.equals("*") == false && q.rightNote.name.equals("*") == false) {
                    base = q.rightNote;
                }
            } catch (Exception e)
            {
                // Reached when a neighbour is null; with range limits on, the Note constructor
                // taking the int octaveBase is used instead of a name.
                base = new Note(scale.rootNote + octaveBase);
                if (useRangeLimits == true)
                {
                    base = new Note(octaveBase);
                }
            }

            if ((base.name.equals("-") == true)
                    || (base.name.equals("*") == true)
                    || (base.name.equals("P") == true)) {
                base = new Note(scale.rootNote + octaveBase);
                if (useRangeLimits == true)
                {
                    base = new Note(octaveBase);
                }
            }


            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext();) {
                Note p = i.next();

                boolean isInLimits = true;
                if (useRangeLimits == true)
                {
                    isInLimits = isWithinLimits(p);
                }

                if ((useRangeLimits == true && isInLimits == true) || (useRangeLimits == false))
                {
                    int intervala = p.distanceTo(q.leftNote);
                    if (intervala > 100)
                    {
                        // try again using source note
                        intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    int intervalb = p.distanceTo(q.rightNote);
                    if (intervalb > 100)
                    {
                        // try again using source note
                        intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    if (Math.abs(intervala) <= interval && Math.abs(intervalb) <= interval)
                    {

                        // wide jumps between the neighbours force the note to fit between them
                        try {
                            int span = q.leftNote.distanceTo(q.rightNote);
                            if ((Math.abs(span) > 9) && (Math.abs(span) < 100))
                            {
                                aroundChord = true;
                            }
                        } catch (Exception e)
                        {

                        }

                        if (p.name.equals(base.transposeOn(scale,-1).name)
                                && ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) )  {
                            picked.candidates.add(p);
                        }

                        if (p.name.equals(base.transposeOn(scale,1).name)
                                && ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) )  {
                            picked.candidates.add(p);
                        }

                    }
                }


            }

            if (picked.candidates.size() > 0)
            {
                int pick = randomInRange(1,picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            } else if (base != null) {
                picked = base;
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                picked.setName(scale.rootNote + octaveBase);
                if (useRangeLimits == true)
                {
                    picked.setName(scale.rootNote + octaveBase);
                }
            }

        } catch (Exception e)
        {

        }

        int x = picked.octave;

        return picked;
    }

    // Picks a note for the ADVANCED mode depending on the note kind and span
    Note chooseAdvancedNote(int cindex)
    {
        // Same dispatch as chooseBasicNote, with ranged pickers. Index 0 uses pickRootNote.
        // Chord-kind notes use the Alt weights within intervalLimitA, and locked notes use them
        // within intervalLimitB. Kind 0 uses step picking when span is 1 and any scale note
        // otherwise.
        Note p = new Note("-");
        // determine type of note kind to choose
        int conditions = secondaryNotes.notes.get(cindex).kind;
        if (cindex == 0)
        {
            p = pickRootNote(cindex);
        } else {

            if (conditions == 8)
            {
                p = pickWeightedChordToneNote(cindex, false, intervalLimitA);
            } else if (conditions == 4) {
                p = pickWeightedChordToneNote(cindex, false, intervalLimitA);
            } else if (conditions == 2) {
                p = pickWeightedChordToneNote(cindex, false, intervalLimitA);
            } else if (secondaryNotes.notes.get(cindex).locked) {
                p = pickWeightedChordToneNote(cindex, false, intervalLimitB);
            }
            else if (conditions == 0)
            {
                if (secondaryNotes.notes.get(cindex).span == 1) {

                    // the wider limit applies on the last note or before a chord note
                    boolean useWiderLimit = cindex == secondaryNotes.notes.size() - 1
                            || secondaryNotes.notes.get(cindex + 1).kind > 0;

                    // The || short-circuits, so on the last note cindex + 1 is never read; reading
                    // it would throw IndexOutOfBoundsException.
                    p = pickChordToneNoteInRange(cindex, false, useWiderLimit ? intervalLimitA : intervalLimitB);

                } else {

                    p = pickMelodyNoteInRange(cindex, false, intervalLimitB);
                }
            }


        }

        noteCount = noteCount + 1;
        totalPitch = totalPitch + p.semitones();
        averagePitch = totalPitch / noteCount;

        return p;
    }

    Note pickWeightedChordToneNote(int cindex, boolean aroundChord, int interval)
    {
        // Same tone weighting as pickChordToneNote, but it uses the Alt weights, widens the
        // interval argument for wide neighbour spans, drops notes outside the range limits, and
        // falls back to the root in octaveBase.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            try {
                int distance = q.leftNote.distanceTo(q.rightNote);
                if ((Math.abs(distance) < 100) && (Math.abs(distance) >= interval)) {
                    // widen intervals due to large span of the notes
                    interval = Math.abs(distance) + 4;
                }
            } catch (Exception e)
            {

            }


            if (q.chord == null) {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            Chord c = new Chord(q.chord.symbol);

            ArrayList<Chord> cc = q.chords;
            for (Chord cd : cc)
            {
                if (cd.muted == true)
                {
                    c = new Chord(cd.separator);
                }
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext();) {
                Note p = i.next();

                boolean isInLimits = true;
                if (useRangeLimits == true)
                {
                    isInLimits = isWithinLimits(p);
                }

                if ((useRangeLimits == true && isInLimits == true) || (useRangeLimits == false))
                {
                    int intervala = p.distanceTo(q.leftNote);
                    if (intervala > 100)
                    {
                        // try again using source note
                        intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    int intervalb = p.distanceTo(q.rightNote);
                    if (intervalb > 100)
                    {
                        // try again using source note
                        intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    if (Math.abs(intervala) <= interval && Math.abs(intervalb) <= interval)
                    {

                        if (p.noteName.equals(c.getFirstNote()) == true)
                        {
                            if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                for (int shade = 1; shade <= chordRootWeightAlt; shade++) {
                                    picked.candidates.add(p);
                                }
                            }
                        }

                        if (p.noteName.equals(c.getSecondNote()) == true)
                        {
                            if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                for (int shade = 1; shade <= chordThirdWeightAlt; shade++) {
                                    picked.candidates.add(p);
                                }
                            }
                        }

                        if (p.noteName.equals(c.getThirdNote()) == true)
                        {
                            if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                for (int shade = 1; shade <= chordFifthWeightAlt; shade++) {
                                    picked.candidates.add(p);
                                }
                            }
                        }

                    }
                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1, picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            } else {
                if (q.rightNote != null) {
                    picked.setName(q.rightNote.name);
                }
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                picked.setName(scale.rootNote + octaveBase);
                if (useRangeLimits == true)
                {
                    picked.setName(scale.rootNote + octaveBase);
                }
            }

        } catch (Exception e)
        {

        }

        return picked;

    }

    // Picks a note for the EXPERT mode depending on the note kind and span
    Note chooseExpertNote(int cindex)
    {
        // EXPERT dispatch. Index 0 uses fixed-weight chord tones. Chord-kind notes use
        // pickMajorKeyNote within intervalLimitC, and locked notes within intervalLimitD. Kind 0
        // uses step picking or a free scale note, with C as the wider and D as the narrower limit.
        Note p = new Note("-");
        // determine type of note kind to choose
        int conditions = secondaryNotes.notes.get(cindex).kind;
        if (cindex == 0)
        {
            p = pickChordRootOctaveExpert(cindex);
        } else {

            if (conditions == 8)
            {
                // Kinds 8, 4 and 2 all go to the same call, so changing one branch alone gives
                // that kind its own behaviour.
                p = pickMajorKeyNote(cindex, false, intervalLimitC);
            }
            else if (conditions == 4)
            {
                p = pickMajorKeyNote(cindex, false, intervalLimitC);
            } else if (conditions == 2) {
                p = pickMajorKeyNote(cindex, false, intervalLimitC);
            } else if (secondaryNotes.notes.get(cindex).locked) {
                p = pickMajorKeyNote(cindex, false, intervalLimitD);
            }
            else if (conditions == 0)
            {
                if (secondaryNotes.notes.get(cindex).span == 1) {

                    // the wider limit applies on the last note or before a chord note
                    boolean useWiderLimit = cindex == secondaryNotes.notes.size() - 1
                            || secondaryNotes.notes.get(cindex + 1).kind > 0;

                    p = pickScaleNote(cindex, false, useWiderLimit ? intervalLimitC : intervalLimitD);

                } else {
                    p = pickNoteNearChordInRange(cindex, false, intervalLimitD);
                }
            }


        }

        noteCount = noteCount + 1;
        totalPitch = totalPitch + p.semitones();
        averagePitch = totalPitch / noteCount;

        int x = p.octave;
        return p;
    }

    Note chooseNoteByMode(int cindex)
    {
        // Dispatches on the exact mode string. An unknown mode returns a "-" note and leaves the
        // statistics unchanged, because only the three choose methods update them.
        Note p = new Note("-");
        if (mode.equals("BASIC")) {
            p = chooseBasicNote(cindex);
        }
        else if (mode.equals("ADVANCED"))
        {
            p = chooseAdvancedNote(cindex);
        }
        else if (mode.equals("EXPERT"))
        {
            p = chooseExpertNote(cindex);
        }
        return p;
    }

    /*
    Picks a scale note weighted by its step from the chord root, with separate weights for major and other chords
    */
    Note pickMajorKeyNote(int cindex, boolean aroundChord, int interval)
    {
        // Weights every pitch class by its semitone step above the effective chord root. Root,
        // third and fifth use chord-tone weights, and each of the other nine steps has its own
        // MainActivity weight. There is one table for a MAJOR chord and one for every other
        // quality, so all 12 steps get a weight in both.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note("-");
        try {
            int fillerOctave = neighbourOctave(q.leftNote, q.rightNote);

            try {
                int distance = q.leftNote.distanceTo(q.rightNote);
                if ((Math.abs(distance) < 100) && (Math.abs(distance) >= interval))
                {
                    // widen intervals due to large span of the notes
                    interval = Math.abs(distance) + 4;
                }
            } catch (Exception e)
            {

            }

            if (q.chord == null) {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            Chord c = new Chord(q.chord.symbol);

            ArrayList<Chord> cc = q.chords;
            for (Chord cd : cc)
            {
                if (cd.muted == true)
                {
                    c = new Chord(cd.separator);
                }
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext(); ) {

                Note p = i.next();

                boolean isInLimits = true;
                if (useRangeLimits == true)
                {
                    isInLimits = isWithinLimits(p);
                }

                if ((useRangeLimits == true && isInLimits == true) || (useRangeLimits == false)) {

                    int intervala = p.distanceTo(q.leftNote);
                    if (intervala > 100) {
                        // try again using source note
                        intervala = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    int intervalb = p.distanceTo(q.rightNote);
                    if (intervalb > 100) {
                        // try again using source note
                        intervalb = p.distanceTo(new Note(primaryNotes.notes.get(cindex).sourceName));
                    }

                    if (Math.abs(intervala) <= interval && Math.abs(intervalb) <= interval) {

                        // The quality must equal "MAJOR" exactly; minor, diminished or any other
                        // quality takes the second table.
                        if (c.quality.equals("MAJOR") == true) {

                            if (p.noteName.equals(c.getFirstNote()) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorRootWeight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(c.getSecondNote()) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorThirdWeight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(c.getThirdNote()) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorFifthWeight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            // bx is the chord root in octave 4. Only the noteName of each
                            // transposeBy result is compared, the same way the chord-tone tests
                            // compare p.noteName with bare tone names. Each step weight adds that
                            // many copies of every scale note whose noteName matches the step.
                            Note bx = new Note(c.getFirstNote() + "4");

                            if (p.noteName.equals(bx.transposeBy(11).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep11Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(bx.transposeBy(9).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep9Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(bx.transposeBy(2).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep2Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(bx.transposeBy(5).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep5Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(bx.transposeBy(1).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep1Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(bx.transposeBy(3).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep3Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(bx.transposeBy(6).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep6Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(bx.transposeBy(8).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep8Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(bx.transposeBy(10).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.majorStep10Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                        } else {

                            if (p.noteName.equals(c.getFirstNote()) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorRootWeight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(c.getSecondNote()) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorThirdWeight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(c.getThirdNote()) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorFifthWeight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            // The other-quality table treats step 3 as the third and weights steps
                            // 1, 2, 4, 5, 6, 8, 9, 10 and 11 separately, again against a root in
                            // octave 4.
                            Note by = new Note(c.getFirstNote() + "4");

                            if (p.noteName.equals(by.transposeBy(10).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep10Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(by.transposeBy(8).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep8Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(by.transposeBy(2).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep2Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(by.transposeBy(5).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep5Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(by.transposeBy(1).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep1Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(by.transposeBy(4).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep4Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(by.transposeBy(6).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep6Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(by.transposeBy(9).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep9Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }

                            if (p.noteName.equals(by.transposeBy(11).noteName) == true) {
                                if ((aroundChord == true && p.fitsBetween(q.leftNote, q.rightNote) == true) || aroundChord == false) {
                                    for (int shade = 1; shade <= MainActivity.minorStep11Weight; shade++) {
                                        picked.candidates.add(p);
                                    }
                                }
                            }
                        }

                    }
                }
            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1, picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            } else {
                if (q.rightNote != null) {
                    picked.setName(q.rightNote.name);
                }
            }

            if ((picked.name.equals("-") == true)
                    || (picked.name.equals("*") == true)
                    || (picked.name.equals("P") == true)) {
                picked.setName(scale.rootNote + octaveBase);
                if (useRangeLimits == true)
                {
                    picked.setName(scale.rootNote + octaveBase);
                }
            }

            int distance = q.octave;

        } catch (Exception e)
        {

        }

        return picked;

    }

    /**
     * Delegates to the secondary chord at index, passing the full scaleChordNames list;
     * Chord.chooseNextChord decides the next chord. A fresh list is built on every call, including
     * each retry.
     */
    Chord pickChordFromScale(int index)
    {
        Chord p = new Chord("-");

        Chord q = secondaryChords.chords.get(index);

        p = q.chooseNextChord(scaleChordNames());

        return p;
    }

    // Picks a new note for the index, retrying while it equals the current note, and refreshes all lists
    String regenerateNote(int index)
    {
        // Timing is reapplied to both lists before picking, because the pickers read neighbour and
        // chord fields from secondaryNotes.
        primaryNotes.applyTiming(primaryChords);
        secondaryNotes.applyTiming(secondaryChords);
        // current comes from primaryNotes, so a retry happens when the pick's name equals the
        // primary note's name at index.
        Note current = primaryNotes.notes.get(index);
        Note p = new Note("-");
        for (int retry = 0; retry < retryLimit; retry++) {
            p = chooseNoteByMode(index);
            if (p.name.equals(current.name) == false) {
                break;
            }
        }

        // Only the name is copied into the existing list notes; the picked Note object, which can
        // be a scale.notes entry, is never put into either list.
        primaryNotes.notes.get(index).setName(p.name);
        secondaryNotes.notes.get(index).setName(p.name);

        primaryNotes.prepare();
        primaryChords.computeAll();
        primaryNotes.applyTiming(primaryChords);
        primaryChords.computeAllFor(primaryNotes);

        secondaryNotes.prepare();
        secondaryChords.computeAll();
        secondaryNotes.applyTiming(secondaryChords);
        secondaryChords.computeAllFor(secondaryNotes);

        return p.name;
    }

    // Picks a new chord for the index, retrying while it equals the current chord, and refreshes all lists
    String regenerateChord(int index)
    {
        Chord p = new Chord("-");
        // Chord links to the current notes are rebuilt for both pairs before picking, so
        // chooseNextChord sees up-to-date chords.
        primaryChords.computeAllFor(primaryNotes);
        secondaryChords.computeAllFor(secondaryNotes);

        try {
            // b is the primary chord. An index out of range throws inside the try and leaves p as
            // "-", and the get at the write step below then throws to the caller.
            Chord b = primaryChords.chords.get(index);
            for (int retry = 0; retry < retryLimit; retry++) {
                p = pickChordFromScale(index);
                if (p.symbol.equals(b.symbol) == false) {
                    break;
                }
            }
        } catch (Exception e)
        {

        }

        // The same symbol goes into both chord lists, and both pairs are then rebuilt in the order
        // prepare, computeAll, applyTiming, computeAllFor.
        primaryChords.chords.get(index).setSymbol(p.symbol);
        secondaryChords.chords.get(index).setSymbol(p.symbol);

        primaryNotes.prepare();
        primaryChords.computeAll();
        primaryNotes.applyTiming(primaryChords);
        primaryChords.computeAllFor(primaryNotes);

        secondaryNotes.prepare();
        secondaryChords.computeAll();
        secondaryNotes.applyTiming(secondaryChords);
        secondaryChords.computeAllFor(secondaryNotes);

        return p.symbol;
    }

    // Picks a chord tone in the base octave, weighted towards the chord root
    Note pickRootNote(int cindex)
    {
        // ADVANCED first-note picker: it chooses among the effective chord's tones in one octave,
        // with the root weighted twice. If no chord tone qualifies, the initial root plus
        // octaveBase is returned.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note(scale.rootNote + octaveBase);
        try {

            // The search octave is 5 unless range limits are on; then it is octaveBase, and
            // isWithinLimits also filters each note.
            int octave = 5;
            if (useRangeLimits == true)
            {
                octave = octaveBase;
            }

            if (q.chord == null) {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            Chord c = new Chord(q.chord.symbol);

            ArrayList<Chord> cc = q.chords;
            for (Chord cd : cc)
            {
                if (cd.muted == true)
                {
                    c = new Chord(cd.separator);
                }
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext();) {

                Note p = i.next();

                boolean isInLimits = true;
                if (useRangeLimits == true)
                {
                    isInLimits = isWithinLimits(p);
                }

                if ((useRangeLimits == true && isInLimits == true) || (useRangeLimits == false))
                {

                    // Only scale notes in that octave qualify. The root
                    // is added twice and the third and fifth once each, so the root comes two in
                    // four.
                    if (p.octave == octave) {
                        if (p.noteName.equals(c.getFirstNote()) == true) {
                            picked.candidates.add(p);
                            picked.candidates.add(p);
                        }

                        if (p.noteName.equals(c.getSecondNote()) == true) {
                            picked.candidates.add(p);
                        }

                        if (p.noteName.equals(c.getThirdNote()) == true) {
                            picked.candidates.add(p);
                        }
                    }
                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1,picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            }

        } catch (Exception e)
        {

        }

        return picked;
    }

    // Picks a chord tone in octave 5, weighted towards the chord root
    Note pickChordRootOctave(int cindex)
    {
        // BASIC first-note picker: it chooses among the effective chord's tones in octave 5 and
        // never reads range limits.
        Note q = secondaryNotes.notes.get(cindex);
        // Returned as is when no chord tone sits in octave 5.
        Note picked = new Note(scale.rootNote + "5");
        try {

            if (q.chord == null) {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            Chord c = new Chord(q.chord.symbol);
            ArrayList<Chord> cc = q.chords;
            for (Chord cd : cc)
            {
                if (cd.muted == true)
                {
                    c = new Chord(cd.separator);
                }
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext();) {

                Note p = i.next();

                if (p.octave == 5) {
                    if (p.noteName.equals(c.getFirstNote()) == true) {
                        // The root is added four times and the third and fifth once each. With one
                        // of each in octave 5 the root is drawn 4 times in 6, against 2 in 4 in
                        // pickRootNote.
                        picked.candidates.add(p);
                        picked.candidates.add(p);
                        picked.candidates.add(p);
                        picked.candidates.add(p);
                    }

                    if (p.noteName.equals(c.getSecondNote()) == true) {
                        picked.candidates.add(p);
                    }

                    if (p.noteName.equals(c.getThirdNote()) == true) {
                        picked.candidates.add(p);
                    }
                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1,picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            }

        } catch (Exception e)
        {

        }

        return picked;
    }

    /*
     pickChordRootOctave (Expert version) - picks a chord tone in the base octave with fixed weights for major and other chords
     */
    Note pickChordRootOctaveExpert(int cindex)
    {
        // EXPERT first-note picker with fixed vote counts. MAJOR chords give 33 to the root, 10 to
        // the third and 15 to the fifth, so the root has 33 in 58. Other qualities give 32, 13 and
        // 12, so the root has 32 in 57.
        Note q = secondaryNotes.notes.get(cindex);
        Note picked = new Note(scale.rootNote + octaveBase);
        try {

            int octave = 5;

            if (useRangeLimits == true)
            {
                octave = octaveBase;
            }


            if (q.chord == null) {
                // Pick default chord for both primary and secondary note list
                q.chord = new Chord(scaleChordNames().get(0));
                primaryChords.chords.get(0).setSymbol(q.chord.symbol);
                secondaryChords.chords.get(0).setSymbol(q.chord.symbol);
            }

            Chord c = new Chord(q.chord.symbol);

            ArrayList<Chord> cc = q.chords;
            for (Chord cd : cc)
            {
                if (cd.muted == true)
                {
                    c = new Chord(cd.separator);
                }
            }

            for (Iterator<Note> i = scale.notes.iterator(); i.hasNext();) {

                Note p = i.next();

                boolean isInLimits = true;
                if (useRangeLimits == true)
                {
                    isInLimits = isWithinLimits(p);
                }

                if ((useRangeLimits == true && isInLimits == true) || (useRangeLimits == false)) {
                    if (p.octave == octave) {

                        if (c.quality.equals("MAJOR") == true) {
                            if (p.noteName.equals(c.getFirstNote()) == true) {
                                // These counts are fixed in code and ignore the MainActivity
                                // weights that pickMajorKeyNote uses.
                                for (int vote = 0; vote < 33; vote++) {
                                    picked.candidates.add(p);
                                }
                            }

                            if (p.noteName.equals(c.getSecondNote()) == true) {
                                for (int vote = 0; vote < 10; vote++) {
                                    picked.candidates.add(p);
                                }
                            }

                            if (p.noteName.equals(c.getThirdNote()) == true) {
                                for (int vote = 0; vote < 15; vote++) {
                                    picked.candidates.add(p);
                                }
                            }
                        } else {

                            if (p.noteName.equals(c.getFirstNote()) == true) {
                                for (int vote = 0; vote < 32; vote++) {
                                    picked.candidates.add(p);
                                }
                            }

                            if (p.noteName.equals(c.getSecondNote()) == true) {
                                for (int vote = 0; vote < 13; vote++) {
                                    picked.candidates.add(p);
                                }
                            }

                            if (p.noteName.equals(c.getThirdNote()) == true) {
                                for (int vote = 0; vote < 12; vote++) {
                                    picked.candidates.add(p);
                                }
                            }
                        }
                    }
                }


            }

            if (picked.candidates.size() > 0) {
                int pick = randomInRange(1,picked.candidates.size());
                picked = picked.candidates.get(pick - 1);
            }

        } catch (Exception e)
        {

        }

        return picked;
    }
}
