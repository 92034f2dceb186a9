// Device stand-in for the tests: nothing draws GL frames under Robolectric, so this plays the
// part of a device's GL thread on the caller's thread. It creates the surface of the activity's
// libGDX view at a given size, draws frames as real time passes, and hands it touches as a user
// gives them. Its GL answers only what libGDX asks (version, compile and link status) and draws
// no pixels. It also gives Robolectric's media player a media info, so music loads.
package com.belnetix.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class DeviceSurface {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    /** Real milliseconds between two frames. */
    public static final int FRAME_MS = 20;

    private final AndroidGraphics graphics;
    private final View view;
    private final GL10 gl10;
    private int nextName = 1;

    public DeviceSurface() {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        this.graphics = (AndroidGraphics) Gdx.graphics;
        this.view = graphics.getView();
        this.gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class }, (proxy, method, args) ->
                        method.getName().equals("glGetString") ? "OpenGL ES 2.0" : answer(method.getReturnType()));
        GL20 gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[] { GL20.class }, (proxy, method, args) -> gl20Answer(method.getName(), method.getReturnType(), args));
        graphics.onSurfaceCreated(gl10, null);
        graphics.setGL20(gl20);
        Gdx.gl = Gdx.gl20 = gl20;
        graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
    }

    private Object gl20Answer(String name, Class<?> type, Object[] args) {
        if (name.startsWith("glCreate") || name.startsWith("glGen")) {
            return nextName++;
        }
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = (Integer) args[1];
            boolean done = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
            ((IntBuffer) args[2]).put(0, done ? 1 : 0);
            return null;
        }
        if (name.equals("glGetString") || name.endsWith("InfoLog")) {
            return name.equals("glGetString") ? "OpenGL ES 2.0" : "";
        }
        return answer(type);
    }

    private static Object answer(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        }
        return null;
    }

    /** Draws one frame after the main looper has run what is due. */
    public void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        graphics.onDrawFrame(gl10);
    }

    /** Draws frames for at least the given real time. */
    public void run(long millis) {
        for (long i = 0; i < millis; i += FRAME_MS) {
            pause();
            frame();
        }
    }

    /** Draws frames until the condition holds, for at most the given real time. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        for (long i = 0; !condition.getAsBoolean(); i += FRAME_MS) {
            if (i > millis) {
                return false;
            }
            pause();
            frame();
        }
        return true;
    }

    // Real time must pass: the game measures it with System.currentTimeMillis.
    private static void pause() {
        try {
            Thread.sleep(FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A finger down and up at a point of the screen in pixels, then one frame. */
    public void tapPixels(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        frame();
    }

    /** A tap at a point in game units: x = (px - 400) / 480, y = (240 - py) / 480. */
    public void tap(float x, float y) {
        tapPixels(WIDTH / 2f + x * HEIGHT, HEIGHT / 2f - y * HEIGHT);
    }
}
