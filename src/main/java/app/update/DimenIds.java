package app.update;

// Raw resource identifier.
public final class DimenIds {
    /**
     * A literal, not an R reference, so resource changes never update it.
     */
    public static final int padding = 2131427378;
}
