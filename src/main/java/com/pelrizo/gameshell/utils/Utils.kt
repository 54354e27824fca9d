/*
 * Holds the shared on/off check for online switch values.
 */
package com.pelrizo.gameshell.utils

class Utils {
    /**
     * Null, "0", "false" and any other text count as off. "true" matches in any case, while "1"
     * must match exactly.
     */
    companion object {
        /** An online switch is on when its value is "1" or "true". */
        fun isEnabled(value: String?): Boolean = value == "1" || value.equals("true", ignoreCase = true)
    }
}
