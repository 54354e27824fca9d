package com.qq.e.ads;

/** Stand-in for a page of the ad SDK (GDT); shows nothing. */
public class ADActivity extends android.app.Activity {
}
