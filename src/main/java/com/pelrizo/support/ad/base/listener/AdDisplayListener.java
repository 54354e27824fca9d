/*
 * Callbacks for an ad's life: loaded, error, shown, clicked, closed, rendered.
 */
package com.pelrizo.support.ad.base.listener;

public interface AdDisplayListener {
    void onLoaded();
    void onError(int code, String message);
    void onShow();
    void onClick();
    void onClose();
    void onRenderSuccess();
}
