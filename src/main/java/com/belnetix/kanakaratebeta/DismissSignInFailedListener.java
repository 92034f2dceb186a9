/*
 * Only button of the sign-in failure dialog: cancels the dialog and does nothing else with the
 * activity.
 */
package com.belnetix.kanakaratebeta;

import android.content.DialogInterface;

class DismissSignInFailedListener implements DialogInterface.OnClickListener {
    final KanaKarateBeta owner;

    DismissSignInFailedListener(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
