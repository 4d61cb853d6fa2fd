package callback;

/**
 * The outcome of an action on a file that may have to wait for the user or the box.
 */
public interface FileActionCallback {
	void onSuccess();

	void onCancel();

	default void onFailed() {
		onCancel();
	}
}
