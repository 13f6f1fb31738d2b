package com.callero.privatenotepad.stickynote.utils;

import android.app.Dialog;
import android.widget.TextView;

/**
 * Told by the password pop-up when its button is pressed, with the password entered.
 */
public interface CustomOnClickListener {
    void customClickListener(int id, String password, TextView invalidTV, Dialog dialog);
}
