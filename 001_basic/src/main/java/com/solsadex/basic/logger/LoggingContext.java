/*
 * Sets and clears one diagnostic-context entry under the key "context" in Log4j's MDC, reaching it
 * through reflection in the same way as Logger. The static block looks up MDC and its put and
 * remove methods once, and a missing class or method stops this class from initializing. MDC
 * values are kept per thread, so a put must be paired with a remove on the same thread.
 */
package com.solsadex.basic.logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LoggingContext {
    private static final Class<?> implMdcClass;
    
    static {
        try {
            implMdcClass = Class.forName("org.apache.log4j.MDC"); //$NON-NLS-1$
            
            putMethod = implMdcClass.getMethod("put", new Class<?>[] { String.class, Object.class }); //$NON-NLS-1$
            removeMethod = implMdcClass.getMethod("remove", String.class); //$NON-NLS-1$
        } catch (ClassNotFoundException | NoSuchMethodException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    private static RuntimeException buildRuntimeException(Throwable ex) {
        return new RuntimeException("Log4j not found", ex); //$NON-NLS-1$
    }
    
    private static final Method putMethod;
    private static final Method removeMethod;
    
    private static final String CONTEXT = "context"; //$NON-NLS-1$
    
    private LoggingContext() {
    }
    
    public static void put(String value) {
        try {
            // MDC.put is static, so the target is null; a later put replaces the previous value
            // under the same key.
            putMethod.invoke(null, CONTEXT, value);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    public static void remove() {
        try {
            // Clears only the "context" key and leaves other MDC entries as they are.
            removeMethod.invoke(null, CONTEXT);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
}
