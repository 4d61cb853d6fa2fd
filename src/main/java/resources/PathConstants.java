package resources;

/**
 * Paths on the phone's storage.
 */
public class PathConstants {
	/** The camera's folder, below a storage root. */
	public static final String CAMERA = "/DCIM/Camera";
}
