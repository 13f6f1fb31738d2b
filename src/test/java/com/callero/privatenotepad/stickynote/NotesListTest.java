/*
 * Drives one notebook's notes list under Robolectric. It checks that each note type opens its own
 * editor, that an edited title shows once the list resumes, and that adding and deleting notes
 * work end to end. openNotebook stores the new notebook in the shared book field and returns a
 * controller that has not been set up. Each test can therefore store notes before setup runs and
 * then read them back through the list adapter. Deletion is checked in the list, in stored notes,
 * on disk and in the alarm manager.
 */
package com.callero.privatenotepad.stickynote;

import android.app.AlarmManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A notebook's notes list, opening, adding and deleting its notes. */
public class NotesListTest extends AppTestBase {

    /**
     * Set by openNotebook, so every test must call it before reading the notebook ID.
     */
    private NoteBookDTO book;

    /**
     * Returns the controller without creating the activity, so notes added before setup() are
     * already stored when the screen first loads its list.
     */
    private ActivityController<CreatedAllNotesActvity> openNotebook() {
        book = addNotebook("Home", "purple_book", "");
        Intent intent = new Intent(app, CreatedAllNotesActvity.class)
                .putExtra(str(R.string.note_book_id_key), book.getNoteBookID())
                .putExtra(str(R.string.note_book_name_key), "Home")
                .putExtra(str(R.string.note_book_color_key), "purple_book");
        return Robolectric.buildActivity(CreatedAllNotesActvity.class, intent);
    }

    /**
     * Passing a null convertView inflates a fresh row, so the text comes from the adapter's
     * current data and not from a recycled view.
     */
    private static String rowName(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.note_name_tv)).getText().toString();
    }

    @Test
    public void notesOpenInTheirEditorAndAnEditedTitleShowsOnReturn() {
        // The notes are stored after openNotebook but before setup, which is when the screen is
        // created and reads them.
        ActivityController<CreatedAllNotesActvity> controller = openNotebook();
        addNote(book.getNoteBookID(), str(R.string.text), "Shopping", "milk", "", "");
        addNote(book.getNoteBookID(), str(R.string.image), "Photo", "", "/p.jpg", "");
        addNote(book.getNoteBookID(), str(R.string.audio), "Memo", "", "/m.wav", "02/03/2030-08:15");
        CreatedAllNotesActvity screen = controller.setup().get();
        ListView list = screen.findViewById(R.id.notes_lv);
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is the audio note, and its background must be the notebook's purple_book color.
        assertEquals(app.getColor(R.color.purple_book),
                ((ColorDrawable) list.getAdapter().getView(2, null, list).getBackground()).getColor());

        // Image and audio rows open their own editors, and the audio editor also receives the
        // stored path and reminder string.
        tapItem(list, 1, false);
        assertEquals(CreateCameraNote.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        tapItem(list, 2, false);
        Intent voice = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateVoiceNote.class.getName(), voice.getComponent().getClassName());
        assertEquals("/m.wav", voice.getStringExtra(str(R.string.notes_path_key)));
        assertEquals("02/03/2030-08:15", voice.getStringExtra(str(R.string.notes_reminder_key)));

        tapItem(list, 0, false);
        CreateNewNote editor = startNext(screen, CreateNewNote.class);
        assertEquals("Shopping", ((TextView) editor.findViewById(R.id.newnote_et)).getText().toString());
        assertEquals("milk", ((TextView) editor.findViewById(R.id.new_note)).getText().toString());
        type(editor, R.id.newnote_et, "Groceries");
        click(editor, R.id.save_ib);
        // Pausing and resuming makes the list reload, so the saved title replaces the old one in
        // row 0. The stored count staying at 3 shows the save updated the note and did not add
        // another.
        controller.pause().resume();
        assertEquals("Groceries", rowName(screen.<ListView>findViewById(R.id.notes_lv), 0));
        assertEquals(3, notesOf(book.getNoteBookID()).size());
    }

    @Test
    public void addPutsANoteInThisNotebookAndDeleteRemovesRowFileAndAlarm() throws Exception {
        ActivityController<CreatedAllNotesActvity> controller = openNotebook().setup();
        CreatedAllNotesActvity screen = controller.get();
        // Starting from an empty notebook means get(0) below is the note just saved through the
        // add button.
        assertEquals(0, screen.<ListView>findViewById(R.id.notes_lv).getAdapter().getCount());
        click(screen, R.id.addnote_ib);
        CreateNewNote editor = startNext(screen, CreateNewNote.class);
        type(editor, R.id.newnote_et, "Idea");
        type(editor, R.id.new_note, "text");
        click(editor, R.id.save_ib);
        assertEquals("Idea", notesOf(book.getNoteBookID()).get(0).getNotesName());

        // A real file and a scheduled alarm give the delete step something it must remove on disk
        // and in the alarm manager.
        File audio = new File(app.getExternalFilesDir(null), "memo.wav");
        assertTrue(audio.createNewFile());
        NotesDTO memo = addNote(book.getNoteBookID(), str(R.string.audio), "Memo", "", audio.getPath(), "01/01/2030-10:00");
        CommonMethods.checkAlarmUpdateOrNot(app, true, memo);
        // Resuming reloads the list, so the note stored directly appears as row 1.
        controller.pause().resume();
        ListView list = screen.findViewById(R.id.notes_lv);
        assertEquals(2, list.getAdapter().getCount());
        // Acting on row 1, the audio note, must drop it from the adapter and from storage, delete
        // its file and leave no alarm scheduled.
        tapItem(list, 1, true);
        chooseOption(1);
        assertEquals(1, screen.<ListView>findViewById(R.id.notes_lv).getAdapter().getCount());
        assertEquals(1, notesOf(book.getNoteBookID()).size());
        assertFalse(audio.exists());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
