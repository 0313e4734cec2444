/*
 * Lists the input ports of connected MIDI devices in a spinner, opens a chosen device and sends
 * three-byte MIDI messages to its input port. The constructor fills the adapter with a prompt
 * entry followed by one "name-manufacturer-product[port]" entry per input port, then registers
 * listeners for spinner selection and device changes. openDevice closes any open port and device,
 * then asks MidiManager to open deviceInfo, with DeviceOpenListener receiving the result. Sends go
 * through only once inputPort is set, and every send or close exception is caught and dropped.
 */
package com.minevan.melodyengineer;

import android.content.Context;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiInputPort;
import android.media.midi.MidiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

public class MidiOutput {
    MainActivity activity =null;
    MidiManager midiManager =null;
    MidiDeviceInfo[] devices =null;
    /**
     * Decides which count getPortCount reports; messages are written to a device's input port, so
     * input ports are the ones listed.
     */
    int portType=MidiDeviceInfo.PortInfo.TYPE_INPUT;
    MidiInputPort inputPort =null;
    int selectedPort=0;
    MidiDevice midiDevice =null;
    /**
     * Shared by both send methods; each call overwrites all three bytes before sending.
     */
    byte[] messageBuffer =new byte[3];
    MidiDeviceInfo deviceInfo;
    Spinner outputSpinner;
    ArrayAdapter<String> deviceAdapter;

    public MidiOutput(Context midiContext) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // The context must be a MainActivity, since the spinner is looked up in its
                // layout; any other context throws here and the outer catch leaves the remaining
                // fields null.
                activity = (MainActivity) midiContext;

                midiManager = (MidiManager) activity.getSystemService(Context.MIDI_SERVICE);

                outputSpinner = (Spinner) activity.findViewById(R.id.midiout_spinner);
                deviceAdapter = new ArrayAdapter<String>(outputSpinner.getContext(),
                        android.R.layout.simple_spinner_item);
                deviceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                outputSpinner.setAdapter(deviceAdapter);
                outputSpinner.setVisibility(View.VISIBLE);
                outputSpinner.setOnItemSelectedListener(new MidiDeviceSpinnerListener(this));

                devices = midiManager.getDevices();
                // The prompt takes position 0, so device entries start at position 1.
                deviceAdapter.add("Select midi device");
                deviceAdapter.notifyDataSetChanged();

                if (devices.length>0) {
                    try {
                        for (final MidiDeviceInfo device : devices) {
                            final String manufacturer = device.getProperties().getString("manufacturer");
                            final String name = device.getProperties().getString("name");
                            final String product = device.getProperties().getString("product");
                            int portCount = getPortCount(device);

                            // Port indexes run up to the input port count, and only those whose
                            // type is input get an entry.
                            for (int portNumber = 0; portNumber < portCount; portNumber++) {
                                if (device.getPorts()[portNumber].getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
                                    deviceAdapter.add(name + "-" + manufacturer + "-" + product + "[" + String.valueOf(portNumber) + "]");
                                    deviceAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception ex) {

                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Device-change callbacks are delivered on the main thread's looper.
                    midiManager.registerDeviceCallback(new MidiDeviceCallback(this), new Handler(Looper.getMainLooper()));
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Returns 0 below API 23, where the MIDI classes are not available.
     */
    int getPortCount(MidiDeviceInfo device) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (portType == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
                return device.getInputPortCount();
            } else {
                return device.getOutputPortCount();
            }
        }
        return 0;
    }

    /**
     * The timestamp is a System.nanoTime based time at which the MIDI framework should deliver the
     * message.
     */
    final void sendTimed(int status, int data1, int data2, long timestamp) {
        try {
            // Casting to byte keeps only the low eight bits, so a status of 144 becomes 0x90.
            messageBuffer[0] = (byte) status;
            messageBuffer[1] = (byte) data1;
            messageBuffer[2] = (byte) data2;
            inputPort.send(messageBuffer, 0, 3, timestamp);
        } catch (Exception ex) {
        }
    }

    private void sendMessage(int status, int data1, int data2) {
        try {
            messageBuffer[0] = (byte) status;
            messageBuffer[1] = (byte) data1;
            messageBuffer[2] = (byte) data2;
            inputPort.send(messageBuffer, 0, 3);
        } catch (Exception ex) {
        }
    }

    /**
     * Each close has its own try, so a null or failing input port does not stop the device from
     * closing; nulling the fields lets openDevice call this repeatedly.
     */
    void closePorts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                inputPort.close();
                inputPort = null;
            } catch (Exception ex) {
            }

            try {
                midiDevice.close();
                midiDevice = null;
            } catch (Exception ex) {
            }
        }
    }

    /**
     * The caller passes an offset status. For example, 256 sends 128 (0x80, Note Off, channel 0),
     * while sendNoteOn maps the same offset status to 144 (0x90).
     */
    void sendNoteOff(int offsetStatus, int note, int velocity) {
        sendMessage(offsetStatus - 128, note, velocity);
    }

    void openDevice(String portInfo) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            try {
                closePorts();
            }
            catch (Exception ex) {

            }

            try {
                // Opening is asynchronous: DeviceOpenListener gets the device on the main looper
                // together with portInfo, and errors raised by the request itself are shown as a
                // toast.
                midiManager.openDevice(deviceInfo, new DeviceOpenListener(this, portInfo), new Handler(Looper.getMainLooper()));
            } catch (Exception ex) {
                Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An offset status of 257 becomes 145, Note On on channel 1; note and velocity should stay
     * within 0 to 127 since only their low byte is sent.
     */
    void sendNoteOn(int offsetStatus, int note, int velocity) {
        sendMessage(offsetStatus - 112, note, velocity);
    }

}
