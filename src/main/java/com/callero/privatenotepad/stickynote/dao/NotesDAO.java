package com.callero.privatenotepad.stickynote.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.callero.privatenotepad.stickynote.db.DBHanlder;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;

import java.util.ArrayList;

/**
 * Notes table access. Most methods close the database they are given, but getLastNoteID and
 * getNotesCount leave it open.
 */
public class NotesDAO {

    private NotesDTO notesDTO = null;
    private static NotesDAO notesDAO;

    private NotesDAO() {

    }

    public static NotesDAO getInstance() {
        if (notesDAO == null) {
            notesDAO = new NotesDAO();
        }
        return notesDAO;
    }

    /**
     * this method is used to create the note in note book
     *
     * @param sqliteDB database object
     * @param notesDto NotesDTO
     * @return true if the record was inserted
     */

    public boolean createNote(SQLiteDatabase sqliteDB, NotesDTO notesDto) {
        try {
            // notes_id is omitted. As INTEGER PRIMARY KEY it is the rowid, so SQLite assigns it.
            // Every value must be non-null even though several columns allow NULL; otherwise
            // bindString throws and false is returned.
            String qry = "INSERT INTO " + DBHanlder.NOTES_TABLE + " (notes_type, notes_name, notes_data, notes_path, created_date, notify_date, notebook_id) VALUES (?,?,?,?,?,?,?)";
            SQLiteStatement qryStatement = sqliteDB.compileStatement(qry);
            qryStatement.bindString(1, notesDto.getNotesType());
            qryStatement.bindString(2, notesDto.getNotesName());
            qryStatement.bindString(3, notesDto.getNotesData());
            qryStatement.bindString(4, notesDto.getNotesPath());
            qryStatement.bindString(5, notesDto.getCreatedDate());
            qryStatement.bindString(6, notesDto.getNotifyDate());
            qryStatement.bindLong(7, notesDto.getNoteBookID());
            qryStatement.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            // Closes the handle, so reading the new id with getLastNoteID needs a fresh one.
            sqliteDB.close();
        }
        return true;

    }

    /**
     * this method is used to get the highest note id
     *
     * @param sqliteDB database object
     * @return last note id, or 0
     */
    public int getLastNoteID(SQLiteDatabase sqliteDB) {
        // On an empty table MAX returns one NULL row, which getInt reads as 0.
        String qry = "SELECT MAX(notes_id)" + " " + " FROM" + "  " + DBHanlder.NOTES_TABLE;
        Cursor cursor = sqliteDB.rawQuery(qry, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e("dbError-->>", e.toString());
        } finally {
            cursor.close();
        }
        return 0;
    }


    /**
     * this method returns the note DTo values from note name
     *
     * @param sqLiteDatabase database object
     * @param notesname      note name
     * @return NotesDTO object
     */
    public NotesDTO getNoteByNoteName(SQLiteDatabase sqLiteDatabase, String notesname) {

        Log.e("sql-->>", sqLiteDatabase.toString());
        NotesDTO notesDto = new NotesDTO();
        // notes_name is not unique. With several matches the loop leaves the last row's values in
        // the DTO.
        String qry = "SELECT * FROM " + DBHanlder.NOTES_TABLE + " where " + "notes_name" + " = " + "?";
        Cursor cursor = sqLiteDatabase.rawQuery(qry, new String[]{notesname});
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Indexes follow the CREATE order: 0 notes_id, 1 type, 2 name, 3 data, 4 path,
                    // 5 created_date, 6 notify_date, 7 notebook_id. created_date is not read.
                    notesDto.setNotesType(cursor.getString(1));
                    notesDto.setNotesName(cursor.getString(2));
                    notesDto.setNotesData(cursor.getString(3));
                    notesDto.setNotesPath(cursor.getString(4));
                    notesDto.setNotifyDate(cursor.getString(6));
                    notesDto.setNoteBookID(cursor.getInt(7));
                    notesDto.setNotesID(cursor.getInt(0));

                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            Log.e("dbError-->>", e.toString());
        }
        return notesDto;
    }

    /**
     * this method is used to get the note DTO values from note id
     *
     * @param sqLiteDatabase database object
     * @param notesid        note ID
     * @return NotesDTO object
     */
    public NotesDTO getNoteByNotesID(SQLiteDatabase sqLiteDatabase, int notesid) {

        Log.e("sql-->>", sqLiteDatabase.toString());
        NotesDTO notesDto = new NotesDTO();
        // The quoted id still matches the integer column through SQLite type affinity. With no
        // match, a DTO with default fields is returned.
        String qry = "SELECT * FROM " + DBHanlder.NOTES_TABLE + " where " + "notes_id" + " = " + "'" + notesid + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(qry, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    notesDto.setNotesType(cursor.getString(1));
                    notesDto.setNotesName(cursor.getString(2));
                    notesDto.setNotesData(cursor.getString(3));
                    notesDto.setNotesPath(cursor.getString(4));
                    notesDto.setNotifyDate(cursor.getString(6));
                    notesDto.setNoteBookID(cursor.getInt(7));
                    notesDto.setNotesID(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            Log.e("dbError-->>", e.toString());
        }
        return notesDto;
    }

    /**
     * this method is used to get the note dto list
     *
     * @param sqLiteDatabase database object
     * @param notebookid     notebook ID
     * @param colorCode      color code string
     * @return NotesDTO object list
     */
    public ArrayList<NotesDTO> getNotesByNoteBookID(SQLiteDatabase sqLiteDatabase, int notebookid, String colorCode) {

        Log.e("sql-->>", sqLiteDatabase.toString());
        ArrayList<NotesDTO> notesDTOList = new ArrayList<>();
        // Returns an empty list when the notebook has no notes.
        String qry = "SELECT * FROM " + DBHanlder.NOTES_TABLE + " where " + "notebook_id" + " = " + "'" + notebookid + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(qry, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    NotesDTO notesDto = new NotesDTO();
                    notesDto.setNotesType(cursor.getString(1));
                    notesDto.setNotesName(cursor.getString(2));
                    notesDto.setNotesData(cursor.getString(3));
                    notesDto.setNotesPath(cursor.getString(4));
                    notesDto.setNotifyDate(cursor.getString(6));
                    notesDto.setNoteBookID(cursor.getInt(7));
                    notesDto.setNotesID(cursor.getInt(0));
                    // Color is not stored per note. Every note in the list gets the colorCode the
                    // caller passes.
                    notesDto.setNoteColorCode(colorCode);
                    notesDTOList.add(notesDto);
                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            Log.e("dbError-->>", e.toString());
        }
        return notesDTOList;
    }


    /**
     * this method is used for to get the notes count from notebook id
     *
     * @param sqLiteDatabase database object
     * @param notebookid     notebook id
     * @return Notes count
     */
    public int getNotesCount(SQLiteDatabase sqLiteDatabase, int notebookid) {
        // Counts by fetching every matching row, so getCount gives 0 when nothing matches.
        String qry = "SELECT * from" + " " + DBHanlder.NOTES_TABLE + " where " + "notebook_id" + " = " + "'" + notebookid + "'";

        Cursor cursor = sqLiteDatabase.rawQuery(qry, null);

        try {

            return cursor.getCount();
        } catch (Exception e) {
            Log.e("dbError-->>", e.toString());
        } finally {
            cursor.close();
        }

        return 0;
    }

    /**
     * this method is used to update the notes record values
     *
     * @param sqLiteDatabase database object
     * @param notesDto       NotesDTO Object
     * @return true if the record was updated
     */
    public boolean updateNoteByNotesID(SQLiteDatabase sqLiteDatabase, NotesDTO notesDto) {

        try {
            // created_date is not in the SET list, so it keeps the value it got at insert. Returns
            // true even if no row has that notes_id.
            String qry = "UPDATE " + DBHanlder.NOTES_TABLE + " SET " + "notes_type" + "=?," + "notes_name" + "=?," + "notes_data" + "=?," + "notes_path" + "=?," + "notify_date" + "=?," + "notebook_id" + "=? " + " where " + "notes_id" + "=?";
            SQLiteStatement updateQry = sqLiteDatabase.compileStatement(qry);
            // bindString rejects null, so a null data, path or notify date makes the update return
            // false, even though those columns accept NULL.
            updateQry.bindString(1, notesDto.getNotesType());
            updateQry.bindString(2, notesDto.getNotesName());
            updateQry.bindString(3, notesDto.getNotesData());
            updateQry.bindString(4, notesDto.getNotesPath());
            updateQry.bindString(5, notesDto.getNotifyDate());
            updateQry.bindLong(6, notesDto.getNoteBookID());
            updateQry.bindLong(7, notesDto.getNotesID());
            updateQry.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            sqLiteDatabase.close();
        }
        return true;
    }
    /**
     * this method is used to update the notebook id values
     *
     * @param sqLiteDatabase database object
     * @param notesDto       NotesDTO Object
     * @return true if the record was updated
     */

    public boolean updateNoteBookIDByNotesID(SQLiteDatabase sqLiteDatabase, NotesDTO notesDto) {

        try {
            // Moves a note to another notebook; all other columns stay unchanged.
            String qry = "UPDATE " + DBHanlder.NOTES_TABLE + " SET " + "notebook_id" + "=? " + " where " + "notes_id" + "=?";
            SQLiteStatement updateQry = sqLiteDatabase.compileStatement(qry);

            updateQry.bindLong(1, notesDto.getNoteBookID());
            updateQry.bindLong(2, notesDto.getNotesID());
            updateQry.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            sqLiteDatabase.close();
        }
        return true;
    }

    /**
     * this method is used to delete the notes records from notebook id
     *
     * @param noteBookid     notebook id
     * @param sqLiteDatabase database object
     */

    public void deleteNotesByNoteBookID(int noteBookid, SQLiteDatabase sqLiteDatabase) {

        try {
            // Removes every note of a notebook. Pair this with NoteBookDAO.deleteRecordByID, each
            // with its own handle, since both close it.
            String qry = "DELETE FROM " + DBHanlder.NOTES_TABLE + " where " + "notebook_id" + "=?";
            SQLiteStatement deleteQry = sqLiteDatabase.compileStatement(qry);
            deleteQry.bindLong(1, noteBookid);
            deleteQry.execute();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }
    }
    /**
     * this method is used to delete the note
     *
     * @param noteid         note id
     * @param sqLiteDatabase database object
     */
    public void deleteRecordByNoteID(int noteid, SQLiteDatabase sqLiteDatabase) {
        try {
            // Errors are only printed, and deleting a missing id is not reported.
            String qry = "DELETE FROM " + DBHanlder.NOTES_TABLE + " where " + "notes_id" + "=?";
            SQLiteStatement deleteQry = sqLiteDatabase.compileStatement(qry);
            deleteQry.bindLong(1, noteid);
            deleteQry.execute();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            sqLiteDatabase.close();
        }

    }
}
