package cn.tongdun.captchalib.track;

import android.util.Log;

/**
 * Stand-in for the captcha SDK's flow tracker, which reports the steps of a verification. Here
 * each step is written to the log.
 */
public class FlowTrack {

    public static final String LOADING_START = "loading_start";
    public static final String LOADING_END = "loading_end";

    public void addEvent(String event, String detail, Boolean success) {
        Log.d("FlowTrack", event + " " + detail + " " + success);
    }
}
