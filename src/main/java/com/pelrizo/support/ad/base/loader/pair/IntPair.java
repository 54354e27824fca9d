package com.pelrizo.support.ad.base.loader.pair;

public final class IntPair {

    private final int second;
    private final int first;

    public IntPair(int second, int first) {
        // Immutable holder of two int values, set once in the constructor.
        this.second = second;
        this.first = first;
    }

    public final int getSecond() {
        return first;
    }

    public final int getFirst() {
        return second;
    }
}
