/*
 * "Sign me in" button of the sign-in prompt: hands off to retrySignIn, which rebuilds the helper
 * or starts sign-in.
 */
package com.belnetix.kanakaratebeta;

import android.content.DialogInterface;

class RetrySignInListener implements DialogInterface.OnClickListener {
    final KanaKarateBeta owner;

    RetrySignInListener(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.retrySignIn();
    }
}
