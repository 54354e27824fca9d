/*
 * Wraps one int that is set at construction and can only be read afterwards.
 */
package com.pelrizo.gameshell.util;

public class IntBox {
    private int value;

    public IntBox(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
