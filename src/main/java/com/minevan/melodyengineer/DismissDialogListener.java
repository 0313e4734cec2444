package com.minevan.melodyengineer;

/**
 * Closes the dialog without applying the selection.
 */
class DismissDialogListener implements android.view.View.OnClickListener {
    final MainActivity activity;
    final android.app.Dialog dialog;

    /**
     * Captures the dialog instance so it can be dismissed directly.
     */
    DismissDialogListener(MainActivity activity, android.app.Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Hides the dialog.
     */
    @Override
    public void onClick(android.view.View v) {
        // selectedInstrument keeps its last value but is not loaded.
        dialog.dismiss();
    }
}
