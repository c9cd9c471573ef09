package app.callback;

/**
 * Receives the server's status entry for a request that returns nothing else.
 */
public interface StatusCallback {

    void onStart();

    void onEnd(String status, String code, String message);
}
