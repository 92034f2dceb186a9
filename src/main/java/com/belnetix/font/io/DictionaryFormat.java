package com.belnetix.font.io;

/**
 * <p>Defines the supported dictionary formats.  For string-string dictionaries,
 * both sides contain an exact substitution string.  For string-charcode dictionaries,
 * the first part of each entry contains one or more space separated character codes,
 * and the second contains a string.
 */
public enum DictionaryFormat {
    /** String-string dictionary format */
    FORMAT_STRING_STRING,

    /** String-charcode dictionary format */
    FORMAT_STRING_CHARCODE,
}
