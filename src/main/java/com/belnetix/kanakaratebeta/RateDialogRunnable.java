package com.belnetix.kanakaratebeta;

/**
 * Posted from showLeaderboards so the rate dialog is built on the UI thread.
 */
class RateDialogRunnable implements Runnable {
    final KanaKarateBeta owner;

    RateDialogRunnable(KanaKarateBeta c) {
        owner = c;
    }

    @Override
    public void run() {
        owner.showRateDialog();
    }
}
