package com.callero.privatenotepad.stickynote.utils;

/**
 * What AllDiaryListActivity does once a notebook's password is accepted.
 */
public class Constants {
    public static final int CONSTANT_MOVE_TO_NOTES_ACTIVITY = 1;
    public static final int CONSTANT_MOVE_TO_EDIT_NOTEBOOK_ACTIVITY = 2;
    public static final int CONSTANT_READY_TO_DELETE_NOTEBOOK = 3;
}
