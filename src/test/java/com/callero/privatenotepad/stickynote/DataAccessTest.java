/*
 * Calls every public DAO method against the SQLite database that AppTestBase rebuilds for each
 * test, including a connection with a cursor factory that records every cursor getNoteBooks opens.
 * The checks cover which creates and updates fail, what lookups return for missing rows, the order
 * and note counts of listed notebooks, and the deletes.
 */
package com.callero.privatenotepad.stickynote;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.callero.privatenotepad.stickynote.dao.NoteBookDAO;
import com.callero.privatenotepad.stickynote.dao.NotesDAO;
import com.callero.privatenotepad.stickynote.db.DataBaseContext;
import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Every public DAO method on a real SQLite database. */
public class DataAccessTest extends AppTestBase {

    private final NoteBookDAO books = NoteBookDAO.getInstance();
    private final NotesDAO notes = NotesDAO.getInstance();

    @Test
    public void notebookCallsCreateReadUpdateCountAndDelete() {
        NoteBookDTO work = addNotebook("Work", "blue_book", "pw");
        // Creating a second notebook with a name that already exists returns false.
        assertFalse(books.createNoteBook(DataBaseContext.getDBObject(1), work));
        work.setNoteBookPassword(null);
        work.setNoteBookName("Other");
        // A null password also makes the create return false, even with a new name.
        assertFalse(books.createNoteBook(DataBaseContext.getDBObject(1), work));

        NoteBookDTO byID = books.getNoteBookByNoteBookID(DataBaseContext.getDBObject(0), work.getNoteBookID());
        assertEquals("Work", byID.getNoteBookName());
        assertEquals("blue_book", byID.getNoteBookColor());
        assertEquals("pw", byID.getNoteBookPassword());
        // The ID lookup fills name, colour and password but leaves the ID at 0.
        assertEquals(0, byID.getNoteBookID());
        // A missing name gives back a DTO with a null name rather than null itself.
        assertNull(notebook("Missing").getNoteBookName());

        work.setNoteBookName("Job");
        work.setNoteBookPassword("");
        // An empty string is accepted as a password by the update, unlike null on create.
        assertTrue(books.updateNoteBookByNoteBookID(DataBaseContext.getDBObject(1), work));
        assertEquals(work.getNoteBookID(), notebook("Job").getNoteBookID());

        addNote(work.getNoteBookID(), "Text", "a", "x", "", "");
        addNote(work.getNoteBookID(), "Text", "b", "y", "", "");
        ArrayList<NoteBookDTO> all = books.getNoteBooks(DataBaseContext.getDBObject(0));
        assertEquals(2, all.size());
        // The default notebook comes first with no notes; Job second with the two notes just
        // added.
        assertEquals(0, all.get(0).getNotesCount());
        assertEquals(2, all.get(1).getNotesCount());

        books.deleteRecordByID(work.getNoteBookID(), DataBaseContext.getDBObject(1));
        assertEquals(1, books.getNoteBooks(DataBaseContext.getDBObject(0)).size());
    }

    @Test
    public void listingNotebooksClosesEveryCursorItOpens() {
        addNotebook("Work", "blue_book", "");
        final ArrayList<Cursor> opened = new ArrayList<>();
        // A second connection to the same file whose cursor factory records every cursor created
        // through it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("notes.db").getPath(),
                (database, driver, table, query) -> {
                    Cursor cursor = new SQLiteCursor(driver, table, query);
                    opened.add(cursor);
                    return cursor;
                }, SQLiteDatabase.OPEN_READWRITE);
        assertEquals(2, books.getNoteBooks(db).size());
        // Two notebooks cost three cursors here, and every one of them must be closed once
        // getNoteBooks returns.
        assertEquals(3, opened.size());
        for (Cursor cursor : opened) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void noteCallsCreateReadMoveUpdateCountAndDelete() {
        // An empty notes table gives a last ID of 0.
        assertEquals(0, notes.getLastNoteID(DataBaseContext.getDBObject(0)));
        NotesDTO first = addNote(1, "Text", "Same", "one", "", "01/01/2030-10:00");
        NotesDTO second = addNote(1, "Image", "Same", "", "/b.jpg", "");
        // The helper's IDs are consecutive, which shows getLastNoteID returned the newest row each
        // time.
        assertEquals(first.getNotesID() + 1, second.getNotesID());
        first.setNotesData(null);
        // Null data makes createNote return false.
        assertFalse(notes.createNote(DataBaseContext.getDBObject(1), first));

        // When two notes share a name, the lookup returns the one added later.
        assertEquals(second.getNotesID(), notes.getNoteByNoteName(DataBaseContext.getDBObject(0), "Same").getNotesID());
        NotesDTO byID = notes.getNoteByNotesID(DataBaseContext.getDBObject(0), first.getNotesID());
        assertEquals("one", byID.getNotesData());
        assertEquals("01/01/2030-10:00", byID.getNotifyDate());
        assertEquals(2, notes.getNotesCount(DataBaseContext.getDBObject(0), 1));

        second.setNoteBookID(5);
        // Moving a note only changes its notebook ID; the count and list for notebook 5 then find
        // it with its path intact.
        assertTrue(notes.updateNoteBookIDByNotesID(DataBaseContext.getDBObject(1), second));
        assertEquals(1, notes.getNotesCount(DataBaseContext.getDBObject(0), 5));
        assertEquals("/b.jpg", notesOf(5).get(0).getNotesPath());

        byID.setNotesName("Renamed");
        byID.setNotesData("two");
        assertTrue(notes.updateNoteByNotesID(DataBaseContext.getDBObject(1), byID));
        assertEquals("two", notes.getNoteByNoteName(DataBaseContext.getDBObject(0), "Renamed").getNotesData());
        byID.setNotifyDate(null);
        // A null notify date makes the update return false.
        assertFalse(notes.updateNoteByNotesID(DataBaseContext.getDBObject(1), byID));

        notes.deleteNotesByNoteBookID(5, DataBaseContext.getDBObject(1));
        assertTrue(notesOf(5).isEmpty());
        // Deleting notebook 5's notes leaves notebook 1's; deleting the first note by ID then
        // empties notebook 1.
        notes.deleteRecordByNoteID(first.getNotesID(), DataBaseContext.getDBObject(1));
        assertEquals(0, notes.getNotesCount(DataBaseContext.getDBObject(0), 1));
    }
}
