/*
 * Maps a root name and a scale name to a list of Note objects spanning note indices 24 to 83.
 * buildIntervals picks a fixed list of 1-based semitone offsets for the named scale, and
 * buildNotes places those offsets above the root in each of nine octave shifts, keeping only
 * indices inside that range. The constructor must build intervals before notes, since buildNotes
 * reads the intervals field.
 */
package com.minevan.melodyengineer;

import java.util.ArrayList;

public class ScaleNotes {
	/**
	 * Offsets from buildIntervals, kept in a field because buildNotes reads it.
	 */
	ArrayList<Integer> intervals;
	/**
	 * Ascending list of notes within indices 24 to 83.
	 */
	ArrayList<Note> notes;
	String rootNote;
	String	scaleName = "";

	/**
	 * Both lists are built once here; changing scaleName or rootNote later does not rebuild them.
	 */
	public ScaleNotes(String root,String scale)
	{
		scaleName = scale;
		rootNote = root;
		intervals = buildIntervals (scale);
		notes = buildNotes(rootNote,scale);
	}
	
	/**
	 * Offsets are 1-based: 1 is the root itself and 12 is eleven semitones above it, because
	 * buildNotes subtracts one. Each list is ascending with no repeats, which keeps the built
	 * notes in ascending order.
	 */
	ArrayList<Integer> buildIntervals(String scale){
		ArrayList<Integer>	intervals = new ArrayList<Integer>();
		
		// Names are compared with equals, so they must match these strings exactly, including case
		// and spelling; an unknown name falls through every branch.
		if (scale.equals("Major"))
		{
			// Seven offsets: the root, then semitones 2, 4, 5, 7, 9 and 11 above it.
			intervals.add(1);
			intervals.add(3);
			intervals.add(5);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
			intervals.add(12);
		} else
		if (scale.equals("Minor"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(6);
			intervals.add(8);
			intervals.add(9);
			intervals.add(11);
		} else
		if (scale.equals("Major Penthatonic"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(5);
			intervals.add(8);
			intervals.add(10);
		} else
		if (scale.equals("Minor Penthatonic"))
		{
			intervals.add(1);
			intervals.add(4);
			intervals.add(6);
			intervals.add(8);
			intervals.add(11);
		} else
		if (scale.equals("Acoustic"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(5);
			intervals.add(7);
			intervals.add(8);
			intervals.add(10);
			intervals.add(11);
		} else
		if (scale.equals("Blues"))
		{
			intervals.add(1);
			intervals.add(4);
			intervals.add(6);
			intervals.add(7);
			intervals.add(8);
			intervals.add(11);
		} else
		if (scale.equals("Chromatic"))
		{
			// All twelve offsets, so every index from 24 to 83 is kept whatever the root.
			intervals.add(1);
			intervals.add(2);
			intervals.add(3);
			intervals.add(4);
			intervals.add(5);
			intervals.add(6);
			intervals.add(7);
			intervals.add(8);
			intervals.add(9);
			intervals.add(10);
			intervals.add(11);
			intervals.add(12);
		} else
		if (scale.equals("Melodic Minor"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(6);
			intervals.add(9);
			intervals.add(10);
			intervals.add(12);
		} else
		if (scale.equals("Melodic Minor Asc"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
			intervals.add(12);
		} else
		if (scale.equals("Harmonics"))
		{
			intervals.add(1);
			intervals.add(4);
			intervals.add(5);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
		} else
		if (scale.equals("Bebop Major"))
		{
			// Eight offsets, one more than the seven-note lists around it.
			intervals.add(1);
			intervals.add(3);
			intervals.add(5);
			intervals.add(6);
			intervals.add(8);
			intervals.add(9);
			intervals.add(10);
			intervals.add(12);
		} else
		if (scale.equals("Bebop Dominant"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(5);
			intervals.add(8);
			intervals.add(9);
			intervals.add(10);
			intervals.add(11);
			intervals.add(12);
		} else
		if (scale.equals("Gypsy"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(7);
			intervals.add(8);
			intervals.add(9);
			intervals.add(11);
		} else
		if (scale.equals("Dorian"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
			intervals.add(11);
		} else
		if (scale.equals("Phrygian"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(4);
			intervals.add(6);
			intervals.add(8);
			intervals.add(9);
			intervals.add(11);
		} else
		if (scale.equals("Lydian"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(5);
			intervals.add(7);
			intervals.add(8);
			intervals.add(10);
			intervals.add(12);
		} else
		if (scale.equals("Mixolydian"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(5);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
			intervals.add(11);
		} else
		if (scale.equals("Locrian"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(4);
			intervals.add(6);
			intervals.add(7);
			intervals.add(9);
			intervals.add(11);
		} else
		if (scale.equals("Persian"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(5);
			intervals.add(6);
			intervals.add(7);
			intervals.add(9);
			intervals.add(12);
		} else
		if (scale.equals("Neapolitan Minor"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(4);
			intervals.add(6);
			intervals.add(8);
			intervals.add(9);
			intervals.add(12);
		} else
		if (scale.equals("Neapolitan Major"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(4);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
			intervals.add(12);
		} else
		if (scale.equals("Istrian"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(4);
			intervals.add(5);
			intervals.add(7);
			intervals.add(8);
		} else
		if (scale.equals("Iwato"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(6);
			intervals.add(7);
			intervals.add(11);
		} else
		if (scale.equals("Insen"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(6);
			intervals.add(8);
			intervals.add(11);
		} else
		if (scale.equals("In"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
		} else
		if (scale.equals("Hirajoshi"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(8);
			intervals.add(9);
		} else
		if (scale.equals("Yo"))
		{
			intervals.add(1);
			intervals.add(4);
			intervals.add(6);
			intervals.add(8);
			intervals.add(12);
		} else
		if (scale.equals("Hungarian minor"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(7);
			intervals.add(8);
			intervals.add(9);
			intervals.add(12);
		} else
		if (scale.equals("Flamenco"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(5);
			intervals.add(6);
			intervals.add(8);
			intervals.add(9);
			intervals.add(12);
		} else
		if (scale.equals("Algerian"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(7);
			intervals.add(8);
			intervals.add(9);
			intervals.add(12);
		} else
		if (scale.equals("Enigmatic"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(5);
			intervals.add(7);
			intervals.add(9);
			intervals.add(11);
			intervals.add(12);
		} else
		if (scale.equals("Half diminished"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(6);
			intervals.add(7);
			intervals.add(9);
			intervals.add(11);
		} else
		if (scale.equals("Tritone"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(5);
			intervals.add(7);
			intervals.add(8);
			intervals.add(11);
		} else
		if (scale.equals("Prometheus"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(5);
			intervals.add(7);
			intervals.add(10);
			intervals.add(11);
		} else
		if (scale.equals("Ukrainian Dorian"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(7);
			intervals.add(8);
			intervals.add(10);
			intervals.add(11);
		} else
		if (scale.equals("MajorJ"))
		{
			// Nine offsets, like MinorJ below; these are the longest lists apart from Chromatic.
			intervals.add(1);
			intervals.add(3);
			intervals.add(4);
			intervals.add(5);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
			intervals.add(11);
			intervals.add(12);
		} else
		if (scale.equals("MinorJ"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(3);
			intervals.add(4);
			intervals.add(6);
			intervals.add(7);
			intervals.add(8);
			intervals.add(9);
			intervals.add(11);
		} else
		if (scale.equals("Pelog"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(4);
			intervals.add(7);
			intervals.add(8);
			intervals.add(9);
			intervals.add(11);
		} else
		if (scale.equals("Pelog bem"))
		{
			intervals.add(1);
			intervals.add(2);
			intervals.add(7);
			intervals.add(8);
			intervals.add(9);
		} else
		if (scale.equals("Pelog barang"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(7);
			intervals.add(8);
			intervals.add(10);
		} else
		if (scale.equals("Slendro"))
		{
			intervals.add(1);
			intervals.add(3);
			intervals.add(6);
			intervals.add(8);
			intervals.add(10);
		}
		// An unmatched name returns an empty list, which later makes buildNotes return no notes.
		return intervals;
	}
	
	
	/**
	 * Finds the root's position among the twelve names, then for octave shifts j from 0 to 8 adds
	 * each interval: r = rootIndex + interval - 1 + 12j. Only indices 24 to 83 survive, sixty
	 * semitone positions, so a seven-note scale yields 35 notes.
	 */
	ArrayList<Note> buildNotes(String note, String scale){
		ArrayList<Note> notes = new ArrayList<Note>();
		
		try
		{
			// The twelve names are listed twice, but the search below stops at the first match, so
			// a found rootIndex is always 0 to 11.
			String[] notesList="C C# D D# E F F# G G# A A# B C C# D D# E F F# G G# A A# B".split(" ");
			// rootIndex stays 0 when the root is not found, so an unknown root builds the scale on
			// C.
			int i, j, r, rootIndex=0;
			this.rootNote=note;
		    for (i = 0; i < notesList.length; i++)
			{
				// Matching is exact and case-sensitive, so a flat name such as Db or a lowercase
				// root is not found.
				if (notesList[i].equals(note) == true)
				{
					rootIndex = i;
					break;
				}
			}
			// Nine shifts reach far enough that, for any root from 0 to 11, every offset lands in
			// the 24 to 83 window exactly five times.
			for (j = 0; j <= 8; j++)
			{
				for (i = 0; i < intervals.size(); i++)
				{
					r = rootIndex + intervals.get(i);
					// Root D gives rootIndex 2; offset 1 with j 2 gives 2 + 1 - 1 + 24 = 26, while
					// j 1 gives 14, which is dropped.
					r = r - 1  + j * 12;
					// Both bounds are inclusive, so 24 and 83 can both appear.
					if ((r >= 24) && (r <= 83))
					{
						// Notes are appended in ascending order, since each shift's offsets span
						// at most 11 semitones and the next shift starts 12 higher.
						notes.add(new Note(r));
					}
				}
			}
		}catch(Exception e){}
		// Whatever was added before an exception is still returned; with no intervals, the list is
		// empty.
		return notes;
	}
}
