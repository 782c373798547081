/*
 * Creates LoggerAdapter instances that forward messages to java.util.logging.
 */
package com.zalvadex.common.adapter.logging;

import java.util.logging.Logger;

public class LoggerAdapterFactory {
    public static LoggerAdapter getLogger(Class<?> type) {
        return Logger.getLogger(type.getName())::info;
    }
}
