package app.callback;

/**
 * Receives the result of a login: the server's status entry and, on success, the user id and token.
 */
public interface LoginStatusCallback {

    void onStart();

    void onEnd(String status, String code, String message, String userId, String token);
}
