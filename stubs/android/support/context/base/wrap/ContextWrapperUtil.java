// Stand-in for the base-context wrapper the app imports, which no registry serves.
package support.context.base.wrap;

import android.content.Context;

/**
 * Stand-in for the base-context wrapper the activities pass their context through in
 * attachBaseContext (no registry serves it): the context needs no change, so it is returned as
 * it is.
 */
public class ContextWrapperUtil {

    public static Context wrap(Context context) {
        return context;
    }
}
