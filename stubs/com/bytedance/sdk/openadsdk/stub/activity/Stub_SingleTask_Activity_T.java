package com.bytedance.sdk.openadsdk.stub.activity;

/** Stand-in for a page of the ad SDK (bytedance); shows nothing. */
public class Stub_SingleTask_Activity_T extends android.app.Activity {
}
