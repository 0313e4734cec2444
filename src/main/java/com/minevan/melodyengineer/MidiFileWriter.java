/*
 * Builds MIDI file bytes from events held as int arrays and writes them to a file path. The
 * constructor turns beats per minute into the three tempo bytes of the shared tempoEvent, and
 * addProgramChange, addNoteOn and addNoteOff queue channel events in call order. writeFile
 * produces a whole one-track file in one call. beginFile instead writes the header plus a track of
 * tempo, key and time signature, and appendToFile then adds a further track with the queued events
 * to the same path.
 */
package com.minevan.melodyengineer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MidiFileWriter
{
    /**
     * Static, so every writer shares the bpm of the most recent constructor call.
     */
    static int bpm = 60;
    static final int singleTrackHeader[]
            ={//single track:
              0x4D, 0x54, 0x68, 0x64,
              0x00, 0x00, 0x00, 0x06,
              0x00, 0x00,
              0x00, 0x01,//trackCnt
              0x00, 0x10,
              0x4D, 0x54, 0x72, 0x6B,
            };

    static final int endOfTrack[] = {
            0x01, 0xFF, 0x2F, 0x00

    };

    /**
     * Not final: each constructor overwrites bytes 4 to 6, so all writers carry the tempo of the
     * most recently built one.
     */
    static int tempoEvent[] = {
            0x00, 0xFF, 0x51, 0x03,
            0x0F, 0x42, 0x40
    };

    static final int keySignature[] = {
            0, 0xFF, 0x59, 02, 0, 0
    };

    static final int timeSignature[] = {
            0, 0xFF, 0x58, 0x04, 04, 02, 48, 8
    };

    static final int multiTrackHeader[] =
    {
            0x4D, 0x54, 0x68, 0x64,
            0x00, 0x00, 0x00, 0x06,
            0x00, 0x01,
            0x00, 0x03,//trackCnt
            0x00, 0x10,
    };

    static final int trackTag[] = {
            0x4D, 0x54, 0x72, 0x6B
    };
    /**
     * Set by beginFile and appendToFile; writeFile uses its own local stream and closes it.
     */
    FileOutputStream out;
    int channel = 0;
    /**
     * Each entry is one complete event, including its leading delta time, and entries are written
     * in insertion order.
     */
    protected Vector<int[]> events;
    public MidiFileWriter(int bpm_, int chan)
    {
        bpm = bpm_;
        channel = chan;
        // Microseconds per beat: bpm 120 gives 500000, which is hex 7a120, padded and cut to the
        // last six digits "07a120", so the bytes are 0x07, 0xA1 and 0x20. A bpm of 0 throws
        // ArithmeticException.
        int tempo = 60000000 / bpm;
        String tempoHex = Integer.toString(tempo, 16);
        tempoHex = "00000000" + tempoHex;
        tempoHex = tempoHex.substring(tempoHex.length() - 6);

        int tempoByte1 = (int)(Long.parseLong(tempoHex.substring(0, 2), 16));
        int tempoByte2 = (int)(Long.parseLong(tempoHex.substring(2, 4), 16));
        int tempoByte3 = (int)(Long.parseLong(tempoHex.substring(4, 6), 16));


        tempoEvent[0] = 0x00;
        tempoEvent[1] = 0xFF;
        tempoEvent[2] = 0x51;
        tempoEvent[3] = 0x03;
        tempoEvent[4] = tempoByte1;
        tempoEvent[5] = tempoByte2;
        tempoEvent[6] = tempoByte3;

        events = new Vector<>();
    }

    /**
     * Keeps the low 8 bits of each value, so 0xFF becomes byte -1, which the stream writes back as
     * 0xFF.
     */
    protected static byte[] toBytes(int vec[])
    {
        byte barr[] = new byte[vec.length];
        for(int i = 0; i < vec.length; ++i)
        {
            barr[i] = (byte)vec[i];
        }
        return barr;
    }

    /**
     * Has a zero delta time, so the change takes effect at the time of the previous event.
     */
    public void addProgramChange(int patch)
    {
        int ev[] =
                {
                        0x00, 0xC0 + channel, patch
                };
        events.add(ev);
    }
    /**
     * toBytes writes the delta time as a single byte, so it must be 0 to 127 to be read as a
     * one-byte delta.
     */
    public void addNoteOff(int deltaTime, int note)
    {
        int ev[] =
                {
                        deltaTime, 0x80 + channel, note, 0x00
                };
        events.add(ev);
    }

    /**
     * channel must be 0 to 15 to stay inside the status byte.
     */
    public void addNoteOn(int deltaTime, int note, int velocity)
    {
        int ev[] =
                {
                        deltaTime, 0x90 + channel, note, velocity
                };
        events.add(ev);
    }

    /**
     * Must run before appendToFile on the same path, because it truncates the file and writes the
     * header that the appended tracks follow.
     */
    public void beginFile(String filename) throws IOException
    {
        out = new FileOutputStream(filename);
        out.write(toBytes(multiTrackHeader));
        out.write(toBytes(trackTag));
        int sz = tempoEvent.length + keySignature.length + timeSignature.length + endOfTrack.length;
        // The chunk length goes out as four bytes, high byte first, with the top two always zero.
        // Here sz is 7 + 6 + 8 + 4 = 25, giving 0, 0, 0, 25; a size of 300 would give 0, 0, 1, 44,
        // and sizes of 65536 or more do not fit.
        int sz0 = sz / 256;//first byte
        out.write(0);
        out.write(0);
        out.write((byte) (sz0));
        out.write((byte)(sz - (sz0 * 256)));
        out.write(toBytes(tempoEvent));
        out.write(toBytes(keySignature));
        out.write(toBytes(timeSignature));
        out.write(toBytes(endOfTrack));
    }

    public void writeFile(String filename) throws IOException
    {
        FileOutputStream out = new FileOutputStream(filename);
        // singleTrackHeader already ends with the same four bytes as trackTag, so the length
        // follows directly.
        out.write(toBytes(singleTrackHeader));
        // endOfTrack is counted here even though it is written after the events, because the
        // length covers the whole track body.
        int sz = tempoEvent.length + keySignature.length + timeSignature.length + endOfTrack.length;
        for(int i = 0; i < events.size(); ++i)
        {
            sz += events.elementAt(i).length;
        }

        int sz0 = sz / 256;//first byte
        out.write(0);
        out.write(0);
        out.write((byte) (sz0));
        out.write((byte)(sz - (sz0 * 256)));
        out.write(toBytes(tempoEvent));
        out.write(toBytes(keySignature));
        out.write(toBytes(timeSignature));
        for(int i = 0; i < events.size(); ++i)
        {
            out.write(toBytes(events.elementAt(i)));
        }
        out.write(toBytes(endOfTrack));
        out.close();
    }

    /**
     * Opens the file in append mode and adds one track of the queued events after whatever
     * beginFile wrote. Its length counts the events plus endOfTrack only.
     */
    public void appendToFile(String filename) throws IOException
    {
        out = new FileOutputStream(filename, true);
        out.write(toBytes(trackTag));
        int sz = endOfTrack.length;
        for(int i = 0; i < events.size(); ++i)
        {
            sz += events.elementAt(i).length;
        }

        int sz0 = sz / 256;//first byte
        out.write(0);
        out.write(0);
        out.write((byte) (sz0));
        out.write((byte)(sz - (sz0 * 256)));

        for(int i = 0; i < events.size(); ++i)
        {
            out.write(toBytes(events.elementAt(i)));
        }

        out.write(toBytes(endOfTrack));
    }
}
