package com.belnetix.font.io;

import app.Localization;
import app.StringDecoder;
import com.belnetix.model.DictionaryEntry;
import com.belnetix.model.DictionaryInfo;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * <p>Contains a static helper method for loading dictionaries.
 */
public class DictionaryLoader {
    /**
     * Open and parse a provided dictionary file.
     * @param filename      name of file to open
     * @param entries       stores entries read from the dictionary
     * @param n             index of dictionary to load entries from
     * @param state         state of the dictionary to load entries from
     * @param level         level index of dictionary to load entries from
     * @param reverse       set to true to reverse substitutions pairs, set to false otherwise
     */
    public static void loadDictionary(String filename, List<DictionaryEntry> entries, int n, int state, int level, boolean reverse) {
        FileHandle file;
        BufferedReader reader;
        String line = "";

        try {
            // Every line of an .eksd file goes through StringDecoder.decode before parsing.
            boolean flag = filename.endsWith(".eksd");
            int block, show, total;
            DictionaryFormat format = DictionaryFormat.FORMAT_STRING_STRING;

            file = Gdx.files.internal(filename);
            // ISO-8859-1 maps each byte to exactly one char.
            reader = new BufferedReader(new InputStreamReader(file.read(), "8859_1"));

            //read the format information from the file
            line = (!flag) ? (reader.readLine()) : (StringDecoder.decode(reader.readLine()));

            // An unrecognized first line keeps FORMAT_STRING_STRING; a FORMAT_ line naming no
            // constant makes valueOf throw.
            if (line.startsWith("FORMAT_")) {
                format = DictionaryFormat.valueOf(line);
            } else {
                System.out.println("ERROR: UNDEFINED DICTIONARY FORMAT");
            }

            //read the sizing information from the file
            line = (!flag) ? (reader.readLine()) : (StringDecoder.decode(reader.readLine()));

            // Cumulative counts, three per state: values[state * 3 + n] is where dictionary n
            // ends.
            String values[] = line.split(" ");

            //calculate
            block = (level < 4) ? 20 * (level + 1) : 100;
            state *= 3;

            //find the correct value from list
            if (n > 0) {
                total = Integer.parseInt(values[state + n]) - Integer.parseInt(values[state + n - 1]);
                show = Integer.parseInt(values[state + n - 1]);
            } else {
                total = Integer.parseInt(values[state]);
                show = 0;
            }

            // Integer math truncates. Example: values 10 and 60, n 1, level 1: total 50 * 40 / 100
            // = 20, show 10 + 20 = 30.
            total = (total * block) / 100;
            show += total;

            //load entries based on the format
            int i = 0;
            String vars[], codes[], hold;

            // Lines are read from the file start up to show, so entries of earlier dictionaries
            // are added too; empty lines still count.
            while (i < show && reader.ready()) {
                line = (!flag) ? (reader.readLine()) : (StringDecoder.decode(reader.readLine()));

                if (line.length() > 0) {
                    // Entries split on colon-space; a line without it leaves no vars[1].
                    vars = line.split(": ");

                    if (format == DictionaryFormat.FORMAT_STRING_CHARCODE) {
                        //replace the space separated character codes with the corresponding characters
                        codes = vars[0].split(" ");
                        hold = "";

                        for (int j = 0, jy = codes.length; j < jy; j++) {
                            hold = hold + Character.toString((char) Integer.parseInt(codes[j]));
                        }

                        vars[0] = hold;
                    }

                    // reverse swaps which side of the pair becomes the key.
                    if (!reverse) {
                        entries.add(new DictionaryEntry(vars[0], vars[1]));
                    } else {
                        entries.add(new DictionaryEntry(vars[1], vars[0]));
                    }
                }

                i++;
            }

            reader.close();
        } catch (IOException e) {
            //do nothing
        }
    }

    /**
     * Create a DictionaryInfo class using the appropriate dictionary name as the text information.
     * @param index     index of the dictionary to obtain info about
     * @return          a new instance of a DictionaryInfo class, filled with the translated name of the dictionary
     */
    public static DictionaryInfo createDictionaryInfo(int index) {
        DictionaryInfo t = new DictionaryInfo();

        // Indices 0 and 3 share the hiragana font; any unlisted index falls back to latin1.
        switch (index) {
            case 0:
            case 3:
                t.scriptFont = "hiragana";
                break;
            case 1:
                t.scriptFont = "katakana";
                break;
            case 2:
                t.scriptFont = "kanji";
                break;
            default:
                t.scriptFont = "latin1";
                break;
        }

        t.dictionaryName = Localization.getInstance().translate("DICTIONARY_NAME_" + index);
        t.latinFont = "latin1";

        return t;
    }
}
