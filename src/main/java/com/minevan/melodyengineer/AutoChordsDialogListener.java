package com.minevan.melodyengineer;

import android.widget.TextView;

/**
 * Handles the AUTO CHORDS dialog button.
 */
class AutoChordsDialogListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    /**
     * Creates the listener for the AUTO CHORDS dialog button.
     */
    AutoChordsDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Switches auto mode to chords-only and starts the appropriate chord workflow.
     */
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        // Mode flags change only while auto is running, and exactly one of the three modes is left
        // true.
        if (MainActivity.melodyHunt) {
            MainActivity.melodyHuntAutoCompose = false;
            MainActivity.melodyHuntSurpriseMe = false;
            MainActivity.melodyHuntHarmony = true;
            ((TextView) activity.findViewById(R.id.autostatus)).setText("AUTO  CHORDS");
        }
        // The second argument is true once autoPhase has moved past 0.
        if (activity.autoPhase == 0) {
            activity.generateAuto(false, false);
        }
        else {
            activity.generateAuto(false, true);
        }
    }
}
