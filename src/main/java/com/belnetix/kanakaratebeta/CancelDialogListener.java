/*
 * Negative button of the sign-in prompt: closes the dialog and leaves any pending sign-in action
 * set.
 */
package com.belnetix.kanakaratebeta;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final KanaKarateBeta owner;

    CancelDialogListener(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
