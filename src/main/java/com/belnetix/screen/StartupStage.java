/*
 * Startup screen stages in order; their ordinals index stageDurations in StartupScreen.
 */
package com.belnetix.screen;

enum StartupStage {
    STARTUP_DELAY,
    AZTEC_LOGO,
    TITLE_SCREEN
}
