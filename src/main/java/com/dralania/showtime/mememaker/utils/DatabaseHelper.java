package com.dralania.showtime.mememaker.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: database_no_read_table keeps the new templates per label and whether they
 * were seen. template_time has INTEGER affinity so the clean-up compares it as a number.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String NAME = "mememaker.db";
    private static final int VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE database_no_read_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "template_id TEXT, template_label TEXT, template_status INTEGER, template_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
