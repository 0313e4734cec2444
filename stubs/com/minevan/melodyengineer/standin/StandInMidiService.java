// Stand-in for Android's system MIDI service and an attached synth, which can't be had here
// (Robolectric has no MIDI service): it implements the framework's hidden IMidiManager, so the real
// MidiManager, MidiDevice and MidiInputPort run on top of it. It lists devices (at first one synth
// with one input port), tells registered listeners when a device is added or removed, opens devices,
// and keeps every message sent to an input port: each port writes into its own temp file, in the
// framework's packet format ([1][data][8-byte little-endian timestamp]), which sent() decodes.
// A test installs it as the "midi" binder service (see the test helper StandInMidi).
package com.minevan.melodyengineer.standin;

import android.media.midi.IMidiDeviceListener;
import android.media.midi.IMidiDeviceOpenCallback;
import android.media.midi.IMidiDeviceServer;
import android.media.midi.IMidiManager;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiDeviceStatus;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StandInMidiService extends IMidiManager.Default {

    /** One send() to an input port: its bytes (usually one 3-byte MIDI message) and timestamp. */
    public static final class Message {
        public final int deviceId, port;
        public final byte[] bytes;
        public final long timestamp;

        Message(int deviceId, int port, byte[] bytes, long timestamp) {
            this.deviceId = deviceId;
            this.port = port;
            this.bytes = bytes;
            this.timestamp = timestamp;
        }

        /** Byte i as 0..255. */
        public int at(int i) {
            return bytes[i] & 0xff;
        }

        @Override
        public String toString() {
            StringBuilder s = new StringBuilder();
            for (byte b : bytes) s.append(String.format("%02X ", b & 0xff));
            return s + "@" + timestamp;
        }
    }

    /** One opened input port: the file its packets go to. */
    private static final class PortFile {
        final int deviceId, port;
        final File file;
        final FileOutputStream stream; // held so that the descriptor handed out stays valid
        IBinder token;
        boolean open = true;

        PortFile(int deviceId, int port, File file, FileOutputStream stream) {
            this.deviceId = deviceId;
            this.port = port;
            this.file = file;
            this.stream = stream;
        }
    }

    /** A device: its info and the server the framework's MidiDevice talks to. */
    private final class Device extends IMidiDeviceServer.Default {
        final MidiDeviceInfo info;

        Device(MidiDeviceInfo info) {
            this.info = info;
        }

        @Override
        public FileDescriptor openInputPort(IBinder token, int portNumber) {
            if (portNumber < 0 || portNumber >= info.getInputPortCount()) return null;
            try {
                File file = File.createTempFile("standin-midi-" + info.getId() + "-" + portNumber + "-", ".bin");
                file.deleteOnExit();
                PortFile p = new PortFile(info.getId(), portNumber, file, new FileOutputStream(file));
                p.token = token;
                synchronized (StandInMidiService.this) {
                    ports.add(p);
                }
                return p.stream.getFD();
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void closePort(IBinder token) {
            synchronized (StandInMidiService.this) {
                for (PortFile p : ports) if (p.token == token) p.open = false;
            }
        }

        @Override
        public MidiDeviceInfo getDeviceInfo() {
            return info;
        }
    }

    private final List<Device> devices = new ArrayList<>();
    private final List<IMidiDeviceListener> listeners = new ArrayList<>();
    private final List<PortFile> ports = new ArrayList<>();
    private int nextId = 1;
    private int opens, closes;

    /** A service with one synth: name "Synth", manufacturer "StandIn", product "Synth 1", one input port. */
    public StandInMidiService() {
        addDevice("Synth", "StandIn", "Synth 1", 1);
    }

    /** Attaches another synth with one input port ("Synth N", "StandIn", "Synth N"). */
    public MidiDeviceInfo addDevice() {
        int n;
        synchronized (this) {
            n = nextId;
        }
        return addDevice("Synth " + n, "StandIn", "Synth " + n, 1);
    }

    /** Attaches a device with the given number of input ports; registered listeners hear of it. */
    public MidiDeviceInfo addDevice(String name, String manufacturer, String product, int inputPorts) {
        Bundle props = new Bundle();
        props.putString(MidiDeviceInfo.PROPERTY_NAME, name);
        props.putString(MidiDeviceInfo.PROPERTY_MANUFACTURER, manufacturer);
        props.putString(MidiDeviceInfo.PROPERTY_PRODUCT, product);
        String[] inNames = new String[inputPorts];
        for (int i = 0; i < inputPorts; i++) inNames[i] = "input " + i;
        MidiDeviceInfo info;
        List<IMidiDeviceListener> toTell;
        synchronized (this) {
            info = new MidiDeviceInfo(MidiDeviceInfo.TYPE_VIRTUAL, nextId++, inputPorts, 0, inNames,
                    new String[0], props, false, MidiDeviceInfo.PROTOCOL_UNKNOWN);
            devices.add(new Device(info));
            toTell = new ArrayList<>(listeners);
        }
        for (IMidiDeviceListener l : toTell) {
            try {
                l.onDeviceAdded(info);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        return info;
    }

    /** Detaches a device; registered listeners hear of it. Returns false if it wasn't attached. */
    public boolean removeDevice(MidiDeviceInfo info) {
        List<IMidiDeviceListener> toTell;
        synchronized (this) {
            if (!devices.removeIf(d -> d.info.equals(info))) return false;
            toTell = new ArrayList<>(listeners);
        }
        for (IMidiDeviceListener l : toTell) {
            try {
                l.onDeviceRemoved(info);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    /** Every message sent so far to any input port, port by port in the order the ports were opened. */
    public List<Message> sent() {
        List<PortFile> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(ports);
        }
        List<Message> out = new ArrayList<>();
        for (PortFile p : snapshot) {
            try {
                decode(p, Files.readAllBytes(p.file.toPath()), out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    /** How many input ports are open now (opened and not yet closed). */
    public synchronized int openPortCount() {
        int n = 0;
        for (PortFile p : ports) if (p.open) n++;
        return n;
    }

    /** How many times a device was opened, and closed (MidiDevice.close()). */
    public synchronized int deviceOpens() {
        return opens;
    }

    public synchronized int deviceCloses() {
        return closes;
    }

    // ---- IMidiManager, as the framework's MidiManager and MidiDevice call it ----

    @Override
    public synchronized MidiDeviceInfo[] getDevices() {
        MidiDeviceInfo[] infos = new MidiDeviceInfo[devices.size()];
        for (int i = 0; i < infos.length; i++) infos[i] = devices.get(i).info;
        return infos;
    }

    @Override
    public MidiDeviceInfo[] getDevicesForTransport(int transport) {
        return transport == 1 ? getDevices() : new MidiDeviceInfo[0]; // 1: TRANSPORT_MIDI_BYTE_STREAM
    }

    @Override
    public synchronized void registerListener(IBinder clientToken, IMidiDeviceListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void unregisterListener(IBinder clientToken, IMidiDeviceListener listener) {
        listeners.remove(listener);
    }

    /** Answers at once: the framework then posts the MidiDevice to the caller's handler. */
    @Override
    public void openDevice(IBinder clientToken, MidiDeviceInfo info, IMidiDeviceOpenCallback callback)
            throws RemoteException {
        Device found = null;
        synchronized (this) {
            // For an unknown device this answers with a null server, whereas Android's MidiService
            // throws IllegalArgumentException.
            for (Device d : devices) if (d.info.equals(info)) found = d;
            if (found != null) opens++;
        }
        if (found == null) callback.onDeviceOpened(null, null);
        else callback.onDeviceOpened(found, new Binder());
    }

    @Override
    public synchronized void closeDevice(IBinder clientToken, IBinder deviceToken) {
        // Counts every call and ignores both tokens, whereas Android closes only that client's
        // connection to the device.
        closes++;
    }

    @Override
    public MidiDeviceStatus getDeviceStatus(MidiDeviceInfo info) {
        // Always returns a fresh status with no ports marked open, unlike Android, which reports
        // the device's actual port state.
        return new MidiDeviceStatus(info);
    }

    // ---- the packet stream of one port ----

    /**
     * Packets are [1][data][timestamp: 8 bytes] (or [2] for a flush) with nothing marking where the
     * data ends, so each packet's data is taken as whole MIDI messages up to the first end that is
     * followed, 8 bytes on, by the next packet or the end of the file. An incomplete last packet
     * (still being written) is left for the next call.
     */
    private static void decode(PortFile p, byte[] b, List<Message> out) {
        int at = 0;
        while (at < b.length) {
            if (b[at] == 2) { at++; continue; }           // flush
            if (b[at] != 1) return;                       // not a packet: stop
            int data = at + 1, end = -1;
            for (int e = data, status = 0; e < b.length && end < 0; ) {
                int s = b[e] & 0xff, len;
                if (s >= 0xf8) len = 1;                       // real-time
                else if (s >= 0x80) { status = s < 0xf0 ? s : 0; len = messageLength(s, b, e); }
                else len = status != 0 ? messageLength(status, b, e) - 1 : 1;   // running status
                if (len <= 0) break;
                e += len;
                if (fits(b, e)) end = e;
            }
            for (int e = data + 1; end < 0 && e - data <= 1015 && e + 8 <= b.length; e++) {
                if (fits(b, e)) end = e;                      // not plain MIDI: any consistent end
            }
            if (end < 0) return;
            long ts = 0;
            for (int i = 7; i >= 0; i--) ts = (ts << 8) | (b[end + i] & 0xff);
            out.add(new Message(p.deviceId, p.port, Arrays.copyOfRange(b, data, end), ts));
            at = end + 8;
        }
    }

    /** Whether data ending at e leaves room for the timestamp followed by a packet start or the end. */
    private static boolean fits(byte[] b, int e) {
        int next = e + 8;
        return next == b.length || (next < b.length && (b[next] == 1 || b[next] == 2));
    }

    /** The length of the MIDI message whose status byte is s (at b[e] for system exclusive), or -1. */
    private static int messageLength(int s, byte[] b, int e) {
        if (s == 0xf0) {
            for (int i = e + 1; i < b.length; i++) if ((b[i] & 0xff) == 0xf7) return i - e + 1;
            return -1;
        }
        if (s == 0xf1 || s == 0xf3 || (s >= 0xc0 && s < 0xe0)) return 2;
        if (s == 0xf2 || s < 0xf0) return 3;
        return 1;
    }
}
