package com.renveria.android.esmo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The feed rules that the catalogue rests on: BookParseurXML through ContainerData, the default
 * lang, GestionWebservice's routing.
 */
public class ParserTest extends AppTest {

    @SuppressWarnings("unchecked")
    private ArrayList<Book> parse(String xml) throws Exception {
        File feed = File.createTempFile("feed", ".xml");
        Files.write(feed.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return (ArrayList<Book>) ContainerData.getDatas(feed.toURI().toString(), new BookParseurXML());
    }

    @Test
    public void langFieldsGoToTheLangOthersToTheBookAndBooksWithoutLangAreLeftOut() throws Exception {
        ArrayList<Book> books = parse("<books>"
                + "<book><id>7</id><type>patient</type><titre>Book</titre><cover>b.png</cover><new>1</new>"
                + "<lang><bookID>7</bookID><locale>fr</locale><titre>Livre</titre><cover>l.png</cover><desc>D</desc><pdf>p.pdf</pdf></lang>"
                + "<lang><bookID>7</bookID><locale>en</locale><titre>Book en</titre><pdf>q.pdf</pdf></lang></book>"
                + "<book><id>8</id><titre>No lang</titre></book>"
                + "<book><id>9</id><new> 1</new><lang><locale>de</locale><pdf>r.pdf</pdf></lang></book></books>");
        assertEquals(2, books.size());
        Book book = books.get(0);
        assertEquals("Book", book.getTitre());
        assertEquals("b.png", book.getCover());
        assertEquals("patient", book.getType());
        assertTrue(book.isNew());
        Lang fr = book.getLangues().get(0);
        assertEquals("Livre", fr.getTitre());
        assertEquals("l.png", fr.getCover());
        assertEquals("7", fr.getId());
        assertEquals("D", fr.getDesc());
        assertEquals("p.pdf", fr.getEbook());
        // the device speaks English: its lang comes first, else the book's first one
        assertEquals("en", book.getDefaultLang().getLocale());
        assertEquals("9", books.get(1).getId());
        assertFalse(books.get(1).isNew());
        assertEquals("de", books.get(1).getDefaultLang().getLocale());
    }

    @Test
    public void brokenFeedGivesNull() throws Exception {
        assertNull(parse("<books><book><id>1</id>"));
    }

    @Test
    public void gestionWebserviceAnswersNullForAnotherName() {
        assertNull(GestionWebservice.get("authors", "patient"));
    }
}
