/*
 * Logging contract with message-only and message-plus-throwable variants for each level,
 * implemented by Logger.
 */
package com.solsadex.basic.logger;

public interface LoggerIF {
    public void info(Object value);
    public void debug(Object value, Throwable th);
    public void warn(Object value, Throwable th);
    public void debug(Object value);
    public void warn(Object value);
    public void error(Object value);
    public void error(Object value, Throwable th);
}
