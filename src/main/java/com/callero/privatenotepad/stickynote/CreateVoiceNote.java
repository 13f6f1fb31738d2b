/*
 * Records, plays back and saves a voice note, either a new one or an existing one opened for
 * editing, with an optional reminder. Clicks go through onClick into handleRecording, handleStop
 * and handlePlay, which flip the shared flags isUpdate, enablePlay and isRecording and swap button
 * images. Recording runs in an AudioRecordingThread that writes a WAV file and feeds FFT bytes to
 * the visualizer. Playback goes through an AudioPlaybackManager that is created lazily and dropped
 * on stop or completion, and one chronometer times both. Saving checks the title, the audio and
 * that nothing is running, then inserts or updates a row through NotesDAO and passes the note to
 * the alarm helper; interstitial ads load at start and may be shown on back navigation.
 */
package com.callero.privatenotepad.stickynote;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.callero.privatenotepad.stickynote.customdialog.DynamicPermissionCustomDialog;
import com.callero.privatenotepad.stickynote.customdialog.SettingsNavigationCustomDialog;
import com.callero.privatenotepad.stickynote.dao.NoteBookDAO;
import com.callero.privatenotepad.stickynote.dao.NotesDAO;
import com.callero.privatenotepad.stickynote.db.DataBaseContext;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;
import com.callero.privatenotepad.stickynote.utils.DateOrTimePickerInterface;
import com.callero.privatenotepad.stickynote.visualizer.AudioPlaybackManager;
import com.callero.privatenotepad.stickynote.visualizer.AudioRecordingHandler;
import com.callero.privatenotepad.stickynote.visualizer.AudioRecordingThread;
import com.callero.privatenotepad.stickynote.visualizer.BarGraphRenderer;
import com.callero.privatenotepad.stickynote.visualizer.PlaybackHandler;
import com.callero.privatenotepad.stickynote.visualizer.VisualizerView;

import java.io.File;
import java.util.Calendar;

/* Description: 	This class is used for showing a visualizer
 * 					This class is recording & playing audio
 *   			using chronometer for time indication
 *   			using reminder to set the reminder.
 */
public class CreateVoiceNote extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener, DateOrTimePickerInterface {

	private TextView newNoteTV, dateTV, timeTV, selectTimeTV,
			selectDateTV;
	private EditText noteTitle;
	private ImageButton addTextNoteIB, addCameraNoteIB, recordIB, playIB,
			stopIB, reminderIB, saveIB, menuIB, backIB;
	private RelativeLayout reminderLayout;
	private InterstitialAd interstitialAd;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;

	/**
	 * Request code sent with the RECORD_AUDIO permission request and matched again in
	 * onRequestPermissionsResult.
	 */
	private final int AUDIO_RECORD_CONSTANT = 200;

	private MediaPlayer mMediaPlayer;

	private VisualizerView mVisualizerView; // view to use to display the fft bytes
	private Chronometer myChronometer;

	/**
	 * audioCurrentPosition holds the playback position saved on pause, so a resume on the same
	 * manager can seek back to it.
	 */
	private int mNoteBookID, mNotesID,audioCurrentPosition = 0;
	private String mNoteTitleStr;

	private Intent intent = null;

	/**
	 * isUpdating is true when an existing note was opened for editing; isRecording stops
	 * recordStart from launching a second thread; isReminderChecked mirrors the reminder toggle
	 * and is handed to the alarm helper on save.
	 */
	private boolean isUpdating, isRecording, isReminderChecked = false;
	/**
	 * True whenever there is audio to play: set by a loaded path, by Stop and by playback
	 * completion, and cleared when a new recording starts.
	 */
	private boolean isUpdate = false;
	/**
	 * Tells handlePlay which way a tap goes: true starts or resumes playback, false (while
	 * playing) pauses it.
	 */
	private boolean enablePlay = false;

	/**
	 * noteAudioPath is the file recorded in this session, noteAudioPathOrg the file of the note
	 * being edited, and mAudioPath whichever of the two playback uses; it switches to the new file
	 * as soon as recording starts.
	 */
	private String noteAudioPath = "";
	private String noteReminderDate = "";
	private String noteAudioPathOrg = "";
	private String mAudioPath = "";
	private NotesDTO mNotesDTO = null;

	private PlaybackHandler playBackHandle = new playBackHandle();
	private AudioPlaybackManager mPlaybackMgr = null;
	private AudioRecordingThread mRecordingThread;

	/**
	 * Chronometer offset saved on pause as a non-positive millisecond value (base minus now);
	 * reset to 0 whenever the timer is stopped and hidden.
	 */
	private long myTimerPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_voice_note);

		// initialize Id's
		newNoteTV = findViewById(R.id.newnote_tv);
		newNoteTV.setOnClickListener(this);
		newNoteTV.setTypeface(typeFace);

		noteTitle = findViewById(R.id.newnote_et);
		noteTitle.setTypeface(typeFace);

		addTextNoteIB = findViewById(R.id.addnote_ib);
		addTextNoteIB.setOnClickListener(this);
		addCameraNoteIB = findViewById(R.id.addcameranote_ib);
		addCameraNoteIB.setOnClickListener(this);

		recordIB = findViewById(R.id.record_ib);
		recordIB.setOnClickListener(this);

		playIB = findViewById(R.id.play_ib);
		playIB.setOnClickListener(this);
		stopIB = findViewById(R.id.stop_ib);
		stopIB.setOnClickListener(this);

		reminderIB = findViewById(R.id.reminder_ib);
		reminderIB.setOnClickListener(this);

		saveIB = findViewById(R.id.save_ib);
		saveIB.setOnClickListener(this);
		menuIB = findViewById(R.id.menu_ib);
		menuIB.setOnClickListener(this);
		backIB = findViewById(R.id.back_ib);
		backIB.setOnClickListener(this);

		reminderLayout = findViewById(R.id.reminder_layout);

		selectDateTV = findViewById(R.id.select_date_tv);
		selectDateTV.setTypeface(typeFace);
		selectTimeTV = findViewById(R.id.select_time_tv);
		selectTimeTV.setTypeface(typeFace);

		dateTV = findViewById(R.id.date_tv);
		dateTV.setTypeface(typeFace);
		dateTV.setOnClickListener(this);

		timeTV = findViewById(R.id.time_tv);
		timeTV.setTypeface(typeFace);
		timeTV.setOnClickListener(this);

		myChronometer = findViewById(R.id.chronometer);
		myChronometer.setTypeface(typeFace);

		dateTV.setText(CommonMethods
				.getCurrentDateAndTime(getString(R.string.date_format)));
		timeTV.setText(CommonMethods
				.getCurrentDateAndTime(getString(R.string.time_format)));

		mVisualizerView = findViewById(R.id.visualizerView);
		setupVisualizer();

		// get the previous Intent

		Bundle bundle = this.getIntent().getExtras();
		// With extras, setBundleData reads them, but only fills the note fields when the updating
		// flag is true; without extras the default notebook is chosen.
		if (bundle != null) {
			// call on setBundleData
			setBundleData(bundle);
		} else {
			// call on setDefaultData
			setDefaultData();
		}
		// Stop starts disabled because nothing is recording or playing yet.
		stopIB.setEnabled(false);
        fullScreenAds();
	}

    /**
     * Loads an interstitial from com.facebook.ads and shows it as soon as it loads; on any load
     * error it falls back to fullScreenAdmob.
     */
    private void fullScreenAds() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fullScreen));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {
				fullScreenAdmob();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();

    }

	/**
	 * Loads a Google Mobile Ads interstitial but does not show it here; it is shown only from
	 * onBackPressed, and closing it finishes the activity.
	 */
	void fullScreenAdmob() {
		mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
		mInterstitialAdMob.setAdUnitId(getString(R.string.fullAdmob));
		AdRequest adRequestAds = new AdRequest.Builder().build();
		mInterstitialAdMob.loadAd(adRequestAds);
        mInterstitialAdMob.setAdListener(new AdListener() {

			public void onAdLoaded() {
			}

			public void onAdFailedToLoad(int i) {

			}

			public void onAdOpened() {

			}

			public void onAdLeftApplication() {
			}

			public void onAdClosed() {
				finish();
			}
		});

	}

	public void onBackPressed() {
		// When the fallback ad is loaded, showing it takes the place of finishing, and finish then
		// happens in onAdClosed; otherwise the activity finishes at once. This also runs after a
		// save.
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		} else {
            finish();
        }
	}

	private void setupVisualizer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		// Added once so the FFT bytes pushed during recording are drawn as white, anti-aliased
		// bars with a 5px stroke.
		BarGraphRenderer barGraphRenderer = new BarGraphRenderer(2, paint,
				false);
		mVisualizerView.addRenderer(barGraphRenderer);
	}

	/*
	 * Set the data if Note is updating.
	 */
	private void setBundleData(Bundle bundle) {
		mNoteBookID = bundle.getInt(getString(R.string.note_book_id_key));
		isUpdating = bundle.getBoolean(getString(R.string.updating_key));
		// Only when editing are title, reminder and audio path read from the bundle, and the text
		// and camera note shortcuts are hidden.
		if (isUpdating) {
			newNoteTV.setText(getString(R.string.edit_note));

			addCameraNoteIB.setVisibility(View.GONE);
			addTextNoteIB.setVisibility(View.GONE);
			mNotesID = bundle.getInt(getString(R.string.notes_id_key));
			mNoteTitleStr = bundle.getString(getString(R.string.notes_name_key));
			noteTitle.setText(mNoteTitleStr);

			noteReminderDate = bundle
					.getString(getString(R.string.notes_reminder_key));

			noteAudioPathOrg = bundle.getString(getString(R.string.notes_path_key));
			// Playback uses the saved file until a new recording replaces mAudioPath.
			mAudioPath = noteAudioPathOrg;

			// call on setAudioPath method
			setAudioPath(noteAudioPathOrg);

			// The reminder is stored as date and time joined by "-"; piece 0 goes to the date view
			// and piece 1 to the time view, so "D-T" gives "D" and "T". handleReminderSelection
			// then rebuilds the string from the views and shows the reminder layout.
			if (!noteReminderDate.equals("")) {
				isReminderChecked = true;
				dateTV.setText(noteReminderDate.split("-")[0]);
				timeTV.setText(noteReminderDate.split("-")[1]);
				// call On HandleReminderSelection
				handleReminderSelection();
			}
		}

	}

	/*
	 * Set the default notebook if Note is creating.
	 */
	private void setDefaultData() {
		// A new note goes into the notebook found by the default name.
		mNoteBookID = NoteBookDAO.getInstance().getNoteBookByName(
				DataBaseContext.getDBObject(0),
				getString(R.string.default_txt)).getNoteBookID();
		isUpdating = false;
	}

	/*
	 * Set the path if Note contains path.
	 */
	private void setAudioPath(String path) {
		// A non-empty path makes the audio playable at once, so Play works without recording
		// first.
		if (!path.equals("")) {
			isUpdate = true;
			enablePlay = true;
			playIB.setImageResource(R.drawable.play_normal);

		}
	}

	/*
	 * Handles clicks on the buttons and the date/time views.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addnote_ib:
			// Start on the new TextNote
			intent = new Intent(this, CreateNewNote.class);
			// Switching note type starts a new, non-updating note in the same notebook and
			// finishes this screen, dropping anything unsaved here.
			intent.putExtra(getString(R.string.updating_key), false);
			intent.putExtra(getString(R.string.note_book_id_key), mNoteBookID);
			startActivity(intent);
			finish();
			break;

		case R.id.addcameranote_ib:
			// Start on the new Camera Note
			intent = new Intent(this, CreateCameraNote.class);
			intent.putExtra(getString(R.string.updating_key), false);
			intent.putExtra(getString(R.string.note_book_id_key), mNoteBookID);
			startActivity(intent);
			finish();
			break;

		case R.id.reminder_ib:
			// enable Reminder Layout
			isReminderChecked = !isReminderChecked;
			handleReminderSelection();
			break;

		case R.id.date_tv:
			// calls on date selection method
			CommonMethods.displayDatePicker(this, this, dateTV);
			break;

		case R.id.time_tv:
			// calls on time selection method
			CommonMethods.displayTimePicker(this, this, timeTV);
			break;

		case R.id.record_ib:
			// On API 23 and above, recording needs the runtime RECORD_AUDIO grant; without it the
			// request is made and recording starts from onRequestPermissionsResult once granted.
			// Older versions record directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!CommonMethods.checkPermission(this,
						Manifest.permission.RECORD_AUDIO)) {
					CommonMethods.requestRunTimePermission(this,
							Manifest.permission.RECORD_AUDIO,
							AUDIO_RECORD_CONSTANT);
				} else {
					handleRecording();
				}
			} else {
				handleRecording();
			}
			break;

		case R.id.stop_ib:
			handleStop();
			break;

		case R.id.play_ib:
			handlePlay();
			break;

		case R.id.save_ib:
			saveOrUpdateVoiceNote();
			break;

		case R.id.back_ib:
			onBackPressed();
			break;
		case R.id.newnote_tv:
			onBackPressed();
			break;
		case R.id.menu_ib:
			// Export is offered only for a note opened for editing, and it sends the originally
			// loaded file, not a recording made in this session.
			if (!isUpdating) {
				CommonMethods.getToast(
						CreateVoiceNote.this,
						getString(R.string.please_save_the_note_before_export_it),
						typeFace);
			} else {
				// Start on the Export Data
				CommonMethods.exportVoiceNoteViaEmail(CreateVoiceNote.this,
						new File(noteAudioPathOrg), mNoteTitleStr);
			}
			break;
		}

		// Cleared after every click so the field keeps no Intent between clicks.
		intent = null;

	}

	/*
	 * Setting on reminder icon if reminder icon is checked or unchecked.
	 */
	private void handleReminderSelection() {
		// On: highlights the icon, shows the date and time views and captures their text as the
		// reminder. Off: clears the reminder string, so a save stores an empty notify date.
		if (isReminderChecked) {
			reminderIB.setImageResource(R.drawable.reminder_highlight);
			reminderLayout.setVisibility(View.VISIBLE);
			noteReminderDate = dateTV.getText().toString() + "-"
					+ timeTV.getText().toString();
		} else {
			reminderIB.setImageResource(R.drawable.reminder);
			reminderLayout.setVisibility(View.GONE);
			noteReminderDate = "";
		}

	}

	/*
	 * set the image to given buttons
	 */
	private void handleRecording() {
		// A new take makes the old audio unplayable (isUpdate false, enablePlay false), so
		// handlePlay ignores taps, and Record stays locked until Stop.
		isUpdate = false;
		stopIB.setEnabled(true);
		enablePlay = false;
		// handling button images
		recordIB.setEnabled(false);
		recordIB.setImageResource(R.drawable.record_selected);
		stopIB.setImageResource(R.drawable.stop_normal);
		playIB.setImageResource(R.drawable.play_selected);
		// start Recording
		recordStart();
	}

	/*
	 * set the image to given buttons
	 */
	private void handleStop() {
		// Stop serves both recording and playback: it marks audio as playable and puts the buttons
		// back in their idle state.
		isUpdate = true;
		recordIB.setEnabled(true);
		enablePlay = true;
		stopIB.setEnabled(false);

		// handling button images
		recordIB.setImageResource(R.drawable.record_normal);
		playIB.setImageResource(R.drawable.play_normal);
		stopIB.setImageResource(R.drawable.stop_selected);

		// A manager is created if none exists so stop can be called on it unconditionally. It is
		// then dropped, so the next Play builds a new one from mAudioPath and starts from the
		// beginning.
		if (mPlaybackMgr == null) {
			// call on createPlayBackManagerObject() Method
			createPlayBackManagerObject();
		}

		// calls on stopTimeAndHide () Method

		stopTimeAndHide();
		mPlaybackMgr.stop();
		// call on stopRecording() method
		stopRecording();
		mPlaybackMgr = null;
	}

	private void stopTimeAndHide() {

		myChronometer.stop();
		myChronometer.setVisibility(View.INVISIBLE);

		// The zero offset makes the next Play start the timer from 0:00.
		myTimerPosition = 0;
	}

	private void showTimerAndStart() {

		myChronometer.setVisibility(View.VISIBLE);
		// Base set to now, so the display counts up from zero.
		myChronometer.setBase(SystemClock.elapsedRealtime());
		myChronometer.start();

	}
	 
	private void handlePlay() {
		// Three states: audio available and not playing starts or resumes it; audio available and
		// playing pauses it; no audio leaves everything as is.
		if (enablePlay && isUpdate) {
			enablePlay = false;
			stopIB.setEnabled(true);

			recordIB.setEnabled(false);

			// handling Buttons Images
			recordIB.setImageResource(R.drawable.record_normal);
			playIB.setImageResource(R.drawable.pause_normal);
			stopIB.setImageResource(R.drawable.stop_normal);
			//
			myChronometer.setVisibility(View.VISIBLE);
			// Worked case: paused after 5 s, myTimerPosition is -5000, so the new base is now
			// minus 5000 and the display resumes at 0:05.
			myChronometer.setBase(SystemClock.elapsedRealtime()
					+ myTimerPosition);
			myChronometer.start();

			// The first Play creates the manager, which sets up playback of mAudioPath; later
			// Plays resume the same manager at the position saved on pause.
			if (mPlaybackMgr == null) {
				// call on crateplaybackManagerObject() Method
				createPlayBackManagerObject();
			} else {

				mPlaybackMgr.seekTo(audioCurrentPosition);
				mPlaybackMgr.start();
			}
		} else if (isUpdate) {
			enablePlay = true;

			recordIB.setEnabled(true);
			stopIB.setEnabled(true);

			// handling Buttons Images
			playIB.setImageResource(R.drawable.play_normal);

			mPlaybackMgr.pause();

			audioCurrentPosition = mPlaybackMgr.getCurrentPosition();
			CommonMethods.getLogs("audio Position:::" + audioCurrentPosition);

			// get the timer position
			myTimerPosition = myChronometer.getBase()
					- SystemClock.elapsedRealtime();

			myChronometer.stop();

		} else {
			playIB.setImageResource(R.drawable.play_selected);
			CommonMethods.getLogs("======Do nothing on PLay==");
		}

	}

	private void createPlayBackManagerObject() {
		// The manager's MediaPlayer gets this activity as completion listener before playback is
		// set up, and is kept in mMediaPlayer so a save can be refused while it plays.
		mPlaybackMgr = new AudioPlaybackManager(this, mVisualizerView,
				playBackHandle);
		mMediaPlayer = mPlaybackMgr.getMediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mPlaybackMgr.setupPlayback(mAudioPath);
	}

	/**
	 * Playback callback whose prepare hook posts an empty Runnable to the UI thread and changes
	 * nothing.
	 */
	class playBackHandle implements PlaybackHandler {

		@Override
		public void onPreparePlayback() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

				}
			});
		}

	}

	private void recordStart() {
		// Only one recording thread at a time; isRecording is cleared only in stopRecording.
		if (isRecording == false) {
			showTimerAndStart();
			isRecording = true;
			startRecording();
		}
	}

	private void stopRecording() {
		// Dropping the thread reference is what later lets saveOrUpdateVoiceNote get past its
		// "stop recording" check.
		if (mRecordingThread != null) {
			mRecordingThread.stopRecording();
			mRecordingThread = null;
		}

		stopTimeAndHide();
		isRecording = false;
	}

	private void startRecording() {
		// Generate a timestamped output file name

		String timeStamp = "" + Calendar.getInstance().getTimeInMillis();

		String audioDirPath = "" + getExternalFilesDir(null);

		// Each new take deletes the previous take from this session before naming the next one,
		// while an edited note's original file stays until save. Millis 123456 would give
		// "<dir>/123456.wav".
		deleteExistingAudio(noteAudioPath);
		noteAudioPath = String.format("%s/%s", audioDirPath, timeStamp + ".wav");
		mAudioPath = noteAudioPath;

		AudioRecordingHandler recordingHandler = new AudioRecordingHandler() {

			// Callbacks are moved onto the UI thread with runOnUiThread before touching views: FFT
			// bytes drive the visualizer, and either error stops recording, hiding the timer and
			// clearing isRecording.
			public void onFftDataCapture(final byte[] data) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mVisualizerView != null) {
							mVisualizerView.updateVisualizerFFT(data);
						}
					}
				});
			}

			@Override
			public void onRecordSuccess() {
			}

			@Override
			public void onRecordingError() {
				runOnUiThread(new Runnable() {
					public void run() {
						stopRecording();
					}
				});
			}

			@Override
			public void onRecordSaveError() {
				runOnUiThread(new Runnable() {
					public void run() {
						stopRecording();
					}
				});
			}
		};
		// The thread records into noteAudioPath, the same path playback and save will use.
		mRecordingThread = new AudioRecordingThread(noteAudioPath,
				recordingHandler);
		mRecordingThread.start();
	}

	/*
	 * call on save and update method
	 */
	private void saveOrUpdateVoiceNote() {
		// Checks run in order and the first failure shows a toast and saves nothing: empty title
		// after trim, no audio at all, recording still running, playback in progress.
		if (noteTitle.getText().toString().trim().equals("")) {
			// call on getToast Method
			CommonMethods.getToast(this,
					getString(R.string.please_enter_note_name), typeFace);
		} else if (noteAudioPath.equals("") && noteAudioPathOrg.equals("")) {
			// call on getToast Method
			CommonMethods.getToast(this,
					getString(R.string.empty_voice_note_cannot_save), typeFace);
		} else if (mRecordingThread != null) {
			// call on getToast Method
			CommonMethods.getToast(this,
					getString(R.string.please_stop_recording_before_save),
					typeFace);
		} else if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			// call on getToast Method
			CommonMethods.getToast(this,
					getString(R.string.please_stop_playing_before_save),
					typeFace);
		} else {
			mNotesDTO = new NotesDTO();
			mNotesDTO.setNoteBookID(mNoteBookID);
			mNotesDTO.setNotesType(getString(R.string.audio));
			mNotesDTO.setNotesName(noteTitle.getText().toString().trim());
			// Audio notes carry no text data; the file path holds their content.
			mNotesDTO.setNotesData("");
			mNotesDTO.setCreatedDate(CommonMethods
					.getCurrentDateAndTime(getString(R.string.date_time_format)));
			mNotesDTO.setNotifyDate(noteReminderDate);
			if (isUpdating) {
				// Update keeps the note's ID, picks which audio path to store, updates the row and
				// passes the reminder state and ID to the alarm helper.
				mNotesDTO.setNotesID(mNotesID);
				// Call on setExistingAudioOrNewAudio (notesDTO) method
				mNotesDTO = setExistingAudioOrNewAudio(mNotesDTO);

				// updating notes table
				boolean updateStatus = NotesDAO.getInstance().updateNoteByNotesID(
						DataBaseContext.getDBObject(1), mNotesDTO);

				CommonMethods.getLogs("==UpdateStatus:::" + updateStatus);

				mNotesDTO.setNotesID(mNotesID);
				CommonMethods.checkAlarmUpdateOrNot(this, isReminderChecked,
						mNotesDTO);
				// May show the fallback ad before finishing.
				onBackPressed();
			} else {
				// New note: the row is inserted, then the newest note ID is read back from the
				// database and set on the DTO, so the alarm helper can refer to the row.
				mNotesDTO.setNotesPath(noteAudioPath);
				// Inserting into notes table
				boolean insertStatus = NotesDAO.getInstance().createNote(
						DataBaseContext.getDBObject(1), mNotesDTO);
				CommonMethods.getLogs("==InsertStatus:::" + insertStatus);

				// Get the last Note ID from DB.
				int lastNoteID = NotesDAO.getInstance().getLastNoteID(
						DataBaseContext.getDBObject(0));

				mNotesDTO.setNotesID(lastNoteID);
				CommonMethods.checkAlarmUpdateOrNot(this, isReminderChecked,
						mNotesDTO);
				onBackPressed();
			}
			// The DTO is dropped once saved; a repeat save builds a new one.
			mNotesDTO = null;
		}

	}

	/**
	 * With nothing recorded this session, the original path is kept; otherwise the new file is
	 * stored and the original file deleted, so the replaced recording does not stay on disk.
	 */
	private NotesDTO setExistingAudioOrNewAudio(NotesDTO mNotesDTO) {
		if (noteAudioPath.equals("")) {
			mNotesDTO.setNotesPath(noteAudioPathOrg);
		} else {
			mNotesDTO.setNotesPath(noteAudioPath);
			deleteExistingAudio(noteAudioPathOrg);
		}
		return mNotesDTO;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion restores the same button state as Stop, and stops and drops the manager, so
		// the next play restarts from the beginning.
		enablePlay = true;
		recordIB.setEnabled(true);
		stopIB.setEnabled(false);
		isUpdate = true;
		stopIB.setImageResource(R.drawable.stop_selected);
		playIB.setImageResource(R.drawable.play_normal);

		// calls on stopTimeAndHide () Method
		stopTimeAndHide();
		mPlaybackMgr.stop();
		mPlaybackMgr = null;
	}

	/*
	 * Receives the date or time selected in the picker dialog.
	 */
	@Override
	public void setDateDialogListener(Dialog dialog, String dateORTime,
			TextView tv) {
		// The chosen text goes into whichever view opened the picker, and the reminder string is
		// rebuilt from both views, so it follows the latest pick.
		dialog.dismiss();
		switch (tv.getId()) {
		case R.id.date_tv:
			dateTV.setText(dateORTime);
			break;
		case R.id.time_tv:
			timeTV.setText(dateORTime);
			break;
		default:
			break;
		}
		noteReminderDate = dateTV.getText().toString() + "-"
				+ timeTV.getText().toString();
	}

	@Override
	protected void onDestroy() {
		// Stops any playback and ends a running recording thread when the screen is destroyed.
		super.onDestroy();
		CommonMethods.getLogs("====onDestroy===");
		if (mPlaybackMgr != null) {
			mPlaybackMgr.stop();
		}

		stopRecording();
	}

	/*
	 * Delete the audio file
	 */
	private void deleteExistingAudio(String audioPath) {
		try {
			// An empty path means there is no file. Exceptions are printed, not thrown, so a
			// failed delete does not interrupt recording or saving.
			if (!audioPath.equals("")) {
				File file = new File(audioPath);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * RunTime Permissions for Marshmallow and Above Device.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {

		case AUDIO_RECORD_CONSTANT:
			// Granted starts recording just as a Record tap would, and empty results count as
			// denied. If denied, a rationale dialog appears when the system asks for one;
			// otherwise a dialog points the user to settings.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				handleRecording();
			} else {
				boolean showRationaleAudio = ActivityCompat
						.shouldShowRequestPermissionRationale(this,
								Manifest.permission.RECORD_AUDIO);
				if (showRationaleAudio) {
					new DynamicPermissionCustomDialog(this,
							Manifest.permission.RECORD_AUDIO,
							AUDIO_RECORD_CONSTANT).requestDialog();
				} else {
					new SettingsNavigationCustomDialog(this).requestDialog();
				}
			}
			break;

		}
	}

}
