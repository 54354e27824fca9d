/*
 * Lists the placeholder tokens that AdRequestHelper.buildFullUrl looks for in ad URLs. Each
 * constant holds its literal token in the form _~NAME~_, and getValue returns it unchanged for
 * matching and replacing.
 */
package com.pelrizo.support.ad.base;

public enum AdParamKey {
    BUNDLE("_~BUNDLE~_"),
    EXTB("_~EXTB~_"),
    SID("_~SID~_"),
    ID("_~ID~_"),
    OPENUDID("_~OPENUDID~_"),
    OR("_~OR~_"),
    BP("_~BP~_"),
    BRAND("_~BRAND~_"),
    MODEL("_~MODEL~_"),
    CHANNEL("_~CHANNEL~_"),
    SCHANNEL("_~SCHANNEL~_"),
    ADNT("_~ADNT~_"),
    PMT("_~PMT~_"),
    BID("_~BID~_"),
    SI("_~SI~_"),
    AID("_~AID~_"),
    UA("_~UA~_"),
    DH("_~DH~_"),
    DW("_~DW~_"),
    OAID("_~OAID~_"),
    ADID("_~ADID~_"),
    DIMD("_~DIMD~_"),
    LWP("_~LWP~_");

    private final String value;

    AdParamKey(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
