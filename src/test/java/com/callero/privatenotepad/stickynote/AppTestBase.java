/*
 * Base class for the Robolectric screen tests. Before every test it clears two static caches and
 * builds a new database helper, so each test starts on an empty database. The static helpers start
 * screens, click, type, answer permission requests and dialogs, and each one that triggers work
 * runs the main looper afterwards so its effects can be checked at once. The data helpers go
 * through the same DAOs as the app, which lets tests set up rows directly and check what the
 * screens saved.
 */
package com.callero.privatenotepad.stickynote;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.callero.privatenotepad.stickynote.dao.NoteBookDAO;
import com.callero.privatenotepad.stickynote.dao.NotesDAO;
import com.callero.privatenotepad.stickynote.db.DBHanlder;
import com.callero.privatenotepad.stickynote.db.DataBaseContext;
import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests: a fresh database, starting screens, clicks and pop-ups. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;

    /**
     * Has to run before anything touches the database, because DBHanlder.getInstance would
     * otherwise hand back the helper left over from the previous test.
     */
    @Before
    public void freshDatabaseHelper() throws Exception {
        // Static state outlives a test: the database helper names the previous test's file.
        Field field = DBHanlder.class.getDeclaredField("dbHandler");
        field.setAccessible(true);
        // A static field is set with a null target; clearing it makes the next getInstance build a
        // new helper.
        field.set(null, null);
        // FileProvider keeps each authority's roots, which name the previous test's folders.
        field = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        field.setAccessible(true);
        ((java.util.Map<?, ?>) field.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        // Builds the helper against this test's application, so every later DAO call uses the new
        // database.
        DBHanlder.getInstance(app);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup() runs create, start and resume; the extra idle runs work that those steps posted. A
     * null intent starts the screen with no extras.
     */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the screen that `from` asked for, checking that it is `screen`. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // Throws a NullPointerException rather than failing the assertion if `from` started
        // nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return start(screen, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Unlike click, this does not run the looper, because setting text only changes the field; the
     * next click both reads the text and runs the looper.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String str(int id) {
        return app.getString(id);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the password into the latest password pop-up and presses OK. */
    protected static Dialog enterPassword(String password) {
        Dialog dialog = latestDialog();
        ((TextView) dialog.findViewById(R.id.pop_up_password_et)).setText(password);
        dialog.findViewById(R.id.ok_btn).performClick();
        idle();
        return dialog;
    }

    /** Picks option 0 (Edit) or 1 (Delete) of the latest long-press pop-up. */
    protected static void chooseOption(int position) {
        // Position 0 is Edit and 1 is Delete, in the order the pop-up's list shows them.
        tapItem(latestDialog().<ListView>findViewById(R.id.pop_up_lv), position, false);
    }

    protected static void tapItem(AdapterView<?> list, int position, boolean longPress) {
        // The cell is built fresh by the adapter rather than taken from the list, because under
        // Robolectric the list may never have laid out its children.
        View cell = list.getAdapter().getView(position, null, list);
        if (longPress) {
            // Long presses call the listener directly because AdapterView has no long-press
            // counterpart to performItemClick; the position doubles as the item ID.
            list.getOnItemLongClickListener().onItemLongClick(list, cell, position, position);
        } else {
            list.performItemClick(cell, position, position);
        }
        idle();
    }

    /** Answers the screen's pending permission request as the system does. */
    protected static void answerPermission(Activity screen, String permission, int result) {
        // The permission request is captured as a started-for-result activity; sending back a
        // result whose extras list the permission and its grant state makes the screen's
        // permission callback run.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        idle();
    }

    /** Presses OK on the latest permission dialog. */
    protected static void pressOk() {
        // Only reaches the latest AlertDialog, so it presses the dialog the screen showed after
        // the most recent permission answer.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static NoteBookDTO notebook(String name) {
        return NoteBookDAO.getInstance().getNoteBookByName(DataBaseContext.getDBObject(0), name);
    }

    protected static NoteBookDTO addNotebook(String name, String color, String password) {
        NoteBookDTO dto = new NoteBookDTO();
        dto.setNoteBookName(name);
        dto.setNoteBookColor(color);
        dto.setNoteBookPassword(password);
        NoteBookDAO.getInstance().createNoteBook(DataBaseContext.getDBObject(1), dto);
        // Reading the row back by name is what fills in the new notebook's ID, which the DTO that
        // was saved does not carry.
        return notebook(name);
    }

    protected static NotesDTO addNote(int noteBookID, String type, String name, String data,
            String path, String notifyDate) {
        NotesDTO dto = new NotesDTO();
        dto.setNoteBookID(noteBookID);
        dto.setNotesType(type);
        dto.setNotesName(name);
        dto.setNotesData(data);
        dto.setNotesPath(path);
        // An empty created date is stored because no test looks at it.
        dto.setCreatedDate("");
        dto.setNotifyDate(notifyDate);
        NotesDAO.getInstance().createNote(DataBaseContext.getDBObject(1), dto);
        // The ID is taken as the last note ID after the insert, so it is only right while notes
        // are added one at a time as these tests do.
        dto.setNotesID(NotesDAO.getInstance().getLastNoteID(DataBaseContext.getDBObject(0)));
        return dto;
    }

    /** The extras the notes list sends to open a note in its editor. */
    protected Intent editIntent(NotesDTO note) {
        // Every key is a string resource, so the test and the screens agree on the keys even if
        // the resources change.
        return new Intent()
                .putExtra(str(R.string.updating_key), true)
                .putExtra(str(R.string.note_book_id_key), note.getNoteBookID())
                .putExtra(str(R.string.notes_id_key), note.getNotesID())
                .putExtra(str(R.string.notes_name_key), note.getNotesName())
                .putExtra(str(R.string.notes_data_key), note.getNotesData())
                .putExtra(str(R.string.notes_reminder_key), note.getNotifyDate())
                .putExtra(str(R.string.notes_path_key), note.getNotesPath());
    }

    protected static ArrayList<NotesDTO> notesOf(int noteBookID) {
        // The last argument is passed as an empty string throughout these tests.
        return NotesDAO.getInstance().getNotesByNoteBookID(DataBaseContext.getDBObject(0), noteBookID, "");
    }
}
