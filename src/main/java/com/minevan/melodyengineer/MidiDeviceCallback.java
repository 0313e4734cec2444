package com.minevan.melodyengineer;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

/**
 * Keeps deviceAdapter in step with connected devices, listing one entry per input port.
 */
class MidiDeviceCallback extends MidiManager.DeviceCallback {
    final MidiOutput owner;
    MidiDeviceCallback(MidiOutput mo)
    {
        owner = mo;
    }
    @Override
    public void onDeviceAdded(MidiDeviceInfo info)
    {
        // An exception stops the loop, leaving earlier ports listed and later ones not.
        try {
            String name, manu, prod;
            name = (info.getProperties().getString("name"));
            manu = (info.getProperties().getString("manufacturer"));
            prod = (info.getProperties().getString("product"));
            int portCnt = owner.getPortCount(info);
            // The spinner listener finds the chosen entry's device here.
            owner.devices = owner.midiManager.getDevices();
            for(int i = 0; i < portCnt; ++i)
            {
                if(info.getPorts()[i].getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
                    // This label must match the one built in onDeviceRemoved exactly, because
                    // removal finds entries by string equality, and MidiDeviceSpinnerListener
                    // finds the device by its "name-manufacturer-product[" start. i is the position
                    // in getPorts().
                    owner.deviceAdapter.add(name + "-" + manu + "-" + prod + "[" + String.valueOf(i) + "]");
                    owner.deviceAdapter.notifyDataSetChanged();
                }
            }
        }catch(Exception e) {}
    }


    @Override
    public void onDeviceRemoved(MidiDeviceInfo info)
    {
        try{
            String name, manu, prod;
            name = (info.getProperties().getString("name"));
            manu = (info.getProperties().getString("manufacturer"));
            prod = (info.getProperties().getString("product"));
            int portCnt = owner.getPortCount(info);
            for(int i = 0; i < portCnt; ++i)
            {
                if(info.getPorts()[i].getType() == MidiDeviceInfo.PortInfo.TYPE_INPUT) {
                    owner.deviceAdapter.remove(name + "-" + manu + "-" + prod + "[" + String.valueOf(i) + "]");
                    owner.deviceAdapter.notifyDataSetChanged();
                }
            }
        }
        catch(Exception e){}
    }
}
