/*
 * Immutable holder of one bid reply: the constructor sets all six fields once, and each getter
 * returns its field unchanged. Five values stay as text and may be null, while mm is a primitive
 * double, so it is never null and holds exactly what the caller passed.
 */
package com.pelrizo.support.ad.gdt.model;

/**
 * A GDT bid reply: token, placement, price, win notice URL, loss notice URL and the price to
 * report on a win.
 */
public final class BidResponse {
    private final String tk;
    private final String gi;
    private final String bp;
    private final String nu;
    private final String lu;
    private final double mm;

    public BidResponse(String tk, String gi, String bp, String nu, String lu, double mm) {
        this.tk = tk;
        this.gi = gi;
        this.bp = bp;
        this.nu = nu;
        this.lu = lu;
        this.mm = mm;
    }

    public final String getTk() {
        return tk;
    }

    public final String getGi() {
        return gi;
    }

    public final String getBp() {
        return bp;
    }

    public final String getNu() {
        return nu;
    }

    public final String getLu() {
        return lu;
    }

    public final double getMm() {
        return mm;
    }
}
