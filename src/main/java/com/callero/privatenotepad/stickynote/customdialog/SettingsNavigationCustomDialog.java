/*
 * Holds an activity and, on requestDialog, shows a message whose OK button opens the system's
 * details page for this app.
 */
package com.callero.privatenotepad.stickynote.customdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.callero.privatenotepad.stickynote.R;

/**
 * For a permission the user will not be asked for again: OK opens this app's settings page.
 */
public class SettingsNavigationCustomDialog {

    private final Activity activity;

    public SettingsNavigationCustomDialog(Activity activity) {
        this.activity = activity;
    }

    public void requestDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.open_settings)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI to pick the
                        // app. Nothing reports back from that screen, so a permission granted
                        // there is only seen by checking it again.
                        activity.startActivity(new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }
}
