/*
 * Shows the notes of the notebook whose id, colour and name arrive as intent extras, and reloads
 * them from NotesDAO on every resume so that changes made in an editor appear on return. A tap and
 * the Edit option both go through openNote, which picks the editor from the note's type and marks
 * the launch as an update. The three add buttons go through startNewNote, which marks the launch
 * as new. A long press stores the row in selectedNote, and the Edit/Delete pop-up reports back
 * through longClickOptionSelected, which acts on that stored note.
 */
package com.callero.privatenotepad.stickynote;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.callero.privatenotepad.stickynote.dao.NotesDAO;
import com.callero.privatenotepad.stickynote.db.DataBaseContext;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;
import com.callero.privatenotepad.stickynote.utils.LongClickOptionSelectedListerner;

import java.util.ArrayList;

/**
 * Lists one notebook's notes in its colour. A tap opens the note's editor in edit mode, the add
 * buttons open a new note in this notebook, and a long press offers Edit and Delete.
 */
public class CreatedAllNotesActvity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		LongClickOptionSelectedListerner {

	private ListView notesLV;
	/**
	 * Replaced on each loadNotes and shared with the adapter built from it, so a click position
	 * indexes the same row that is shown.
	 */
	private ArrayList<NotesDTO> notesList;
	/**
	 * Set by a long press and read when the pop-up answers; the pop-up only opens after this
	 * assignment.
	 */
	private NotesDTO selectedNote;
	private int noteBookID;
	private String noteBookColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.created_all_notes_actvity);

		// The launching intent must carry these extras: getExtras() returns null when it has none,
		// and getInt gives 0 for a missing id.
		Bundle bundle = getIntent().getExtras();
		noteBookID = bundle.getInt(getString(R.string.note_book_id_key));
		noteBookColor = bundle.getString(getString(R.string.note_book_color_key));

		TextView titleTV = findViewById(R.id.notebook_title_tv);
		titleTV.setTypeface(typeFace);
		titleTV.setText(bundle.getString(getString(R.string.note_book_name_key)));

		notesLV = findViewById(R.id.notes_lv);
		notesLV.setOnItemClickListener(this);
		notesLV.setOnItemLongClickListener(this);

		findViewById(R.id.back_ib).setOnClickListener(this);
		findViewById(R.id.addnote_ib).setOnClickListener(this);
		findViewById(R.id.addcameranote_ib).setOnClickListener(this);
		findViewById(R.id.addvoicenote_ib).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate picks up notes added, edited or deleted in an
		// editor; onCreate has already set notesLV by this point.
		loadNotes();
	}

	private void loadNotes() {
		notesList = NotesDAO.getInstance().getNotesByNoteBookID(
				DataBaseContext.getDBObject(0), noteBookID, noteBookColor);
		// A fresh adapter is built on every load, so the list always shows the notesList just
		// fetched.
		notesLV.setAdapter(new ArrayAdapter<NotesDTO>(this, R.layout.notes_list_adp, notesList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row still holds the previous note's text and colour, so every field
				// is set again below.
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.notes_list_adp, parent, false);
				}
				NotesDTO notesDTO = getItem(position);
				TextView nameTV = convertView.findViewById(R.id.note_name_tv);
				TextView typeTV = convertView.findViewById(R.id.note_type_tv);
				nameTV.setTypeface(typeFaceOpenSansRegular);
				nameTV.setText(notesDTO.getNotesName());
				typeTV.setText(notesDTO.getNotesType());
				// getIdentifier returns 0 when no colour resource has that name, and a 0 resource
				// leaves the row with no background.
				convertView.setBackgroundResource(getResources().getIdentifier(
						notesDTO.getNoteColorCode(), "color", getPackageName()));
				return convertView;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_ib:
			onBackPressed();
			break;
		case R.id.addnote_ib:
			startNewNote(CreateNewNote.class);
			break;
		case R.id.addcameranote_ib:
			startNewNote(CreateCameraNote.class);
			break;
		case R.id.addvoicenote_ib:
			startNewNote(CreateVoiceNote.class);
			break;
		}
	}

	private void startNewNote(Class<?> editor) {
		Intent intent = new Intent(this, editor);
		// false tells the editor this is a new note; only the notebook id goes along, since the
		// note has no other data yet.
		intent.putExtra(getString(R.string.updating_key), false);
		intent.putExtra(getString(R.string.note_book_id_key), noteBookID);
		startActivity(intent);
	}

	/**
	 * Opens the editor of the note's type with the extras its setBundleData reads.
	 */
	private void openNote(NotesDTO notesDTO) {
		String type = notesDTO.getNotesType();
		// Example: a note whose type equals the image string opens CreateCameraNote, and any type
		// other than image or audio opens CreateNewNote; a null type would throw here.
		Class<?> editor = type.equals(getString(R.string.image)) ? CreateCameraNote.class
				: type.equals(getString(R.string.audio)) ? CreateVoiceNote.class
						: CreateNewNote.class;
		Intent intent = new Intent(this, editor);
		intent.putExtra(getString(R.string.updating_key), true);
		intent.putExtra(getString(R.string.note_book_id_key), notesDTO.getNoteBookID());
		intent.putExtra(getString(R.string.notes_id_key), notesDTO.getNotesID());
		intent.putExtra(getString(R.string.notes_name_key), notesDTO.getNotesName());
		intent.putExtra(getString(R.string.notes_data_key), notesDTO.getNotesData());
		intent.putExtra(getString(R.string.notes_reminder_key), notesDTO.getNotifyDate());
		intent.putExtra(getString(R.string.notes_path_key), notesDTO.getNotesPath());
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openNote(notesList.get(position));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		selectedNote = notesList.get(position);
		CommonMethods.getCustomDialogOnNoteBooks(this, this, typeFace);
		// Returning true consumes the long press, so onItemClick does not also run for the same
		// touch.
		return true;
	}

	@Override
	public void longClickOptionSelected(Dialog dialog, int option, ListView popUp_lv) {
		// The pop-up does not close itself, so it is closed first whichever option was chosen.
		dialog.dismiss();
		switch (option) {
		case R.id.pop_up_edit_row:
			openNote(selectedNote);
			break;
		case R.id.pop_up_delete_row:
			// The alarm and the file are removed while the note is still at hand, then the row is
			// deleted, and the reload drops it so positions match the rows that remain.
			CommonMethods.dismissAlarm(this, selectedNote.getNotesID());
			CommonMethods.deleteImageOrAudioFromGallery(selectedNote.getNotesPath());
			NotesDAO.getInstance().deleteRecordByNoteID(selectedNote.getNotesID(),
					DataBaseContext.getDBObject(1));
			loadNotes();
			break;
		}
	}
}
