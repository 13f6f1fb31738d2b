/*
 * Exercises the text-note editor. It covers validation before saving, saving into the default
 * notebook, reminders set through the date and time dialogs, exporting, and the buttons that
 * switch to the camera and voice editors. Tests open the editor either from the notebook grid or
 * directly through start, passing null for a new note or editIntent for a stored one. A reminder
 * is followed through the alarm manager, the firing of its pending intent and the resulting
 * notification, then cancelled by turning it off during an edit.
 */
package com.callero.privatenotepad.stickynote;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Text notes, reminders and switching the note type. */
public class TextNoteTest extends AppTestBase {

    @Test
    public void newTextNoteFromTheGridNeedsTitleAndBodyAndGoesToTheDefaultNotebook() {
        // The grid screen stays alive so that its notebook counts can be read again after the
        // save.
        ActivityController<AllDiaryListActivity> launcher = Robolectric.buildActivity(AllDiaryListActivity.class).setup();
        click(launcher.get(), R.id.addnote_ib);
        CreateNewNote editor = startNext(launcher.get(), CreateNewNote.class);
        // Each failed save shows its own toast and keeps the editor open; the title is checked
        // before the body.
        click(editor, R.id.save_ib);
        assertEquals(str(R.string.please_enter_note_name), toast());
        type(editor, R.id.newnote_et, "Groceries");
        click(editor, R.id.save_ib);
        assertEquals(str(R.string.empty_note_cannot_save), toast());
        type(editor, R.id.new_note, "milk, eggs");
        click(editor, R.id.save_ib);
        assertTrue(editor.isFinishing());

        // A note created from the grid, with no notebook chosen, lands in the notebook named by
        // R.string.default_txt.
        NoteBookDTO defaultBook = notebook(str(R.string.default_txt));
        NotesDTO saved = notesOf(defaultBook.getNoteBookID()).get(0);
        assertEquals("Groceries", saved.getNotesName());
        assertEquals("milk, eggs", saved.getNotesData());
        assertEquals(str(R.string.text), saved.getNotesType());
        // Resuming refreshes the grid; the default notebook is grid item 0, and its count label
        // must read Notes: 1.
        launcher.pause().resume();
        GridView grid = launcher.get().findViewById(R.id.notebooks_gridview);
        assertEquals("Notes: 1", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.notes_count)).getText());
    }

    /**
     * setCurrentHour and setCurrentMinute are deprecated TimePicker calls, which is why the
     * warning is suppressed.
     */
    @Test
    @SuppressWarnings("deprecation")
    public void reminderPickedThroughThePickersSchedulesNotifiesAndIsCancelledWhenTurnedOff() throws Exception {
        CreateNewNote editor = start(CreateNewNote.class, null);
        type(editor, R.id.newnote_et, "Dentist");
        type(editor, R.id.new_note, "bring card");
        click(editor, R.id.reminder_ib);
        click(editor, R.id.date_tv);
        // DatePicker months count from zero, so month 5 is June and the stored date becomes
        // 15/06/2031.
        Dialog dialog = latestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2031, 5, 15);
        dialog.findViewById(R.id.ok_btn).performClick();
        click(editor, R.id.time_tv);
        dialog = latestDialog();
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(9);
        ((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(30);
        dialog.findViewById(R.id.ok_btn).performClick();
        click(editor, R.id.save_ib);

        NotesDTO saved = notesOf(notebook(str(R.string.default_txt)).getNoteBookID()).get(0);
        // The stored reminder is day/month/year, a dash, then 24-hour time.
        assertEquals("15/06/2031-09:30", saved.getNotifyDate());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The expected trigger is the same moment parsed in the default locale and time zone, so
        // 09:30 local time on 15 June 2031 must be the alarm time.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).parse("15/06/2031 09:30").getTime(),
                alarm.triggerAtTime);
        // Sending the pending intent and idling delivers the alarm. The notification is posted
        // under the note's ID and carries the note's title.
        alarm.operation.send();
        idle();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("Dentist", shadowOf(notifications).getNotification(saved.getNotesID())
                .extras.getString(android.app.Notification.EXTRA_TITLE));

        CreateNewNote edit = start(CreateNewNote.class, editIntent(saved));
        // On a note that already has a reminder, tapping the reminder button turns it off. Saving
        // must then cancel the alarm and store an empty notify date.
        click(edit, R.id.reminder_ib);
        click(edit, R.id.save_ib);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("", notesOf(saved.getNoteBookID()).get(0).getNotifyDate());
    }

    @Test
    public void exportNeedsASavedNoteThenSendsTitleAndBody() {
        CreateNewNote editor = start(CreateNewNote.class, null);
        // An unsaved note cannot be exported; only a toast results.
        click(editor, R.id.menu_ib);
        assertEquals(str(R.string.please_save_the_note_before_export_it), toast());

        NotesDTO note = addNote(1, str(R.string.text), "Poem", "roses", "", "");
        CreateNewNote edit = start(CreateNewNote.class, editIntent(note));
        click(edit, R.id.menu_ib);
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does; the
        // send intent's subject and text are the note's title and body.
        Intent send = shadowOf(edit).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Poem", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("roses", send.getStringExtra(Intent.EXTRA_TEXT));
        // No interstitial loads, so back leaves the screen.
        click(edit, R.id.back_ib);
        assertTrue(edit.isFinishing());
    }

    @Test
    public void switchButtonsOpenTheOtherEditorsForTheSameNotebook() {
        // Row s lists the two buttons on screens[s] that lead to the other two editors; each
        // editor's own type is left out.
        int[][] buttons = {{R.id.addcameranote_ib, R.id.addvoicenote_ib}, {R.id.addnote_ib, R.id.addvoicenote_ib},
                {R.id.addnote_ib, R.id.addcameranote_ib}};
        Class<?>[] screens = {CreateNewNote.class, CreateCameraNote.class, CreateVoiceNote.class};
        for (int s = 0; s < screens.length; s++) {
            for (int button : buttons[s]) {
                // A fresh screen is started for every button because the click finishes it.
                // Notebook ID 7 must reach the next editor unchanged, so six launches are checked
                // in all.
                Intent intent = new Intent().putExtra(str(R.string.updating_key), false)
                        .putExtra(str(R.string.note_book_id_key), 7);
                android.app.Activity screen = start(screens[s].asSubclass(android.app.Activity.class), intent);
                click(screen, button);
                Intent next = shadowOf(screen).getNextStartedActivity();
                Class<?> expected = button == R.id.addnote_ib ? CreateNewNote.class
                        : button == R.id.addcameranote_ib ? CreateCameraNote.class : CreateVoiceNote.class;
                assertEquals(expected.getName(), next.getComponent().getClassName());
                assertEquals(7, next.getIntExtra(str(R.string.note_book_id_key), -1));
                assertTrue(screen.isFinishing());
            }
        }
    }
}
