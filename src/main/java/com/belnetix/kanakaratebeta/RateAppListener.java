package com.belnetix.kanakaratebeta;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Accept button of the rate prompt; it opens the store page for this app's package name.
 */
class RateAppListener implements DialogInterface.OnClickListener {
    final KanaKarateBeta owner;

    RateAppListener(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();

        Uri uri = Uri.parse("market://details?id=" + owner.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        try {
            owner.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            //do nothing
        }
    }
}
