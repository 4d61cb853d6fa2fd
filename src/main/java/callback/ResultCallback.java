package callback;

/**
 * Receives the result of a background task.
 */
public interface ResultCallback<T> {
	void onResult(T result);
}
