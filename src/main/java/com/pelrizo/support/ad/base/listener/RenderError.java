/*
 * Error codes for ad rendering; the single constant RenderFail carries code -1 and its message,
 * read through the final getters.
 */
package com.pelrizo.support.ad.base.listener;

public enum RenderError {
    RenderFail(-1, "渲染失败");

    private final int code;
    private final String message;

    RenderError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return code;
    }
    public final String getMessage() {
        return message;
    }
}
