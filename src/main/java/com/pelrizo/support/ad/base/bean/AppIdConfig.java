/*
 * Null appid when the JSON lacks that field.
 */
package com.pelrizo.support.ad.base.bean;

/**
 * One ad network's app id.
 */
public final class AppIdConfig {
    private String appid;

    public final String getAppid() {
        return appid;
    }
}
