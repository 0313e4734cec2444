// Test-side glue for the MIDI stand-in (stubs/.../standin/StandInMidiService), needed because
// Robolectric has no MIDI service: it registers the stand-in as the "midi" binder service, so that
// getSystemService(Context.MIDI_SERVICE) gives the framework's real MidiManager on top of it.
package com.minevan.melodyengineer;

import android.content.Context;
import android.media.midi.IMidiManager;

import com.minevan.melodyengineer.standin.StandInMidiService;

import org.robolectric.shadows.ShadowServiceManager;

public final class StandInMidi {

    private StandInMidi() {
    }

    /**
     * Call in each test before the first getSystemService(MIDI_SERVICE) (i.e. before building the
     * activity); Robolectric resets the binder services between tests. The returned service lists
     * one synth ("Synth-StandIn-Synth 1[0]" in the app's spinner) and keeps what is sent to it.
     */
    public static StandInMidiService install() {
        StandInMidiService service = new StandInMidiService();
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, service);
        return service;
    }
}
