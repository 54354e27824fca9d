/*
 * Checks that EventLogger.logEvent reaches the Analytics event listeners before MobclickAgent. The
 * listener appends the size of MobclickAgent.calls at the moment it hears the event, so the
 * trailing 0 proves the reporter had not been called yet.
 */
package com.pelrizo.gameshell.common;

import static org.junit.Assert.assertEquals;

import analytics.lifecycle.Analytics;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventLoggerTest {

    @Test
    public void logEventReachesListenersThenReporter() {
        Analytics.init(RuntimeEnvironment.getApplication(), new AnalyticsReporter(false));
        // Drops calls left by earlier tests, so both the size and the list start empty.
        MobclickAgent.calls.clear();
        List<String> heard = new ArrayList<>();
        Analytics.addEventListener((name, attributes) -> heard.add(name + attributes + MobclickAgent.calls.size()));

        EventLogger.logEvent(RuntimeEnvironment.getApplication(), "login", "wechat");
        // The single value "wechat" reaches listeners as the attribute map {wechat=1.0}.
        assertEquals(List.of("login{wechat=1.0}0"), heard);
        assertEquals(List.of("onEvent:login:wechat"), MobclickAgent.calls);
    }
}
