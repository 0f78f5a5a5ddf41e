/*
 * Stand-in for the support library's android.support.v7.widget.LinearLayoutManager, which no
 * registry here serves. The RecyclerView stand-in always lays its items out in a vertical list.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
