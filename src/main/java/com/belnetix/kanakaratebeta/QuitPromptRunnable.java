/*
 * Posted by onBackPressed so showQuitDialog builds its dialog on the UI thread.
 */
package com.belnetix.kanakaratebeta;

class QuitPromptRunnable implements Runnable {
    final KanaKarateBeta owner;

    QuitPromptRunnable(KanaKarateBeta owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showQuitDialog();
    }
}
