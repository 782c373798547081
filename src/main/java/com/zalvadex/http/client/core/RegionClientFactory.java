/*
 * Holds a thread-safe string map of environment values, updated one key at a time.
 */
package com.zalvadex.http.client.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionClientFactory {
    private final Map<String, String> env = new ConcurrentHashMap<>();

    public void refreshEnv(String key, String value) {
        // Null means removal, because ConcurrentHashMap rejects null values.
        if (value == null) {
            env.remove(key);
        } else {
            env.put(key, value);
        }
    }

    @Override
    public String toString() {
        return "RegionClientFactory" + env;
    }
}
