/*
 * Copies the chosen item's text into the owning NoteView's selectedChord, then calls
 * MainActivity.updateSelection so that call already sees the new chord; a cleared selection
 * changes nothing.
 */
package com.minevan.melodyengineer;

import android.view.View;
import android.widget.AdapterView;

class ChoiceSelectListener implements AdapterView.OnItemSelectedListener {
    final NoteView owner;
    ChoiceSelectListener(NoteView bv)
    {
        owner = bv;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        owner.selectedChord = parent.getItemAtPosition(position).toString();
        MainActivity.updateSelection();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Do nothing.

    }
}
