/*
 * Single-method callback that signals an operation has finished, with no result passed.
 */
package app.common;

public interface DoneCallback {
    void onDone();
}
