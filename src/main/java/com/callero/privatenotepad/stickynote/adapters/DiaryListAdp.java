/*
 * Binds NoteBookDTO items to cells inflated from the layout handed to the constructor, reusing
 * recycled views. Each cell gets the shared typeface on both texts, the name, a formatted count
 * and a background looked up by colour name.
 */
package com.callero.privatenotepad.stickynote.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.callero.privatenotepad.stickynote.R;
import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;

import java.util.ArrayList;

/**
 * The notebook grid's cells: each notebook's name, notes count and colour.
 */
public class DiaryListAdp extends ArrayAdapter<NoteBookDTO> {

    /**
     * Kept here because getView inflates the same layout the superclass was given.
     */
    private final int layout;
    private final Typeface typeface;

    public DiaryListAdp(Context context, int layout, ArrayList<NoteBookDTO> noteBookList,
            Typeface typeface) {
        super(context, layout, noteBookList);
        this.layout = layout;
        this.typeface = typeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view still shows another notebook, so each of its fields is overwritten
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        NoteBookDTO noteBookDTO = getItem(position);
        TextView nameTV = convertView.findViewById(R.id.notebook_name);
        TextView countTV = convertView.findViewById(R.id.notes_count);
        nameTV.setTypeface(typeface);
        countTV.setTypeface(typeface);
        nameTV.setText(noteBookDTO.getNoteBookName());
        // notes_count is a format string, and the count fills its placeholder.
        countTV.setText(getContext().getString(R.string.notes_count, noteBookDTO.getNotesCount()));
        // The stored colour is a colour resource's name.
        convertView.setBackgroundResource(getContext().getResources().getIdentifier(
                noteBookDTO.getNoteBookColor(), "color", getContext().getPackageName()));
        return convertView;
    }
}
