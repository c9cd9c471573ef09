// Stand-in for the permission helper the app imports, which no registry serves.
package support.compat.content;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the permission helper the app imports (no registry serves it): hands on to
 * androidx's ContextCompat.
 */
public class PermissionCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
