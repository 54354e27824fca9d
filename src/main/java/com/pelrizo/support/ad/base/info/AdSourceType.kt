/*
 * Only one network is defined, under code "4".
 */
package com.pelrizo.support.ad.base.info

/** The ad network an ad comes from; value is its network code, as in AdRequest's adNt. */
enum class AdSourceType(val value: String) {
    KS("4")
}
