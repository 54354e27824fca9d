/*
 * Declares a class whose getValue throws a NullPointerException each time it is called.
 */
package com.pelrizo.gameshell.util;

public class ValueSource {
    public int getValue() {
        throw null;
    }
}
