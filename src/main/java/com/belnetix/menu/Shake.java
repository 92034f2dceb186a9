/*
 * Drives a shake offset as a state machine. startShake arms a delay, update must be called with
 * elapsed ticks to advance it, and getOffset reads the result. After the wait the state switches
 * to the requested one. Only KNOCK_DOWN_SHAKE moves the offset, as a triangle wave between
 * +amplitude and -amplitude, until duration ticks pass; then it resets to NO_SHAKE with offset 0.
 */
package com.belnetix.menu;

// Handles screen shake logic
public class Shake {

    private ShakeState nextState;
    private float offset;
    private float amplitude;

    private int ticks;
    private int waitTicks;
    private int duration;
    private int period;

    public ShakeState state = ShakeState.NO_SHAKE;

    public void startShake(ShakeState afterWait, int wait, float amplitude, int duration, int period) {
        state = ShakeState.WAIT_SHAKE;
        nextState = afterWait;
        this.amplitude = amplitude;
        waitTicks = wait;
        this.duration = duration;
        this.period = period;
        ticks = 0;
    }

    public void update(int delta) {
        ticks += delta;
        switch (state) {
            case WAIT_SHAKE:
                if (ticks > waitTicks) {
                    // Leftover ticks carry into the shake: wait 10 and ticks 13 start it at 3. The
                    // check is strict, so ticks equal to the wait still wait.
                    ticks -= waitTicks; // remaining ticks from wait
                    state = nextState;
                }
                break;

            case KNOCK_DOWN_SHAKE:
                // continues until duration
                if (ticks < duration) {
                    // continuously loops period of ticks
                    final int loop = (ticks / period) * period;
                    final int remainder = (ticks - loop) % period;
                    // periods are used to produce shake in two directions
                    if (remainder < period / 2) {
                        // shake ramps out to the right and back
                        if (remainder < period / 4) {
                            offset = (float) remainder / (float) (period / 4) * amplitude;
                        } else {
                            offset = (1.000f - (float) (remainder - period / 4) / (float) (period / 4)) * amplitude;
                        }
                    } else {
                        // mirror on the left side of initial position
                        final int leftRemainder = remainder - period / 2;
                        if (leftRemainder < period / 4) {
                            offset = (float) leftRemainder / (float) (period / 4) * (-amplitude);
                        } else {
                            offset = (1.000f - (float) (leftRemainder - period / 4) / (float) (period / 4)) * (-amplitude);
                        }
                    }
                } else {
                    // end shake
                    ticks = 0;
                    offset = 0.000f;
                    state = ShakeState.NO_SHAKE;
                }
                break;

            case NO_SHAKE:
            default:
                break;
        }
    }

    public float getOffset() {
        return offset;
    }
}
