/*
 * Static helpers that the screens call, with no shared state: logging and toasts, dialogs that
 * report the user's choice through the listener interfaces, reminder alarms, permission checks and
 * share intents. None of the dialogs closes itself on OK; each hands its Dialog to the listener,
 * which has to close it. Reminders meet in getAlarmIntent: checkAlarmUpdateOrNot schedules that
 * PendingIntent, and dismissAlarm rebuilds the same one to cancel it, so both must keep keying it
 * by note id.
 */
package com.callero.privatenotepad.stickynote.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.callero.privatenotepad.stickynote.R;
import com.callero.privatenotepad.stickynote.ReminderReceiver;
import com.callero.privatenotepad.stickynote.dto.NotesDTO;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: messages, pop-ups, pickers, reminders, permissions and export.
 */
public class CommonMethods {

    /**
     * Every line from getLogs carries this tag, so one logcat filter shows them all.
     */
    private static final String TAG = "StickyNote";

    public static void getLogs(String message) {
        Log.d(TAG, message);
    }

    public static void getToast(Context context, String message, Typeface typeface) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for a notebook's password; OK hands the entered text to the listener, which shows the
     * invalid text or dismisses the dialog.
     */
    public static void getPasswordPopUp(Context context, Typeface typeface,
            final CustomOnClickListener customClickListener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.password_pop_up);
        final EditText passwordET = dialog.findViewById(R.id.pop_up_password_et);
        final TextView invalidTV = dialog.findViewById(R.id.invalid_tv);
        passwordET.setTypeface(typeface);
        invalidTV.setTypeface(typeface);
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when OK is pressed, not when the dialog opens, and the
                // invalid-text view and the dialog go along so the listener decides what to show
                // or close.
                customClickListener.customClickListener(R.id.ok_btn,
                        passwordET.getText().toString(), invalidTV, dialog);
            }
        });
        dialog.show();
    }

    /**
     * Offers Edit and Delete; the choice reaches the listener as R.id.pop_up_edit_row or
     * R.id.pop_up_delete_row.
     */
    public static void getCustomDialogOnNoteBooks(Context context,
            final LongClickOptionSelectedListerner listener, Typeface typeface) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.options_pop_up);
        final ListView popUpLV = dialog.findViewById(R.id.pop_up_lv);
        // Exactly two rows: Edit at position 0 and Delete at position 1.
        popUpLV.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{context.getString(R.string.edit), context.getString(R.string.delete)}));
        popUpLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.longClickOptionSelected(dialog,
                        position == 0 ? R.id.pop_up_edit_row : R.id.pop_up_delete_row, popUpLV);
            }
        });
        dialog.show();
    }

    public static void deleteImageOrAudioFromGallery(String path) {
        // Text notes can have a null or empty path, and those are skipped; File.delete returns
        // false rather than throwing when the file is missing.
        if (path != null && !path.equals("")) {
            new File(path).delete();
        }
    }

    public static String getCurrentDateAndTime(String format) {
        // format is a SimpleDateFormat pattern, applied to the current moment in the default
        // locale and time zone.
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    public static void displayDatePicker(Context context, DateOrTimePickerInterface listener,
            TextView textView) {
        displayPicker(context, R.layout.date_picker_dialog, R.string.date_format, listener, textView);
    }

    public static void displayTimePicker(Context context, DateOrTimePickerInterface listener,
            TextView textView) {
        displayPicker(context, R.layout.time_picker_dialog, R.string.time_format, listener, textView);
    }

    /**
     * A dialog with a date or a time picker; OK hands the picked value, in that format, to the
     * listener.
     */
    @SuppressWarnings("deprecation")
    private static void displayPicker(final Context context, int layout, final int formatID,
            final DateOrTimePickerInterface listener, final TextView textView) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        // A given layout holds only one of these, so findViewById returns null for the other; a
        // null date picker is taken to mean the layout holds a time picker.
        final DatePicker datePicker = dialog.findViewById(R.id.date_picker);
        final TimePicker timePicker = dialog.findViewById(R.id.time_picker);
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts from now, so a picked date keeps the current time of day, and a picked
                // time keeps today's date and the current seconds.
                Calendar calendar = Calendar.getInstance();
                if (datePicker != null) {
                    // DatePicker counts months from 0, as Calendar does, so the value passes
                    // straight through.
                    calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                } else {
                    calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                }
                listener.setDateDialogListener(dialog, new SimpleDateFormat(
                        context.getString(formatID), Locale.getDefault())
                        .format(calendar.getTime()), textView);
            }
        });
        dialog.show();
    }

    /**
     * The reminder alarm of one note; the note id tells notes apart, so a new one replaces the
     * old.
     */
    private static PendingIntent getAlarmIntent(Context context, int notesID, String notesName) {
        // Android ignores extras when it matches PendingIntents, so only the request code, the
        // note id, keeps one note's alarm apart from another's; FLAG_UPDATE_CURRENT puts the new
        // name into an existing one.
        Intent intent = new Intent(context, ReminderReceiver.class);
        intent.putExtra(context.getString(R.string.notes_id_key), notesID);
        intent.putExtra(context.getString(R.string.notes_name_key), notesName);
        return PendingIntent.getBroadcast(context, notesID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Schedules the note's reminder at its notify date (date_format + "-" + time_format) when
     * checked, else cancels it.
     */
    public static void checkAlarmUpdateOrNot(Context context, boolean isReminderChecked,
            NotesDTO notesDTO) {
        if (!isReminderChecked) {
            dismissAlarm(context, notesDTO.getNotesID());
            return;
        }
        try {
            // notifyDate must hold the date and the time in these two patterns joined by a hyphen.
            // A null value throws NullPointerException, which this catch does not handle.
            Date when = new SimpleDateFormat(context.getString(R.string.date_format) + "-"
                    + context.getString(R.string.time_format), Locale.getDefault())
                    .parse(notesDTO.getNotifyDate());
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP wakes the device at a wall-clock time. A time already past fires at once,
            // and set is inexact on newer platforms, so delivery may come later.
            alarmManager.set(AlarmManager.RTC_WAKEUP, when.getTime(),
                    getAlarmIntent(context, notesDTO.getNotesID(), notesDTO.getNotesName()));
        } catch (ParseException e) {
            // When parsing fails nothing is scheduled, and any alarm already set for this note
            // stays in place.
            getLogs("Reminder not set: " + e.getMessage());
        }
    }

    public static void dismissAlarm(Context context, int notesID) {
        // The name is not needed to find the alarm, because extras play no part in the match.
        PendingIntent pendingIntent = getAlarmIntent(context, notesID, null);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        // This call creates a PendingIntent when none exists, so that one is cancelled as well,
        // which leaves nothing behind.
        pendingIntent.cancel();
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestRunTimePermission(Activity activity, String permission,
            int requestCode) {
        // The user's answer comes back to the activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public static boolean checkMediaAvailability() {
        // A read-only mount counts as unavailable, because only MEDIA_MOUNTED gives true.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void exportNoteViewEmail(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        // The chooser offers any app that accepts plain text, not only email.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.export_via)));
    }

    public static void exportCameraNoteViaEmail(Context context, File image, String title) {
        exportFile(context, image, title, "image/*");
    }

    public static void exportVoiceNoteViaEmail(Context context, File audio, String title) {
        exportFile(context, audio, title, "audio/*");
    }

    private static void exportFile(Context context, File file, String title, String type) {
        // The authority must match a FileProvider declared in the manifest whose paths cover this
        // file; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the chosen app read the content URI without any storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.export_via)));
    }
}
