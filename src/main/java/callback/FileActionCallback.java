package callback;

/**
 * The outcome of an action on a file that the box's settings may refuse.
 */
public interface FileActionCallback {
	void onSuccess();

	default void onCancel() {
	}

	default void onFailed() {
		onCancel();
	}
}
