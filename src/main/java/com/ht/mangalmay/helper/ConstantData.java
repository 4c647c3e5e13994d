package com.ht.mangalmay.helper;

/**
 * Flags shared between the lists, their adapters and the player hosts.
 */
public class ConstantData {

    public static int unbindservice = 0;
    // set when a list reloads, so the next play restarts the service with the new list
    public static boolean isplayDataChange = false;
    public static int offlinePlaylistCount = 0;
    public static String QuoteNotication = "";
    // index of the track playing in the current list
    public static int playIndex = -1;
}
