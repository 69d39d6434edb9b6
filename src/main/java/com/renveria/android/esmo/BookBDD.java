/*
 * Reads and writes the book catalogue and the user's library in the esmo.db database that
 * BddSQLite creates, at schema version 3. Callers call open() first and close() afterwards; every
 * other method works on the handle open() sets, and insertAllBook opens and closes that handle
 * itself. Reads rebuild Book and Lang objects by column index and mark a Lang as local when its
 * ebook file exists in the esmoApp/files/.esmo folder AsyncDownload writes to. Library rows store
 * only a book id and a locale, so getLibrary turns each one back into a Book through getBook and
 * getLang.
 */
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

public class BookBDD {

    /**
     * Raising this value makes BddSQLite.onUpgrade run on the next open, which wipes all three
     * tables.
     */
    private static final int VERSION_BDD = 3;

    private static final String NOM_BDD = "esmo.db";

    /**
     * These names have to match the ones BddSQLite uses to create the tables.
     */
    private static final String TABLE_BOOK = "book";
    private static final String TABLE_LANG= "lang";
    private static final String TABLE_LIBRARY = "library";

    private SQLiteDatabase bdd;
    File dir;
    private BddSQLite bddBook;

    public BookBDD(Context context){
            this.dir = new File(Environment.getExternalStoragePublicDirectory("esmoApp").getAbsolutePath()+"/files/.esmo/");
            bddBook = new BddSQLite(context, NOM_BDD, null, VERSION_BDD);
    }

    /**
     * Each open needs a matching close on the same instance.
     */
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
     * Replaces the whole catalogue: deletes every book and lang row, then inserts each book;
     * library rows stay.
     */
    public void insertAllBook(ArrayList<Book> books){
        open();
        removeAllBook();
        for(Book book : books){
            insertBook(book);
        }
        close();
    }

    /**
     * Lang rows go in before the book row, so a duplicate book_id makes only the book insert fail,
     * returning -1 after its langs were already added.
     */
    public long insertBook(Book book){


        List<Lang> langs = book.getLangues();
        for(Lang lang : langs){
            insertLang(lang);
        }
        ContentValues values = new ContentValues();
        values.put("book_id", book.getRealId());
        values.put("book_type", book.getType());
        values.put("book_titre", book.getTitre());
        values.put("book_cat", book.getCat());
        values.put("book_date", book.getDate());
        values.put("book_cover", book.getCover());
        if(book.isNew()){
            values.put("book_isnew", 1);
        }else{
            values.put("book_isnew", 0);
        }
        values.put("book_url", book.getUrl());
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

    public long insertLibrary(String bookId, String locale){
        // Returns 0 without inserting when the pair exists; LIKE makes the locale match
        // case-insensitive for ASCII, e.g. "EN" finds "en".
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
     * Updates every matching row; with no matching library row nothing is changed and no row is
     * added.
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

    public void removeLivreWithID(int id){
        bdd.delete(TABLE_BOOK, " book_id  = "+ id, null);
        bdd.delete(TABLE_LANG, " lang_book_id  = "+ id, null);
    }

    /**
     * Library rows are kept, so getLibrary can meet ids with no book row; getBook then returns
     * null and those ids are skipped.
     */
    public void removeAllBook(){
        bdd.delete(TABLE_BOOK, null,null);
        bdd.delete(TABLE_LANG, null,null);
    }

    /**
     * isFavori must not be null, because unboxing it throws; results come in descending book id
     * order.
     */
    public ArrayList<Book> getLibrary(Boolean isFavori){
        ArrayList<Book> books = new ArrayList<>();
        String where = null;
        if(isFavori) where = " library_isfavori = 1 ";
        Cursor c = bdd.query(TABLE_LIBRARY, null, where, null, null, null, " library_book_id DESC ");
        if (c.moveToFirst()) {
            Book b;
            do {
                // Each Book built here carries only the language of its library row.
                b = getBook(c.getInt(0),c.getString(2));
                if(b != null){
                    books.add(b);
                }
            } while (c.moveToNext());
        }
        c.close();
        return books;
    }


    public Book getBook(int id, String locale){
        Cursor c = bdd.query(TABLE_BOOK, null, " book_id = " + id  +" ", null, null, null, null);
        if(!c.moveToFirst()){
            c.close();
            return null;
        }
        Book book = new Book();
        book.setId(c.getString(0));
        book.setType(c.getString(1));
        book.setTitre(c.getString(2));
        book.setCat(c.getString(3));
        book.setDate(c.getString(4));
        book.setCover(c.getString(5));
        if(c.getInt(6) == 1) {
            book.setNew(true);
        }
        else{
            book.setNew(false);
        }
        Log.d("debug BDD","7 "+c.getString(7));
        book.setUrl(c.getString(7));

        ArrayList<Lang> langs = new ArrayList<>();
        // When no lang row matches the locale the Book gets an empty langues list.
        Lang lg = getLang(id,locale,book);
        if(lg != null){
            langs.add(lg);
        }
        book.setLangues(langs);
        c.close();
        return book;
    }


    /**
     * Unlike getBook, each Book here gets every stored language; a book with no lang rows gets an
     * empty list.
     */
    public ArrayList<Book> getAllBook(){
        Cursor c = bdd.query(TABLE_BOOK, null, null, null, null, null, " book_id DESC ");
        Book book;
        ArrayList<Book> books = new ArrayList<>();
        if(!c.moveToFirst()){
            c.close();
            return books;
        }
        do {
            book = new Book();
            book.setId(c.getString(0));
            book.setType(c.getString(1));
            book.setTitre(c.getString(2));
            book.setCat(c.getString(3));
            book.setDate(c.getString(4));
            book.setCover(c.getString(5));
            if(c.getInt(6) == 1) {
                book.setNew(true);
            }
            else{
                book.setNew(false);
            }
            book.setUrl(c.getString(7));
            book.setLangues(getAllLangs(book));
            books.add(book);
        } while (c.moveToNext());
        c.close();
        return books;
    }

    public ArrayList<Lang> getAllLangs(Book book){
        return getAllLangs(book.getId(), book.getCover());
    }

    public Lang getLang(int id,String locale, Book book){
        // The id is compared as text with no wildcard, e.g. 12 matches "12" but not "120".
        Cursor c = bdd.query(TABLE_LANG, null, " lang_book_id LIKE ? AND lang_local LIKE ?", new String[]{String.valueOf(id), String.valueOf(locale)}, null, null, null);
        if(!c.moveToFirst()){
            c.close();
            return null;
        }
        Lang lang;
        lang = new Lang();
        lang.setId(Integer.toString(id));
        lang.setCover(book.getCover());
        lang.setLocale(c.getString(1));
        lang.setTitre(c.getString(2));
        lang.setDesc(c.getString(3));
        lang.setPdf(c.getString(4));
        lang.setEpub(c.getString(5));

        // The local flag is set only when the file named by getEbook exists under dir; otherwise
        // it keeps Lang's default.
        File file = new File(dir, lang.getEbook());
        if(file.exists()){
            lang.setLocal(true);
        }
        c.close();
        return lang;
    }

    /**
     * Same row mapping as getLang, but for every locale of the book.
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
