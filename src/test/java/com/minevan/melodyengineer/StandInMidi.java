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
     * Call in each test that uses MIDI, before the first getSystemService(MIDI_SERVICE) (i.e. before
     * building the activity). The returned service lists one synth ("Synth-StandIn-Synth 1[0]" in the
     * app's spinner) and keeps what is sent to it (sent()). Robolectric does not drop an added binder
     * service between tests: a later test that doesn't install sees the last one installed.
     */
    public static StandInMidiService install() {
        StandInMidiService service = new StandInMidiService();
        // Registers the service under the MIDI service name, so that the framework's MidiManager
        // is built over it.
        ShadowServiceManager.addBinderService(Context.MIDI_SERVICE, IMidiManager.class, service);
        // Marks the service available, which also undoes an earlier uninstall() in the same test.
        ShadowServiceManager.setServiceAvailability(Context.MIDI_SERVICE, true);
        return service;
    }

    /** For the rest of this test, no MIDI service: getSystemService(MIDI_SERVICE) gives null. */
    public static void uninstall() {
        // Only availability changes; a later install() registers a new service and makes MIDI
        // available again.
        ShadowServiceManager.setServiceAvailability(Context.MIDI_SERVICE, false);
    }
}
