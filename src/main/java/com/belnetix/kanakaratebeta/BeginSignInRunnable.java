package com.belnetix.kanakaratebeta;

/**
 * Posted from startSignIn; it assumes owner.gameHelper is already set up.
 */
class BeginSignInRunnable implements Runnable {
    final KanaKarateBeta owner;

    BeginSignInRunnable(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        //make sure you're on the android ui thread!
        owner.gameHelper.beginUserInitiatedSignIn();
    }
}
