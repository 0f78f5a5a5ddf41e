/*
 * Builds a yes/no upgrade prompt inside a DialogFragment. onCreateDialog puts the upgrade message
 * and the upgrade question into one message and returns the built AlertDialog, which the fragment
 * framework shows and restores.
 */
package com.lorsatix.sajed.ptimes.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;

public class DialogView extends DialogFragment {


    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // create an alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The two strings are joined with a newline, so the message sits on the first line and the
        // question on the next, both in one message body.
        builder.setMessage(getString(R.string.ui_upgrade_message) + "\n" + getString(R.string.ui_upgrade_quistion))
                // Add action buttons
                .setPositiveButton(R.string.ui_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton(R.string.ui_dialog_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // create the alert dialog
        return builder.create();
    }


    /**
     * Returns a fresh fragment with no arguments; the caller shows it through the DialogFragment
     * API.
     */
    public static DialogFragment newInstace() {

        return new DialogView();

    }

    private View getContentView() {
        return getActivity().getLayoutInflater().inflate(R.layout.full_version_dialog, null);
    }


}
