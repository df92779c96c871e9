/*
 * Static, stateless helpers that treat a null string as absent rather than throwing. The exception
 * is concatenateArray, which needs a non-null array.
 */
package com.zendavex.free.model;

import java.util.Locale;

/**
 * Null-safe string checks shared by the businesses, adapters and notification parsing.
 */
public class StringHelper {

    /**
     * Only null and "" count as empty; a string of spaces such as " " gives true.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Case-insensitive search: true when pattern occurs anywhere in text, the same hit that
     * HighlightPatternInTextViewHelper underlines. A null text never matches.
     */
    public static boolean wordMatches(String text, String pattern) {
        if (text == null || pattern == null) {
            return false;
        }
        // Both sides are lowercased in the device's default locale, so a match can depend on that
        // locale. An empty pattern matches any non-null text.
        return text.toLowerCase(Locale.getDefault()).contains(pattern.toLowerCase(Locale.getDefault()));
    }

    public static boolean areEquals(String first, String second) {
        // Two nulls are equal; a null and a non-null string are not.
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Joins parts[from..] with separator, for example ["a", "b", "c"] from 1 with ":" gives "b:c".
     */
    public static String concatenateArray(String[] parts, int from, String separator) {
        StringBuilder result = new StringBuilder();
        // A from at or past the end gives "", and a negative from throws
        // ArrayIndexOutOfBoundsException at parts[i].
        for (int i = from; i < parts.length; i++) {
            if (i > from) {
                result.append(separator);
            }
            result.append(parts[i]);
        }
        return result.toString();
    }

    /**
     * True when the message holds no letter or digit, as a message made only of emoticons.
     */
    public static boolean onlyEmoticons(String message) {
        if (message == null) {
            return true;
        }
        // Steps by code point rather than by char, so a surrogate pair, as many emoji are, is
        // tested as one character. Null and "" both give true.
        for (int i = 0; i < message.length(); ) {
            int codePoint = message.codePointAt(i);
            if (Character.isLetterOrDigit(codePoint)) {
                return false;
            }
            i += Character.charCount(codePoint);
        }
        return true;
    }
}
