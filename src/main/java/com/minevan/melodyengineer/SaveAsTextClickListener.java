/*
 * Button handler that reads the name typed in the dialog's saveastext field. Only when that name
 * has non-blank text does it save through activity.saveAs and close the dialog; a blank or
 * all-space name leaves the dialog open.
 */
package com.minevan.melodyengineer;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

class SaveAsTextClickListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;

    SaveAsTextClickListener(MainActivity a, Dialog d){
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        String name = ((EditText) dialog.findViewById(R.id.saveastext)).getText().toString();
        if (!name.trim().equals("")) {
            activity.saveAs(name);
            dialog.dismiss();
        }
    }

}
