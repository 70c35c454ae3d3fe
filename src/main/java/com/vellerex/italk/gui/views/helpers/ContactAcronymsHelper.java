package com.vellerex.italk.gui.views.helpers;

public class ContactAcronymsHelper {

    /**
     * Returns up to two uppercase initials from the first two non-empty space-separated words.
     * Repeated spaces yield empty words, which are skipped. Example: "ab  cd ef" gives "AB". Null
     * or empty input gives an empty string.
     */
    public static String getContactAcronyms(String displayName){
        String contactAcronyms = "";

        if(displayName != null && !displayName.isEmpty()){
            //Split the display name to words using spaces
            String[] displayNameWords = displayName.split(" ");

            //Extract the first letter from the first and the second words (up to 2 words)
            for(int i=0; i<displayNameWords.length && contactAcronyms.length() < 2; i++){
                //Extract the acronym from the current word
                if(displayNameWords[i] != null && !displayNameWords[i].isEmpty()){
                    contactAcronyms += displayNameWords[i].substring(0, 1).toUpperCase();
                }
            }
        }

        return contactAcronyms;
    }
}
