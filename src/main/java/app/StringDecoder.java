/*
 * Each character's low byte is reduced by an entry of shifts; the first character picks the
 * starting entry, and the index then cycles through the table.
 */
package app;

public class StringDecoder {

    // per-character shift key, cycled through while decoding
    private static int[] shifts = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public static String decode(String s) {
        // The first character's code must be below shifts.length, and s must not be empty.
        int key = s.charAt(0);
        s = s.substring(1);
        StringBuilder decoded = new StringBuilder();
        for(int i = 0; i < s.length(); i++) {
            char c = (char) (s.charAt(i) & 0xFF);
            c -= shifts[key];
            decoded.append(c);
            key++;
            key %= shifts.length;
        }
        s = decoded.toString();
        return s;
    }
}
