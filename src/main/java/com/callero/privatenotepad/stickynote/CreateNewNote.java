/*
 * Lets the user write a text note or edit an existing one, with an optional reminder. onCreate
 * fills the date and time labels with the current values. It then reads the extras (notebook ID,
 * edit flag, note text and reminder), or falls back to the notebook named by default_txt. The
 * reminder is kept in reminderTime as the date label text, a "-", and the time label text. The
 * toggle and both pickers keep it up to date. Save validates the note, writes it through NotesDAO,
 * passes it to CommonMethods.checkAlarmUpdateOrNot and exits through onBackPressed.
 */
package com.callero.privatenotepad.stickynote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.callero.privatenotepad.stickynote.dao.NoteBookDAO;
import com.callero.privatenotepad.stickynote.dao.NotesDAO;
import com.callero.privatenotepad.stickynote.db.DataBaseContext;
import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;
import com.callero.privatenotepad.stickynote.utils.DateOrTimePickerInterface;

public class CreateNewNote extends BaseActivity implements View.OnClickListener,
		DateOrTimePickerInterface {

	private InterstitialAd interstitialAd;
	private TextView newNoteTV, dateTV, timeTV, selectDateTV, selectTimeTV;
	private EditText noteTitle, newNote;
	private ImageButton addCameraNoteIB, addVoiceNoteIB, reminderIB, saveIB,
			menuIB, backIB;
	/**
	 * Stays null unless the Facebook interstitial reported an error; onBackPressed checks for
	 * that.
	 */
	private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
	private Intent intent = null;
	private RelativeLayout reminderLayout;
	private boolean isReminderChecked = false, isUpdating = false;
	private NotesDTO notesDTO = null;
	private int notesID, noteBookID;
	/**
	 * reminderTime is "" when no reminder is set.
	 */
	private String notesTitleStr, notesContentStr, reminderTime = "";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_new_note);

		newNoteTV = findViewById(R.id.newnote_tv);
		newNoteTV.setOnClickListener(this);
		newNoteTV.setTypeface(typeFace);
		noteTitle = findViewById(R.id.newnote_et);
		noteTitle.setTypeface(typeFace);

		newNote = findViewById(R.id.new_note);
		newNote.setTypeface(typeFace);
		addCameraNoteIB = findViewById(R.id.addcameranote_ib);
		addCameraNoteIB.setOnClickListener(this);
		addVoiceNoteIB = findViewById(R.id.addvoicenote_ib);
		addVoiceNoteIB.setOnClickListener(this);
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

		// Prefilling with the current moment means turning the reminder on gives a value right
		// away, before any picker is used.
		dateTV.setText(CommonMethods.getCurrentDateAndTime(getString(R.string.date_format)));
		timeTV.setText(CommonMethods
				.getCurrentDateAndTime(getString(R.string.time_format)));

		Bundle bundle = getIntent().getExtras();
		// Extras with the updating flag false mean a new note inside the given notebook.
		if (bundle != null) {
			setBundleData(bundle);
		} else {
			setDefaultData();
		}
		fullScreenAds();
	}

	/**
	 * Load Facebook Ads
	 */
	private void fullScreenAds() {
		interstitialAd = new InterstitialAd(this, getResources().getString(
				R.string.fullScreen));
		interstitialAd.setAdListener(new InterstitialAdListener() {

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError error) {
				fullScreenAdmob();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				interstitialAd.show();
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		});
		interstitialAd.loadAd();
	}

	/**
	 * This ad is only loaded here and shown later by onBackPressed; closing it calls finish, so
	 * dismissing the ad also leaves the screen.
	 */
	void fullScreenAdmob() {
		mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(this);
		mInterstitialAdMob.setAdUnitId(getString(R.string.fullAdmob));
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdMob.loadAd(adRequest);
		mInterstitialAdMob.setAdListener(new AdListener() {
			public void onAdLoaded() {

			}

			public void onAdFailedToLoad(int errorCode) {

			}

			public void onAdOpened() {

			}

			public void onAdClosed() {
				finish();
			}

			public void onAdLeftApplication() {

			}
		});
	}

	@Override
	public void onBackPressed() {
		// If the AdMob ad is ready, it is shown and finish waits for onAdClosed; otherwise the
		// screen finishes at once.
		if (mInterstitialAdMob != null && mInterstitialAdMob.isLoaded()) {
			mInterstitialAdMob.show();
		} else {
			finish();
		}
	}

	/**
	 * Edit mode hides the camera and voice buttons, because those start other screens that make
	 * new notes.
	 */
	private void setBundleData(Bundle bundle) {
		noteBookID = bundle.getInt(getString(R.string.note_book_id_key));
		isUpdating = bundle.getBoolean(getString(R.string.updating_key));
		if (isUpdating) {
			newNoteTV.setText(getString(R.string.edit_note));
			addCameraNoteIB.setVisibility(View.GONE);
			addVoiceNoteIB.setVisibility(View.GONE);
			notesID = bundle.getInt(getString(R.string.notes_id_key));
			notesTitleStr = bundle.getString(getString(R.string.notes_name_key));
			notesContentStr = bundle.getString(getString(R.string.notes_data_key));
			noteTitle.setText(notesTitleStr);
			newNote.setText(notesContentStr);
			reminderTime = bundle.getString(getString(R.string.notes_reminder_key));
			if (!reminderTime.equals("")) {
				isReminderChecked = true;
				// The stored reminder is split at "-" into the two labels. handleReminderSelection
				// then rebuilds reminderTime from those labels.
				dateTV.setText(reminderTime.split("-")[0]);
				timeTV.setText(reminderTime.split("-")[1]);
				handleReminderSelection();
			}
		}
	}

	/**
	 * Notes started without extras go into the notebook looked up by the default_txt name.
	 */
	private void setDefaultData() {
		NoteBookDTO noteBookDTO = NoteBookDAO.getInstance().getNoteBookByName(
				DataBaseContext.getDBObject(0),
				getString(R.string.default_txt));
		noteBookID = noteBookDTO.getNoteBookID();
		isUpdating = false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.newnote_tv:
			onBackPressed();
			break;

		case R.id.addcameranote_ib:
			// The camera and voice cases pass the notebook ID and updating=false, then finish, so
			// the new screen replaces this one.
			intent = new Intent(CreateNewNote.this, CreateCameraNote.class);
			intent.putExtra(getString(R.string.updating_key), false);
			intent.putExtra(getString(R.string.note_book_id_key), noteBookID);
			startActivity(intent);
			finish();
			break;

		case R.id.addvoicenote_ib:
			intent = new Intent(CreateNewNote.this, CreateVoiceNote.class);
			intent.putExtra(getString(R.string.updating_key), false);
			intent.putExtra(getString(R.string.note_book_id_key), noteBookID);
			startActivity(intent);
			finish();
			break;

		case R.id.reminder_ib:
			// Each tap flips the reminder state; handleReminderSelection then captures or clears
			// reminderTime to match.
			isReminderChecked = !isReminderChecked;
			handleReminderSelection();
			break;

		case R.id.save_ib:
			saveOrUpdateTextNotes();
			break;

		case R.id.menu_ib:
			if (isUpdating) {
				// Exports the title and text received in the extras, not any unsaved edits.
				CommonMethods.exportNoteViewEmail(CreateNewNote.this,
						notesTitleStr, notesContentStr);
			} else {
				CommonMethods.getToast(CreateNewNote.this,
						getString(R.string.please_save_the_note_before_export_it), typeFace);
			}
			break;

		case R.id.back_ib:
			onBackPressed();
			break;

		case R.id.date_tv:
			CommonMethods.displayDatePicker(CreateNewNote.this,
					CreateNewNote.this, dateTV);
			break;

		case R.id.time_tv:
			CommonMethods.displayTimePicker(CreateNewNote.this,
					CreateNewNote.this, timeTV);
			break;

		default:
			break;
		}
		// The intent is cleared after every click, so it only lives inside one case.
		intent = null;
	}

	/**
	 * Turning the reminder on captures the current label texts, for example date "A" and time "B"
	 * become "A-B"; turning it off hides the layout and resets reminderTime to "".
	 */
	private void handleReminderSelection() {
		if (isReminderChecked) {
			reminderIB.setImageResource(R.drawable.reminder_highlight);
			reminderLayout.setVisibility(View.VISIBLE);
			reminderTime = dateTV.getText().toString() + "-"
					+ timeTV.getText().toString();
		} else {
			reminderIB.setImageResource(R.drawable.reminder);
			reminderLayout.setVisibility(View.GONE);
			reminderTime = "";
		}
	}

	/**
	 * Title and body are both trimmed and must not be empty. The created date is set to now on
	 * both create and update, and text notes store an empty path.
	 */
	private void saveOrUpdateTextNotes() {
		String noteName = noteTitle.getText().toString().trim();
		String noteData = newNote.getText().toString().trim();
		if (noteName.equals("")) {
			CommonMethods.getToast(CreateNewNote.this,
					getString(R.string.please_enter_note_name), typeFace);
		} else if (noteData.equals("")) {
			CommonMethods.getToast(CreateNewNote.this,
					getString(R.string.empty_note_cannot_save), typeFace);
		} else {
			notesDTO = new NotesDTO();
			notesDTO.setNoteBookID(noteBookID);
			notesDTO.setNotesType(getString(R.string.text));
			notesDTO.setNotesName(noteName);
			notesDTO.setNotesData(noteData);
			notesDTO.setNotesPath("");
			notesDTO.setCreatedDate(CommonMethods
					.getCurrentDateAndTime(getString(R.string.date_time_format)));
			notesDTO.setNotifyDate(reminderTime);

			if (isUpdating) {
				notesDTO.setNotesID(notesID);
				// The update result is only logged; the alarm step and the exit run whatever it
				// returns.
				boolean result = NotesDAO.getInstance().updateNoteByNotesID(
						DataBaseContext.getDBObject(1), notesDTO);
				CommonMethods.getLogs("==Update Status:" + result);
				CommonMethods.checkAlarmUpdateOrNot(CreateNewNote.this,
						isReminderChecked, notesDTO);
				onBackPressed();
				notesDTO = null;
			} else {
				boolean result = NotesDAO.getInstance().createNote(
						DataBaseContext.getDBObject(1), notesDTO);
				CommonMethods.getLogs("==Insert Status:" + result);
				// After the insert, the new note's ID is read back with getLastNoteID, so the
				// alarm step gets the ID of the row just written.
				int notesID = NotesDAO.getInstance().getLastNoteID(
						DataBaseContext.getDBObject(0));
				notesDTO.setNotesID(notesID);
				CommonMethods.checkAlarmUpdateOrNot(CreateNewNote.this,
						isReminderChecked, notesDTO);
				onBackPressed();
				notesDTO = null;
			}
		}
	}

	@Override
	public void setDateDialogListener(Dialog dialog, String value, TextView tv) {
		dialog.dismiss();
		switch (tv.getId()) {
		case R.id.date_tv:
			dateTV.setText(value);
			break;

		case R.id.time_tv:
			timeTV.setText(value);
			break;

		default:
			break;
		}
		reminderTime = dateTV.getText().toString() + "-"
				+ timeTV.getText().toString();
	}
}
