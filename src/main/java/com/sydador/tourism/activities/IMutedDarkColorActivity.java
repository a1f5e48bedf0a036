package com.sydador.tourism.activities;

/**
 * An activity that exposes the dark variant of its content colour, so the fragments and views it
 * hosts can tint themselves to match (for example the buffer bar of an audio controller).
 */
public interface IMutedDarkColorActivity {

    int getMutedDarkColor();
}
