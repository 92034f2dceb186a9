/*
 * Lazily created singleton that maps identifiers to display strings. load reads "key|value" lines
 * and adds them to the map, overwriting keys that already exist; translate returns the stored
 * value, or the identifier itself when the key is absent.
 */
package app;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class Localization {

    private static Localization instance;
    private HashMap<String, String> strings;
    private static int languageId;

    private Localization() {
        strings = null;
        strings = new HashMap<>();
    }

    public static Localization getInstance() {
        if(instance == null) {
            instance = new Localization();
        }
        return instance;
    }

    public String translate(String identifier) {
        if(strings != null) {
            String translation = strings.get(identifier);
            if(translation != null) {
                return translation;
            }
        }
        return identifier;
    }

    /**
     * Returns false when local storage is unavailable, the file is missing or reading fails.
     * Entries read before a failure stay in the map, and languageId is stored even when loading
     * fails.
     */
    public boolean load(int id, String filepath, boolean encrypted) {
        languageId = id;
        String path;
        if(encrypted) {
            path = filepath + ".eksd";
        } else {
            path = filepath + ".ksd";
        }
        if(!Gdx.files.isLocalStorageAvailable() || !Gdx.files.internal(path).exists()) {
            return false;
        }
        try {
            FileHandle fh = Gdx.files.internal(path);
            // ISO-8859-1 maps each byte to one char, which matches the 0xFF masking in
            // StringDecoder.
            BufferedReader br = new BufferedReader(new InputStreamReader(fh.read(), "8859_1"));
            while(br.ready()) {
                String line = br.readLine();
                if(encrypted) {
                    line = StringDecoder.decode(line);
                }
                // Lines that are empty after decoding, and lines starting with "//", are skipped.
                if(!line.isEmpty() && !line.startsWith("//")) {
                    // Each remaining line must contain "|": the key is the text before the first
                    // one and the value is the rest, so "a|b|c" gives key "a" and value "b|c".
                    int i = line.indexOf("|");
                    String key = line.substring(0, i);
                    line = line.substring(i + 1);
                    String value = line;
                    strings.put(key, value);
                }
            }
            br.close();
        } catch(IOException ex) {
            return false;
        }
        return true;
    }

    public int getLanguageId() {
        return languageId;
    }
}
