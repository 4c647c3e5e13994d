package com.ht.mangalmay;

import com.ht.mangalmay.model.SandhyaModel;
import com.ht.mangalmay.service.MediaPlayerService;

import java.util.ArrayList;

/**
 * Player state shared by the host activities and the list fragments.
 */
public class Config {

    // BottomSheetBehavior.STATE_* of the player sheet
    public static int cur_btm_sheet_state;
    /**
     * Checked together with Mangalmay_SPS.get_live_audio() before a tap on the live page is
     * treated as a stop.
     */
    public static boolean isPlayerServiceBound = false;
    public static MediaPlayerService player;
    // the list the player was last given, with the index and list number it started from
    public static ArrayList<SandhyaModel> audioListSandhya = new ArrayList<>();
    public static int audioIndex;
    public static int listNo;
}
