/*
 * Checks BookBDD against the stored patient catalogue: library inserts, the favourites filter and
 * order, library rows surviving a catalogue reload, and the local flag set by a download. Each
 * test opens its own connection in the @Before method and closes it in the @After method.
 */
package com.renveria.android.esmo;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The storage rules that the library and the catalogue rest on.
 */
public class BookBDDTest extends AppTest {

    private BookBDD bdd;

    @Before
    public void open() {
        storeCatalogue("patient");
        bdd = new BookBDD(app);
        bdd.open();
    }

    @After
    public void close() {
        bdd.close();
    }

    @Test
    public void insertLibraryAddsNoDuplicate() {
        assertTrue(bdd.insertLibrary("1", "en") > 0);
        // A second insert of the same id and locale is expected to return 0 and add no row.
        assertEquals(0, bdd.insertLibrary("1", "en"));
        assertEquals(1, bdd.getLibrary(false).size());
    }

    @Test
    public void getLibraryGivesFavouritesOnlyWhenAskedNewestFirstInTheRowsLocale() {
        bdd.insertLibrary("1", "fr");
        bdd.insertLibrary("2", "en");
        bdd.setFavori("2", "en");
        ArrayList<Book> favourites = bdd.getLibrary(true);
        assertEquals(1, favourites.size());
        assertEquals("2", favourites.get(0).getId());
        ArrayList<Book> all = bdd.getLibrary(false);
        assertEquals(2, all.size());
        // Book 1 comes second, and its title is expected in French, the locale of its library row.
        assertEquals("Vivre avec une longue maladie", all.get(1).getDefaultLang().getTitre());
    }

    @Test
    public void insertAllBookKeepsTheLibraryRows() {
        bdd.insertLibrary("1", "en");
        storeCatalogue("patient");
        assertEquals(1, bdd.getLibrary(false).size());
        assertEquals(3, bdd.getAllBook().size());
    }

    @Test
    public void downloadedLangReadsAsLocal() {
        download("1", "b1_fr.pdf", "fr");
        // Index 2 is book 1, the lowest of the three ids.
        Book book = bdd.getAllBook().get(2);
        assertEquals("1", book.getId());
        assertTrue(book.isLocal());
        // Only the fr lang is local, and it is not the book's first lang.
        assertFalse(book.getLangues().get(0).isLocal());
        assertTrue(bdd.getBook(1, "fr").isLocal());
        assertFalse(bdd.getAllBook().get(1).isLocal());
    }
}
