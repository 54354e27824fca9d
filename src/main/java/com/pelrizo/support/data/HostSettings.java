/*
 * Holds one host's flags and the signature string built from them, which ApiClient appends to the
 * host as a key.
 */
package com.pelrizo.support.data;

class HostSettings {

    private String host;
    private boolean needSystemParam;
    private boolean needBdloen;
    /**
     * Computed once in the constructor and never changed afterwards.
     */
    private volatile String paramSignature;
    private int signMethod;

    HostSettings(String host, boolean needSystemParam,
                 boolean needBdloen, int signMethod) {
        this.host = host;
        this.needSystemParam = needSystemParam;
        this.signMethod = signMethod;
        this.needBdloen = needBdloen;
        this.paramSignature = buildParamSignature();
    }

    private String buildParamSignature() {
        // For example, needSystemParam true, needBdloen false and signMethod 3 give "1_0_3".
        return (needSystemParam ? "1" : "0") + "_" + (needBdloen ? "1" : "0") + "_" + signMethod;
    }

    public String getParamSignature() {
        return paramSignature;
    }

    public int getSignMethod() {
        return signMethod;
    }

    /**
     * The real host parsed from the base URL, without the signature label.
     */
    public String getHost() {
        return host;
    }

    public boolean isNeedSystemParam() {
        return needSystemParam;
    }

    public boolean isNeedBdloen() {
        return needBdloen;
    }

}
