/*
 * Shows the notebooks in a grid, reloading them from the database on every resume, and opens the
 * note-creation screens from four buttons. Tapping a notebook opens its notes, and a long press
 * offers edit or delete. Each of these paths looks the notebook up by its displayed name. If the
 * notebook has a non-empty password, a password popup appears instead of the action. The chosen
 * action is kept in targetActivity and the stored password in noteBookPassword, so okButtonPressed
 * can finish the action when the popup reports an OK click. A Facebook banner is requested at
 * start, with AdMob as the fallback when it errors.
 */
package com.callero.privatenotepad.stickynote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.callero.privatenotepad.stickynote.adapters.DiaryListAdp;
import com.callero.privatenotepad.stickynote.dao.NoteBookDAO;
import com.callero.privatenotepad.stickynote.dao.NotesDAO;
import com.callero.privatenotepad.stickynote.db.DataBaseContext;
import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;
import com.callero.privatenotepad.stickynote.utils.Constants;
import com.callero.privatenotepad.stickynote.utils.CustomOnClickListener;
import com.callero.privatenotepad.stickynote.utils.LongClickOptionSelectedListerner;

import java.util.ArrayList;

public class AllDiaryListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		LongClickOptionSelectedListerner, CustomOnClickListener {

	private TextView notesNowTV = null;
	private TextView noteBooksTV = null;

	private GridView gridView = null;
	private ArrayList<NoteBookDTO> noteBookList = null;

	private Intent intent = null;

	private ImageButton addIB = null;
	private ImageButton addNoteIB = null;
	private ImageButton addCameraNoteIB = null;
	private ImageButton addVoiceNoteIB = null;

	private NoteBookDTO noteBookDTO = null;

	/**
	 * Name read from the tapped grid cell. It is the key for every later lookup, edit and delete,
	 * so it must stay set until the password popup resolves.
	 */
	private String selectedNoteBook = null;
	/**
	 * Password of the notebook looked up most recently. okButtonPressed compares the entered text
	 * against it.
	 */
	private String noteBookPassword = null;

	/**
	 * Which action the password popup unlocks: one of the three Constants values set in
	 * onItemClick and longClickOptionSelected.
	 */
	private int targetActivity;
	private AdView admobAdView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.all_dairy_list_activity);

		gridView = findViewById(R.id.notebooks_gridview);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		notesNowTV = findViewById(R.id.notesnow_tv);
		notesNowTV.setTypeface(typeFace);

		noteBooksTV = findViewById(R.id.notebooks_tv);
		noteBooksTV.setTypeface(typeFace);

		addNoteIB = findViewById(R.id.addnote_ib);
		addNoteIB.setOnClickListener(this);

		addCameraNoteIB = findViewById(R.id.addcameranote_ib);
		addCameraNoteIB.setOnClickListener(this);

		addVoiceNoteIB = findViewById(R.id.addvoicenote_ib);
		addVoiceNoteIB.setOnClickListener(this);

		addIB = findViewById(R.id.add_ib);
		addIB.setOnClickListener(this);
		bannerAds();
	}

	private void bannerAds() {
		final com.facebook.ads.AdView bannerAdView = new com.facebook.ads.AdView(
				AllDiaryListActivity.this,
				getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

		// Find the Ad Container
		final LinearLayout adContainer = findViewById(R.id.banner_container);

		// Add the ad view to your activity layout
		adContainer.addView(bannerAdView);

		// Request an ad
		bannerAdView.loadAd();
		// On a load error the Facebook container is hidden and the AdMob banner is requested in
		// its place.
		bannerAdView.setAdListener(new AbstractAdListener() {
			@Override
			public void onError(Ad ad, AdError error) {
				adContainer.setVisibility(View.GONE);
				admobBanner();
			}
		});
	}

	void admobBanner() {

		admobAdView = findViewById(R.id.admobAdView);

		AdRequest adRequest = new AdRequest.Builder().build();

		admobAdView.loadAd(adRequest);

		admobAdView.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
				// The AdMob view is made visible only after an ad loads, so a failed load leaves
				// it as the layout declared it.
				admobAdView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdClosed() {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on every resume picks up notebooks created, edited or deleted in the screens
		// this activity starts.
		loadNoteBooksGridData();
	}

	private void loadNoteBooksGridData() {
		noteBookList = NoteBookDAO.getInstance().getNoteBooks(
				DataBaseContext.getDBObject(0));

		final DiaryListAdp diaryListAdp = new DiaryListAdp(this,
				R.layout.diary_list_adp, noteBookList, typeFaceOpenSansRegular);
		gridView.setAdapter(diaryListAdp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_ib:
			intent = new Intent(AllDiaryListActivity.this, CreateNewDiary.class);
			startActivity(intent);
			break;
		case R.id.addnote_ib:
			intent = new Intent(AllDiaryListActivity.this, CreateNewNote.class);
			startActivity(intent);
			break;
		case R.id.addvoicenote_ib:
			intent = new Intent(AllDiaryListActivity.this,
					CreateVoiceNote.class);
			startActivity(intent);
			break;
		case R.id.addcameranote_ib:
			intent = new Intent(AllDiaryListActivity.this,
					CreateCameraNote.class);
			startActivity(intent);
			break;
		}
		// Cleared after each click. A click on any other view id starts nothing.
		intent = null;
	}

	private NoteBookDTO getNoteBookDetailsByName(final String noteBookName) {
		noteBookDTO = NoteBookDAO.getInstance().getNoteBookByName(
				DataBaseContext.getDBObject(0), noteBookName);
		return noteBookDTO;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {

		targetActivity = Constants.CONSTANT_MOVE_TO_NOTES_ACTIVITY;

		// The notebook is identified by the name text in its cell, not by grid position or row id.
		selectedNoteBook = ((TextView) view.findViewById(R.id.notebook_name))
				.getText().toString();

		noteBookDTO = getNoteBookDetailsByName(selectedNoteBook);

		// noteBookDTO is left set on this path because callNotesActivity, whether run now or later
		// from okButtonPressed, reads its id, name and color.
		noteBookPassword = noteBookDTO.getNoteBookPassword();

		// An empty password means the notebook opens at once. Otherwise the popup's OK click
		// reaches customClickListener, which finishes the move.
		if (noteBookPassword.equals("")) {

			callNotesActivity();

		} else {
			CommonMethods.getPasswordPopUp(this, typeFace,
					AllDiaryListActivity.this);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view,
			int position, long id) {

		selectedNoteBook = ((TextView) view.findViewById(R.id.notebook_name))
				.getText().toString();

		// The default notebook gets no edit or delete menu, so it cannot be changed or removed
		// from here.
		if (!selectedNoteBook.equals(getString(R.string.default_txt))) {
			CommonMethods.getCustomDialogOnNoteBooks(
					AllDiaryListActivity.this, AllDiaryListActivity.this,
					typeFace);
		}

		// Returning true consumes the long press, so the item click handler does not also run.
		return true;
	}

	@Override
	public void longClickOptionSelected(final Dialog dialog, final int option,
			ListView popUp_lv) {

		dialog.dismiss();

		switch (option) {

		// Edit row click.
		case R.id.pop_up_edit_row:
			targetActivity = Constants.CONSTANT_MOVE_TO_EDIT_NOTEBOOK_ACTIVITY;
			sendNoteBookDetailsForValidations();
			break;

		// Delete row click.
		case R.id.pop_up_delete_row:
			targetActivity = Constants.CONSTANT_READY_TO_DELETE_NOTEBOOK;
			deleteNoteBook();
			break;
		}
	}

	private void sendNoteBookDetailsForValidations() {

		noteBookDTO = getNoteBookDetailsByName(selectedNoteBook);

		noteBookPassword = noteBookDTO.getNoteBookPassword();

		// Editing only needs selectedNoteBook, which is why noteBookDTO can be cleared below even
		// while the popup is still open.
		if (noteBookPassword.equals("")) {

			callNewNoteBookActivity();

		} else {
			CommonMethods.getPasswordPopUp(this, typeFace,
					AllDiaryListActivity.this);
		}
		noteBookDTO = null;
	}

	private void callNewNoteBookActivity() {
		intent = new Intent(AllDiaryListActivity.this, CreateNewDiary.class);
		intent.putExtra(getString(R.string.note_book_name_key),
				selectedNoteBook);
		startActivity(intent);
		noteBookDTO = null;
		intent = null;
	}

	private void callNotesActivity() {
		intent = new Intent(AllDiaryListActivity.this,
				CreatedAllNotesActvity.class);
		// Reads id, name and color from noteBookDTO, so this call must follow a lookup that has
		// not yet been cleared.
		intent.putExtra(getString(R.string.note_book_id_key),
				noteBookDTO.getNoteBookID());

		intent.putExtra(getString(R.string.note_book_name_key),
				noteBookDTO.getNoteBookName());

		intent.putExtra(getString(R.string.note_book_color_key),
				noteBookDTO.getNoteBookColor());

		startActivity(intent);
		noteBookDTO = null;
		intent = null;
	}

	private void deleteNoteBook() {
		noteBookDTO = getNoteBookDetailsByName(selectedNoteBook);
		noteBookPassword = noteBookDTO.getNoteBookPassword();

		if (noteBookPassword.equals("")) {
			deleteNotesAndNoteBook();
		} else {
			CommonMethods.getPasswordPopUp(this, typeFace,
					AllDiaryListActivity.this);
		}
		noteBookDTO = null;
	}

	private void deleteNotesAndNoteBook() {

		// Looked up again because deleteNoteBook clears noteBookDTO before the password popup can
		// call back into this method.
		noteBookDTO = getNoteBookDetailsByName(selectedNoteBook);

		// Alarms and media files are removed first, while the notes rows still exist to list them.
		// After the deletes below they could no longer be found.
		deleteNoteBookLocalFiles(noteBookDTO.getNoteBookID());

		// 1. Deleting noteBook by noteBook id.
		NoteBookDAO.getInstance().deleteRecordByID(noteBookDTO.getNoteBookID(),
				DataBaseContext.getDBObject(1));

		// 2. Deleting notes by noteBook id.
		NotesDAO.getInstance().deleteNotesByNoteBookID(
				noteBookDTO.getNoteBookID(),
				DataBaseContext.getDBObject(1));

		// The grid is rebuilt directly because a delete happens in place, with no resume to
		// trigger a refresh.
		loadNoteBooksGridData();
	}

	private void deleteNoteBookLocalFiles(final int notebookID) {

		ArrayList<NotesDTO> notesList = NotesDAO.getInstance()
				.getNotesByNoteBookID(DataBaseContext.getDBObject(1),
						notebookID, "");

		int size = notesList.size();
		NotesDTO notesDTO;
		String notesType, notesPath;

		for (int i = 0; i < size; i++) {
			notesDTO = notesList.get(i);

			notesType = notesDTO.getNotesType();
			notesPath = notesDTO.getNotesPath();

			// Every note's alarm is dismissed, whatever its type. Only image and audio notes also
			// have a stored file deleted by path.
			CommonMethods.dismissAlarm(this, notesDTO.getNotesID());

			if (notesType.equals(getString(R.string.image))) {
				CommonMethods.deleteImageOrAudioFromGallery(notesPath);
			} else if (notesType.equals(getString(R.string.audio))) {
				CommonMethods.deleteImageOrAudioFromGallery(notesPath);
			}
		}
	}

	@Override
	public void customClickListener(final int id, final String password,
			TextView invalidTV, final Dialog dialog) {

		// Only the OK button is handled. Any other id from the popup is ignored.
		switch (id) {

		// 1. Ok button click.
		case R.id.ok_btn:
			okButtonPressed(password, invalidTV, dialog);
			break;
		}
	}

	private void okButtonPressed(final String enteredPassword,
			TextView invalidTV, Dialog dialog) {

		// On a match, the action stored in targetActivity runs and the popup closes. On a
		// mismatch, the popup stays open with the error text shown, so the user can try again.
		if ((noteBookPassword.equals(enteredPassword))) {

			if (targetActivity == Constants.CONSTANT_MOVE_TO_EDIT_NOTEBOOK_ACTIVITY) {

				callNewNoteBookActivity();

			} else if (targetActivity == Constants.CONSTANT_MOVE_TO_NOTES_ACTIVITY) {

				callNotesActivity();

			} else if (targetActivity == Constants.CONSTANT_READY_TO_DELETE_NOTEBOOK) {

				deleteNotesAndNoteBook();
			}

			dialog.dismiss();
		} else {
			invalidTV.setVisibility(View.VISIBLE);
		}
	}
}
