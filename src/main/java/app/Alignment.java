/*
 * Selects how FontRenderer places each line of text: from the left, or centered.
 */
package app;

public enum Alignment {
    LEFT,
    CENTER
}
