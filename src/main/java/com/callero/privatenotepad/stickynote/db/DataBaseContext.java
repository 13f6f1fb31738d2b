/*
 * Static holder for the DBHanlder registered by getInstance, giving Context-free access to
 * databases by flag.
 */
package com.callero.privatenotepad.stickynote.db;

import android.database.sqlite.SQLiteDatabase;

public class DataBaseContext {
    private static DBHanlder dbhandler;

    public static void setDbhandler(DBHanlder dbhandler) {
        DataBaseContext.dbhandler = dbhandler;
    }

    public static SQLiteDatabase getDBObject(int flag) {
        return dbhandler.getDBObject(flag);
    }

}
