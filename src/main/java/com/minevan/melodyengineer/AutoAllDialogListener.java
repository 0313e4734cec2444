package com.minevan.melodyengineer;

import android.widget.TextView;

/**
 * Starts the AUTO ALL workflow and chooses between plain auto or AI-backed auto mode.
 */
class AutoAllDialogListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    /**
     * Creates the listener for the AUTO ALL dialog button.
     */
    AutoAllDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Launches the normal auto flow or the AI-assisted variants based on current AI settings.
     */
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        // Mode flags change only while auto is running; this sets AUTO ALL as the only active
        // mode.
        if (MainActivity.melodyHunt) {
            MainActivity.melodyHuntAutoCompose = false;
            MainActivity.melodyHuntSurpriseMe = true;
            MainActivity.melodyHuntHarmony = false;
            ((TextView) activity.findViewById(R.id.autostatus)).setText("AUTO  ALL");
        }
        // Substring checks: any selection without "AI" runs plain auto. A selection that contains
        // "AI" but neither phrase below starts nothing.
        if (!MainActivity.generatorMode.contains("AI")) {
            activity.startAutoAll();
        }
        else {
            if (MainActivity.generatorMode.contains("AI COMPOSER")) {
                activity.prepareAi();
                // Composer playback waits on aiComposerReady after prepareAi(); AI MELODY plays
                // without that check.
                if (MainActivity.aiComposerReady) {
                    activity.playAuto(true,true);
                }
                return;
            }
            if (MainActivity.generatorMode.contains("AI MELODY")) {
                activity.prepareAi();
                activity.playAuto(true,true);
                return;
            }
        }
    }
}
