package com.bytedance.sdk.openadsdk.stub.activity;

/** Stand-in for a page of the ad SDK (bytedance); shows nothing. */
public class Stub_Standard_Portrait_Activity extends android.app.Activity {
}
