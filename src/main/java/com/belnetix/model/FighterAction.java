package com.belnetix.model;

/**
 * One fighter action: the move it answers, the acting fighter's clip, the other fighter's
 * reaction clip, and the sound it plays (-1 for none) with its delay. The constructor stores its
 * arguments unchanged.
 */
public class FighterAction {
    public int move;
    public int clip;
    public int reactionClip;
    public int sound;
    public int soundDelay;

    public FighterAction(int move, int clip, int reactionClip, int sound, int soundDelay) {
        this.move = move;
        this.clip = clip;
        this.reactionClip = reactionClip;
        this.sound = sound;
        this.soundDelay = soundDelay;
    }
}
