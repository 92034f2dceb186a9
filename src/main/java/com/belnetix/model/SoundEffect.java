/*
 * Sound effects whose ordinals StoreScreen passes to the sound manager's playSound.
 */
package com.belnetix.model;

public enum SoundEffect {
    sfx_pick_switch,
    sfx_cancel,
    sfx_confirm,
    sfx_star_score,
    hit_wrong,
    board_break,
    skill_acquired,
    sfx_reminder
}
