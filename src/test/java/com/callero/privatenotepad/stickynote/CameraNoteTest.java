/*
 * Drives CreateCameraNote through its whole life. When the camera is denied, the first answer
 * shows a rationale that asks again and the second sends the user to the app's settings. A
 * captured picture is written under the app's external files folder, can be opened full screen,
 * and is saved as an image note. Editing with a new picture replaces the old file and keeps the
 * reminder, and export shares the file through the FileProvider. Each step runs the main looper,
 * so state can be checked straight after a click.
 */
package com.callero.privatenotepad.stickynote;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.ImageView;

import com.callero.privatenotepad.stickynote.dto.NotesDTO;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Camera notes, their permission dialogs, capture, preview, save and export. */
public class CameraNoteTest extends AppTestBase {

    /** Presses capture and answers the camera with a picture. */
    private static void capture(CreateCameraNote screen) {
        // The camera permission must already be granted and storage set to mounted, otherwise no
        // capture intent is started and the next line finds nothing.
        click(screen, R.id.capture_image_ib);
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's answer is an 8 by 8 bitmap in the "data" extra, the small thumbnail a
        // capture intent returns when no output file is given.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        idle();
    }

    @Test
    public void deniedCameraShowsTheRationaleThenTheSettingsDialog() {
        CreateCameraNote screen = start(CreateCameraNote.class, null);
        click(screen, R.id.capture_image_ib);
        // With no grant, pressing capture asks for the permission instead of starting the camera;
        // 100 is the request code the screen uses.
        assertEquals(100, shadowOf(screen).getLastRequestedPermission().requestCode);

        // With the rationale flag set, a denial brings up an explanation dialog whose OK asks for
        // the camera permission again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermission(screen, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        pressOk();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // With the flag cleared, a further denial gets a dialog whose OK opens the app details
        // settings for this package, since the system will no longer ask.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerPermission(screen, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        pressOk();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), intent.getData());
    }

    @Test
    public void capturedPictureIsPreviewedShownFullScreenAndSaved() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CreateCameraNote screen = start(CreateCameraNote.class, null);
        click(screen, R.id.capture_image_ib);
        // Storage has not been set to mounted yet, so capture stops at a toast and no camera is
        // started.
        assertEquals(str(R.string.storage_not_available), toast());
        type(screen, R.id.newnote_et, "Receipt");
        click(screen, R.id.save_ib);
        // A name alone cannot be saved; the note needs a picture.
        assertEquals(str(R.string.empty_camera_note_cannot_save), toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        capture(screen);
        assertNotNull(screen.findViewById(R.id.image_view).getBackground());
        click(screen, R.id.image_view);
        ShadowActivity.IntentForResult full = shadowOf(screen).getNextStartedActivityForResult();
        String path = full.intent.getStringExtra(str(R.string.notes_path_key));
        // The picture was already written to a non-empty file inside the app's external files
        // folder before the save, and that path is what the viewer gets.
        assertTrue(new File(path).length() > 0);
        assertTrue(path.startsWith(app.getExternalFilesDir(null).getPath()));
        FullScreenImageActivity viewer = start(FullScreenImageActivity.class, full.intent);
        assertNotNull(((ImageView) viewer.findViewById(R.id.full_image_view)).getDrawable());
        // Going back closes the viewer; the canceled result is then fed back by hand so the camera
        // screen sees the viewer return.
        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        shadowOf(screen).receiveResult(full.intent, Activity.RESULT_CANCELED, null);

        // Once a picture exists, the empty name is the next thing checked.
        type(screen, R.id.newnote_et, "");
        click(screen, R.id.save_ib);
        assertEquals(str(R.string.please_enter_note_name), toast());
        type(screen, R.id.newnote_et, "Receipt");
        click(screen, R.id.save_ib);
        // The screen was started with no notebook extras, so the note lands in the default
        // notebook, and it keeps the path that was previewed.
        NotesDTO saved = notesOf(notebook(str(R.string.default_txt)).getNoteBookID()).get(0);
        assertEquals(str(R.string.image), saved.getNotesType());
        assertEquals(path, saved.getNotesPath());
    }

    @Test
    public void editingWithANewPictureReplacesTheFileAndExportAttachesIt() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The old picture file has to exist so the test can prove that saving deletes it.
        File old = new File(app.getExternalFilesDir(null), "old.jpg");
        assertTrue(old.createNewFile());
        NotesDTO note = addNote(1, str(R.string.image), "Sky", "", old.getPath(), "01/01/2031-10:00");
        CreateCameraNote screen = start(CreateCameraNote.class, editIntent(note));
        click(screen, R.id.menu_ib);
        // Export starts a chooser; the share intent itself is carried in its EXTRA_INTENT.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sky", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI under the package name plus ".fileprovider", not as
        // a file path.
        assertEquals(app.getPackageName() + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("old.jpg"));

        capture(screen);
        click(screen, R.id.save_ib);
        String path = notesOf(1).get(0).getNotesPath();
        // After a new capture, saving stores a new path and deletes the old file.
        assertFalse(old.getPath().equals(path));
        assertTrue(new File(path).exists());
        assertFalse(old.exists());
        assertTrue(screen.isFinishing());
        // The reminder the note was opened with stays set.
        assertEquals("01/01/2031-10:00", notesOf(1).get(0).getNotifyDate());
        // The save schedules one alarm for the reminder kept from the intent.
        assertEquals(1, shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
