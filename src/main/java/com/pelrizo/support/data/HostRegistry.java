/*
 * Maps keyed hosts to their settings; createService writes it and the interceptors read it.
 */
package com.pelrizo.support.data;

import java.util.HashMap;
import java.util.Map;

class HostRegistry {
    static final Map<String, HostSettings> configs = new HashMap<>();
}
