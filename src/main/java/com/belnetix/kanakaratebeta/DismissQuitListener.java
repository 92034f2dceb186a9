/*
 * "No" button of the localized quit dialog: cancels the dialog so the game keeps running instead
 * of finishing.
 */
package com.belnetix.kanakaratebeta;

import android.content.DialogInterface;

class DismissQuitListener implements DialogInterface.OnClickListener {
    final KanaKarateBeta owner;

    DismissQuitListener(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
