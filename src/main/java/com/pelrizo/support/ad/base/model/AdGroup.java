/*
 * Wraps one key's ad requests in config order.
 */
package com.pelrizo.support.ad.base.model;

import com.pelrizo.support.ad.base.AdRequest;

import java.util.List;

/**
 * The ads of one ad key, in the order they are to be tried.
 */
public final class AdGroup {
    private final List<AdRequest> list;

    public AdGroup(List<AdRequest> list) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show here.
        this.list = list;
    }

    public final List<AdRequest> getList() {
        return list;
    }
}
