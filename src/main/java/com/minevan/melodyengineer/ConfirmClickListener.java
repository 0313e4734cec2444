/*
 * Dialog button handler that returns the Browser's current folder to its caller: it puts
 * currentFolder into a result intent under "selectedfile", sets RESULT_OK and finishes the
 * Browser.
 */
package com.minevan.melodyengineer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class ConfirmClickListener implements DialogInterface.OnClickListener {

    final Browser browser;

    ConfirmClickListener(Browser p_browser) {
        browser=p_browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent();
        intent.putExtra("selectedfile", browser.currentFolder);
        browser.setResult(Activity.RESULT_OK, intent);
        browser.finish();
    }
}
