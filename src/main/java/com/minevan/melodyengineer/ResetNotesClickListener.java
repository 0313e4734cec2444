/*
 * Dialog button handler that returns every row's note spinner in MainActivity's static rows list
 * to its first item, whichever button was pressed.
 */
package com.minevan.melodyengineer;

import android.content.DialogInterface;

class ResetNotesClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ResetNotesClickListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int whatButton) {
        // Sets every row's note spinner to its first item. A row that throws is skipped and the
        // rest are still reset.
        for (int i=0; i < MainActivity.rows.size(); i++) {
            try {
                // Only the spinner is set here; the row's selectedNote field is not written
                // directly.
                MainActivity.rows.get(i).noteSpinner.setSelection(0);
            } catch (Exception e) {}
        }

    }


}
