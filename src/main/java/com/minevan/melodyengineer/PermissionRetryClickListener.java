/*
 * Sends the same request as PermissionRequestClickListener: the stored permission name gets the
 * "android.permission." prefix, and the request goes out through activity.activityContext. The
 * outcome returns tagged with activity.permissionRequestCode.
 */
package com.minevan.melodyengineer;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

class PermissionRetryClickListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final String permission;

    PermissionRetryClickListener(MainActivity a, String p){
        activity = a;
        permission = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int whatButton) {
                ActivityCompat.requestPermissions((Activity) activity.activityContext,
                        new String[]{"android.permission." + permission},
                        activity.permissionRequestCode);
    }
}
