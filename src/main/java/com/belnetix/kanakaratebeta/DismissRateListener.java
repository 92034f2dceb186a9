/*
 * Negative button of the rate dialog: cancels the dialog only, so the store page is not opened.
 */
package com.belnetix.kanakaratebeta;

import android.content.DialogInterface;

class DismissRateListener implements DialogInterface.OnClickListener {
    final KanaKarateBeta owner;

    DismissRateListener(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
