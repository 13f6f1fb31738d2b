/*
 * Holds an activity, a permission name and a request code, and requestDialog shows a message
 * naming that permission with an OK button that requests it again. The dialog has no cancel
 * button; leaving it any other way requests nothing.
 */
package com.callero.privatenotepad.stickynote.customdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.callero.privatenotepad.stickynote.R;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;

/**
 * Says why a denied permission is needed; OK asks for it again with the same request code.
 */
public class DynamicPermissionCustomDialog {

    private final Activity activity;
    private final String permission;
    private final int requestCode;

    public DynamicPermissionCustomDialog(Activity activity, String permission, int requestCode) {
        this.activity = activity;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    public void requestDialog() {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.permission_needed,
                        permission.substring(permission.lastIndexOf('.') + 1)))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The user's answer reaches the activity's onRequestPermissionsResult
                        // under this same requestCode.
                        CommonMethods.requestRunTimePermission(activity, permission, requestCode);
                    }
                })
                .show();
    }
}
