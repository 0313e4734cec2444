package com.minevan.melodyengineer;

/**
 * Tracks which spinner item was last selected.
 */
class InstrumentSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    /**
     * Creates the spinner listener bound to one activity instance.
     */
    InstrumentSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Remembers the currently selected item's label.
     */
    @Override
    public void onItemSelected(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
        // Stored in a static field, so the label outlives this dialog and is what
        // ConfirmSelectionListener loads later.
        MainActivity.selectedInstrument = parent.getItemAtPosition(position).toString();
    }

    /**
     * Leaves the current selection intact when the spinner has no explicit choice.
     */
    @Override
    public void onNothingSelected(android.widget.AdapterView<?> parent) {
    }
}
