package com.callero.privatenotepad.stickynote.utils;

import android.app.Dialog;
import android.widget.TextView;

/**
 * Told the value picked in a date or time picker dialog, formatted, and the view it is for.
 */
public interface DateOrTimePickerInterface {
    void setDateDialogListener(Dialog dialog, String value, TextView tv);
}
