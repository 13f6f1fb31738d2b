/*
 * Lets the user create a notebook or edit an existing one, with a name, a cover color and an
 * optional password. onCreate binds the views, then checks the launching intent: any extras switch
 * the screen to edit mode and load the stored notebook by name, while no extras start a new pink
 * notebook. The color buttons update both the saved color string and the preview swatch. Save
 * validates the fields and writes through NoteBookDAO, leaving the screen only on success. A
 * Facebook banner is shown first, and AdMob takes over if it fails.
 */
package com.callero.privatenotepad.stickynote;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.callero.privatenotepad.stickynote.dao.NoteBookDAO;
import com.callero.privatenotepad.stickynote.db.DBHanlder;
import com.callero.privatenotepad.stickynote.db.DataBaseContext;
import com.callero.privatenotepad.stickynote.dto.NoteBookDTO;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;

public class CreateNewDiary extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private ImageButton backIB, saveBtn;
	private TextView titleTV, selectColorTV, passwordSecurityTV;
	private EditText noteBookNameET, passwordET, confirmPasswordET;
	private Button lightGreenBtn, greenBtn, blueBtn, purpleBtn, darkGreyBtn,
			yellowBtn, orangeBtn, redBtn, pinkBtn, lightGreyBtn,
			selectedColorBtn;
	private ToggleButton passwordToggle;
	private RelativeLayout passwordLayout;
	/**
	 * Set once in onCreate from whether extras exist, and read in doFurtherOperation to choose
	 * between update and create.
	 */
	private boolean isNoteBookUpdating = false;
	/**
	 * Filled only in edit mode by setNoteBookData, and used as the key for the update.
	 */
	private int noteBookID;
	/**
	 * setNoteBookData turns the stored noteBookColor back into a color resource by name, so the
	 * saved string must equal a color resource name for the swatch to show.
	 */
	private String name, password, confirmPassword, noteBookColor;
	private NoteBookDTO noteBookDTO = null;
	private AdView admobAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_new_diary);
		loadUserInterface();
		// The returned instance is not kept; the call runs before setNoteBookData reaches the
		// database.
		DBHanlder.getInstance(getApplicationContext());
		Bundle bundle = getIntent().getExtras();
		// Any extras at all mean edit mode, even if the notebook-name key is absent.
		if (bundle != null) {
			isNoteBookUpdating = true;
			setNoteBookData(bundle);
			titleTV.setText(getString(R.string.edit_notebook));
		} else {
			titleTV.setText(getString(R.string.new_notebook));
			noteBookColor = getString(R.string.pink_book);
		}
		bannerAds();
	}

	/**
	 * The Facebook banner goes into banner_container; on error that container is removed from
	 * layout and the AdMob view is tried instead.
	 */
	private void bannerAds() {
		final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this,
				getString(R.string.banner), AdSize.BANNER_HEIGHT_50);

		final LinearLayout adContainer = findViewById(R.id.banner_container);

		adContainer.addView(adView);

		adView.loadAd();

		adView.setAdListener(new AbstractAdListener() {
			public void onError(Ad ad, AdError error) {
				adContainer.setVisibility(View.GONE);
				admobBanner();
			}
		});
	}

	/**
	 * The AdMob view is made visible only in onAdLoaded; a failed load leaves it as the layout
	 * defines it.
	 */
	void admobBanner() {
		admobAdView = findViewById(R.id.admobAdView);
		AdRequest adRequest = new AdRequest.Builder().build();
		admobAdView.loadAd(adRequest);
		admobAdView.setAdListener(new AdListener() {
			public void onAdLoaded() {
				admobAdView.setVisibility(View.VISIBLE);
			}

			public void onAdFailedToLoad(int errorCode) {
			}

			public void onAdOpened() {
			}

			public void onAdClosed() {
			}

			public void onAdLeftApplication() {
			}
		});
	}

	/**
	 * Must run before setNoteBookData, which writes into these views and toggles passwordToggle.
	 */
	private void loadUserInterface() {
		titleTV = findViewById(R.id.title_txt);
		titleTV.setOnClickListener(this);

		noteBookNameET = findViewById(R.id.notebook_name_txt);
		passwordET = findViewById(R.id.password_txt);
		confirmPasswordET = findViewById(R.id.confirm_password_txt);

		lightGreenBtn = findViewById(R.id.light_green_btn);
		greenBtn = findViewById(R.id.green_btn);
		blueBtn = findViewById(R.id.blue_btn);
		purpleBtn = findViewById(R.id.purple_btn);
		darkGreyBtn = findViewById(R.id.dark_grey_btn);
		yellowBtn = findViewById(R.id.yellow_btn);
		orangeBtn = findViewById(R.id.orange_btn);
		redBtn = findViewById(R.id.red_btn);
		pinkBtn = findViewById(R.id.pink_btn);
		lightGreyBtn = findViewById(R.id.light_grey_btn);
		selectedColorBtn = findViewById(R.id.selected_color_btn);

		saveBtn = findViewById(R.id.save_btn);
		passwordLayout = findViewById(R.id.password_layout);

		passwordToggle = findViewById(R.id.password_toggle);
		selectColorTV = findViewById(R.id.select_color_tv);
		passwordSecurityTV = findViewById(R.id.password_security_tv);

		// typeFace comes from BaseActivity.
		titleTV.setTypeface(typeFace);
		noteBookNameET.setTypeface(typeFace);
		selectColorTV.setTypeface(typeFace);
		passwordSecurityTV.setTypeface(typeFace);
		passwordET.setTypeface(typeFace);
		confirmPasswordET.setTypeface(typeFace);

		// Registering this listener before setNoteBookData means that method's setChecked calls
		// also show or hide passwordLayout.
		passwordToggle.setOnCheckedChangeListener(this);
		lightGreenBtn.setOnClickListener(this);
		greenBtn.setOnClickListener(this);
		blueBtn.setOnClickListener(this);
		purpleBtn.setOnClickListener(this);
		darkGreyBtn.setOnClickListener(this);
		yellowBtn.setOnClickListener(this);
		orangeBtn.setOnClickListener(this);
		redBtn.setOnClickListener(this);
		pinkBtn.setOnClickListener(this);
		lightGreyBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

		backIB = findViewById(R.id.back_ib);
		backIB.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each color case sets both the stored color string and the swatch, so the two never
		// disagree; the title and the back button both leave the screen.
		switch (view.getId()) {
		case R.id.light_green_btn:
			noteBookColor = getString(R.string.lightgreen_book);
			selectedColorBtn.setBackgroundResource(R.color.lightgreen_book);
			break;

		case R.id.green_btn:
			noteBookColor = getString(R.string.green_book);
			selectedColorBtn.setBackgroundResource(R.color.green_book);
			break;

		case R.id.blue_btn:
			noteBookColor = getString(R.string.blue_book);
			selectedColorBtn.setBackgroundResource(R.color.blue_book);
			break;

		case R.id.purple_btn:
			noteBookColor = getString(R.string.purple_book);
			selectedColorBtn.setBackgroundResource(R.color.purple_book);
			break;

		case R.id.dark_grey_btn:
			noteBookColor = getString(R.string.darkgrey_book);
			selectedColorBtn.setBackgroundResource(R.color.darkgrey_book);
			break;

		case R.id.yellow_btn:
			noteBookColor = getString(R.string.yellow_book);
			selectedColorBtn.setBackgroundResource(R.color.yellow_book);
			break;

		case R.id.orange_btn:
			noteBookColor = getString(R.string.orange_book);
			selectedColorBtn.setBackgroundResource(R.color.orange_book);
			break;

		case R.id.red_btn:
			noteBookColor = getString(R.string.red_book);
			selectedColorBtn.setBackgroundResource(R.color.red_book);
			break;

		case R.id.pink_btn:
			noteBookColor = getString(R.string.pink_book);
			selectedColorBtn.setBackgroundResource(R.color.pink_book);
			break;

		case R.id.light_grey_btn:
			noteBookColor = getString(R.string.lightgrey_book);
			selectedColorBtn.setBackgroundResource(R.color.lightgrey_book);
			break;

		case R.id.save_btn:
			saveOrUpdateNoteBook();
			break;

		case R.id.back_ib:
			onBackPressed();
			break;

		case R.id.title_txt:
			onBackPressed();
			break;
		}
	}

	/**
	 * Looks the notebook up by the name passed in the extras, then copies its name, color, ID and
	 * password into the form.
	 */
	private void setNoteBookData(Bundle bundle) {
		String noteBookName = bundle
				.getString(getString(R.string.note_book_name_key));
		noteBookDTO = NoteBookDAO.getInstance().getNoteBookByName(
				DataBaseContext.getDBObject(1), noteBookName);
		noteBookNameET.setText(noteBookName);

		noteBookColor = noteBookDTO.getNoteBookColor();

		// getIdentifier returns 0 when no color resource has that name.
		int resID = getResources().getIdentifier(noteBookColor, "color",
				getPackageName());
		selectedColorBtn.setBackgroundResource(resID);
		noteBookID = noteBookDTO.getNoteBookID();
		String storedPassword = noteBookDTO.getNoteBookPassword();
		// An empty stored password means the notebook is unprotected.
		if (storedPassword.equals("")) {
			passwordToggle.setChecked(false);
		} else {
			// Checking the toggle fires onCheckedChanged, which shows passwordLayout; both fields
			// are prefilled so an unchanged save passes the match check.
			passwordToggle.setChecked(true);
			passwordET.setText(storedPassword);
			confirmPasswordET.setText(storedPassword);
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a toast: a trimmed name that is not
	 * empty, then, if the toggle is on, a password, a confirmation, and equality of the two.
	 * Passwords are not trimmed, so "a " and "a" do not match. With the toggle off, the fields
	 * were cleared by onCheckedChanged, so the saved password is "".
	 */
	private void saveOrUpdateNoteBook() {
		name = noteBookNameET.getText().toString().trim();
		password = passwordET.getText().toString();
		confirmPassword = confirmPasswordET.getText().toString();

		if (name.equals("")) {
			CommonMethods.getToast(CreateNewDiary.this,
					getString(R.string.please_enter_notebook_name), typeFace);
		} else if (passwordToggle.isChecked()) {
			if (password.equals("")) {
				CommonMethods.getToast(CreateNewDiary.this,
						getString(R.string.password_should_not_empty), typeFace);
			} else if (confirmPassword.equals("")) {
				CommonMethods.getToast(CreateNewDiary.this,
						getString(R.string.confirm_pwd_should_not_empty),
						typeFace);
			} else if (!password.equals(confirmPassword)) {
				CommonMethods.getToast(CreateNewDiary.this,
						getString(R.string.password_and_confirm_should_be_same),
						typeFace);
			} else {
				doFurtherOperation();
			}
		} else {
			doFurtherOperation();
		}
	}

	/**
	 * Builds a new DTO from the validated fields rather than reusing the loaded one. An update
	 * reuses the loaded ID. A failed update or create is reported to the user as a duplicate name.
	 */
	private void doFurtherOperation() {
		boolean result = false;
		// The new DTO is built after validation from the name, password and color fields read in
		// saveOrUpdateNoteBook.
		noteBookDTO = new NoteBookDTO();
		noteBookDTO.setNoteBookName(name);
		noteBookDTO.setNoteBookPassword(password);
		noteBookDTO.setNoteBookColor(noteBookColor);

		if (isNoteBookUpdating) {
			noteBookDTO.setNoteBookID(noteBookID);
			result = NoteBookDAO.getInstance().updateNoteBookByNoteBookID(
					DataBaseContext.getDBObject(1), noteBookDTO);
			// The DTO is dropped right after the write in both branches, so noteBookDTO holds
			// nothing once the screen is left.
			noteBookDTO = null;
			if (result) {
				onBackPressed();
			} else {
				CommonMethods.getToast(CreateNewDiary.this,
						getString(R.string.notebook_already_exists), typeFace);
			}
		} else {
			result = NoteBookDAO.getInstance().createNoteBook(
					DataBaseContext.getDBObject(1), noteBookDTO);
			noteBookDTO = null;
			if (result) {
				onBackPressed();
			} else {
				CommonMethods.getToast(CreateNewDiary.this,
						getString(R.string.notebook_already_exists), typeFace);
			}
		}
	}

	/**
	 * INVISIBLE keeps the layout's space. Clearing both fields when the toggle is turned off makes
	 * a later save store an empty password.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			passwordLayout.setVisibility(View.VISIBLE);
		} else {
			passwordLayout.setVisibility(View.INVISIBLE);
			passwordET.setText("");
			confirmPasswordET.setText("");
		}
	}
}
