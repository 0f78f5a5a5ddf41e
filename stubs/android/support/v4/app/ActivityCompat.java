/*
 * Stand-in for the support library's android.support.v4.app.ActivityCompat, which no registry
 * here serves. Only the member the app calls; it hands on to the context's own permission check.
 */
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
