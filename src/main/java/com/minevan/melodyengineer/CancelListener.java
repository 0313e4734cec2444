package com.minevan.melodyengineer;

/**
 * Cancels the dialog without applying any changes.
 */
class CancelListener implements android.content.DialogInterface.OnClickListener {
    final MainActivity activity;

    /**
     * Creates the cancel listener.
     */
    CancelListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Dismisses the dialog.
     */
    @Override
    public void onClick(android.content.DialogInterface dialog, int which) {
        // cancel() also triggers any cancel listener set on the dialog.
        dialog.cancel();
    }
}
