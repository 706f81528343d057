/*
 * Holds the one shared SQLite handle and creates the block_list table, which keeps one row per
 * blocked android_id.
 */
package com.oblania.schat;

import android.database.sqlite.SQLiteDatabase;

/**
 * The app's local database. MainActivity opens mydatabase before Create_Table_if_not_exist runs.
 */
public class DatabaseHandler {
    public static final String Database = "schat.db";
    public static SQLiteDatabase mydatabase;

    public static void Create_Table_if_not_exist() {
        // IF NOT EXISTS makes this safe to run on every start; mydatabase must already be open or
        // this call throws.
        mydatabase.execSQL("CREATE TABLE IF NOT EXISTS block_list (android_id TEXT PRIMARY KEY)");
    }
}
