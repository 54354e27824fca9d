/*
 * Immutable pair of int values, fixed at construction and read back through two getters.
 */
package com.pelrizo.support.ad.base.loader.pair;

public final class IntPair {

    private final int first;
    private final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public final int getSecond() {
        return second;
    }

    public final int getFirst() {
        return first;
    }
}
