/*
 * Parses a space-separated melody into Note objects, then derives per-note timing data from the
 * token names and the shared period. prepare runs four passes in a fixed order: spans from the
 * runs of "-", grid weights and the heaviest weight over each span, onset links, and
 * carried-forward names. applyTiming reruns prepare before attaching chords by position, and then
 * fills each note's chord list from the spans that prepare just computed. All results are stored
 * on the Note objects in notes, so later readers see whatever the most recent pass wrote.
 */
package com.minevan.melodyengineer;

import java.util.ArrayList;

public class Melody
{
    /**
     * Rebuilt by computeDurations as every token name followed by one space, for example "C - D ".
     */
    String text = "";
    ArrayList<Note> notes;

    /**
     * Splits on single spaces, so two spaces in a row yield an empty token that still becomes a
     * Note, while trailing empty tokens are dropped by split. Every note gets the same period.
     */
    public Melody(String input, int period)
    {
        notes = new ArrayList<>();
        for(String token : input.split(" "))
        {
            notes.add(new Note(token, period));
        }
    }

    /**
     * Order matters: computeWeights reads the spans from computeDurations and sets each note's
     * index, and linkNotes uses that index as a list position to reach the last onset.
     */
    void prepare()
    {
        computeDurations();
        computeWeights();
        linkNotes();
        propagateSymbols();
    }

    /**
     * Chords are matched to notes by position, so chordList.chords must not be longer than notes. A "-" or
     * "P" chord makes the note silent and carries the last sounding chord forward, or null before
     * any sounding chord.
     */
    void applyTiming(ChordList chordList)
    {
        // Spans, weights and links are recomputed before chords are attached, and gatherSpanNotes
        // below depends on these fresh spans.
        prepare();
        Chord lastChord = null;
        // j is the note position paired with the current chord.
        int j = 0;
        for(Chord chord : chordList.chords)
        {
            if(!chord.symbol.equals("-") && !chord.symbol.equals("P"))
            {
                notes.get(j).sounding = true;
                notes.get(j).chord = chord;
                lastChord = chord;

            }
            else
            {
                notes.get(j).sounding = false;
                if(lastChord != null)
                {
                    notes.get(j).chord = lastChord;
                }
                else
                {
                    notes.get(j).chord = null;
                }
            }
            ++j;
        }
        gatherSpanNotes(chordList);
    }

    /**
     * Carries the last real name and label forward over "-" and "P" tokens; before any onset both
     * stay "-". For "C - P D", sourceName becomes C, C, C, D.
     */
    void propagateSymbols()
    {
        String lastSymbol = "-";
        String lastLabel = "-";
        for(int i = 0; i < notes.size(); ++i)
        {
            if(!notes.get(i).name.equals("-") && !notes.get(i).name.equals("P"))
            {
                lastSymbol = notes.get(i).name;
                lastLabel = notes.get(i).label;
            }
            notes.get(i).sourceName = lastSymbol;
            notes.get(i).lastLabel = lastLabel;
        }

    }

    /**
     * Collects the chords under each note's span and skips "-" and "P" separators. Notes with span
     * -1 collect nothing, and index + span must stay within chordList.chords.
     */
    void gatherSpanNotes(ChordList chordList)
    {
        for(Note note : notes)
        {
            // Cleared first so that repeated calls do not pile up chords.
            note.chords.clear();
            for(int j = note.index; j < note.index + note.span; ++j)
            {
                // This tests each chord's separator field, whereas applyTiming tests symbol.
                if(chordList.chords.get(j).separator.equals("-") || chordList.chords.get(j).separator.equals("P"))
                {
                    continue;
                }
                else
                {
                    note.chords.add(chordList.chords.get(j));
                }
            }
        }
    }

    /**
     * A note's span is the note itself plus the run of "-" tokens right after it, and a "P" ends
     * the run. A "-" or "P" gets span -1, except at position 0, where it is measured like an
     * onset. For "C - - P D": C gets 3, both "-" and the P get -1, and D gets 1.
     */
    void computeDurations()
    {
        int i = 0;
        int span = 1;
        int melodyLength = notes.size();
        int onsets[] = new int[melodyLength];

        // Reset here so that text reflects only the latest pass.
        this.text = "";
        try
        {
            while(i < melodyLength)
            {
                text += notes.get(i).name + " ";
                if(notes.get(i).name.equals("-") || notes.get(i).name.equals("P"))
                {
                    if(i == 0)
                    {
                        notes.get(i).span = span;
                    } else
                    {
                        notes.get(i).span = -1;
                        ++i;
                        continue;
                    }
                }
                int j = i + 1;
                while (j < melodyLength)
                {
                    if (!notes.get(j).name.equals("-"))
                    {
                        notes.get(i).span = span;
                        break;
                    }
                    ++span;
                    ++j;
                }

                notes.get(i).span = span;
                // span grows only inside the inner scan, so it goes back to 1 before the next
                // note.
                span = 1;
                ++i;
            }
        }
        catch(Exception e) {}

    }

    /**
     * Sets index and two grid weights per note from its position i and its period, then maps the
     * pair through the table below into weight. Beat weight splits the period into quarters: with
     * period 16, positions 0–3 get 4, 4–7 get 1, 8–11 get 2 and 12–15 get 0. Periods 3 to 7 and 9
     * to 15 leave stepWeight as it was.
     */
    void computeWeights()
    {
        for(int i = 0; i < notes.size(); ++i)
        {
            notes.get(i).index = i;
            try {
                //BEAT WEIGHT SCHEME:
                if (notes.get(i).period > 2) {
                    // The quarter bounds use integer division, so for period 6 they are 1, 3, 4
                    // and 6: position 0 gets 4, positions 1–2 get 1, position 3 gets 2 and
                    // positions 4–5 get 0.
                    if (i % notes.get(i).period < notes.get(i).period / 4) {
                        notes.get(i).beatWeight = 4;
                    } else if (i % notes.get(i).period < notes.get(i).period * 2 / 4) {
                        notes.get(i).beatWeight = 1;
                    } else if (i % notes.get(i).period < notes.get(i).period * 3 / 4) {
                        notes.get(i).beatWeight = 2;
                    } else if (i % notes.get(i).period < notes.get(i).period * 4 / 4) {
                        notes.get(i).beatWeight = 0;
                    }
                } else if (notes.get(i).period == 2) {
                    if (i % notes.get(i).period == 0) {
                        notes.get(i).beatWeight = 4;
                    } else {
                        notes.get(i).beatWeight = 2;
                    }
                } else if (notes.get(i).period == 1) {
                    notes.get(i).beatWeight = 4;
                }



                //STEP WEIGHT SCHEME:
                if (notes.get(i).period >= 16) {
                    // This looks only at i modulo 4, not at the period's length: remainder 0 gives
                    // 4, 2 gives 2, 1 gives 1 and 3 gives 0.
                    if (i % 4 == 0) {
                        notes.get(i).stepWeight = 4;
                    } else if (i % 4 == 2) {
                        notes.get(i).stepWeight = 2;
                    } else if (i % 4 == 1) {
                        notes.get(i).stepWeight = 1;
                    } else {
                        notes.get(i).stepWeight = 0;
                    }
                } else if (notes.get(i).period == 8) {
                    if (i % 2 == 0) {
                        notes.get(i).stepWeight = 4;
                    } else {
                        notes.get(i).stepWeight = 2;
                    }
                } else if (notes.get(i).period <= 2) {
                    notes.get(i).stepWeight = 4;
                }

                //COMBINED WEIGHT SCHEME:
                if (notes.get(i).beatWeight == 4 && notes.get(i).stepWeight == 4)
                {
                    notes.get(i).weight = 8;
                } else if (notes.get(i).beatWeight == 4 && notes.get(i).stepWeight == 2) {
                    notes.get(i).weight = 4;
                } else if (notes.get(i).beatWeight == 4 && notes.get(i).stepWeight == 1) {
                    notes.get(i).weight = 4;
                } else if (notes.get(i).beatWeight == 4 && notes.get(i).stepWeight == 0) {
                    notes.get(i).weight = 2;
                } else if (notes.get(i).beatWeight == 2 && notes.get(i).stepWeight == 4) {
                    notes.get(i).weight = 4;
                } else if (notes.get(i).beatWeight == 2 && notes.get(i).stepWeight == 2) {
                    notes.get(i).weight = 2;
                } else if (notes.get(i).beatWeight == 2 && notes.get(i).stepWeight == 1) {
                    notes.get(i).weight = 2;
                } else if (notes.get(i).beatWeight == 2 && notes.get(i).stepWeight == 0) {
                    notes.get(i).weight = 0;
                } else if (notes.get(i).beatWeight == 1 && notes.get(i).stepWeight == 4) {
                    notes.get(i).weight = 2;
                } else if (notes.get(i).beatWeight == 1 && notes.get(i).stepWeight == 2) {
                    notes.get(i).weight = 0;
                } else if (notes.get(i).beatWeight == 1 && notes.get(i).stepWeight == 1) {
                    notes.get(i).weight = 0;
                } else if (notes.get(i).beatWeight == 1 && notes.get(i).stepWeight == 0) {
                    notes.get(i).weight = 0;
                } else if (notes.get(i).beatWeight == 0 && notes.get(i).stepWeight == 4) {
                    notes.get(i).weight = 2;
                } else if (notes.get(i).beatWeight == 0 && notes.get(i).stepWeight == 2) {
                    notes.get(i).weight = 0;
                } else if (notes.get(i).beatWeight == 0 && notes.get(i).stepWeight == 1) {
                    notes.get(i).weight = 0;
                } else if (notes.get(i).beatWeight == 0 && notes.get(i).stepWeight == 0) {
                    notes.get(i).weight = 0;
                }

                // Reset so that continuation notes (span -1) end with kind 0.
                notes.get(i).kind = 0;
            }
            catch (Exception e){}
        }

        // Each onset's kind is the heaviest weight across its own span; weights 2, 0, 8 over
        // a span of 3 give 8. A span never reaches past the end, since computeDurations only
        // counts notes that exist.
        for(int i = 0; i < notes.size(); ++i)
        {
            // Only notes with a measured span get kind recomputed; continuation notes keep the 0
            // set in the first loop.
            if(notes.get(i).span != -1)
            {
                int maxWeight = notes.get(i).weight;
                for (int j = i; j <= notes.get(i).span + i - 1; ++j)
                {
                    if (notes.get(j).weight > maxWeight)
                    {
                        maxWeight = notes.get(j).weight;
                    }
                }
                notes.get(i).kind = maxWeight;
            }
        }

    }

    /**
     * Chains onsets through leftNote/rightNote and closes the ring by pointing the last onset's
     * rightNote at the first. The first onset's leftNote is not linked back. With no onsets nothing is linked, and a
     * single onset points to itself.
     */
    void linkNotes()
    {
        // prev is the most recent onset. last ends as the index of the final onset, or stays 0 if
        // there is none.
        Note prev = null;
        int last = 0;
        for(Note note : notes)
        {
            if(note.name.equals("-") || note.name.equals("P"))
            {
                note.onset = false;
            }
            else
            {
                last = note.index;
                note.onset = true;
                if(prev != null)
                {
                    prev.rightNote = note;
                    note.leftNote = prev;
                }
                prev = note;
            }
        }
        // The loop stops at the first onset. With no onsets it never assigns, so notes.get(last)
        // is never reached.
        for(Note note : notes)//connect end notes to beginning
        {
            if(note.name.equals("-") || note.name.equals("P")) continue;
            else
            {
                this.notes.get(last).rightNote = note;
                break;
            }
        }
    }
}
