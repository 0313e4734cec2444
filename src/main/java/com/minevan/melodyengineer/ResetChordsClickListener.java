/*
 * Dialog button handler that clears the chord spinner and both chord fields of every row in
 * MainActivity's static rows list. It ignores which button was pressed and never reads the
 * activity it stores.
 */
package com.minevan.melodyengineer;

import android.content.DialogInterface;

class ResetChordsClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ResetChordsClickListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int whatButton) {
        // Clears every row's chord. An exception skips the remaining steps for that row, but later
        // rows are still reset.
        for (int i=0; i < MainActivity.rows.size(); i++) {
            try {
                // Position 0 is whichever item the row's chord adapter lists first.
                MainActivity.rows.get(i).chordSpinner.setSelection(0);
                MainActivity.rows.get(i).chordSelected=false;
                MainActivity.rows.get(i).selectedChord="-";
            } catch (Exception e) {}
        }

    }


}
