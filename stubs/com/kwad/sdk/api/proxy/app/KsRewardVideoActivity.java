package com.kwad.sdk.api.proxy.app;

/** Stand-in for a page of the ad SDK (kwad); shows nothing. */
public class KsRewardVideoActivity extends android.app.Activity {
}
