/*
 * Spinner handler that maps the labels "1", "1/2", "1/4", "1/8", "1/16" and "1/32" to their
 * denominators in MainActivity.noteDivision, e.g. "1/8" gives 8. SaveNotesClickListener writes
 * this value into saved files.
 */
package com.minevan.melodyengineer;

import android.view.View;
import android.widget.AdapterView;

class NoteDivisionSelectedListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    NoteDivisionSelectedListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        String value = parent.getItemAtPosition(pos).toString();
        // Comparisons are exact, so any other label leaves the previous division in place.
        if (value.equals("1")) {
            MainActivity.noteDivision = 1;
        } else if (value.equals("1/2")) {
            MainActivity.noteDivision = 2;
        } else if (value.equals("1/4")) {
            MainActivity.noteDivision = 4;
        } else if (value.equals("1/8")) {
            MainActivity.noteDivision = 8;
        } else if (value.equals("1/16")) {
            MainActivity.noteDivision = 16;
        } else if (value.equals("1/32")) {
            MainActivity.noteDivision = 32;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
