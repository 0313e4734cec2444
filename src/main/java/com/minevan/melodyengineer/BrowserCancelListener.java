/*
 * Dialog button handler with an empty onClick; a standard AlertDialog button dismisses its dialog
 * anyway, so a click only closes the dialog.
 */
package com.minevan.melodyengineer;

import android.content.DialogInterface;

/**
 * Cancel button handler. It takes no action, so the dialog just closes.
 */
class BrowserCancelListener implements DialogInterface.OnClickListener {
    final Browser browser;

    BrowserCancelListener(Browser p_browser) {
        browser = p_browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }

}
