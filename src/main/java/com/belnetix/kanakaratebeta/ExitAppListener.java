/*
 * "Yes" button of the localized quit dialog: finishes the owning activity, which closes the game
 * screen.
 */
package com.belnetix.kanakaratebeta;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
    final KanaKarateBeta owner;

    ExitAppListener(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.finish();
    }
}
