/*
 * View click handler that dismisses the dialog given at construction; it keeps the activity but
 * does not use it.
 */
package com.minevan.melodyengineer;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final MainActivity activity;
    final Dialog dialog;

    DismissClickListener(MainActivity a, Dialog d){
        activity = a;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
