package app.callback;

/**
 * Receives the result of checking the signed-in user's session: the server's status entry, as a
 * StatusCallback does.
 */
public interface SessionCallback extends StatusCallback {
}
