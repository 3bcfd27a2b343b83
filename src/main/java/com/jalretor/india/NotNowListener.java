/*
 * Dismisses the clicked dialog; it holds no state, so one shared INSTANCE serves the Not Now
 * button.
 */
package com.jalretor.india;

import android.content.DialogInterface;

final class NotNowListener implements DialogInterface.OnClickListener {
    public static final NotNowListener INSTANCE = new NotNowListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }
}
