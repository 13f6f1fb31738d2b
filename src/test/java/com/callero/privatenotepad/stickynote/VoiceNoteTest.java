/*
 * Covers the voice-note editor from microphone to saved note. It checks validation, recording to a
 * WAV file, the visualizer fed during recording and playback, pause and resume, saving, replacing
 * a recording during an edit, export and the microphone permission flow. Before each test the
 * permission is granted and ShadowAudioRecord is fed a generated tone, so the recorded file holds
 * known samples and grows at a real-time rate. The record helper, shared by two tests, returns the
 * finished file and registers a 1000 ms length for it with ShadowMediaPlayer, so playback runs on
 * the main looper's clock. Private screen state is read through the field helper.
 */
package com.callero.privatenotepad.stickynote;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.callero.privatenotepad.stickynote.dto.NotesDTO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice notes, recorded to WAV with the visualizer, played, saved and exported. */
public class VoiceNoteTest extends AppTestBase {

    @Before
    public void microphone() {
        // Granted here so recording starts without a prompt; the permission test denies it again
        // for itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A 441 Hz tone at half scale, read in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads so the sine wave stays continuous from one buffer to the
            // next.
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, low byte first. The i + 1 bound leaves a
                // trailing odd byte unwritten.
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    short value = (short) (16384 * Math.sin(2 * Math.PI * sample / 100.0));
                    buffer[i] = (byte) value;
                    buffer[i + 1] = (byte) (value >> 8);
                }
                try {
                    // 88200 bytes per second is 44100 two-byte samples, so a 4096-byte read sleeps
                    // 4096000 / 88200 = 46 ms, pacing the data like a live microphone.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the named field must be
        // declared there and not in a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Records about a fifth of a second and returns the file. */
    private static File record(CreateVoiceNote screen) throws Exception {
        click(screen, R.id.record_ib);
        // Real time must pass because the audio source sleeps while it delivers data; idle() then
        // runs whatever recording posted to the main looper.
        Thread.sleep(200);
        idle();
        // Saving while recording is refused with a toast.
        click(screen, R.id.save_ib);
        assertEquals(screen.getString(R.string.please_stop_recording_before_save), toast());
        click(screen, R.id.stop_ib);
        // The output path is read from the screen's private state once recording has stopped.
        File file = new File((String) field(screen, "noteAudioPath"));
        // MediaInfo gives this file a 1000 ms duration and no preparation delay, so playback has a
        // known length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        return file;
    }

    @Test
    public void recordPlayPauseResumeThenSave() throws Exception {
        CreateVoiceNote screen = start(CreateVoiceNote.class, null);
        // Clearing the title tests the name rule first; with a title but no recording, the
        // empty-note toast follows.
        type(screen, R.id.newnote_et, "");
        click(screen, R.id.save_ib);
        assertEquals(str(R.string.please_enter_note_name), toast());
        type(screen, R.id.newnote_et, "Memo");
        click(screen, R.id.save_ib);
        assertEquals(str(R.string.empty_voice_note_cannot_save), toast());

        File wav = record(screen);
        // Recording alone must already have given the visualizer view data.
        assertNotNull(field(screen.findViewById(R.id.visualizerView), "fftBytes"));
        // WAV headers are little-endian. Bytes 4, 24 and 40 hold the RIFF size (file length minus
        // 8), the sample rate and the data size, and samples start at byte 44.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int dataSize = bytes.getInt(40);
        assertEquals("RIFF", new String(bytes.array(), 0, 4));
        assertEquals("WAVE", new String(bytes.array(), 8, 4));
        assertEquals(bytes.capacity() - 8, bytes.getInt(4));
        assertEquals(bytes.capacity() - 44, dataSize);
        // At 88200 bytes per second, 4096 bytes is about 46 ms, well below the roughly 200 ms
        // recorded.
        assertTrue(dataSize > 4096);
        assertEquals(44100, bytes.getInt(24));
        // Byte 46 holds the second sample. The first is sin(0) = 0, so this one shows the source's
        // values were written in order.
        assertEquals((short) (16384 * Math.sin(2 * Math.PI / 100.0)), bytes.getShort(46));

        click(screen, R.id.play_ib);
        // The visualizer used during playback belongs to the screen's playback manager. Feeding it
        // a fixed FFT and triggering a capture must push those bytes to the view.
        Object manager = field(screen, "mPlaybackMgr");
        Visualizer visualizer = (Visualizer) field(manager, "visualizer");
        final byte[] fft = {1, 2, 3, 4};
        shadowOf(visualizer).setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] out) {
                System.arraycopy(fft, 0, out, 0, fft.length);
                return Visualizer.SUCCESS;
            }
        });
        shadowOf(visualizer).triggerDataCapture();
        assertEquals(fft[3], ((byte[]) field(screen.findViewById(R.id.visualizerView), "fftBytes"))[3]);
        click(screen, R.id.save_ib);
        assertEquals(str(R.string.please_stop_playing_before_save), toast());

        // Advancing the main looper clock by 300 ms plays that far; the next play tap pauses and
        // stores the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        click(screen, R.id.play_ib);
        int paused = (Integer) field(screen, "audioCurrentPosition");
        assertTrue(paused >= 300);
        MediaPlayer player = (MediaPlayer) field(screen, "mMediaPlayer");
        assertFalse(player.isPlaying());
        // A further tap resumes from exactly the stored position.
        click(screen, R.id.play_ib);
        assertTrue(player.isPlaying());
        assertEquals(paused, player.getCurrentPosition());
        // One more second passes the clip's 1000 ms end, after which stop is disabled and record
        // is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.findViewById(R.id.stop_ib).isEnabled());
        assertTrue(screen.findViewById(R.id.record_ib).isEnabled());

        click(screen, R.id.save_ib);
        NotesDTO saved = notesOf(notebook(str(R.string.default_txt)).getNoteBookID()).get(0);
        assertEquals(str(R.string.audio), saved.getNotesType());
        assertEquals(wav.getPath(), saved.getNotesPath());
    }

    @Test
    public void editingWithANewRecordingReplacesTheFileAndExportAttachesIt() throws Exception {
        // A real old file lets the test see it deleted once a new recording replaces it.
        File old = new File(app.getExternalFilesDir(null), "old.wav");
        assertTrue(old.createNewFile());
        NotesDTO note = addNote(1, str(R.string.audio), "Call", "", old.getPath(), "");
        CreateVoiceNote screen = start(CreateVoiceNote.class, editIntent(note));
        // Exporting a stored voice note attaches its file as the EXTRA_STREAM URI.
        click(screen, R.id.menu_ib);
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Call", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath().endsWith("old.wav"));

        // Recording over the stored note and saving points the note in notebook 1 at the new file
        // and deletes the old one.
        File wav = record(screen);
        click(screen, R.id.save_ib);
        assertTrue(screen.isFinishing());
        assertEquals(wav.getPath(), notesOf(1).get(0).getNotesPath());
        assertFalse(old.exists());
    }

    @Test
    public void deniedMicrophoneShowsTheDialogsAndAGrantStartsRecording() {
        // Overrides the grant made in microphone() for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        CreateVoiceNote screen = start(CreateVoiceNote.class, null);
        click(screen, R.id.record_ib);
        assertEquals(200, shadowOf(screen).getLastRequestedPermission().requestCode);
        // With a rationale due, a denial shows a dialog. OK there asks again, and a grant starts
        // recording, which disables the record button.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        answerPermission(screen, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
        pressOk();
        answerPermission(screen, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
        assertFalse(screen.findViewById(R.id.record_ib).isEnabled());
        click(screen, R.id.stop_ib);

        // Without a rationale, OK on the denial dialog opens this app's settings page. Earlier
        // started activities are cleared first, so only that one is read.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, false);
        click(screen, R.id.record_ib);
        answerPermission(screen, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
        shadowOf(screen).clearNextStartedActivities();
        pressOk();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
