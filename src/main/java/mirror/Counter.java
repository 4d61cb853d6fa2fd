/*
 * Holds one public static integer counter, starting at zero, process-wide.
 */
package mirror;

public class Counter {
    public static int count = 0;
}
