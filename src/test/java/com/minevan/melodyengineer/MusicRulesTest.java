/*
 * Plain JUnit checks, without Robolectric, of the note, chord and scale types: names parsed into
 * pitches, distances and ranges, steps along a scale, a melody grouped under a chord list, chord
 * intervals and sample tones, and the generator's chord names and random draws. Each test builds
 * its objects from literal strings and compares them with results worked by hand.
 */
package com.minevan.melodyengineer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The music rules composing rests on: notes, chords, chord lists, chord tones and scales. */
public class MusicRulesTest {

    @Test
    public void noteNamesParseIntoPitchesAndFillersHaveNone() {
        Note cSharp = new Note("C#4");
        // C#4 counts 49, twelve per octave plus one; the int constructor names 61, twelve higher,
        // as C#5.
        assertEquals(49, cSharp.semitones());
        assertEquals("C#", cSharp.noteName);
        assertEquals("Db", cSharp.enharmonicName);
        assertEquals(4, cSharp.octave);
        assertEquals("C#5", new Note(61).name);
        // A dash, a pause, an unknown letter, an empty name and a name with no octave are all
        // non-notes with pitch 0.
        for (String filler : new String[]{"-", "P", "*", "", "H4", "C"}) {
            assertFalse(filler, new Note(filler).isNote());
            assertEquals(filler, 0, new Note(filler).pitch);
        }

        Note c4 = new Note("C4");
        // The distance is the argument minus this note, so C4 from E4 is -4.
        assertEquals(-4, new Note("E4").distanceTo(c4));
        // A non-note on either side, or null, gives a distance above 100.
        assertTrue(c4.distanceTo(new Note("-")) > 100);
        assertTrue(new Note("P").distanceTo(c4) > 100);
        assertTrue(c4.distanceTo(null) > 100);

        // The bounds may come in either order and are inclusive; a non-note bound leaves that side
        // open, so B6 fits against a dash and C4, while a non-note itself never fits.
        assertTrue(new Note("E4").fitsBetween(new Note("G4"), c4));
        assertTrue(c4.fitsBetween(c4, new Note("G4")));
        assertFalse(new Note("B4").fitsBetween(c4, new Note("G4")));
        assertTrue(new Note("B6").fitsBetween(new Note("-"), c4));
        assertFalse(new Note("-").fitsBetween(c4, new Note("G4")));
    }

    @Test
    public void notesMoveBySemitonesAndAlongTheScale() {
        // B4 plus 13 semitones is C6; a pause stays a pause.
        assertEquals("C6", new Note("B4").transposeBy(13).name);
        assertEquals("P", new Note("P").transposeBy(2).name);

        ScaleNotes cMajor = new ScaleNotes("C", "Major");
        // transposeOn steps by scale degrees: B4 up one in C major is C5, and the off-scale C#4
        // lands on D4 going up or C4 going down.
        assertEquals("C5", new Note("B4").transposeOn(cMajor, 1).name);
        assertEquals("D4", new Note("C#4").transposeOn(cMajor, 1).name);
        assertEquals("C4", new Note("C#4").transposeOn(cMajor, -1).name);
        // A step past the scale's C2 to B6 range gives a dash.
        assertEquals("-", new Note("B6").transposeOn(cMajor, 1).name);
        assertEquals("-", new Note("C2").transposeOn(cMajor, -1).name);
        assertEquals("-", new Note("-").transposeOn(cMajor, 1).name);
    }

    @Test
    public void chordListLinksChordsAndGathersTheNotesUnderThem() {
        // A chord's duration counts its own row plus the dashes after it: C covers rows 0 to 2 and
        // Am rows 3 and 4, and the P at row 5 ends Am.
        ChordList list = new ChordList("C - - Am - P G", 4);
        list.computeAll();
        Chord c = list.chords.get(0);
        Chord am = list.chords.get(3);
        Chord g = list.chords.get(6);
        assertEquals("C", c.separator);
        assertEquals("-", list.chords.get(1).separator);
        assertEquals("P", list.chords.get(5).separator);
        assertNull(c.previousChord);
        assertSame(c, am.previousChord);
        assertSame(am, g.previousChord); // a pause is not a chord to step from
        assertEquals(3, c.durationSteps);
        assertEquals(2, am.durationSteps);

        Melody melody = new Melody("C4 E4 - A4 C5 G4 B4", 4);
        // Notes are grouped by each chord's rows: rows 0 to 2 give C4 and E4, with the dash
        // skipped; rows 3 and 4 give A4 and C5; row 5, under P, goes to no chord; row 6 gives B4
        // to G.
        list.computeAllFor(melody);
        assertEquals("[C4, E4]", c.notes.toString());
        assertEquals("[A4, C5]", am.notes.toString());
        assertEquals("[B4]", g.notes.toString());
    }

    @Test
    public void chordSymbolsGiveIntervalsAndFitNotes() {
        assertEquals(Arrays.asList(0, 4, 7), new Chord("C").intervals);
        assertEquals(Arrays.asList(0, 3, 7), new Chord("Am").intervals);
        assertEquals(Arrays.asList(0, 3, 6), new Chord("Bdim").intervals);
        assertEquals(Arrays.asList(0, 4, 7, 10), new Chord("G7").intervals);
        assertEquals(Arrays.asList(0, 3, 7, 10), new Chord("Dm7").intervals);
        assertEquals(Arrays.asList(0, 4, 7, 11), new Chord("FM7").intervals);
        assertEquals(Arrays.asList("F#", "A", "C#"), new Chord("F#m").noteNames);
        assertNull(new Chord("-").intervals);
        Chord cleared = new Chord("C");
        cleared.setSymbol("-");
        assertEquals("", cleared.getFirstNote()); // a rest keeps no tones of the chord before it

        // Counts up from the given note to the chord's root, mod 12: A up to C is 3, C up to A is
        // 9.
        assertEquals(3, new Chord("C").semitoneDistance("A"));
        assertEquals(9, new Chord("A").semitoneDistance("C"));
        assertEquals(0, new Chord("G").semitoneDistance("G"));

        // the chord of the scale holding every note under it
        Chord bar = new Chord("C");
        for (String n : new String[]{"A4", "C5", "E5"}) bar.notes.add(new Note(n));
        // Am is the only listed chord whose tones hold all of A4, C5 and E5; C, for one, lacks A.
        assertEquals("Am", bar.chooseNextChord(new ArrayList<>(Arrays.asList("C", "Dm", "Em", "F", "G", "Am"))).symbol);
    }

    @Test
    public void chordParserGivesSampleKeysInOctavesThreeToFive() {
        // The second argument picks the inversion: 1 starts on the third, E3, and lifts C to C4,
        // while 0 keeps root position.
        assertEquals(Arrays.asList("E3", "G3", "C4"), new ChordParser("C", 1, 3).notes);
        assertEquals(Arrays.asList("C3", "E3", "G3"), new ChordParser("C", 0, 3).notes);
        assertTrue(new ChordParser("-", 1, 3).notes.isEmpty());
        assertTrue(new ChordParser("P", 1, 3).notes.isEmpty());
        // The asked octaves 2 and 6 lie outside the sample range, yet every tone still lands in
        // octaves 3 to 5.
        for (String symbol : new String[]{"B", "A#m7", "G7", "F#dim", "D9"}) {
            for (int octave : new int[]{2, 3, 5, 6}) {
                List<String> tones = new ChordParser(symbol, 1, octave).notes;
                assertFalse(symbol, tones.isEmpty());
                for (String tone : tones) {
                    int o = new Note(tone).octave;
                    assertTrue(symbol + " " + octave + " " + tones, o >= 3 && o <= 5);
                }
            }
        }
    }

    @Test
    public void scalesSpanFiveOctaves() {
        List<Note> notes = new ScaleNotes("C", "Major").notes;
        // Seven notes in each of five octaves, C2 up to B6, strictly rising and with no sharps in
        // C major.
        assertEquals(35, notes.size());
        assertEquals("C2", notes.get(0).name);
        assertEquals("B6", notes.get(34).name);
        for (int i = 0; i < notes.size(); i++) {
            assertFalse(notes.get(i).name, notes.get(i).noteName.contains("#"));
            if (i > 0) assertTrue(notes.get(i).semitones() > notes.get(i - 1).semitones());
        }
    }

    @Test
    public void generatorKnowsTheScaleChordsAndDrawsFreshNumbers() {
        // The generator is built with null and used here only through its scale field and these
        // two methods.
        MelodyGenerator generator = new MelodyGenerator(null, "BASIC");
        generator.scale = new ScaleNotes("A", "Minor Penthatonic");
        assertEquals(Arrays.asList("Am", "C", "Dm", "Em", "F", "G"), generator.scaleChordNames());

        // the note pickers draw here: draws in a row must not repeat one value
        Set<Integer> draws = new HashSet<>();
        // Twenty draws from a million values should almost never collide, so ten or fewer distinct
        // values means the draws repeat.
        for (int i = 0; i < 20; i++) draws.add(generator.randomInRange(1, 1000000));
        assertTrue(draws.toString(), draws.size() > 10);
    }
}
