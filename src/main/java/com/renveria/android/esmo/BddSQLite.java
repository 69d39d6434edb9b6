/*
 * Creates and upgrades the SQLite schema behind BookBDD: book holds one row per book, lang one row
 * per book and locale, and library the (book, locale) pairs recorded after downloads together with
 * a favourite flag. An upgrade sets the "reload" preference to true, then drops all three tables
 * and recreates them empty, so saved library entries and favourites are lost.
 */
package com.renveria.android.esmo;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class BddSQLite extends SQLiteOpenHelper {

    /**
     * Kept only to reach the default shared preferences in onUpgrade.
     */
    private Context context = null;

    private static final String TABLE_BOOK = "book";
    private static final String TABLE_LANG= "lang";
    private static final String TABLE_LIBRARY = "library";

    /**
     * Column order matters: BookBDD.getBook and getAllBook read these columns by index 0 to 7 in
     * this order.
     */
    private static final String CREATE_LIVRE = "CREATE TABLE " + TABLE_BOOK + " (" +
            "book_id INTEGER PRIMARY KEY, " +
            "book_type TEXT, " +
            "book_titre TEXT, " +
            " book_cat  TEXT, "+
            "book_date TEXT, " +
            "book_cover TEXT, " +
            " book_isnew  INTEGER, "+
            " book_url TEXT " +
            " );";

    /**
     * BookBDD reads these columns by index 1 to 5; lang_book_id is matched to book_id only by the
     * queries, with no declared key.
     */
    private static final String CREATE_LANG = "CREATE TABLE "+ TABLE_LANG +" ("+
            " lang_book_id  INTEGER, "+
            " lang_local  TEXT NOT NULL, "+
            " lang_titre  TEXT, "+
            " lang_desc TEXT, "+
            " lang_pdf  TEXT, "+
            " lang_epub  TEXT "+
            ");";

    /**
     * BookBDD.getLibrary reads library_book_id as column 0 and library_lang as column 2.
     */
    private static final String CREATE_LIBRARY = "CREATE TABLE "+ TABLE_LIBRARY +" ("+
            " library_book_id  INTEGER, "+
            " library_isfavori  INTEGER, "+
            " library_lang  TEXT "+
            ");";

    public BddSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LIVRE);
        db.execSQL(CREATE_LANG);
        db.execSQL(CREATE_LIBRARY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("reload",true).apply();

        db.execSQL("DROP TABLE " + TABLE_BOOK + ";");
        db.execSQL("DROP TABLE " + TABLE_LANG + ";");
        db.execSQL("DROP TABLE " + TABLE_LIBRARY + ";");
        onCreate(db);
    }

}
