package com.welbelio;

/**
 * An SDK failure. Its type, gsid, csid and code fill the fields of a network-error report.
 */
public final class SdkException extends Exception {
    private String errorType = "";
    private String gsid = "";
    private String csid = "";
    private String code = "";

    public SdkException(String message) {
        super(message);
    }

    public SdkException(String message, String errorType, String gsid, String csid, String code) {
        super(message);
        this.errorType = errorType;
        this.gsid = gsid;
        this.csid = csid;
        this.code = code;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getGsid() {
        return gsid;
    }

    public String getCsid() {
        return csid;
    }

    public String getCode() {
        return code;
    }
}
