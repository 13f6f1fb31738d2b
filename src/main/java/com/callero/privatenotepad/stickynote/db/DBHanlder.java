/*
 * Defines the SQLite schema for notebooks and notes and opens notes.db through one shared helper.
 * getInstance records the latest Context, builds the helper on first use and registers it with
 * DataBaseContext, which then hands out databases via getDBObject. On creation the two tables and
 * a default notebook are made; on upgrade, notebook colors stored as integer color values are
 * rewritten to color name strings. Both callbacks read resources through the static context, so
 * getInstance must run first.
 */
package com.callero.privatenotepad.stickynote.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callero.privatenotepad.stickynote.R;
import com.callero.privatenotepad.stickynote.utils.CommonMethods;

public class DBHanlder extends SQLiteOpenHelper {

    // Table names
    public static final String NOTEBOOK_TABLE = "notebooks_table";
    public static final String NOTES_TABLE = "notes_table";
    // Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "notes.db";
    // Notes Create table sql query
    private final String NOTES_TABLE_CREATE_QUERY = "CREATE TABLE " + NOTES_TABLE + " (notes_id      \tinteger PRIMARY KEY NOT NULL UNIQUE," + "notes_type       text NOT NULL," + "notes_name       text NOT NULL," + "notes_data       text," + "notes_path       text," + "created_date     text," + "notify_date     text," + "notebook_id\t    integer NOT NULL" + ");";
    private static DBHanlder dbHandler;
    /**
     * Overwritten on every getInstance call; onCreate and onUpgrade read resources through it, so
     * the most recently passed Context is used.
     */
    private static Context context;

    // Notebook Create table sql query
    private final String NOTEBOOK_TABLE_CREATE_QUERY = "CREATE TABLE " + NOTEBOOK_TABLE + " (notebook_id      integer PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE," + "notebook_name    text NOT NULL UNIQUE," + "notebook_color   text NOT NULL," + "password       \ttext " + ");";

    public DBHanlder(Context context, String name,
                     SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Building the helper does not open the file; onCreate or onUpgrade run when a database is
     * first requested. Registering with DataBaseContext here is what makes
     * DataBaseContext.getDBObject usable.
     */
    public static DBHanlder getInstance(Context context) {
        DBHanlder.context = context;
        if (dbHandler == null) {
            dbHandler = new DBHanlder(context, DATABASE_NAME, null, DATABASE_VERSION);
            DataBaseContext.setDbhandler(dbHandler);
        }
        return dbHandler;
    }


    // Method is called during an upgrade of the database.
    // Replaces stored color values with the matching notebook color names.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any version rise without checking oldVersion, and each UPDATE changes only rows
        // whose color still equals a resource's integer value, so rows already holding names stay
        // as they are.
        try {
            CommonMethods.getLogs("======onUpdate called");

            // getColor returns an int, which concatenation writes as a decimal number; rows
            // storing that number as text get the pink_book name instead. If one statement throws,
            // the rest are skipped and the error is only printed.
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.pink_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.clouds) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.green_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.emerland) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.blue_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.peter_river) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.purple_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.amethyst) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.darkgrey_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.wet_asphalt) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.yellow_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.sun_flower) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.orange_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.carrot) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.red_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.alizarin) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.lightgreen_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.turquoise) + "'");
            db.execSQL("update " + NOTEBOOK_TABLE + "  SET " + "notebook_color" + " = " + "'" + context.getString(R.string.lightgrey_book) + "' where " + "notebook_color" + "='" + context.getResources().getColor(R.color.concrete) + "'");

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * A flag of 1 asks for a writable database; any other value asks for a readable one.
     */
    public SQLiteDatabase getDBObject(int flag) {

        SQLiteDatabase db;

        if (flag == 1) {
            db = this.getWritableDatabase();
        } else {
            db = this.getReadableDatabase();
        }
        return db;
    }

    // Method is called during creation of the database.
    @Override
    public void onCreate(SQLiteDatabase db) {
        // notebook_id uses AUTOINCREMENT, so the row inserted below into the empty table gets id
        // 1, with the pink_book color and an empty password.
        db.execSQL(NOTEBOOK_TABLE_CREATE_QUERY);
        db.execSQL(NOTES_TABLE_CREATE_QUERY);
        // The default notebook, which new notes without a notebook go into.
        db.execSQL("INSERT INTO " + NOTEBOOK_TABLE + " (notebook_name, notebook_color, password) VALUES (?,?,?)",
                new Object[]{context.getString(R.string.default_txt), context.getString(R.string.pink_book), ""});
    }


}
