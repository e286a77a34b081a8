/*
 * Elapsed milliseconds since a start time taken from System.currentTimeMillis.
 */
package mc.chronantivpn.hu.utils;

public class MillisecondsUtils {

    public static long getMilliseconds(long start) {
        return System.currentTimeMillis() - start;
    }
}
