package app.task;

import android.content.Context;

import app.callback.SessionCallback;

import com.lorvatro.utils.ApiHelper;
import com.lorvatro.utils.AppState;

/**
 * Asks the server whether the signed-in user's session is still valid: "user_status" through
 * ResultTask, whose status is "-1" when the token is stale. With nobody signed in there is nothing
 * to check, and it reports "1" without a request.
 */
public class SessionCheckTask extends ResultTask {

    private SessionCallback callback;

    public SessionCheckTask(Context context, SessionCallback callback) {
        // buildRequest adds the signed-in user's id and token.
        super(callback, new ApiHelper(context).buildRequest("user_status", 0, "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", null));
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... strings) {
        if (!AppState.isLoggedIn || AppState.currentUser == null) {
            return null;
        }
        return super.doInBackground(strings);
    }

    @Override
    protected void onPostExecute(String result) {
        if (result == null) {
            callback.onEnd("1", "1", "");
        } else {
            super.onPostExecute(result);
        }
    }
}
