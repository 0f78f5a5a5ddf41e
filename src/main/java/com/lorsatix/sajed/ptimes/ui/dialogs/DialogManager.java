package com.lorsatix.sajed.ptimes.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;

import java.util.Locale;

/**
 * this class contains just a number of showing dialogs and alerts
 */
@SuppressWarnings("WeakerAccess")
public class DialogManager {

    private static final String LOG_TAG = "DialogManager";

    /**
     * Preference key under which the version code acknowledged with OK is stored; it is read and
     * written as a long.
     */
    private static final String LAST_VERSION_CODE_KEY = "last_version_code";


    /**
     * Every dialog built here uses this activity as its context, so each one is tied to the
     * activity's window.
     */
    private Activity mActivity;


    public DialogManager(Activity mainActivity) {
        this.mActivity = mainActivity;
    }

    /**
     * to show the new changes dialog; when onlyOneTime is true it is shown only if the
     * current version code differs from the last acknowledged one.
     * the messages for the new changes come from the what's new string resource.
     */
    public void showWhatsNew(boolean onlyOneTime) {
        try {
            final PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_ACTIVITIES);
            final SharedPreferences prefs = AppPreferences.getPrefs(mActivity);
            // A first run has no stored value and reads as 0, so the dialog shows even when
            // onlyOneTime is true.
            long lastVersionCode = prefs.getLong(LAST_VERSION_CODE_KEY, 0);
            // When onlyOneTime is false the dialog is shown regardless of the stored code.
            if (packageInfo.versionCode == lastVersionCode && onlyOneTime) {
                Log.i(LOG_TAG, "versionCode " + packageInfo.versionCode + "is already known");
            } else {
                Log.i(LOG_TAG, "versionCode " + packageInfo.versionCode + "is different from the last known version " + lastVersionCode);
                // The title is the app name followed by the version name, formatted with the
                // default locale.
                String title = String.format(Locale.getDefault(), "%s %s",
                        mActivity.getString(R.string.ui_about_text_app_name),
                        packageInfo.versionName);
                String message = mActivity.getString(R.string.whatsnew);
                // Closing the dialog any way other than OK stores nothing, so with onlyOneTime it
                // appears again next time.
                new AlertDialog.Builder(mActivity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong(LAST_VERSION_CODE_KEY, packageInfo.versionCode);
                                // commit writes synchronously, so the stored code is in place
                                // before the dialog goes away.
                                editor.commit();
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, no dialog is shown and nothing is stored.
            e.printStackTrace();
        }

    }

    /**
     * Asks for confirmation and, on yes, opens the system uninstall screen for the given package
     * name.
     */
    public void removePackage(final String pakageName, String message) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The uri is built with the "package" scheme, which the delete action
                        // expects.
                        Intent intent = new Intent(Intent.ACTION_DELETE,
                                Uri.fromParts("package", pakageName, null));
                        mActivity.startActivity(intent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;

                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getResources().getString(R.string.text_attention))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, dialogClickListener)
                .setNegativeButton(android.R.string.no, dialogClickListener);
        builder.create().show();


    }

    /**
     * To show a simple alert dialog
     *
     * @param title            the title of the alert
     * @param msg              the message of the alert
     * @param btnPositiveTitle the positive button title, if it's null then the positive button won't be added
     * @param btnPositiveClick on click listener for the positive button
     * @param btnNegativeTitle the negative button title, if it's null then the negative button won't be added
     * @param btnNegativeClick on click listener for the negative button
     */
    public void showDialog(String title, String msg,
                           String btnPositiveTitle, DialogInterface.OnClickListener btnPositiveClick,
                           String btnNegativeTitle, DialogInterface.OnClickListener btnNegativeClick) {
        AlertDialog.Builder alert = new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setMessage(msg);

        // A null title leaves that button out, and its listener is then ignored.
        if (btnPositiveTitle != null)
            alert.setPositiveButton(btnPositiveTitle, btnPositiveClick);

        if (btnNegativeTitle != null)
            alert.setNegativeButton(btnNegativeTitle, btnNegativeClick);

        // When both titles are null, the dialog has no buttons.
        alert.create().show();
    }


}
