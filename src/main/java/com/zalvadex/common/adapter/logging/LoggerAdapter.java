/*
 * Defines a single-method sink for informational log messages.
 */
package com.zalvadex.common.adapter.logging;

public interface LoggerAdapter {
    void info(String message);
}
