/*
 * OK button of the quit dialog shown from the 13th call on; it finishes the owning activity.
 */
package com.belnetix.kanakaratebeta;

import android.content.DialogInterface;

class ExitAppOkListener implements DialogInterface.OnClickListener {
    final KanaKarateBeta owner;

    ExitAppOkListener(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.finish();
    }
}
