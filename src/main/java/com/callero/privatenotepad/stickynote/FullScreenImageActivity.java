package com.callero.privatenotepad.stickynote;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows a camera note's picture, named by the notes_path_key extra, filling the screen; back
 * returns with no result data.
 */
public class FullScreenImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image);
        ((ImageView) findViewById(R.id.full_image_view)).setImageBitmap(BitmapFactory
                .decodeFile(getIntent().getStringExtra(getString(R.string.notes_path_key))));
    }
}
