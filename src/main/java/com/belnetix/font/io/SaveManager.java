package com.belnetix.font.io;

import app.FileNames;
import app.Point3i;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Collections;
import java.util.List;

/**
 * <p>Contains a number of helper methods to load and store user data.
 */
public class SaveManager {
    /**
     * Set the active save file number
     * @param n         number to set active save file to
     */
    public static void setSaveSlot(int n) {
        // Slot 1 selects user_br.dat; any other value selects user.dat.
        saveSlot = n;
    }

    /**
     * Load saved points from local storage and append them to the supplied list.
     * @param points    list to write save data to
     * @return          true if the save file was read, false otherwise
     */
    public static boolean load(List<Point3i> points) {
        boolean result = false;
        String filename = getFileName();

        if (Gdx.files.isLocalStorageAvailable()) {
            boolean exists = Gdx.files.local(filename).exists();

            try {
                if (exists) {
                    //read the file
                    IntBuffer buffer = ByteBuffer.wrap(Gdx.files.local(filename).readBytes()).asIntBuffer();
                    ((Buffer) buffer).clear();

                    //skip the header value
                    buffer.get();

                    //populate the point list
                    while (buffer.hasRemaining()) {
                        // Three ints per point; a trailing partial group throws
                        // BufferUnderflowException, caught below, leaving earlier points added and
                        // returning false.
                        Point3i p = new Point3i();

                        p.first = buffer.get();
                        p.second = buffer.get();
                        p.third = buffer.get();

                        points.add(p);
                    }

                    result = true;
                }
            } catch (Exception e) {
                //do nothing (mostly, we just don't want to crash the application)
            }
        }

        return result;
    }

    /**
     * Save the supplied points to local storage.
     * @param points    point list to store
     */
    public static void save(List<Point3i> points) {
        if (Gdx.files.isLocalStorageAvailable()) {
            FileHandle file = Gdx.files.local(getFileName());
            // One header int plus three per point: 5 points need 16 ints, 64 bytes.
            IntBuffer buffer = IntBuffer.allocate(points.size() * 3 + 1);
            ((Buffer) buffer).clear();

            //shuffle the order of points
            Collections.shuffle(points);

            //populate the buffer
            buffer.put(FileNames.zero());

            // The caller's list was shuffled in place just above, so its order differs after
            // saving.
            for (Point3i p : points) {
                buffer.put(p.first);
                buffer.put(p.second);
                buffer.put(p.third);
            }

            ((Buffer) buffer).clear();

            //write buffer to local storage
            ByteBuffer resultBuffer = ByteBuffer.allocate(buffer.capacity() * 4);
            // The clear() above rewinds position to 0 so the whole buffer is copied, big-endian as
            // load expects.
            resultBuffer.asIntBuffer().put(buffer);

            byte[] array = resultBuffer.array();

            try {
                // false overwrites the file instead of appending.
                file.writeBytes(array, false);
            } catch (Exception e) {
                //do nothing (mostly, we just don't want to crash the application)
            }
        }
    }

    //return the filename string
    private static String getFileName() {
        return (saveSlot == 1) ? "user_br.dat" : "user.dat";
    }

    private static int saveSlot = 0;
}
