package com.minevan.melodyengineer;

import android.media.midi.MidiDevice;
import android.media.midi.MidiManager;
import android.widget.Toast;

class DeviceOpenListener implements MidiManager.OnDeviceOpenedListener {
    final MidiOutput owner;
    final String portName;

    DeviceOpenListener(MidiOutput owner, String portName) {
        this.owner = owner;
        this.portName = portName;
    }

    @Override
    public void onDeviceOpened(MidiDevice device) {
        if (device == null) {
            Toast.makeText(owner.activity, "Midi device can not be opened.", Toast.LENGTH_SHORT).show();
            MainActivity.midiEnabled = false;
        } else {
            owner.midiDevice = device;
            // Any exception from here on is swallowed and leaves midiEnabled as it was. The
            // device is kept even if its input port fails to open.
            try {
                Toast.makeText(owner.activity, "Midi device connected", Toast.LENGTH_SHORT).show();
                owner.selectedPort = 0;
                try {
                    // The port number is read from between the brackets of portName, so "Synth
                    // [2]" gives 2. A missing or non-numeric part leaves port 0.
                    owner.selectedPort = Integer.parseInt(portName.substring(portName.indexOf("[") + 1, portName.indexOf("]")));
                } catch (Exception e) {
                }
                owner.inputPort = device.openInputPort(owner.selectedPort);
                if (owner.inputPort == null) {
                    Toast.makeText(owner.activity, "Port can not be opened", Toast.LENGTH_SHORT).show();
                    MainActivity.midiEnabled = false;
                } else {
                    MainActivity.midiEnabled = true;
                    // Test tone: middle C on, then off one second later.
                    long now = System.nanoTime();
                    owner.sendTimed(-111, 60, 127, now);
                    owner.sendTimed(-127, 60, 127, now + 1000000000L);
                }
            } catch (Exception e) {

            }
        }
    }
}
