/*
 * Negative-button handler for MainActivity's storage-permission prompt; a click cancels the dialog
 * and requests nothing, so the permission stays ungranted.
 */
package com.minevan.melodyengineer;

/**
 * Cancels the dialog when the user declines.
 */
class DeclineClickListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    /**
     * Creates the cancel listener.
     */
    DeclineClickListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancels only this dialog.
     */
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        // cancel() rather than dismiss(), so any cancel listener on the dialog also runs.
        dialog.cancel();
    }
}
