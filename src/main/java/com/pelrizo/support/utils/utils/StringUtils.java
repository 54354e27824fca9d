/*
 * Null-safe emptiness checks plus literal, non-regex substring replacement and deletion.
 */
package com.pelrizo.support.utils.utils;

public abstract class StringUtils {

    public static boolean isNotEmpty(CharSequence str) {
        return (str != null && str.length() > 0);
    }

    /**
     * Same test as isNotEmpty, so a whitespace-only string counts as having text.
     */
    public static boolean hasText(String str) {
        return isNotEmpty(str);
    }

    public static boolean hasLength(CharSequence str) {
        return (str != null && str.length() > 0);
    }

    /**
     * Returns inString unchanged when it or oldPattern is null or empty, or when newPattern is
     * null. Matches are found left to right without overlap: replacing "aa" with "b" in "aaa"
     * gives "ba".
     */
    public static String replace(String inString, String oldPattern, String newPattern) {
        if (!StringUtils.hasText(inString) ||
                !StringUtils.hasText(oldPattern) ||
                newPattern == null) {
            return inString;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        int index = inString.indexOf(oldPattern);
        int patLen = oldPattern.length();
        while (index >= 0) {
            sb.append(inString.substring(pos, index));
            sb.append(newPattern);
            pos = index + patLen;
            index = inString.indexOf(oldPattern, pos);
        }
        sb.append(inString.substring(pos));
        // remember to append any characters to the right of a match
        return sb.toString();
    }

    /**
     * Removes every occurrence of pattern; a null or empty pattern leaves the input unchanged.
     */
    public static String delete(String inString, String pattern) {
        return replace(inString, pattern, "");
    }
}
