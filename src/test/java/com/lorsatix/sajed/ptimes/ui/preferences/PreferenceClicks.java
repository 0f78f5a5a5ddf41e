package com.lorsatix.sajed.ptimes.ui.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Clicks a preference the way a tap on its row does: through the screen's list.
 */
public class PreferenceClicks {

    /**
     * Rows are matched by identity against the adapter's items; a preference not listed on this
     * screen fails with its key.
     */
    public static void click(ListView list, Preference preference) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                // A null view is passed, and the row position doubles as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("not on the screen: " + preference.getKey());
    }

    public static void click(PreferenceFragment fragment, Preference preference) {
        click(fragment.getListView(), preference);
    }

    /**
     * Picks an entry of the list dialog that is showing. ListPreference posts its dismiss to the
     * dialog's unattached window, where it never runs here, so the dialog is dismissed as that
     * post would.
     */
    public static void pick(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        dialog.dismiss();
        // Idling runs the work posted by the pick and the dismiss before the caller checks the
        // value.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
