package com.minevan.melodyengineer;

import android.view.View;
import android.widget.AdapterView;

class MidiDeviceSpinnerListener implements AdapterView.OnItemSelectedListener {
    final MidiOutput owner;
    MidiDeviceSpinnerListener(MidiOutput mo)
    {
        owner = mo;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        String midiDeviceName = parent.getItemAtPosition(position).toString();
        try {

            // Position 0 is the placeholder entry, so devices is indexed by position - 1. Choosing
            // the placeholder disables MIDI output and closes the ports.
            if(!midiDeviceName.equals("Select midi device")) {
                owner.deviceInfo = owner.devices[position - 1];
                owner.openDevice(midiDeviceName);
            }
            else
            {
                MainActivity.midiEnabled = false;
                owner.closePorts();
            }

        } catch (Exception e) {
            ;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Do nothing.

    }
}
