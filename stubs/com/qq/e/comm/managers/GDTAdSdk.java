package com.qq.e.comm.managers;

import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the GDT ad SDK's entry point: its manager gives the buyer id and the SDK info that
 * a bid request carries. The buyer id is a random id made once per process; the SDK info names the
 * placement and this stand-in.
 */
public final class GDTAdSdk {
    private static final GDTAdManager manager = new GDTAdManager();

    private GDTAdSdk() {
    }

    public static GDTAdManager getGDTAdManger() {
        return manager;
    }

    public static final class GDTAdManager {
        private final String buyerId = UUID.randomUUID().toString().replace("-", "");

        public String getBuyerId(Map<String, Object> extra) {
            return buyerId;
        }

        public String getSDKInfo(String posId) {
            return "stand-in:" + posId;
        }
    }
}
