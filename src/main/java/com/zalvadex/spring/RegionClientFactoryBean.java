/*
 * Wraps one RegionClientFactory, created with the bean, and exposes it.
 */
package com.zalvadex.spring;

import com.zalvadex.http.client.core.RegionClientFactory;

public class RegionClientFactoryBean {
    private final RegionClientFactory factory = new RegionClientFactory();

    public RegionClientFactory getFactory() {
        return factory;
    }
}
