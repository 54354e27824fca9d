/*
 * Only the reward form is defined.
 */
package com.pelrizo.support.ad.base.info

/** The form of an ad. */
enum class AdFormType {
    REWARD
}
