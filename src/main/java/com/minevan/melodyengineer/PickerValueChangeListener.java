/*
 * Number picker handler that copies each new value into MainActivity.tempo, which saved files
 * record; the old value is ignored.
 */
package com.minevan.melodyengineer;

import android.widget.NumberPicker;

class PickerValueChangeListener implements NumberPicker.OnValueChangeListener {

    final MainActivity activity;

    PickerValueChangeListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal){

        MainActivity.tempo = newVal;

    }


}
