package com.minevan.melodyengineer;

import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener
{
    final NoteView owner;
    CheckChangeListener(NoteView bv)
    {
        owner = bv;
    }

    /**
     * Reads activeBox directly, so active follows that box whichever button fired the change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        owner.active = owner.activeBox.isChecked();
    }
}
