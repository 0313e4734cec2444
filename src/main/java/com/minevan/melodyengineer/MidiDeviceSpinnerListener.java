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

            // Position 0 is the placeholder entry. The others are one a port, so the device is the
            // one whose label the entry starts with. Choosing the placeholder disables MIDI output
            // and closes the ports.
            if(!midiDeviceName.equals("Select midi device")) {
                for (MidiDeviceInfo device : owner.devices)
                    if (midiDeviceName.startsWith(device.getProperties().getString("name") + "-" + device.getProperties().getString("manufacturer") + "-" + device.getProperties().getString("product") + "["))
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
