package com.ht.mangalmay.helper;

import java.util.HashMap;

/**
 * Titles shown for the offline Sandhya tracks, keyed by the title made from the file name
 * ("2_Hariom_Gunjan.mp3" -> "HariomGunjan") and by the names of the tracks shown with their
 * options ("Hariom Gunjan", "Satsang", "Arti").
 */
public class HMapHomeMenuTranslation {

    // The titles are English in every language and the same for morning, noon and evening.
    public HashMap getTranslation(String language, String type) {
        // A new map on each call; language and type are not read, so every call gives the same
        // entries.
        HashMap<String, String> hmap = new HashMap<>();
        hmap.put("Prarthana", "Prarthana");
        hmap.put("HariomGunjan", "Hariom Gunjan");
        // Both spellings map to the same title, so either key finds it.
        hmap.put("Hariom Gunjan", "Hariom Gunjan");
        hmap.put("Satsang", "Satsang");
        hmap.put("Dhyan", "Dhyan");
        hmap.put("Arti", "Arti");
        hmap.put("ShantiPath", "Shanti Path");
        return hmap;
    }
}
