/*
 * Small I/O helpers that write bytes to a new temporary file, save and reload one object with Java
 * serialization, and read an InputStream into a byte array. save and load work as a pair on the
 * same path. load resolves each class first through a class loader chosen by the caller, then
 * through the stream's default lookup, so classes visible only to that loader can be read back.
 */
package com.solsadex.basic.file;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class FileUtil {
    
    private FileUtil() {
    }
    
    public static Path writeToTempFile(byte[] byteArray, String prefix, String suffix) throws IOException {
        final Path path = Files.createTempFile(prefix, suffix);
        // The file is new and empty after createTempFile, so writing with only CREATE and no
        // TRUNCATE_EXISTING leaves no old bytes; the caller owns the file and must delete it.
        Files.write(path, byteArray, StandardOpenOption.CREATE);
        return path;
    }
    
    public static void save(Object o, Path filename) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(filename.toFile());
                ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(o);
        }
    }
    
    private static ObjectInputStream getDefaultObjectInputStream(final InputStream inputStream,
                                                                 final ClassLoader classLoader)
            throws IOException {
        // Resout les classes d'abord via le class loader fourni, sinon via le chargement par defaut.
        return new ObjectInputStream(inputStream) {
            @Override
            public Class resolveClass(final ObjectStreamClass objectStreamClass) throws IOException, ClassNotFoundException {
                try {
                    // Passing true runs static initializers on load, and a null classLoader means
                    // the bootstrap loader; a miss falls back to the stream's default resolution.
                    return Class.forName(objectStreamClass.getName(), true, classLoader);
                } catch (final ClassNotFoundException ex) { // NOSONAR
                    return super.resolveClass(objectStreamClass);
                }
            }
        };
    }
    
    public static <T> T load(Class<T> type, Path filename, ClassLoader classLoader) throws IOException, ClassNotFoundException {
        try (FileInputStream fis = new FileInputStream(filename.toFile());
                ObjectInputStream ois = getDefaultObjectInputStream(fis, classLoader)) {
            // A stored object of another type throws ClassCastException, and a stored null returns
            // null.
            return type.cast(ois.readObject());
        }
    }
    
    /**
     * Reads up to end of stream in 4096-byte chunks; is is not closed and stays with the caller.
     */
    public static byte[] getByteArrayFromStream(InputStream is) throws IOException {
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int len;
            
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            
            return baos.toByteArray();
        }
    }
    
}
