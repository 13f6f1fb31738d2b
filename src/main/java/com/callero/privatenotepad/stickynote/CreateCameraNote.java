/*
 * Lets the user create or edit an image note. A camera capture is previewed and written to a
 * timestamped file in the app's external files directory, then saved with a title and an optional
 * reminder through NotesDAO. onCreate wires every view, picks edit mode or new-note mode from the
 * launching extras, and starts loading an interstitial ad. Two path fields hold the image state:
 * existingImagePath is the file of the note being edited, and notePath is the latest capture of
 * this session. Saving prefers notePath over existingImagePath. reminderTime mirrors the date and
 * time views as "date-time" while the reminder is on, is empty when it is off, and is stored as
 * the note's notify date.
 */
package com.callero.privatenotepad.stickynote;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Handles clicks for every button and for the date and time views itself, and receives picker
 * results through setDateDialogListener.
 */
public class CreateCameraNote extends BaseActivity implements View.OnClickListener ,DateOrTimePickerInterface {

    private TextView newNoteTV,selectDateTV,selectTimeTV,dateTV,timeTV;
    private InterstitialAd interstitialAd;
    private EditText noteTitle;
    private ImageButton addTextNoteIB,addVoiceNoteIB,captureImageIB,reminderIB,saveIB,menuIB,backIB;
    private ImageView previewImageView;
    private RelativeLayout previewLayoutRL,reminderLayout;
    /**
     * CAMERA_CONSTANT tags the runtime camera permission request; the other two request codes tell
     * camera results apart from full-screen viewer results in onActivityResult.
     */
    private final int CAMERA_CONSTANT = 100 ,CAMERA_PIC_REQUEST_CODE =1331,FULL_SCREEN_IMAGE_REQUEST_CODE = 1234;
    /**
     * An empty string, not null, means "no value" for the paths and the reminder, because the
     * checks below call equals("") on these fields directly.
     */
    private String existingImagePath ="",notePath = "",reminderTime="",noteTitleStr;
    private Intent intent=null;
    /**
     * isUpdating is true only when editing a saved note; it gates export and chooses update or
     * insert on save.
     */
    private boolean isReminderChecked = false,isUpdating = false;
    private NotesDTO notesDTO = null;
    /**
     * notesID is only filled in edit mode, from the launching extras.
     */
    private int noteBookID,notesID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_camera_note);


        newNoteTV = findViewById(R.id.newnote_tv);
        newNoteTV.setOnClickListener(this);
        newNoteTV.setTypeface(typeFace);

        noteTitle = findViewById(R.id.newnote_et);
        noteTitle.setTypeface(typeFace);

        addTextNoteIB = findViewById(R.id.addnote_ib);
        addTextNoteIB.setOnClickListener(this);

        addVoiceNoteIB = findViewById(R.id.addvoicenote_ib);
        addVoiceNoteIB.setOnClickListener(this);

        captureImageIB = findViewById(R.id.capture_image_ib);
        captureImageIB.setOnClickListener(this);

        reminderIB = findViewById(R.id.reminder_ib);
        reminderIB.setOnClickListener(this);

        saveIB = findViewById(R.id.save_ib);
        saveIB.setOnClickListener(this);

        menuIB = findViewById(R.id.menu_ib);
        menuIB.setOnClickListener(this);

        backIB = findViewById(R.id.back_ib);
        backIB.setOnClickListener(this);

        previewImageView = findViewById(R.id.image_view);
        previewImageView.setOnClickListener(this);

        previewLayoutRL = findViewById(R.id.preview_layout);
        reminderLayout=findViewById(R.id.reminder_layout);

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

        dateTV.setText(CommonMethods.getCurrentDateAndTime(getString(R.string.date_format)));
        timeTV.setText(CommonMethods.getCurrentDateAndTime(getString(R.string.time_format)));

        // With no extras this is a new note in the default notebook. With extras, the notebook ID
        // is read, and edit mode is entered only if the updating flag is set.
        Bundle bundleExtras = getIntent().getExtras();
        if(bundleExtras!=null){
            setBundleData(bundleExtras);
        }else{
            setDefaultData();
        }
        // The ad load starts each time this screen is created.
        fullScreenAds();
    }
    /**
     * Loads a Facebook interstitial for the placement ID in resources and shows it as soon as it
     * loads. On an error callback it falls back to fullScreenAdmob.
     */
    private void fullScreenAds() {
        interstitialAd = new InterstitialAd(CreateCameraNote.this, getResources().getString(R.string.fullScreen));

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
                // Fall back to AdMob when the Facebook ad fails
                fullScreenAdmob();

            }
            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

                // Show the ad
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
    private com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
    /**
     * Builds an AdMob interstitial with the unit ID from resources and starts its load. The
     * listener finishes this activity when that ad is closed; its other callbacks do nothing.
     */
    void fullScreenAdmob(){

        mInterstitialAdMob = new com.google.android.gms.ads.InterstitialAd(CreateCameraNote.this);
        mInterstitialAdMob.setAdUnitId(getString(R.string.fullAdmob));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAdMob.loadAd(adRequest);
        mInterstitialAdMob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                finish();
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /**
     * Only in edit mode does the bundle fill the title, reminder and image. In that mode the
     * add-text and add-voice buttons are hidden, so an existing image note cannot jump to another
     * note type from here.
     */
    private void setBundleData(Bundle bundle){
        noteBookID = bundle.getInt(getString(R.string.note_book_id_key));
        isUpdating = bundle.getBoolean(getString(R.string.updating_key));
        if(isUpdating){
            newNoteTV.setText(getString(R.string.edit_note));
            addTextNoteIB.setVisibility(View.GONE);
            addVoiceNoteIB.setVisibility(View.GONE);

            notesID = bundle.getInt(getString(R.string.notes_id_key));
            noteTitleStr = bundle.getString(getString(R.string.notes_name_key));
            noteTitle.setText(noteTitleStr);

            reminderTime = bundle.getString(getString(R.string.notes_reminder_key));
            // A non-empty reminder is split on "-": for "D-T", D goes into dateTV and T into
            // timeTV. handleReminderSelection then shows the layout and rebuilds reminderTime from
            // those views.
            if(!reminderTime.equals("")){
                isReminderChecked = true;
                dateTV.setText(reminderTime.split("-")[0]);
                timeTV.setText(reminderTime.split("-")[1]);
                handleReminderSelection();
            }
            // The stored image path comes from the extras; if the file is gone, the preview simply
            // stays empty.
            existingImagePath = bundle.getString(getString(R.string.notes_path_key));
            setImageView(existingImagePath);
        }
    }
    /**
     * Files a new note under the notebook named by the default text resource; the lookup result is
     * used directly for its ID.
     */
    private void setDefaultData(){
        noteBookID = NoteBookDAO.getInstance().getNoteBookByName(DataBaseContext.getDBObject(0),getString(R.string.default_txt)).getNoteBookID();
        isUpdating = false;
    }
    /**
     * Decodes the whole file and shows it as the preview background. An empty path or a missing
     * file leaves the preview and its layout colour unchanged.
     */
    private void setImageView(String existingImagePath) {
        if(!existingImagePath.equals("")){
            File file=new File(existingImagePath);
            if(file.exists()){
                Bitmap image=BitmapFactory.decodeFile(file.getAbsolutePath());
                setBitmapAsBackground(previewImageView,image);
                previewLayoutRL.setBackgroundColor(getResources().getColor(R.color.remider_layout_bg));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The title text and the back button both behave like the Back key.
            case R.id.newnote_tv:
            case R.id.back_ib:
                onBackPressed();
                break;
            case R.id.image_view:
                callImageFullScreenActivity();
                break;
            // Switching to a text or voice note starts that screen as a new note in the same
            // notebook and finishes this one, so nothing captured here is saved.
            case R.id.addnote_ib:
                intent = new Intent(this, CreateNewNote.class);
                intent.putExtra(getString(R.string.updating_key),false);
                intent.putExtra(getString(R.string.note_book_id_key),noteBookID);
                startActivity(intent);
                finish();
                break;
            case R.id.addvoicenote_ib:
                intent = new Intent(this, CreateVoiceNote.class);
                intent.putExtra(getString(R.string.updating_key),false);
                intent.putExtra(getString(R.string.note_book_id_key),noteBookID);
                startActivity(intent);
                finish();
                break;

            case R.id.capture_image_ib:
                // Runtime permissions exist only from Android 6.0 (API 23); below that the camera
                // opens directly. A request that is sent answers in onRequestPermissionsResult.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                  if(CommonMethods.checkPermission(this,permission.CAMERA)){
                      openCamera();
                  }else{
                      CommonMethods.requestRunTimePermission(this,permission.CAMERA,CAMERA_CONSTANT);
                  }
                }else{
                    openCamera();
                }
                break;
            case R.id.save_ib:
               saveOrUpdateImageNote();
                break;
            case R.id.date_tv:
                CommonMethods.displayDatePicker(this,this,dateTV);
                break;
            case R.id.time_tv:
               CommonMethods.displayTimePicker(this,this,timeTV);
                break;
            case R.id.reminder_ib:
                // Each tap flips the reminder state; handleReminderSelection then syncs the icon,
                // the layout and reminderTime.
                isReminderChecked = !isReminderChecked;
                handleReminderSelection();
                break;
            case R.id.menu_ib:
                // Export needs a saved note. It sends the file at existingImagePath, so a capture
                // taken this session but not yet saved is not what gets exported.
                if(!isUpdating){
                    CommonMethods.getToast(this,getString(R.string.please_save_the_note_before_export_it),typeFace);
                }else{
                    File file = new File(existingImagePath);
                    CommonMethods.exportCameraNoteViaEmail(this,file,noteTitleStr);
                }
                break;
        }
        // Clears the shared intent field after every click, whichever branch ran.
        intent=null;
    }

    /**
     * The camera is launched only when CommonMethods reports media available; otherwise a toast is
     * shown and nothing starts.
     */
    private void openCamera() {
        if(CommonMethods.checkMediaAvailability()){
            callCameraActivity();
        }else{
            CommonMethods.getToast(this,getString(R.string.storage_not_available),typeFace);
        }
    }

    /**
     * Opens the viewer only when some image exists. It passes this session's capture if there is
     * one, otherwise the stored file. The viewer's result comes back under
     * FULL_SCREEN_IMAGE_REQUEST_CODE.
     */
    private void callImageFullScreenActivity() {
         if(!notePath.equals("") || !existingImagePath.equals("")){
             intent = new Intent(this,FullScreenImageActivity.class);
             if(notePath.equals("")){
                 intent.putExtra(getString(R.string.notes_path_key),existingImagePath);
             }else{
                 intent.putExtra(getString(R.string.notes_path_key),notePath);
             }
             startActivityForResult(intent,FULL_SCREEN_IMAGE_REQUEST_CODE);
         }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonMethods.getLogs("===============OnActivityFor Result Called::::::::");

        // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns only a small thumbnail Bitmap in the
        // "data" extra. That thumbnail is what gets previewed and written to disk.
        if(resultCode == RESULT_OK){
          if(requestCode==CAMERA_PIC_REQUEST_CODE && data!=null){
                Bitmap photo = (Bitmap) data.getExtras().get("data");
                setBitmapAsBackground(previewImageView,photo);
                ByteArrayOutputStream bytes=new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the bytes
                // produced.
                photo.compress(Bitmap.CompressFormat.PNG,100,bytes);
                byte[] imageBytes=bytes.toByteArray();
                previewLayoutRL.setBackgroundColor(getResources().getColor(R.color.remider_layout_bg));

                // Drop the image captured earlier in this session before saving the new one
                deleteExistingImage(notePath);


                // The file name is the current time in milliseconds, inside the app-specific
                // external files directory. existingImagePath is left untouched here and is only
                // deleted when an update is saved.
                File imgFile=new File(getExternalFilesDir(null), Calendar.getInstance().getTimeInMillis() +".jpg");
                // notePath is set before the write; if the write throws, the file is dropped and
                // notePath cleared, so no note is saved with a broken image.
                notePath = imgFile.getAbsolutePath();

                try{
                    imgFile.createNewFile();
                    // Try-with-resources closes the stream even when write throws, and the catch
                    // then removes the partial file.
                    try(FileOutputStream fos=new FileOutputStream(imgFile)){
                        fos.write(imageBytes);
                    }
                }catch(IOException e){
                    e.printStackTrace();
                    imgFile.delete();
                    notePath = "";
                    CommonMethods.getToast(this,getString(R.string.image_cannot_saved),typeFace);
                }

            }else {
                // Any other OK result, including a camera result with null data, shows the
                // cannot-save toast.
                CommonMethods.getToast(this,getString(R.string.image_cannot_saved),typeFace);
            }
        }else{
            // A cancelled viewer with no data is only logged; the note state is unchanged.
            if(requestCode==FULL_SCREEN_IMAGE_REQUEST_CODE && data==null){
                CommonMethods.getLogs("====Just Back Pressed==");
            }
        }
    }

    /**
     * Sets the bitmap as the view's background drawable, which is stretched to the view bounds.
     * API 16 and up use setBackground with resources for density; older versions use the
     * deprecated setBackgroundDrawable.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setBitmapAsBackground(ImageView previewImageView, Bitmap photo) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            previewImageView.setBackground(new BitmapDrawable(getResources(),photo));
        }else{
            previewImageView.setBackgroundDrawable(new BitmapDrawable(photo));
        }
    }

    /**
     * Best effort only. An empty path is skipped, the result of delete is ignored, and any
     * exception is printed and swallowed so the caller carries on.
     */
    private void deleteExistingImage(String existingImagePath) {
        try{
            if(!existingImagePath.equals("")){
                File existingFile = new File(existingImagePath);
                if(existingFile.exists())
                    existingFile.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * When on, reminderTime is rebuilt from whatever the date and time views show at that moment.
     * When off, it becomes empty, and that empty value is what gets saved as the notify date.
     */
    private void handleReminderSelection() {
        if(isReminderChecked){
            reminderIB.setImageResource(R.drawable.reminder_highlight);
            reminderLayout.setVisibility(View.VISIBLE);
            reminderTime=dateTV.getText().toString()+"-"+timeTV.getText().toString();
        }else{
            reminderIB.setImageResource(R.drawable.reminder);
            reminderLayout.setVisibility(View.GONE);
            reminderTime="";
        }
    }

    /**
     * Checks run in order: a non-blank title first, then at least one image path. Only after both
     * pass is a NotesDTO built, written, passed to the alarm check and the screen closed.
     */
    private void saveOrUpdateImageNote() {
        String noteName=noteTitle.getText().toString().trim();
        if(noteName.equals("")){
            CommonMethods.getToast(this,getString(R.string.please_enter_note_name),typeFace);
        }else{
            if(notePath.equals("") && existingImagePath.equals("")){
                CommonMethods.getToast(this,getString(R.string.empty_camera_note_cannot_save),typeFace);
            }else{
                notesDTO = new NotesDTO();
                notesDTO.setNoteBookID(noteBookID);
                // The notes data is empty for image notes; the content lives only in the notes
                // path.
                notesDTO.setNotesType(getString(R.string.image));
                notesDTO.setNotesName(noteName);
                notesDTO.setNotesData("");
                // The created date is reset to now on every save, updates included.
                notesDTO.setCreatedDate(CommonMethods.getCurrentDateAndTime(getString(R.string.date_time_format)));
                notesDTO.setNotifyDate(reminderTime);
                if(isUpdating){
                    notesDTO.setNotesID(notesID);
                    // When a new capture replaces the stored one, the old file is deleted here,
                    // before the row is updated.
                    notesDTO = setExistingImageOrNewImage(notesDTO);
                    CommonMethods.getLogs("==UpdateStatus:::"+ NotesDAO.getInstance().updateNoteByNotesID(DataBaseContext.getDBObject(1),notesDTO));
                    // The ID is set again so the alarm check receives the edited note's ID on the
                    // DTO.
                    notesDTO.setNotesID(notesID);
                    CommonMethods.checkAlarmUpdateOrNot(this,isReminderChecked,notesDTO);
                    notesDTO=null;
                    onBackPressed();
                }else{
                    notesDTO.setNotesPath(notePath);
                    CommonMethods.getLogs("==InsertStatus:::"+ NotesDAO.getInstance().createNote(DataBaseContext.getDBObject(1),notesDTO));
                    // The new row's ID is read back after the insert, so the alarm check runs
                    // against the note just created.
                    int notesID=NotesDAO.getInstance().getLastNoteID(DataBaseContext.getDBObject(0));
                    notesDTO.setNotesID(notesID);
                    CommonMethods.checkAlarmUpdateOrNot(this,isReminderChecked,notesDTO);
                    notesDTO=null;
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Picks the path for an update. With no new capture (notePath ""), the stored path is kept.
     * With a capture, notePath is used and the file at existingImagePath is deleted, so only one
     * image file remains for the note.
     */
    private NotesDTO setExistingImageOrNewImage(NotesDTO dto) {
        CommonMethods.getLogs("=====isUpdating::"+isUpdating);
        if(notePath.equals("")){
            dto.setNotesPath(existingImagePath);
        }else{
            dto.setNotesPath(notePath);
            deleteExistingImage(existingImagePath);
        }
       return dto;
    }

    /**
     * Hands capture to the system camera app; the thumbnail returns to onActivityResult under
     * CAMERA_PIC_REQUEST_CODE.
     */
    private void callCameraActivity() {
        intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent,CAMERA_PIC_REQUEST_CODE);
        intent = null;
    }
    /**
     * Picker callback. It dismisses the dialog, writes the chosen string into the view that opened
     * the picker, then rebuilds reminderTime from both views whether or not the reminder is on.
     */
    @Override
    public void setDateDialogListener(Dialog dialog, String dateStr, TextView textView) {
        dialog.dismiss();
        switch (textView.getId()){
            case R.id.date_tv:
                dateTV.setText(dateStr);
                break;
            case R.id.time_tv:
                timeTV.setText(dateStr);
                break;
        }

        reminderTime=dateTV.getText().toString()+"-"+timeTV.getText().toString();
    }

    /**
     * Answers only the camera request. On a grant it repeats openCamera's media check before
     * launching. Any other outcome is treated as a denial and routed to one of two dialogs.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case CAMERA_CONSTANT:
                // An empty grantResults array, which Android delivers when a request is
                // interrupted, counts as a denial here.
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){

                    if(CommonMethods.checkMediaAvailability()){
                        callCameraActivity();
                    }else{
                        CommonMethods.getToast(this,getString(R.string.storage_not_available),typeFace);
                    }

                }else{
                    // Denied: explain again, or send the user to settings when "never ask again" was checked
                    boolean showReqPermission= ActivityCompat.shouldShowRequestPermissionRationale(this,permission.CAMERA);
                    if(showReqPermission){
                        DynamicPermissionCustomDialog dynamicPermissionCustomDialog = new DynamicPermissionCustomDialog(this,permission.CAMERA,CAMERA_CONSTANT);
                        dynamicPermissionCustomDialog.requestDialog();
                    }else{
                        SettingsNavigationCustomDialog settingsNavigationCustomDialog = new SettingsNavigationCustomDialog(this);
                        settingsNavigationCustomDialog.requestDialog();
                    }
                }
                break;
        }
    }
}
