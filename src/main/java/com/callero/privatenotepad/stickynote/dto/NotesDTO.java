/*
 * Plain holder for a note that passes between the list screen, the editors and the reminder
 * helpers, with no logic of its own.
 */
package com.callero.privatenotepad.stickynote.dto;

/**
 * One row of the notes table; the colour code is the notebook's, not stored per note.
 */
public class NotesDTO {

    /**
     * Also serves as the reminder's PendingIntent request code and as its notification id.
     */
    private int notesID;
    /**
     * Compared with the image and audio strings to pick the editor; any other value opens the text
     * editor.
     */
    private String notesType;
    private String notesName;
    private String notesData;
    /**
     * File of a camera or voice note, deleted along with the note; a null or empty path is
     * skipped.
     */
    private String notesPath;
    private String createdDate;
    /**
     * Parsed with date_format, a hyphen and time_format when a reminder is scheduled; a value that
     * fails to parse sets no alarm.
     */
    private String notifyDate;
    private int noteBookID;
    /**
     * A colour resource name, resolved with getIdentifier when the row is drawn.
     */
    private String noteColorCode;

    public int getNotesID() {
        return notesID;
    }

    public void setNotesID(int notesID) {
        this.notesID = notesID;
    }

    public String getNotesType() {
        return notesType;
    }

    public void setNotesType(String notesType) {
        this.notesType = notesType;
    }

    public String getNotesName() {
        return notesName;
    }

    public void setNotesName(String notesName) {
        this.notesName = notesName;
    }

    public String getNotesData() {
        return notesData;
    }

    public void setNotesData(String notesData) {
        this.notesData = notesData;
    }

    public String getNotesPath() {
        return notesPath;
    }

    public void setNotesPath(String notesPath) {
        this.notesPath = notesPath;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getNotifyDate() {
        return notifyDate;
    }

    public void setNotifyDate(String notifyDate) {
        this.notifyDate = notifyDate;
    }

    public int getNoteBookID() {
        return noteBookID;
    }

    public void setNoteBookID(int noteBookID) {
        this.noteBookID = noteBookID;
    }

    public String getNoteColorCode() {
        return noteColorCode;
    }

    public void setNoteColorCode(String noteColorCode) {
        this.noteColorCode = noteColorCode;
    }
}
