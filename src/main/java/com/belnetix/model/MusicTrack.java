/*
 * Music tracks; the screens pass main_song's ordinal to the sound manager's music calls.
 */
package com.belnetix.model;

public enum MusicTrack {
    main_song
}
