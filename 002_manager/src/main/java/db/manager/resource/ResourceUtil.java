/*
 * Opens script streams, either from resources bundled under a fixed classpath folder or from a
 * file in a given folder, as the dump-only flag chooses. The caller must close the returned
 * stream.
 */
package db.manager.resource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {

    private static final String RESOURCE_PACKAGE = "db/manager/resource/";

    public static InputStream getResourceAsStream(String filename) {
        String name = RESOURCE_PACKAGE.concat(filename);
        // The name is resolved from the classpath root; null is returned when no such resource
        // exists.
        return ResourceUtil.class.getClassLoader().getResourceAsStream(name);
    }

    public static InputStream getScript(File folder, boolean isDpDumpOnly, String resourcename) throws IOException {
        if (isDpDumpOnly) {
            return getResourceAsStream(resourcename);
        } else {
            File filename = new File(folder, resourcename);
            // Throws FileNotFoundException if the file does not exist or cannot be opened.
            return new FileInputStream(filename);
        }
    }

    private ResourceUtil() {
    }
}
