package com.minevan.melodyengineer;

/**
 * Applies the item currently selected in the dialog.
 */
class ConfirmSelectionListener implements android.view.View.OnClickListener {
    final MainActivity activity;
    final android.app.Dialog dialog;

    /**
     * Captures the activity and dialog needed for confirmation.
     */
    ConfirmSelectionListener(MainActivity activity, android.app.Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Loads the currently selected item and closes the dialog.
     */
    @Override
    public void onClick(android.view.View v) {
        // Reads the static label from the last spinner selection, which may come from an earlier
        // dialog if the spinner fired no new selection.
        activity.loadInstrument(MainActivity.selectedInstrument);
        dialog.dismiss();
    }
}
