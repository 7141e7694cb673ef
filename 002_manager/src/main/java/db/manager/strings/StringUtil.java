/*
 * Shortens dotted names to their first part and formats elapsed milliseconds as a clock time.
 */
package db.manager.strings;

public class StringUtil {

    private static String getFirstSlice(String value) {
	String[] slices = value.split("\\.");
	// "pdb1.domain" gives "pdb1"; a value with no dot is returned whole.
	return slices[0];
    }

    public static String getPluggableDbGlobalName(String service) {
	return getFirstSlice(service);
    }

    public static String getHostName(String fqdn) {
	return getFirstSlice(fqdn);
    }

    public static String formatDuration(long durationMillis) {
	long second = (durationMillis / 1000) % 60;
	long minute = (durationMillis / (1000 * 60)) % 60;
	// Hours wrap at 24: 3,723,000 ms gives 01:02:03, but 90,000,000 ms (25 hours) gives 01:00:00.
	long hour = (durationMillis / (1000 * 60 * 60)) % 24;
	return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    public static boolean isEmpty(String s) {
	return (s == null) || s.isEmpty();
    }

    private StringUtil() {
    }
}
