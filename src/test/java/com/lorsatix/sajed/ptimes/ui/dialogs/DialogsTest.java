/*
 * Robolectric tests that build each dialog on a bare Activity, show it, and press its buttons
 * through the real button views. The tests check the message and button labels, the intent
 * started, whether the dialog stays open, and which dialog Robolectric saw last. Every click is
 * followed by a main-looper idle, so listeners and dismissals posted to the main thread have run
 * before the checks.
 */
package com.lorsatix.sajed.ptimes.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.brimenia.droidactivator.dialog.AlgosAlertDialog;
import com.brimenia.droidactivator.dialog.EmptyDialog;
import com.brimenia.droidactivator.dialog.InfoDialog;
import com.brimenia.droidactivator.dialog.WarningDialog;
import com.lorsatix.sajed.ptimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * DialogManager's dialogs, the upgrade question and the droidactivator dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * A plain Activity is enough to host the dialogs. JUnit builds a new test instance per test,
     * so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling lets click handling and dismissals that were posted to the main thread finish
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removePackageAsksThenOpensUninstall() {
        // The package name and message here are arbitrary test values.
        new DialogManager(activity).removePackage("com.example.old", "Remove the old app?");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove the old app?", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Confirming must start an ACTION_DELETE intent whose data is the "package:" URI of the
        // given name.
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.old", uninstall.getDataString());
    }

    @Test
    public void showDialogShowsOnlyTitledButtons() {
        // Only the positive title is given. Null titles for the other buttons must leave those
        // buttons hidden (GONE).
        new DialogManager(activity).showDialog("Title", "Message", "Go", null, null, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Go", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void dialogViewAsksToUpgrade() {
        // The factory is called as it is declared, newInstace. Showing through the fragment
        // manager needs an idle before the dialog exists.
        DialogView.newInstace().show(activity.getFragmentManager(), "upgrade");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the upgrade message and the upgrade question joined by one newline.
        assertEquals(activity.getString(R.string.ui_upgrade_message) + "\n" + activity.getString(R.string.ui_upgrade_quistion),
                shadowOf(dialog).getMessage().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void infoDialogButtonClosesItAndRunsRunnable() {
        final boolean[] ran = {false};
        // A one-element array lets the anonymous Runnable record that it ran, since the locals it
        // captures must be effectively final.
        InfoDialog dialog = new InfoDialog(activity, "Saved", new Runnable() {
            public void run() {
                ran[0] = true;
            }
        });
        dialog.show();
        assertEquals("Information", shadowOf(dialog).getTitle().toString());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertTrue(ran[0]);
    }

    @Test
    public void errorShowsWarningAndKeepsDialogOpen() {
        // getError returns text on every call, so any positive click fails validation. The dialog
        // must stay open and show a WarningDialog carrying that text.
        AlgosAlertDialog dialog = new AlgosAlertDialog(activity, null) {
            @Override
            protected String getError() {
                return "Name missing";
            }
        };
        // A null listener still creates the positive button, so the test has something to click.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", (DialogInterface.OnClickListener) null);
        dialog.show();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialog.isShowing());
        // The warning was shown after the original dialog, so it is the latest alert dialog.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning instanceof WarningDialog);
        assertEquals("Name missing", shadowOf(warning).getMessage().toString());
        click(warning, DialogInterface.BUTTON_POSITIVE);
        assertFalse(warning.isShowing());
    }

    @Test
    public void emptyDialogHasNoTitleNorPositiveButton() {
        EmptyDialog dialog = new EmptyDialog(activity);
        dialog.setMessage("Body");
        dialog.show();
        // TextUtils.isEmpty accepts a null title as well as an empty one.
        assertTrue(TextUtils.isEmpty(shadowOf(dialog).getTitle()));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }
}
