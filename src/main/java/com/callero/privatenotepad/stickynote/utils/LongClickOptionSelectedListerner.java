package com.callero.privatenotepad.stickynote.utils;

import android.app.Dialog;
import android.widget.ListView;

/**
 * Told which option (R.id.pop_up_edit_row or R.id.pop_up_delete_row) of the long-press pop-up was
 * chosen.
 */
public interface LongClickOptionSelectedListerner {
    void longClickOptionSelected(Dialog dialog, int option, ListView popUp_lv);
}
