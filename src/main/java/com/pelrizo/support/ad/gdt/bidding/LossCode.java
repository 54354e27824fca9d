/*
 * Lists the reasons a bid lost, each carrying the integer code written into the loss URL's loss
 * macro.
 */
package com.pelrizo.support.ad.gdt.bidding;

public enum LossCode {
    LOW_PRICE(1),
    NO_AD_DATA(2);


    private final int code;

    LossCode(int code) {
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
