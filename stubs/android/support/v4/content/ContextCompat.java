/*
 * Stand-in for the support library's android.support.v4.content.ContextCompat, which no registry
 * here serves. Only the member the app calls; it hands on to the context's resources.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id, context.getTheme());
    }
}
