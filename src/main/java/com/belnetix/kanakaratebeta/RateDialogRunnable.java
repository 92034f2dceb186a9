package com.belnetix.kanakaratebeta;

/**
 * Posted from showRatePrompt so the rate dialog is built on the UI thread.
 */
class RateDialogRunnable implements Runnable {
    final KanaKarateBeta owner;

    RateDialogRunnable(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showRateDialog();
    }
}
