/*
 * Stand-in for the support library's ActivityCompat (Google's AAR is not served): the one call
 * the game uses, over the platform's own permission check.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Process;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
