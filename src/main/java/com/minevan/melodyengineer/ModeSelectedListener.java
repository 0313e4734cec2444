/*
 * Spinner handler that copies the chosen label into MainActivity.generatorMode.
 * AutoModeClickListener tests that string for "AI" to choose between AI and plain generation.
 */
package com.minevan.melodyengineer;

import android.view.View;
import android.widget.AdapterView;

class ModeSelectedListener implements AdapterView.OnItemSelectedListener {

    final MainActivity activity;

    ModeSelectedListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        MainActivity.generatorMode = parent.getItemAtPosition(pos).toString();

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
