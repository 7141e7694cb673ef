/*
 * Forwards logging calls to org.apache.log4j.Logger through reflection, so this code has no
 * compile-time tie to that class. The static initializer loads the class and looks up each logging
 * Method once. Each instance wraps one Log4j logger obtained through getLogger(Class) and invokes
 * the cached Methods on it. If Log4j or a method is missing, the RuntimeException thrown during
 * class initialization surfaces as ExceptionInInitializerError, and later uses of the class fail
 * with NoClassDefFoundError.
 */
package com.solsadex.basic.logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Logger implements LoggerIF {
    
    private static final Class<?> implLoggerClass;
    
    static {
        try {
            String info = "info"; //$NON-NLS-1$
            String debug = "debug"; //$NON-NLS-1$
            String warn = "warn"; //$NON-NLS-1$
            String error = "error"; //$NON-NLS-1$
            
            // All lookups happen once here, so a single missing method stops the whole class from
            // initializing.
            implLoggerClass = Class.forName("org.apache.log4j.Logger"); //$NON-NLS-1$
            methodInfo = implLoggerClass.getMethod(info, new Class<?>[] { Object.class });
            methodDebug = implLoggerClass.getMethod(debug, new Class<?>[] { Object.class });
            methodWarn = implLoggerClass.getMethod(warn, new Class<?>[] { Object.class });
            methodDebugWithThrowable = implLoggerClass.getMethod(debug, new Class<?>[] { Object.class, Throwable.class });
            methodWarnWithThrowable = implLoggerClass.getMethod(warn, new Class<?>[] { Object.class, Throwable.class });
            methodError = implLoggerClass.getMethod(error, new Class<?>[] { Object.class });
            methodErrorWithThrowable = implLoggerClass.getMethod(error, new Class<?>[] { Object.class, Throwable.class });
            methodIsDebugEnabled = implLoggerClass.getMethod("isDebugEnabled", new Class<?>[0]); //$NON-NLS-1$
        } catch (ClassNotFoundException | NoSuchMethodException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    /**
     * Every reflection failure, including an exception thrown inside Log4j itself, is rethrown
     * unchecked with this message; the cause holds the real error.
     */
    private static RuntimeException buildRuntimeException(Throwable ex) {
        return new RuntimeException("Log4j not found", ex); //$NON-NLS-1$
    }
    
    /**
     * Assigned in the static block above, which Java allows because the assignment uses the plain
     * field name; each one is assigned exactly once.
     */
    private static final Method methodInfo;
    private static final Method methodDebug;
    private static final Method methodWarn;
    private static final Method methodDebugWithThrowable;
    private static final Method methodWarnWithThrowable;
    private static final Method methodError;
    private static final Method methodErrorWithThrowable;
    private static final Method methodIsDebugEnabled;
    
    private final Object implLogger;
    
    private Logger(Object logger) {
        this.implLogger = logger;
    }
    
    private Object getLogger() {
        return implLogger;
    }
    
    public static Logger getLogger(Class<?> clazz) {
        try {
            // The static getLogger is looked up on each call and invoked with a null target; each
            // call returns a new wrapper.
            Method getLoggerMethod = implLoggerClass.getMethod("getLogger", new Class<?>[] { Class.class });
            return new Logger(getLoggerMethod.invoke(null, clazz));
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    @Override
    public void info(Object value) {
        try {
            // Each forwarding method passes its arguments unchanged to the matching cached Method;
            // an InvocationTargetException means Log4j itself threw.
            methodInfo.invoke(getLogger(), value);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    @Override
    public void debug(Object value, Throwable th) {
        try {
            methodDebugWithThrowable.invoke(getLogger(), value, th);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    @Override
    public void warn(Object value, Throwable th) {
        try {
            methodWarnWithThrowable.invoke(getLogger(), value, th);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    @Override
    public void debug(Object value) {
        try {
            methodDebug.invoke(getLogger(), value);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    @Override
    public void warn(Object value) {
        try {
            methodWarn.invoke(getLogger(), value);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    @Override
    public void error(Object value) {
        try {
            methodError.invoke(getLogger(), value);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    @Override
    public void error(Object value, Throwable th) {
        try {
            methodErrorWithThrowable.invoke(getLogger(), value, th);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
    
    public boolean isDebugEnabled() {
        try {
            // Not part of LoggerIF; the Boolean returned by reflection is unboxed here.
            return (Boolean) methodIsDebugEnabled.invoke(getLogger());
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw buildRuntimeException(ex);
        }
    }
}
