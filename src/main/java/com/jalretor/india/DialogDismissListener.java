/*
 * Dismisses the AlertDialog it was built with when its view is clicked; showPremiumDialog attaches
 * one to the cancel button.
 */
package com.jalretor.india;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

final class DialogDismissListener implements View.OnClickListener {
    final AlertDialog dialog;

    DialogDismissListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View it) {
        this.dialog.dismiss();
    }
}
