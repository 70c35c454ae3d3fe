/*
 * Builds phone strings in international form, Spannable text that is highlighted or colored for
 * display, and a literal substring test that ignores case. Every method is static, and no state is
 * kept between calls.
 */
package com.vellerex.italk.common;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Character class of the characters isMatch escapes: comma, period, square brackets,
     * parentheses, question mark, pipe, dollar, caret, plus, star, slash and backslash. isMatch
     * repeats this same pattern inline instead of using the constant.
     */
    public static final String SPECIAL_CHARACTERS_REGEX = "[\\,\\.\\[\\]\\(\\)\\?\\|\\$\\^\\+\\*\\/\\\\]";
    /**
     * Used as a replacement, this is a literal backslash followed by $0, the whole match, so each
     * special character gains one escaping backslash.
     */
    public static final String SPECIAL_CHARACTERS_REPLACEMENT_REGEX = "\\\\$0";


    /**
     * Returns "+", then the extension, then the number. With extension "972", one leading zero is
     * dropped first, so ("972", "0123") gives "+972123", while ("1", "0123") gives "+10123". A
     * null argument gives an empty string.
     */
    public static String validatePhoneNumber(@NonNull String phoneExtension, @NonNull String phoneNumber)
    {
        if(phoneExtension == null || phoneNumber == null)
            return "";

        String tmpPhoneNumber = phoneNumber;
        if(phoneExtension.equals("972"))
        {
            if(phoneNumber.startsWith("0"))
                tmpPhoneNumber = phoneNumber.substring(1);
        }
        return "+"+phoneExtension+tmpPhoneNumber;
    }

    //Will search the searchedContent string for all occurrences of the searchString and will set its foreground color to be highLightColor
    public static Spannable createSpannableText(@NonNull String searchedContent, String searchString, int highLightColor) {
        Spannable spannable = new SpannableString(searchedContent);
        // A search string longer than the content cannot match, so the text comes back with no
        // spans.
        if (searchedContent != null && searchString != null && searchString.length() <= searchedContent.length()) {
            // Pattern.quote makes the search text literal, so "." or "*" match only themselves,
            // and CASE_INSENSITIVE makes "ab" also highlight "AB".
            Pattern pattern = Pattern.compile(Pattern.quote(searchString),Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(searchedContent);
            while(matcher.find()){
                // Each match gets two spans over the same range, a color and bold.
                // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge unstyled.
                spannable.setSpan(new ForegroundColorSpan(highLightColor), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    /**
     * Colors the whole text without bold. A null text gives an empty SpannableString instead.
     */
    public static Spannable createSpannableText(String text, int highLightColor) {
        if (text == null) return new SpannableString("");
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(highLightColor), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public static boolean isMatch(String originalString, String patternStr) {
        String finalOriginalString = originalString;
        // Escapes each special character, so "a.b" becomes "a\.b" and then matches "xA.Bx" but not
        // "axb". A null pattern throws NullPointerException here.
        String finalPatternStr = patternStr.replaceAll("[\\,\\.\\[\\]\\(\\)\\?\\|\\$\\^\\+\\*\\/\\\\]", "\\\\$0");
        Pattern pattern = Pattern.compile(finalPatternStr,Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(finalOriginalString);
        // find succeeds on a match anywhere in the string, not only on a match of the whole
        // string.
        return matcher.find();
    }
}
