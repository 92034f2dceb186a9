/*
 * Counts frames and, once more than periodSeconds have passed, stores the average rate. tick is
 * called once per frame and returns true when getFps has a new value.
 */
package app;

public class FpsCounter {

    int frames;
    int spare;
    int fps;
    long lastTime;
    int periodSeconds;
    long periodNanos;

    public FpsCounter(int fpsPeriodSeconds) {
        frames = 0;
        spare = 0;
        fps = 0;
        lastTime = System.nanoTime();
        periodSeconds = fpsPeriodSeconds;
        lastTime = System.nanoTime();
        periodNanos = 1000000000L * periodSeconds;
    }

    public boolean tick() {
        boolean updated = false;
        frames++;
        if(System.nanoTime() - lastTime > periodNanos) {
            lastTime = System.nanoTime();
            // Integer division: 179 frames over 3 seconds gives 59, not 59.67.
            fps = frames / periodSeconds;
            frames = 0;
            updated = true;
        }
        return updated;
    }

    public int getFps() {
        return fps;
    }
}
