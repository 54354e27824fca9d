/*
 * Loss ranks: LOW_PRICE for bidders below the winner, OTHER for the rest.
 */
package com.pelrizo.support.ad.base.loader.source;

public enum PriceLevel {
    LOW_PRICE(1), // 低价
    OTHER(10001);



    PriceLevel(int level) {
    }
}
