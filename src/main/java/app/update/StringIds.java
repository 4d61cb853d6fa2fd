/*
 * Four string resource ids kept as literal integer constants instead of references to the
 * generated R class.
 */
package app.update;

// Raw resource identifiers.
public final class StringIds {
    public static final int titleRes = 2131689793;
    public static final int messageRes = 2131689796;
    public static final int okRes = 2131689798;
    public static final int cancelRes = 2131689800;
}
