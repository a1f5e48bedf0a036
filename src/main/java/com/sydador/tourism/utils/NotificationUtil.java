/*
 * Builds a Message from notification extras that can carry one title and text per language. The
 * first language uses the plain keys languageCode, title and text, and each further language adds
 * a numeric suffix, as in languageCode2, title2 and text2.
 */
package com.sydador.tourism.utils;

import android.os.Bundle;

import com.sydador.tourism.model.vo.Message;

public class NotificationUtil {
    public static Message buildMessage(String languageCode, Bundle extras) {
        //Parse message language
        int messageLanguageIndex = getFieldsIndex(languageCode, extras);
        String title = extras.getString("title" + (messageLanguageIndex > 1 ? messageLanguageIndex : ""));
        String message = extras.getString("text" + (messageLanguageIndex > 1 ? messageLanguageIndex : ""));
        return new Message(title, message);
    }

    /**
     * Scans languageCode, languageCode2 and so on until a key is missing, so a gap ends the scan.
     * With codes en and fr-CA, device language fr returns 2, and title2 and text2 are read. No
     * match returns 1.
     */
    private static int getFieldsIndex(String browserLanguage, Bundle messageFields) {
        int languageIndex = 1;
        while (messageFields.containsKey("languageCode" + (languageIndex > 1 ? languageIndex : ""))) {
            // The device code is compared with the language part of each code, ignoring case, so
            // "fr" matches "FR-ca".
            if (browserLanguage.equalsIgnoreCase(messageFields.getString("languageCode" + (languageIndex > 1 ? languageIndex : "")).split("[-_]")[0])) {
                return languageIndex;
            } else {
                languageIndex++;
            }

        }
        return 1;
    }
}
