package db.manager.properties;

import db.manager.strings.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesUtil {

    private static final Logger LOGGER = Logger.getLogger(PropertiesUtil.class);   // NOSONAR

    /*******************************************************************************/
    /* Classic reading                                                             */
    /*******************************************************************************/

    /**
     * Load a {@link Properties} from a resource on a classpath packaged...
     *
     * @param resourcePath  the path of the resource...
     * @param classLoader   the {@link ClassLoader} containing the resource
     * @return  the {@link Properties} found on the classLoader
     * @throws IOException
     *             if an error occurred when reading the input stream of the resource as {@link Properties}.
     */
    public static Properties loadPropertiesFromResourceEx(String resourcePath, ClassLoader classLoader) throws IOException {
        final Properties prop = new Properties();
        // ClassLoader resource names have no leading slash, so "/conf/a.properties" is looked up
        // as "conf/a.properties".
        final String tgtResourcePath = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
        // A null loader falls back to the system class loader.
        final ClassLoader tgtClassLoader = classLoader == null ? ClassLoader.getSystemClassLoader() : classLoader;

        try( InputStream propInputStream = tgtClassLoader.getResourceAsStream(tgtResourcePath); )
        {
            // A missing resource gives an empty Properties, not an exception.
            if (propInputStream != null) {
                prop.load(propInputStream);
            }
        }

        return prop;
    }

    /**
     * Load a {@link Properties} from a resource on a classpath packaged...
     *
     * @param resourcePath  the path of the resource...
     * @param classLoader   the {@link ClassLoader} containing the resource
     * @return  the {@link Properties} found on the classLoader
     */
    public static Properties loadPropertiesFromResource(String resourcePath, ClassLoader classLoader) {
        Properties prop = new Properties();

        try {
            // prop is only replaced on success, so a read error returns a fresh empty Properties
            // even if part of the resource was loaded. The exception is logged without its stack
            // trace.
            prop = loadPropertiesFromResourceEx(resourcePath, classLoader);
        } catch (IOException ioe) {
            // whatever happens, just log this and return an empty properties
            LOGGER.warn( String.format("Caught exception while loading resource at path (%s)", resourcePath) );
        }

        return prop;
    }

    /**
     * Load a {@link Properties} from a resource present in a class packaged...
     *
     * @param resourcePath  the path of the resource...
     * @param cls           the {@link Class} where to read the resource...
     * @return  the {@link Properties} found on the class
     * @throws IOException
     *             if an error occurred when reading the input stream of the resource as {@link Properties}.
     */
    public static Properties loadPropertiesFromResourceEx(String resourcePath, Class<?> cls) throws IOException {
        final Properties prop = new Properties();

        try( InputStream propInputStream = cls.getResourceAsStream(resourcePath); )
        {
            if (propInputStream != null) {
                prop.load(propInputStream);
            }
        }

        return prop;
    }

    /**
     * Load a {@link Properties} from a resource on a classpath packaged...
     *
     * @param resourcePath  the path of the resource...
     * @param cls           the {@link Class} where to read the resource...
     * @return  the {@link Properties} found on the class
     */
    public static Properties loadPropertiesFromResource(String resourcePath, Class<?> cls) {
        Properties prop = new Properties();

        try {
            // Same fallback as the ClassLoader variant: any IOException gives an empty Properties.
            prop = loadPropertiesFromResourceEx(resourcePath, cls);
        } catch (IOException ioe) {
            // whatever happens, just log this and return an empty properties
            LOGGER.warn( String.format("Caught exception while loading at path (%s)", resourcePath) );
        }

        return prop;
    }

    /*******************************************************************************/
    /* XML reading                                                                 */
    /*******************************************************************************/

    /**
     * Load a {@link Properties} from an XML resource on a classpath packaged...
     *
     * @param resourcePath  the path of the resource...
     * @param classLoader   the {@link ClassLoader} containing the resource
     * @return  the {@link Properties} found on the classLoader
     * @throws IOException
     *             if an error occurred when reading the input stream of the resource as {@link Properties}.
     */
    public static Properties loadPropertiesFromXMLResourceEx(String resourcePath, ClassLoader classLoader) throws IOException {
        final Properties prop = new Properties();
        final String tgtResourcePath = resourcePath.startsWith("/") ? resourcePath.substring(1) : resourcePath;
        final ClassLoader tgtClassLoader = classLoader == null ? ClassLoader.getSystemClassLoader() : classLoader;

        try( InputStream propInputStream = tgtClassLoader.getResourceAsStream(tgtResourcePath); )
        {
            if (propInputStream != null) {
                // loadFromXML throws InvalidPropertiesFormatException, an IOException, when the
                // XML is malformed. The non-Ex variants catch it too.
                prop.loadFromXML(propInputStream);
            }
        }

        return prop;
    }

    /**
     * Load a {@link Properties} from an XML resource on a classpath packaged...
     *
     * @param resourcePath  the path of the resource...
     * @param classLoader   the {@link ClassLoader} containing the resource
     * @return  the {@link Properties} found on the classLoader
     */
    public static Properties loadPropertiesFromXMLResource(String resourcePath, ClassLoader classLoader) {
        Properties prop = new Properties();

        try {
            prop = loadPropertiesFromXMLResourceEx(resourcePath, classLoader);
        } catch (IOException ioe) {
            // whatever happens, just log this and return an empty properties
            LOGGER.warn( String.format("Caught exception while loading resource at path (%s)", resourcePath) );
        }

        return prop;
    }

    /**
     * Load a {@link Properties} from an XML resource present in a class packaged...
     *
     * @param resourcePath  the path of the resource...
     * @param cls           the {@link Class} where to read the resource...
     * @return  the {@link Properties} found on the class
     * @throws IOException
     *             if an error occurred when reading the input stream of the resource as {@link Properties}.
     */
    public static Properties loadPropertiesFromXMLResourceEx(String resourcePath, Class<?> cls) throws IOException {
        final Properties prop = new Properties();

        try( InputStream propInputStream = cls.getResourceAsStream(resourcePath); )
        {
            if (propInputStream != null) {
                prop.loadFromXML(propInputStream);
            }
        }

        return prop;
    }

    /**
     * Load a {@link Properties} from an XML resource on a classpath packaged...
     *
     * @param resourcePath  the path of the resource...
     * @param cls           the {@link Class} where to read the resource...
     * @return  the {@link Properties} found on the class
     */
    public static Properties loadPropertiesFromXMLResource(String resourcePath, Class<?> cls) {
        Properties prop = new Properties();

        try {
            prop = loadPropertiesFromXMLResourceEx(resourcePath, cls);
        } catch (IOException ioe) {
            // whatever happens, just log this and return an empty properties
            LOGGER.warn( String.format("Caught exception while loading at path (%s)", resourcePath) );
        }

        return prop;
    }

    /**
     * Use the {@link Thread#getContextClassLoader()} to load a {@link Properties} from an XML resource in the classpath...
     *
     * @param resourcePath  the path of the resource...
     * @return  the {@link Properties} found on the {@link Thread#getContextClassLoader()}
     * @throws IOException
     *             if an error occurred when reading the input stream of the resource as {@link Properties}.
     */
    public static Properties loadPropertiesFromXMLResourceEx(String resourcePath) throws IOException {
        // The context class loader may be null; the null check in the ClassLoader variant then
        // uses the system class loader.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        return loadPropertiesFromXMLResourceEx(resourcePath, cl);
    }

    /**
     * Use the {@link Thread#getContextClassLoader()} to load a {@link Properties} from an XML resource in the classpath...
     *
     * @param resourcePath  the path of the resource...
     * @return  the {@link Properties} found on the {@link Thread#getContextClassLoader()}
     */
    public static Properties loadPropertiesFromXMLResource(final String resourcePath) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();

        return loadPropertiesFromXMLResource(resourcePath, cl);
    }

    /**
     * Load a {@link Properties} from an XML file in a folder structure...
     *
     * @param filePath  the path of the file...
     * @return  the {@link Properties} read from the file
     */
    public static Properties loadPropertiesFromXMLFileEx(String filePath) throws IOException {
        // A missing file is a FileNotFoundException here, unlike the resource variants, which
        // return an empty Properties.
        final Properties prop = new Properties();

        try( FileInputStream propInputStream = new FileInputStream(filePath); )
        {
            if (propInputStream != null) {
                prop.loadFromXML(propInputStream);
            }
        }

        return prop;
    }

    /**
     * Load a {@link Properties} from an XML file in a folder structure...
     *
     * @param filePath  the path of the file...
     * @return  the {@link Properties} read from the file
     */
    public static Properties loadPropertiesFromXMLFile(String filePath) {
        Properties prop = new Properties();

        try {
            // Any error, a missing file included, gives an empty Properties and a warning.
            prop = loadPropertiesFromXMLFileEx(filePath);
        } catch (IOException ioe) {
            // whatever happens, just log this and return an empty properties
            LOGGER.warn( String.format("Caught exception while loading at path (%s)", filePath) );
        }

        return prop;
    }

    /**
     * Load a {@link Properties} from an XML file in a folder structure...
     *
     * @param file  the {@link File} to read...
     * @return  the {@link Properties} read from the file
     */
    public static Properties loadPropertiesFromXMLFileEx(File file) throws IOException {
        // There is no non-Ex File variant; callers get the IOException.
        final Properties prop = new Properties();

        try( FileInputStream propInputStream = new FileInputStream(file); )
        {
            if (propInputStream != null) {
                prop.loadFromXML(propInputStream);
            }
        }

        return prop;
    }

    /*******************************************************************************/
    /* Steamer with XML                                                            */
    /*******************************************************************************/

    /**
     * Save some 'Properties' into a file...
     *
     * @param properties    the {@link Properties} to save
     * @param filePath      the path of the file to write...
     * @throws IOException
     */
    public static void savePropertiesOnXmlFileEx(final Properties properties, final String filePath) throws IOException {
        // The file is truncated when it is opened, so a failing store can leave it empty or partly
        // written.
        try( FileOutputStream outputStream = new FileOutputStream(filePath); )
        {
            // A null comment writes no comment element. storeToXML writes UTF-8.
            properties.storeToXML(outputStream, null);
        }
    }

    /**
     * Save some 'Properties' into a file...
     *
     * @param properties    the {@link Properties} to save
     * @param filePath      the path of the file to write...
     */
    public static void savePropertiesOnXmlFile(final Properties properties, final String filePath) {
        try {
            savePropertiesOnXmlFileEx(properties, filePath);
        } catch (IOException ioe) {
            // The stack trace is logged, but the caller is not told that the write failed.
            LOGGER.error(String.format("Caught exception while writing at path (%s)", filePath), ioe);
        }
    }

    /*******************************************************************************/
    /* String parsing & utilities with default values                              */
    /*******************************************************************************/

    /**
     * Try to parse the {@link String} to the desired type...
     * @param txt   the {@link String} to parse
     * @return      <code>null</code> when the parsing crashed for a {@link NumberFormatException}
     */
    public static Integer safeParseInt(String txt) {
        // parseInt throws NumberFormatException on null too, so null, " 5" (with a space) or
        // "3000000000" (beyond int range) all give null with a warning.
        Integer value = null;

        try {
            value = Integer.parseInt(txt);
        } catch(NumberFormatException nfe) {
            LOGGER.warn("Unable to parse integer : " + txt, nfe);
        }

        return value;
    }

    /**
     * Try to parse the {@link String} to the desired type...
     * @param txt   the {@link String} to parse
     * @return      <code>null</code> when the parsing crashed for a {@link NumberFormatException}
     */
    public static Long safeParseLong(String txt) {
        // Same rules as safeParseInt, with the long range.
        Long value = null;

        try {
            value = Long.parseLong(txt);
        } catch(NumberFormatException nfe) {
            LOGGER.warn("Unable to parse long : " + txt, nfe);
        }

        return value;
    }

    /**
     * @param prop          where to extract the {@link Integer} from
     * @param key           to look for in the properties
     * @param defaultValue  to give back when the key missed from the properties
     * @return              the parsed or the default value encountered
     */
    public static int getIntProperty(final Properties prop, String key, final int defaultValue) {
        String valueImg = prop.getProperty(key);

        // Values StringUtil.isEmpty reports as empty fall back to the default without a warning.
        // An unparsable value also falls back, but logs a warning first.
        if (StringUtil.isEmpty(valueImg)) {
            return defaultValue;
        }

        Integer value = PropertiesUtil.safeParseInt(valueImg);

        return value == null ? defaultValue : value;
    }

    /**
     * @param prop          where to extract the {@link Long} from
     * @param key           to look for in the properties
     * @param defaultValue  to give back when the key missed from the properties
     * @return              the parsed or the default value encountered
     */
    public static long getLongProperty(final Properties prop, String key, final long defaultValue) {
        String valueImg = prop.getProperty(key);

        if (StringUtil.isEmpty(valueImg)) {
            return defaultValue;
        }

        Long value = PropertiesUtil.safeParseLong(valueImg);

        return value == null ? defaultValue : value;
    }

    /**
     * @param prop          where to extract the {@link Boolean} from
     * @param key           to look for in the properties
     * @param defaultValue  to give back when the key missed from the properties
     * @return              the parsed or the default value encountered
     */
    public static boolean getBooleanProperty(final Properties prop, String key, final boolean defaultValue) {
        String valueImg = prop.getProperty(key);

        if (StringUtil.isEmpty(valueImg)) {
            return defaultValue;
        }

        // Anything other than "true" in any case gives false, not the default; "yes" or "1" give
        // false.
        return Boolean.parseBoolean(valueImg);
    }

    /**
     * @param prop          where to extract the {@link String} from
     * @param key           to look for in the properties
     * @param defaultValue  to give back when the key missed from the properties
     * @return              the parsed or the default value encountered
     */
    public static String getStringProperty(final Properties prop, String key, final String defaultValue) {
        String valueImg = prop.getProperty(key);

        // The value is returned as read, without trimming.
        if (StringUtil.isEmpty(valueImg)) {
            return defaultValue;
        }

        return valueImg;
    }

    /* --------------------------------------------------------------------------- */
    /* Constructors                                                                */
    /* --------------------------------------------------------------------------- */

    /**
     * Utility class, private constructor...
     */
    private PropertiesUtil() {
        super();
    }

}
