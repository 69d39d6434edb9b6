package com.renveria.android.esmo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Access to esmo.db. Callers open() before any query or insert and close() afterwards;
 * insertAllBook does both itself.
 */
public class BookBDD {

    private static final int VERSION_BDD = 3;

    private static final String NOM_BDD = "esmo.db";

    private static final String TABLE_BOOK = "book";
    private static final String TABLE_LANG= "lang";
    private static final String TABLE_LIBRARY = "library";

    private SQLiteDatabase bdd;
    File dir;
    private BddSQLite bddBook;

    public BookBDD(Context context){
            // Must be the directory AsyncDownload writes into, because the lang readers test for
            // downloaded files there.
            this.dir = new File(Environment.getExternalStoragePublicDirectory("esmoApp").getAbsolutePath()+"/files/.esmo/");
            bddBook = new BddSQLite(context, NOM_BDD, null, VERSION_BDD);
    }

    public void open(){

        bdd = bddBook.getWritableDatabase();
    }

    public void close(){
        bdd.close();
    }

    public SQLiteDatabase getBDD(){
        return bdd;
    }

    /**
     * Replaces the book and lang tables wholesale. Library rows are kept, so downloads and
     * favourites outlast a refresh.
     */
    public void insertAllBook(ArrayList<Book> articleS){
        open();
        removeAllBook();
        for(Book article : articleS){
            insertBook(article);
        }
        close();
    }

    /**
     * Inserts the book's langs first, then the book row. Returns the row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long insertBook(Book Book){


        List<Lang> langS = Book.getLangues();
        for(Lang lang : langS){
            insertLang(lang);
        }
        ContentValues values = new ContentValues();
        // book_id is the primary key, so inserting a real id that is already present returns -1.
        values.put("book_id", Book.getRealId());
        values.put("book_type", Book.getType());
        values.put("book_titre", Book.getTitre());
        values.put("book_cat", Book.getCat());
        values.put("book_date", Book.getDate());
        values.put("book_cover", Book.getCover());
        if(Book.isNew()){
            values.put("book_isnew", 1);
        }else{
            values.put("book_isnew", 0);
        }
        values.put("book_url", Book.getUrl());
        return bdd.insert(TABLE_BOOK, null, values);
    }

    public long insertLang(Lang lang){
        ContentValues values = new ContentValues();
        values.put("lang_book_id", lang.getId());
        values.put("lang_local", lang.getLocale());
        values.put("lang_titre", lang.getTitre());
        values.put("lang_desc", lang.getDesc());
        values.put("lang_pdf", lang.getPdf());
        values.put("lang_epub", lang.getEpub());
        return bdd.insert(TABLE_LANG, null, values);
    }

    /**
     * Adds an entry with favourite 0 unless one already matches, and returns 0 in that case. LIKE
     * ignores case for ASCII and treats % and _ in the locale as wildcards.
     */
    public long insertLibrary(String bookId, String locale){
        Cursor c = bdd.query(TABLE_LIBRARY, null, " library_book_id = ? AND library_lang like ? ", new String[]{String.valueOf(bookId), String.valueOf(locale)}, null, null, " library_book_id DESC ");
        if(c.moveToFirst()){
            c.close();
            return 0;
        }else{
            c.close();
            ContentValues values = new ContentValues();
            values.put("library_book_id", bookId);
            values.put("library_isfavori", 0);
            values.put("library_lang", locale);
            return bdd.insert(TABLE_LIBRARY, null, values);
        }

    }

    /**
     * Flags every matching library row; with no match nothing changes.
     */
    public void setFavori(String bookId, String locale){
        ContentValues values = new ContentValues();
        values.put("library_isfavori", 1);
        bdd.update(TABLE_LIBRARY, values, " library_book_id = ? AND library_lang like ? ", new String[]{String.valueOf(bookId), String.valueOf(locale)});
    }

    public void removeFavori(String bookId, String locale){
        ContentValues values = new ContentValues();
        values.put("library_isfavori", 0);
        bdd.update(TABLE_LIBRARY, values, " library_book_id = ? AND library_lang like ? ", new String[]{String.valueOf(bookId), String.valueOf(locale)});
    }

    public void removeLibrary(String bookId, String locale){
        bdd.delete(TABLE_LIBRARY, " library_book_id = ? AND library_lang like ? ", new String[]{String.valueOf(bookId), String.valueOf(locale)});
    }

    /**
     * Removes the book and its langs; library rows stay.
     */
    public void removeLivreWithID(int id){
        bdd.delete(TABLE_BOOK, " book_id  = "+ id, null);
        bdd.delete(TABLE_LANG, " lang_book_id  = "+ id, null);
    }

    public void removeAllBook(){
        bdd.delete(TABLE_BOOK, null,null);
        bdd.delete(TABLE_LANG, null,null);
    }

    /**
     * Entries come newest id first; true restricts them to favourites. A null argument throws when
     * unboxed.
     */
    public ArrayList<Book> getLibrary(Boolean isFavori){
        ArrayList<Book> Books = new ArrayList<>();
        String where = null;
        if(isFavori) where = " library_isfavori = 1 ";
        Cursor c = bdd.query(TABLE_LIBRARY, null, where, null, null, null, " library_book_id DESC ");
        if (c.moveToFirst()) {
            Book b;
            do {
                // Column 0 is library_book_id and column 2 is library_lang, in CREATE_LIBRARY
                // order. Entries whose book row is gone are skipped.
                b = getBook(c.getInt(0),c.getString(2));
                if(b != null){
                    Books.add(b);
                }
            } while (c.moveToNext());
        }
        c.close();
        return Books;
    }


    /**
     * Returns the book with at most one lang, the one matching locale, or null when no book row
     * exists. Columns follow CREATE_LIVRE order.
     */
    public Book getBook(int id, String locale){
        Cursor c = bdd.query(TABLE_BOOK, null, " book_id = " + id  +" ", null, null, null, null);
        if(!c.moveToFirst()){
            c.close();
            return null;
        }
        Book Book = new Book();
        Book.setId(c.getString(0));
        Book.setType(c.getString(1));
        Book.setTitre(c.getString(2));
        Book.setCat(c.getString(3));
        Book.setDate(c.getString(4));
        Book.setCover(c.getString(5));
        // Any stored value other than 1 counts as not new.
        if(c.getInt(6) == 1) {
            Book.setNew(true);
        }
        else{
            Book.setNew(false);
        }
        Log.d("debug BDD","7 "+c.getString(7));
        Book.setUrl(c.getString(7));

        ArrayList<Lang> langS = new ArrayList<>();
        Lang lg = getLang(id,locale,Book);
        if(lg != null){
            langS.add(lg);
        }
        Book.setLangues(langS);
        c.close();
        return Book;
    }


    public ArrayList<Book> getAllBook(){
        Cursor c = bdd.query(TABLE_BOOK, null, null, null, null, null, " book_id DESC ");
        Book Book;
        ArrayList<Book> Books = new ArrayList<>();
        if(!c.moveToFirst()){
            c.close();
            return Books;
        }
        do {
            Book = new Book();
            Book.setId(c.getString(0));
            Book.setType(c.getString(1));
            Book.setTitre(c.getString(2));
            Book.setCat(c.getString(3));
            Book.setDate(c.getString(4));
            Book.setCover(c.getString(5));
            if(c.getInt(6) == 1) {
                Book.setNew(true);
            }
            else{
                Book.setNew(false);
            }
            Book.setUrl(c.getString(7));
            Book.setLangues(getAllLangs(Book));
            Books.add(Book);
        } while (c.moveToNext());
        c.close();
        return Books;
    }

    public ArrayList<Lang> getAllLangs(Book Book){
        // Passes the cover so every Lang carries the book's cover.
        return getAllLangs(Book.getId(), Book.getCover());
    }

    public Lang getLang(int id,String locale, Book Book){
        Cursor c = bdd.query(TABLE_LANG, null, " lang_book_id LIKE ? AND lang_local LIKE ?", new String[]{String.valueOf(id), String.valueOf(locale)}, null, null, null);
        if(!c.moveToFirst()){
            c.close();
            return null;
        }
        Lang lang;
        lang = new Lang();
        lang.setId(Integer.toString(id));
        lang.setCover(Book.getCover());
        lang.setLocale(c.getString(1));
        lang.setTitre(c.getString(2));
        lang.setDesc(c.getString(3));
        lang.setPdf(c.getString(4));
        lang.setEpub(c.getString(5));

        // A file named exactly getEbook() marks the lang local, the same name AsyncDownload
        // writes.
        File file = new File(dir, lang.getEbook());
        if(file.exists()){
            lang.setLocal(true);
        }
        c.close();
        return lang;
    }

    /**
     * Every lang row of this id, each given the same id and cover; an empty list when there are
     * none.
     */
    public ArrayList<Lang> getAllLangs(String id, String cover){
        Cursor c = bdd.query(TABLE_LANG, null, " lang_book_id LIKE ?", new String[]{String.valueOf(id)}, null, null, null);
        Lang lang;
        ArrayList<Lang> langs = new ArrayList<>();
        if(!c.moveToFirst()){
            c.close();
            return langs;
        }
            do {
                lang = new Lang();
                lang.setId(id);
                lang.setCover(cover);
                lang.setLocale(c.getString(1));
                lang.setTitre(c.getString(2));
                lang.setDesc(c.getString(3));
                lang.setPdf(c.getString(4));
                lang.setEpub(c.getString(5));

                File file = new File(dir, lang.getEbook());
                if(file.exists()){
                    lang.setLocal(true);
                }
                langs.add(lang);
            } while (c.moveToNext());
        c.close();
        return langs;
    }
}
