package app.callback;

/**
 * Told when the app's details have been loaded (or kept, offline).
 */
public interface LoadCallback {

    void onLoaded();
}
