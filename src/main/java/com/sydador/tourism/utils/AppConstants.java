/*
 * String constants shared across the app, in three groups: preference keys for a notification hub
 * registration ID and FCM tokens, player action strings, and short lowercase keys. Code that
 * writes a value and code that reads it must use the same constant for the lookup to match.
 */
package com.sydador.tourism.utils;

/**
 * Constants used by the app.
 */

public class AppConstants {

    public static final String PREF_NOTIF_HUB_REG_ID = "registrationID"; //Preference key for Notif HUB registration ID
    public static final String PREF_FCM_TOKEN = "FCMtoken";
    /**
     * This is a separate key from PREF_FCM_TOKEN, so the two tokens are stored independently.
     */
    public static final String PREF_FCM_TOKEN_NEW = "FCMtokenNew";

    /**
     * Actions are matched by their string value, not by the constant name, so each value must stay
     * distinct and unchanged for senders and receivers to agree.
     */
    public static final String ACTION_INIT = "action_init";
    public static final String ACTION_PLAY = "action_play";
    public static final String ACTION_PREVIOUS = "action_previous";
    public static final String ACTION_NEXT = "action_next";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_QUIT = "action_quit";
    public static final String ACTION_PAUSE = "action_pause";
    public static final String ACTION_REWIND = "action_rewind";
    public static final String ACTION_SEEK = "action_seek";
    public static final String ACTION_FAST_FORWARD = "action_fast_foward";

    /**
     * Key names used on both the storing side and the reading side of the same entries.
     */
    public static final String AUDIO = "audio";
    public static final String PAGE_COLOR = "pageColor";
    public static final String STOP_IMAGE = "stopImage";
    public static final String FAVORITES = "favorites";
    public static final String STOP = "stop";
    public static final String CIRCUIT = "circuit";
    public static final String EVENT = "event";
    public static final String TIME = "time";
    public static final String DATA = "data";
    public static final String NOTIFICATION = "notification";
}
