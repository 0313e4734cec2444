/*
 * Records the chosen item's text as the NoteView's selectedNote, calls
 * MainActivity.updateSelection, and sets noteIndex to the first matching position in allNotes. It
 * then refreshes the notes and redraws the melody view; an exception skips all remaining steps.
 */
package com.minevan.melodyengineer;

import android.view.View;
import android.widget.AdapterView;

class OptionSelectedListener implements AdapterView.OnItemSelectedListener {
    final NoteView owner;

    OptionSelectedListener(NoteView bv)
    {
        owner = bv;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    {
        try {
            owner.selectedNote = parent.getItemAtPosition(position).toString();
            MainActivity.updateSelection();
            // updateSelection has already run with the old noteIndex. If no entry equals the text,
            // noteIndex keeps its previous value.
            for(int j = 0; j < owner.allNotes.size(); ++j)
            {
                if(owner.allNotes.get(j).equals(owner.selectedNote))
                {
                    owner.noteIndex = j;
                    break;
                }
            }
            MainActivity.refreshNotes();
            ((MainActivity)owner.context).melodyView.invalidate();
        }catch (Exception e){}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Do nothing.

    }

}
