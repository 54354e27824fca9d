/*
 * Holds one optional AppIdConfig per network key, filled by Gson.
 */
package com.pelrizo.support.ad.base.bean;

/**
 * The app ids of the ad networks, read from JSON such as {"gdt":{"appid":"1"},"tt":{...}}.
 */
public final class AdAppConfig {
    /**
     * Each entry is null when its key is missing from the JSON, so callers check before reading
     * appid.
     */
    private AppIdConfig gdt;
    private AppIdConfig tt;
    private AppIdConfig ks;
    private AppIdConfig gm;

    public final AppIdConfig getGdt() {
        return gdt;
    }

    public final AppIdConfig getTt() {
        return tt;
    }

    public final AppIdConfig getKs() {
        return ks;
    }

    public final AppIdConfig getGm() {
        return gm;
    }
}
