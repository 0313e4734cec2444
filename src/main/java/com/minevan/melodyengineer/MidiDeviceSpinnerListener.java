package com.minevan.melodyengineer;

import android.media.midi.MidiDeviceInfo;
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

            // Position 0 is the placeholder entry. The others are one a port; the device is the one
            // whose label the entry starts with, and where identical devices give identical
            // entries, the n-th such entry is the n-th such device. Choosing the placeholder
            // disables MIDI output and closes the ports.
            if(!midiDeviceName.equals("Select midi device")) {
                int same = 0;
                for (int i = 1; i < position; i++)
                    if (parent.getItemAtPosition(i).toString().equals(midiDeviceName)) same++;
                for (MidiDeviceInfo device : owner.devices)
                    if (midiDeviceName.startsWith(device.getProperties().getString("name") + "-" + device.getProperties().getString("manufacturer") + "-" + device.getProperties().getString("product") + "[") && same-- == 0)
                        owner.deviceInfo = device;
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
