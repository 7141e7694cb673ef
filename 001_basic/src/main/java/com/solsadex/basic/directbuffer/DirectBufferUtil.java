/*
 * Allocates off-heap NIO byte buffers and releases their native memory at once, rather than
 * waiting for garbage collection. free first calls sun.misc.Unsafe.invokeCleaner through
 * reflection. If that lookup or call fails, it falls back to the buffer's own cleaner() object and
 * its clean method. All of this runs inside AccessController.doPrivileged, and the failures caught
 * by the outer handler, including a wrong buffer class, are logged as a warning instead of thrown.
 * A buffer must not be touched after free, since its native memory is gone.
 */
package com.solsadex.basic.directbuffer;

import com.solsadex.basic.logger.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class DirectBufferUtil {
    
    private static final String DIRECT_BYTE_BUFFER_CLASSNAME = "java.nio.DirectByteBuffer"; //$NON-NLS-1$
    private static final Logger LOGGER = Logger.getLogger(DirectBufferUtil.class);
    
    /**
     * Creation d'un buffer en memoire externe
     *
     * @param size de la memoire demander
     * @return le buffer
     */
    public static ByteBuffer create(int size) {
        return ByteBuffer.allocateDirect(size);
    }
    
    /**
     * Liberation d'un buffer en memoire externe
     *
     * @param buffer a liberer
     */
    public static void free(final ByteBuffer buffer) {
        // Null and heap buffers return silently, since only direct buffers own native memory.
        if (buffer == null || !buffer.isDirect()) {
            return;
        }
        
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            try {
                final Class<?> directByteBufferClass = buffer.getClass();
                final String directBufferClassName = directByteBufferClass.getName();
                // The class name must match exactly, so any other direct buffer class fails here;
                // the IllegalArgumentException is caught by the outer handler and only logged.
                if (!directBufferClassName.equals(DIRECT_BYTE_BUFFER_CLASSNAME)) {
                    throw new IllegalArgumentException("Unable to free a direct NIO buffer of the class " //$NON-NLS-1$
                            + directBufferClassName
                            + ". Expecting an instance of the class java.nio.DirectByteBuffer"); //$NON-NLS-1$
                }
                try {
                    // Essaie d'abord sun.misc.Unsafe.invokeCleaner, sinon le cleaner du buffer
                    final Class<?> unsafeClass = Class.forName("sun.misc.Unsafe"); //$NON-NLS-1$
                    final Field theUnsafeField = unsafeClass.getDeclaredField("theUnsafe"); //$NON-NLS-1$
                    // theUnsafe is a private static field, so access is forced and get(null) reads
                    // it without an instance.
                    theUnsafeField.setAccessible(true);
                    
                    final Object theUnsafe = theUnsafeField.get(null);
                    final Method invokeCleanerMethod = unsafeClass.getMethod("invokeCleaner", ByteBuffer.class); //$NON-NLS-1$
                    invokeCleanerMethod.setAccessible(true);
                    invokeCleanerMethod.invoke(theUnsafe, buffer);
                    
                    LOGGER.debug("Direct NIO buffer successfully freed"); //$NON-NLS-1$
                } catch (final ClassNotFoundException | NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                    // Reached when Unsafe, its field or invokeCleaner cannot be found or used, or
                    // when the call itself fails; the failure is kept as ex for the debug logs
                    // below.
                    final Method directByteBufferCleanerMethod = directByteBufferClass.getDeclaredMethod("cleaner"); //$NON-NLS-1$
                    directByteBufferCleanerMethod.setAccessible(true);
                    final Object cleaner = directByteBufferCleanerMethod.invoke(buffer);
                    // A buffer with no cleaner has nothing to release, and only a debug message is
                    // written.
                    if (cleaner == null) {
                        LOGGER.debug("No cleaner found in the direct NIO buffer", ex); //$NON-NLS-1$
                    } else {
                        final Method cleanMethod = cleaner.getClass().getDeclaredMethod("clean"); //$NON-NLS-1$
                        cleanMethod.setAccessible(true);
                        cleanMethod.invoke(cleaner);
                        LOGGER.debug("Direct NIO buffer successfully freed", ex); //$NON-NLS-1$
                    }
                }
            } catch (final NoSuchMethodException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                // Ignore l'erreur et continue avec la memoire non-liberee
                LOGGER.warn("Failed to free a direct NIO buffer", ex); //$NON-NLS-1$
            }
            return null;
        });
    }
    
    private DirectBufferUtil() {
    }
}
