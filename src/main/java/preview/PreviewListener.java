package preview;

/**
 * Hears that a video of a list is to be previewed; the video list keeps it.
 */
public interface PreviewListener {
}
