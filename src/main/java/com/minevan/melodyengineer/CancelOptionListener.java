/*
 * Cancels the owning dialog when its button is clicked; the activity reference is held but never
 * consulted here.
 */
package com.minevan.melodyengineer;

import android.content.DialogInterface;

class CancelOptionListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    CancelOptionListener(MainActivity a){
            activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int whatButton) {
            dialog.cancel();
    }
}
