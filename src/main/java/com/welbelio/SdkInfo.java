/*
 * Identifies an SDK by name and version. Equality and hashing read both fields through
 * String.valueOf, so instances work as keys in hash-based collections even when a field is null.
 */
package com.welbelio;

/**
 * Names an SDK that reports through CrashHandler. Equal name and version make the same SDK.
 */
public final class SdkInfo {
    private final String sdkName;
    private final String sdkVersion;

    public SdkInfo(String sdkName, String sdkVersion) {
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SdkInfo)) {
            return false;
        }
        SdkInfo other = (SdkInfo) obj;
        // String.valueOf turns a null field into the text "null", so two null names compare equal
        // and nothing throws.
        return String.valueOf(sdkName).equals(String.valueOf(other.sdkName))
                && String.valueOf(sdkVersion).equals(String.valueOf(other.sdkVersion));
    }

    @Override
    public int hashCode() {
        // Built from the same two strings that equals compares, so equal instances hash alike.
        return String.valueOf(sdkName).hashCode() * 31 + String.valueOf(sdkVersion).hashCode();
    }
}
