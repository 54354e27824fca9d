/*
 * Lists the kinds of auction winner, each carrying the integer code written into the loss URL's
 * seat macro.
 */
package com.pelrizo.support.ad.gdt.bidding;

public enum AdSource {
    OTHER_GDT(1),
    THRID_ADN(2),
    OWN_AD(3),
    BID_GDT(4);


    private final int code;

    AdSource(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
