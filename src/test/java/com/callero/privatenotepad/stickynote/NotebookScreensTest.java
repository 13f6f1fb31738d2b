/*
 * Drives the notebook grid and the create and edit form under Robolectric, with rows set up
 * through the DAOs when a test needs them. The default notebook is always at grid position 0, so
 * added notebooks are at 1. A protected notebook opens, edits or deletes only after its password
 * pop-up; deleting also removes its notes, their files and their alarms. The last test writes a
 * version-1 database by hand and checks that opening it turns stored colour numbers into colour
 * names.
 */
package com.callero.privatenotepad.stickynote;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.callero.privatenotepad.stickynote.dao.NoteBookDAO;
import com.callero.privatenotepad.stickynote.db.DataBaseContext;
import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notebook grid, creating, editing, deleting, passwords, upgrade. */
public class NotebookScreensTest extends AppTestBase {

    private static GridView grid(AllDiaryListActivity activity) {
        return activity.findViewById(R.id.notebooks_gridview);
    }

    /**
     * Builds a fresh cell from the adapter and reads one of its text views, so it reflects what
     * the adapter holds now rather than what the grid last drew.
     */
    private static String cellText(GridView grid, int position, int id) {
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
    }

    private static int colorOf(View view) {
        // Cells and the selected-colour button have a plain colour background, so the cast gives
        // the exact colour that was set.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void launcherShowsDefaultNotebookAndFallsBackFromTheFacebookBanner() {
        AllDiaryListActivity activity = start(AllDiaryListActivity.class, null);
        GridView grid = grid(activity);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(str(R.string.default_txt), cellText(grid, 0, R.id.notebook_name));
        assertEquals("Notes: 0", cellText(grid, 0, R.id.notes_count));
        // The default notebook is pink.
        assertEquals(app.getColor(R.color.pink_book), colorOf(grid.getAdapter().getView(0, null, grid)));
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container).getVisibility());
        // Neither ad view is visible after setup.
        assertEquals(View.GONE, activity.findViewById(R.id.admobAdView).getVisibility());
    }

    @Test
    public void createNotebookChecksEachFieldThenShowsItInTheGrid() {
        // The controller is kept so the launcher can later be paused and resumed to reload its
        // grid.
        ActivityController<AllDiaryListActivity> launcher = Robolectric.buildActivity(AllDiaryListActivity.class).setup();
        click(launcher.get(), R.id.add_ib);
        CreateNewDiary form = startNext(launcher.get(), CreateNewDiary.class);
        assertEquals(str(R.string.new_notebook), ((TextView) form.findViewById(R.id.title_txt)).getText().toString());

        // Each save shows the first failing check: name, then password, then confirm, then that
        // the two match.
        click(form, R.id.save_btn);
        assertEquals(str(R.string.please_enter_notebook_name), toast());
        type(form, R.id.notebook_name_txt, "Work");
        click(form, R.id.green_btn);
        click(form, R.id.password_toggle);
        assertEquals(View.VISIBLE, form.findViewById(R.id.password_layout).getVisibility());
        click(form, R.id.save_btn);
        assertEquals(str(R.string.password_should_not_empty), toast());
        type(form, R.id.password_txt, "1234");
        click(form, R.id.save_btn);
        assertEquals(str(R.string.confirm_pwd_should_not_empty), toast());
        type(form, R.id.confirm_password_txt, "4321");
        click(form, R.id.save_btn);
        assertEquals(str(R.string.password_and_confirm_should_be_same), toast());
        // An ID of 0 means no row was found, so none of the failed saves wrote anything.
        assertEquals(0, notebook("Work").getNoteBookID());

        type(form, R.id.confirm_password_txt, "1234");
        click(form, R.id.save_btn);
        assertTrue(form.isFinishing());
        assertEquals("green_book", notebook("Work").getNoteBookColor());
        assertEquals("1234", notebook("Work").getNoteBookPassword());

        // The grid is rebuilt on resume, which is how the new notebook reaches it.
        launcher.pause().resume();
        GridView grid = grid(launcher.get());
        assertEquals("Work", cellText(grid, 1, R.id.notebook_name));
        assertEquals("Notes: 0", cellText(grid, 1, R.id.notes_count));
        assertEquals(app.getColor(R.color.green_book), colorOf(grid.getAdapter().getView(1, null, grid)));

        CreateNewDiary again = start(CreateNewDiary.class, null);
        type(again, R.id.notebook_name_txt, "Work");
        click(again, R.id.save_btn);
        // A second form with a name that is taken shows a toast and stays open.
        assertEquals(str(R.string.notebook_already_exists), toast());
        assertFalse(again.isFinishing());
    }

    @Test
    public void protectedNotebookOpensOnlyWithItsPassword() {
        NoteBookDTO book = addNotebook("Diary", "blue_book", "pw");
        AllDiaryListActivity activity = start(AllDiaryListActivity.class, null);
        tapItem(grid(activity), 1, false);
        Dialog dialog = enterPassword("wrong");
        // A wrong password keeps the pop-up open with its error shown, and no screen starts.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.invalid_tv).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The same pop-up takes a second try; the right password closes it and opens the notes
        // list with the notebook's ID, name and colour.
        enterPassword("pw");
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreatedAllNotesActvity.class.getName(), intent.getComponent().getClassName());
        assertEquals(book.getNoteBookID(), intent.getIntExtra(str(R.string.note_book_id_key), -1));
        assertEquals("Diary", intent.getStringExtra(str(R.string.note_book_name_key)));
        assertEquals("blue_book", intent.getStringExtra(str(R.string.note_book_color_key)));
    }

    @Test
    public void editProtectedNotebookChangesNameColourAndPassword() {
        NoteBookDTO book = addNotebook("Diary", "blue_book", "pw");
        AllDiaryListActivity activity = start(AllDiaryListActivity.class, null);
        tapItem(grid(activity), 1, true);
        chooseOption(0);
        enterPassword("pw");
        // The form is filled from the notebook, including its password and its colour on the
        // selected-colour button.
        CreateNewDiary form = startNext(activity, CreateNewDiary.class);
        assertEquals("Diary", ((TextView) form.findViewById(R.id.notebook_name_txt)).getText().toString());
        assertEquals("pw", ((TextView) form.findViewById(R.id.password_txt)).getText().toString());
        assertEquals(app.getColor(R.color.blue_book), colorOf(form.findViewById(R.id.selected_color_btn)));

        type(form, R.id.notebook_name_txt, "Journal");
        click(form, R.id.red_btn);
        // Turning the password off saves an empty password, not null.
        click(form, R.id.password_toggle);
        click(form, R.id.save_btn);
        assertTrue(form.isFinishing());
        NoteBookDTO edited = notebook("Journal");
        assertEquals(book.getNoteBookID(), edited.getNoteBookID());
        assertEquals("red_book", edited.getNoteBookColor());
        assertEquals("", edited.getNoteBookPassword());
    }

    @Test
    public void deleteNotebookRemovesItsNotesFilesAndAlarmsButDefaultHasNoPopUp() throws Exception {
        NoteBookDTO book = addNotebook("Trip", "red_book", "pw");
        File image = new File(app.getExternalFilesDir(null), "trip.jpg");
        assertTrue(image.createNewFile());
        NotesDTO note = addNote(book.getNoteBookID(), str(R.string.image), "View", "", image.getPath(), "01/01/2030-10:00");
        // Schedules the note's alarm directly, so the test can check that the delete cancels it.
        CommonMethods.checkAlarmUpdateOrNot(app, true, note);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        AllDiaryListActivity activity = start(AllDiaryListActivity.class, null);
        tapItem(grid(activity), 1, true);
        chooseOption(1);
        enterPassword("pw");
        // One Delete and one password remove the notebook row, its notes, the image file and the
        // alarm, and the grid goes back to the default alone.
        assertEquals(0, notebook("Trip").getNoteBookID());
        assertTrue(notesOf(book.getNoteBookID()).isEmpty());
        assertFalse(image.exists());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertEquals(1, grid(activity).getAdapter().getCount());

        // Long-pressing the default notebook opens no pop-up, so the latest dialog is still the
        // earlier one.
        Dialog last = latestDialog();
        tapItem(grid(activity), 0, true);
        assertSame(last, latestDialog());
    }

    @Test
    public void upgradeFromVersionOneTurnsArgbColoursIntoNames() {
        File file = app.getDatabasePath("notes.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Builds the version-1 tables by hand, with notebook colours stored as ARGB integers
        // written as strings.
        old.execSQL("CREATE TABLE notebooks_table (notebook_id integer PRIMARY KEY AUTOINCREMENT, notebook_name text, notebook_color text, password text)");
        old.execSQL("CREATE TABLE notes_table (notes_id integer PRIMARY KEY, notes_type text, notes_name text, notes_data text, notes_path text, created_date text, notify_date text, notebook_id integer)");
        old.execSQL("INSERT INTO notebooks_table (notebook_name, notebook_color, password) VALUES (?, ?, '')",
                new Object[]{"Old", String.valueOf(app.getColor(R.color.emerland))});
        old.execSQL("INSERT INTO notebooks_table (notebook_name, notebook_color, password) VALUES (?, ?, '')",
                new Object[]{"Hot", String.valueOf(app.getColor(R.color.alizarin))});
        // Marking the file as version 1 makes the app's helper run its upgrade the first time it
        // opens the database.
        old.setVersion(1);
        old.close();

        // The first DAO call opens the database and runs the upgrade; the two colours come back as
        // the names green_book and red_book.
        ArrayList<NoteBookDTO> books = NoteBookDAO.getInstance().getNoteBooks(DataBaseContext.getDBObject(0));
        assertEquals("green_book", books.get(0).getNoteBookColor());
        assertEquals("red_book", books.get(1).getNoteBookColor());
    }
}
