package mirror;

import android.media.projection.MediaProjection;

/**
 * Holds the MediaProjection as a static field, so every caller sees the one the capture thread
 * reads when it starts.
 */
public class ProjectionHolder {
    // Instance variable for the singleton pattern
    private static volatile ProjectionHolder instance = null;

    private volatile boolean running = true;
    // Shared MediaProjection
    private static MediaProjection projection;

    // Getter method for the singleton instance
    public static ProjectionHolder getInstance() {
        // Check if the instance is already created
        if (instance == null) {
            // Synchronize on the class object to prevent multiple threads from creating multiple instances
            synchronized (ProjectionHolder.class) {
                // The second check inside the lock keeps two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    // Create a new instance of ProjectionHolder
                    instance = new ProjectionHolder();
                }
            }
        }
        return instance;
    }


    // Getter method for the MediaProjection
    public MediaProjection getProjection() {
        return projection;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean hasProjection() {
        return projection != null;
    }

    // Setter method for the MediaProjection
    public void setProjection(MediaProjection mediaProjection) {
        projection = mediaProjection;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    // Method to stop MediaProjection
    public void stopProjection() {
        if (projection != null) {
            projection.stop();
            // Clearing the field makes hasProjection() return false and makes a repeated call do
            // nothing.
            projection = null;
        }
    }
}
