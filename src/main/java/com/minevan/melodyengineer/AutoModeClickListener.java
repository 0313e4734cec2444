/*
 * Dialog button handler that starts generation through the activity. When melody hunting is on, it
 * first switches the hunt to automatic notes and updates the status label. A mode whose name lacks
 * "AI" uses the plain generator.
 */
package com.minevan.melodyengineer;

import android.content.DialogInterface;
import android.widget.TextView;

class AutoModeClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    AutoModeClickListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int whatButton) {


        if (MainActivity.melodyHunt) {
            MainActivity.melodyHuntAutoCompose = true;
            MainActivity.melodyHuntHarmony = false;
            MainActivity.melodyHuntSurpriseMe = false;
            ((TextView) activity.findViewById(R.id.autostatus)).setText("AUTO  NOTES");

        }


        // For AI modes, both melody and harmony are generated only when both AI modes are nonzero.
        // Every other case, including aiMelodyMode of 0, calls generateAiMelody alone.
        if (!MainActivity.generatorMode.contains("AI")) activity.generateMelody();
        else if (activity.aiMelodyMode != 0) {
            if ( (activity.aiMelodyMode != 0) && (activity.aiHarmonyMode != 0) ) activity.generateAiMelodyAndHarmony();
            else if ( (activity.aiMelodyMode != 0) && (activity.aiHarmonyMode == 0) ) activity.generateAiMelody();
        }
        else activity.generateAiMelody();
    }
}
