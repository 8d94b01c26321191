/*
 * Creates and opens the local "gotv" SQLite database at schema version 1, with citizen, incidence,
 * cat, voters and advocate tables. Citizen and incidence rows each keep a JSON list column and a
 * submitted flag, and citizen rows also carry a status and a unique voter id. onCreate uses CREATE
 * TABLE IF NOT EXISTS throughout. onUpgrade drops only the citizen table before calling onCreate
 * again, so the other tables keep their rows and columns.
 */
package com.app.gotv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    public static String TABLE_NAME = "citizen";
    public static String TABLE_NAME_Incidence = "incidence";
    public static String TABLE_VOTERS = "voters";
    public static String TABLE_CAT = "cat";
    public static String DATABASE_NAME = "gotv";
    public static String TABLE_NAME_ADVOCATE = "advocate";

    /**
     * Both KEY_INCIDENCE_LIST and KEY_USERLIST name a column "userList", used in the incidence and
     * citizen tables respectively.
     */
    public static String KEY_INCIDENCE_LIST = "userList";
    public static String KEY_INCIDENT_ID = "inc_id";
    public static String KEY_SUBMITTED_OR_NOT = "submitted";

    public static String KEY_SUB_CAT = "subcat";
    public static String KEY_ADDED = "add_citizen";

    public static String KEY_ID = "id";
    public static String KEY_USERLIST = "userList";
    public static String KEY_VOTER_ID = "voterid";
    public static String KEY_POLLLING_STATION = "polling_station";
    public static String KEY_voter_id = "votersid";
    public static String KEY_NAME = "name";
    public static String KEY_AGE = "age";
    public static String KEY_SEX = "sex";
    public static String KEY_STATUS = "status";


    public SQLiteHelper(Context context) {
        // Schema version 1. Raising this number makes the framework call onUpgrade on an existing
        // database.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // UNIQUE on the voterid column makes a second citizen row with the same voter id fail or
        // conflict, unless the insert uses a conflict strategy. SQLite still allows several rows
        // whose voterid is NULL.
        String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement," +
                KEY_INCIDENT_ID + " VARCHAR, " + KEY_USERLIST + " VARCHAR, " + KEY_SUBMITTED_OR_NOT + " VARCHAR," + KEY_STATUS + " VARCHAR," + KEY_VOTER_ID
                + " VARCHAR UNIQUE)";

        String createTableIncidence = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_Incidence + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement," +
                KEY_INCIDENT_ID + " VARCHAR, " + KEY_INCIDENCE_LIST + " VARCHAR,  " + KEY_SUBMITTED_OR_NOT + " VARCHAR)";

        // The cat and advocate tables have only a subcat column and no key, so identical rows can
        // be stored repeatedly.
        String createTableCat = "CREATE TABLE IF NOT EXISTS " + TABLE_CAT + " (" + KEY_SUB_CAT + " VARCHAR)";

        String createTableAdvocate = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ADVOCATE + " (" + KEY_SUB_CAT + " VARCHAR)";

        // Unlike the citizen table, voterid has no UNIQUE constraint here, so duplicate voter ids
        // are allowed.
        String createTableVoters = "CREATE TABLE IF NOT EXISTS " + TABLE_VOTERS + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement," +
                KEY_VOTER_ID + " VARCHAR, " + KEY_POLLLING_STATION + " VARCHAR, " + KEY_voter_id + " VARCHAR, " +
                KEY_NAME + " VARCHAR," + KEY_AGE + " VARCHAR, " + KEY_SEX + " VARCHAR)";


        sqLiteDatabase.execSQL(createTable);
        sqLiteDatabase.execSQL(createTableIncidence);
        sqLiteDatabase.execSQL(createTableCat);
        sqLiteDatabase.execSQL(createTableVoters);
        sqLiteDatabase.execSQL(createTableAdvocate);

    }

    /**
     * Upgrading erases every citizen row. The other four tables survive unchanged because onCreate
     * skips any table that already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String dropTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        sqLiteDatabase.execSQL(dropTable);
        onCreate(sqLiteDatabase);

    }
}
