package app.update;

// Raw resource identifier.
public final class LayoutIds {
    /**
     * A literal, not an R reference, so resource changes never update it.
     */
    public static final int mainLayout = 2130968580;
}
