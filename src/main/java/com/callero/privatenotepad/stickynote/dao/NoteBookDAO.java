/*
 * Reads and writes rows of the notebook table through one lazily created NoteBookDAO instance.
 * Each public method takes an SQLiteDatabase from the caller, runs its statement or query against
 * DBHanlder.NOTEBOOK_TABLE, and closes that database before returning, so every call needs a
 * freshly obtained database object. Writes use compiled statements with bound values and report
 * failure as false or only by logging. Reads copy cursor columns by position into NoteBookDTO
 * objects, and getNoteBooks also attaches each notebook's note count from DBHanlder.NOTES_TABLE.
 */
package com.callero.privatenotepad.stickynote.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.callero.privatenotepad.stickynote.db.DBHanlder;
import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;

import java.util.ArrayList;

public class NoteBookDAO {

    private NoteBookDTO notebookDTO = null;
    /**
     * Shared instance handed out by getInstance; the constructor is private, so every caller gets
     * this one object.
     */
    private static NoteBookDAO notebookDAO;

    private NoteBookDAO() {

    }

    public static NoteBookDAO getInstance() {
        if (notebookDAO == null) {
            notebookDAO = new NoteBookDAO();
        }
        return notebookDAO;
    }

    /**
     * this method is used to insert the new note book record
     *
     * @param sqliteDB     database object
     * @param notebookDTO NotebookBookDTO
     * @return true if the record was inserted
     */
    public boolean createNoteBook(SQLiteDatabase sqliteDB, NoteBookDTO notebookDTO) {

        try {
            // notebook_id is left out so SQLite assigns it. notebook_name is UNIQUE in the schema,
            // so inserting an existing name throws a constraint exception and the method returns
            // false; a null name, color or password makes bindString throw and also yields false.
            String qry = "INSERT INTO " + DBHanlder.NOTEBOOK_TABLE + " (notebook_name, notebook_color, password) VALUES (?,?,?)";
            SQLiteStatement qryStatement = sqliteDB.compileStatement(qry);
            qryStatement.bindString(1, notebookDTO.getNoteBookName());
            qryStatement.bindString(2, notebookDTO.getNoteBookColor());
            qryStatement.bindString(3, notebookDTO.getNoteBookPassword());
            qryStatement.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and the failure path, so the database is closed whatever
            // the result.
            sqliteDB.close();
        }
        return true;
    }

    /**
     * this method is returns the NoteBookDTO from note book name
     *
     * @param sqLiteDatabase database object
     * @param notebookname   note book name
     * @return NotebookBookDTO object
     */
    public NoteBookDTO getNoteBookByName(SQLiteDatabase sqLiteDatabase, String notebookname) {

        Log.e("sql-->>", sqLiteDatabase.toString());
        NoteBookDTO notebookDTO = new NoteBookDTO();
        // The name is a bound argument. Because notebook_name is UNIQUE, at most one row matches;
        // with no match the new DTO is returned with nothing set from the table.
        String qry = "SELECT * FROM " + DBHanlder.NOTEBOOK_TABLE + " where " + "notebook_name" + " =?";
        Cursor cursor = sqLiteDatabase.rawQuery(qry, new String[]{notebookname});
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Columns are read by position in the order of the CREATE TABLE query: 0
                    // notebook_id, 1 notebook_name, 2 notebook_color, 3 password.
                    notebookDTO.setNoteBookID(cursor.getInt(0));
                    notebookDTO.setNoteBookName(cursor.getString(1));
                    notebookDTO.setNoteBookColor(cursor.getString(2));
                    notebookDTO.setNoteBookPassword(cursor.getString(3));

                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            Log.e("dbError-->>", e.toString());
        }
        return notebookDTO;
    }

    /**
     * this method is returns the NoteBookDTO from note book id
     *
     * @param sqLiteDatabase database object
     * @param notebookid     note book id
     * @return NotebookBookDTO object
     */
    public NoteBookDTO getNoteBookByNoteBookID(SQLiteDatabase sqLiteDatabase, int notebookid) {

        Log.e("sql-->>", sqLiteDatabase.toString());
        NoteBookDTO notebookDTO = new NoteBookDTO();
        // The id is concatenated as a quoted literal; for id 5 the clause reads notebook_id ='5',
        // and SQLite converts that text to an integer when comparing with the integer column, so
        // it still matches.
        String qry = "SELECT * FROM " + DBHanlder.NOTEBOOK_TABLE + " where " + "notebook_id" + " =" + "'" + notebookid + "'";
        Cursor cursor = sqLiteDatabase.rawQuery(qry, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    // Only name, color and password are copied; the DTO's ID is not set from the
                    // row, so callers needing it must keep the id they passed.
                    notebookDTO.setNoteBookName(cursor.getString(1));
                    notebookDTO.setNoteBookColor(cursor.getString(2));
                    notebookDTO.setNoteBookPassword(cursor.getString(3));

                } while (cursor.moveToNext());
            }
            cursor.close();
            sqLiteDatabase.close();
        } catch (Exception e) {
            Log.e("dbError-->>", e.toString());
        }
        return notebookDTO;
    }

    /**
     * this method is used to get the notebooks records
     *
     * @param sqLiteDatabase database object
     * @return notebooks with their notes count
     */
    public ArrayList<NoteBookDTO> getNoteBooks(SQLiteDatabase sqLiteDatabase) {

        Log.e("sql-->>", sqLiteDatabase.toString());
        ArrayList<NoteBookDTO> noteBookDTOList = new ArrayList<>();
        // First pass turns every notebook row into a DTO; an empty table gives an empty list.
        String qry = "SELECT * FROM " + DBHanlder.NOTEBOOK_TABLE + " ";
        Cursor cursor = sqLiteDatabase.rawQuery(qry, null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    NoteBookDTO notebookDTO = new NoteBookDTO();
                    notebookDTO.setNoteBookID(cursor.getInt(0));
                    notebookDTO.setNoteBookName(cursor.getString(1));
                    notebookDTO.setNoteBookColor(cursor.getString(2));
                    notebookDTO.setNoteBookPassword(cursor.getString(3));
                    noteBookDTOList.add(notebookDTO);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("dbError-->>", e.toString());
        }

        // Second pass runs one count query per notebook. The outer cursor and the database stay
        // open until this loop ends, which is why both are closed only afterward.
        for (int i = 0; i < noteBookDTOList.size(); i++) {

            // count() always yields one row, so a notebook with no notes gets 0; for notebook 3
            // with two notes, notebook_id='3' gives 2.
            String countQry = "SELECT count(" + "notebook_id" + ") FROM " + DBHanlder.NOTES_TABLE + " where " + "notebook_id" + "=" + "'" + noteBookDTOList.get(i).getNoteBookID() + "'";

            Cursor countCursor = sqLiteDatabase.rawQuery(countQry, null);
            try {
                if (countCursor.moveToFirst()) {
                    do {
                        noteBookDTOList.get(i).setNotesCount(countCursor.getInt(0));
                    } while (countCursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e("dbError-->>", e.toString());
            } finally {
                countCursor.close();
            }
        }
        cursor.close();
        sqLiteDatabase.close();
        return noteBookDTOList;
    }

    /**
     * this method is used for the update the notebook name, color and password
     *
     * @param sqliteDB             database object
     * @param notebookDTO Notebook name, color and password
     * @return true if the record was updated
     */
    public boolean updateNoteBookByNoteBookID(SQLiteDatabase sqliteDB, NoteBookDTO notebookDTO) {
        try {
            // If no row has the id, nothing changes and true is still returned; renaming to
            // another notebook's existing name breaks the UNIQUE constraint and returns false.
            String qry = "UPDATE " + DBHanlder.NOTEBOOK_TABLE + " SET " + "notebook_name" + "=?," + "notebook_color" + "=?," + "password" + "=?" + " where " + "notebook_id" + "=?";
            SQLiteStatement updateQry = sqliteDB.compileStatement(qry);
            updateQry.bindString(1, notebookDTO.getNoteBookName());
            updateQry.bindString(2, notebookDTO.getNoteBookColor());
            updateQry.bindString(3, notebookDTO.getNoteBookPassword());
            updateQry.bindLong(4, notebookDTO.getNoteBookID());
            updateQry.execute();
        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            sqliteDB.close();
        }
        return true;
    }

    /**
     * this method is used for to delete the notebook record
     *
     * @param notebookID notebook id
     * @param sqliteDB   database object
     */
    public void deleteRecordByID(int notebookID, SQLiteDatabase sqliteDB) {
        try {
            // Only the notebook row is removed; its notes stay unless
            // NotesDAO.deleteNotesByNoteBookID is also called with the same id. Failures are
            // printed, not reported.
            String qry = "DELETE FROM " + DBHanlder.NOTEBOOK_TABLE + " where " + "notebook_id" + "=?";
            SQLiteStatement deleteQry = sqliteDB.compileStatement(qry);
            deleteQry.bindLong(1, notebookID);
            deleteQry.execute();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {
            sqliteDB.close();
        }

    }


}
