/*
 * Dialog button handler that ends the process with System.exit(0) after calling GoogleAnalytics
 * method b with the activity. It swallows any exception from that call, so the exit still happens.
 */
package com.minevan.melodyengineer;

import android.content.DialogInterface;

import com.google.android.gms.analytics.GoogleAnalytics;

class ExitAppClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    ExitAppClickListener(MainActivity a){
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int whatButton) {
        try {
            GoogleAnalytics.getInstance(activity).b(activity);
        } catch (Exception e) {}

        System.exit(0);

    }
}
