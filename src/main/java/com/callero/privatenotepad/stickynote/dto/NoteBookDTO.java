/*
 * Plain holder for one notebook's values, with no logic of its own.
 */
package com.callero.privatenotepad.stickynote.dto;

/**
 * One row of the notebook table, with the count of its notes.
 */
public class NoteBookDTO {

    private int noteBookID;
    private String noteBookName;
    /**
     * DiaryListAdp resolves this name with getIdentifier against the app's colour resources.
     */
    private String noteBookColor;
    private String noteBookPassword;
    /**
     * Shown in each grid cell through the notes_count format string.
     */
    private int notesCount;

    public int getNoteBookID() {
        return noteBookID;
    }

    public void setNoteBookID(int noteBookID) {
        this.noteBookID = noteBookID;
    }

    public String getNoteBookName() {
        return noteBookName;
    }

    public void setNoteBookName(String noteBookName) {
        this.noteBookName = noteBookName;
    }

    public String getNoteBookColor() {
        return noteBookColor;
    }

    public void setNoteBookColor(String noteBookColor) {
        this.noteBookColor = noteBookColor;
    }

    public String getNoteBookPassword() {
        return noteBookPassword;
    }

    public void setNoteBookPassword(String noteBookPassword) {
        this.noteBookPassword = noteBookPassword;
    }

    public int getNotesCount() {
        return notesCount;
    }

    public void setNotesCount(int notesCount) {
        this.notesCount = notesCount;
    }
}
