/*
 * Shared base for activities: on create it loads two Open Sans typefaces from assets into public
 * fields that subclasses apply to their views. It also initialises the database handler with the
 * application context.
 */
package com.callero.privatenotepad.stickynote;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;

import com.callero.privatenotepad.stickynote.db.DBHanlder;

public class BaseActivity extends Activity {
	public Typeface typeFace = null;
	public Typeface typeFaceOpenSansRegular = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSansLight.ttf");
		typeFaceOpenSansRegular = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Regular.ttf");

		DBHanlder.getInstance(getApplicationContext());

	}
}
