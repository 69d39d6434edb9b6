/*
 * Turns a downloaded book catalogue into a list of Book objects, each holding one or more Lang
 * entries. startDocument creates an empty list. startElement gives every element a fresh text
 * buffer and opens a new Book or Lang on book and lang tags. characters fills the buffer, and
 * endElement hands the text to the open Lang when inside a lang within a book, otherwise to the
 * open Book. Tag names are matched case-insensitively on the local name, so the parser must be
 * namespace-aware, and getData returns the list once parsing ends.
 */
package com.renveria.android.esmo;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookParseurXML extends DefaultHandler implements WebserviceHandler {

    private final String ITEM = "book";
    private final String ID = "id";
    private final String TYPE = "type";
    private final String TITLE = "titre";
    private final String CAT = "cat";
    private final String DATE = "date";
    private final String COVER = "cover";
    private final String LANG = "lang";
    private final String DESC = "desc";
    private final String PDF = "pdf";
    private final String EPUB = "epub";
    private final String LOCALE = "locale";
    private final String BOOKID = "bookID";
    private final String NEW = "new";
    /**
     * Folder checked for downloaded ebook files; a lang whose ebook file name exists here is
     * marked local when its element closes.
     */
    File dir = new File(Environment.getExternalStoragePublicDirectory("esmoApp") + "/files/.esmo/");
    /**
     * Set by the opening tag and cleared by the closing tag; together with inLang it decides
     * whether shared tags such as title and cover go to the book or to its language.
     */
    private boolean inItem;
    private boolean inLang;
    private ArrayList<Book> datas;
    private Book current;
    private Lang lang;
    /**
     * Collects the text of the element being read; set to null once a closing tag consumes it, so
     * text between a closing tag and the next opening tag is dropped.
     */
    private StringBuffer buffer;


    public void processingInstruction(String target, String data) throws SAXException {
        super.processingInstruction(target, data);
    }

    public void startDocument() throws SAXException {
        super.startDocument();
        // The list is recreated for every document, so reusing the handler keeps only the books of
        // the last parse.
        datas = new ArrayList<Book>();
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        buffer = new StringBuffer();
        if (localName.equalsIgnoreCase(ITEM)) {
            current = new Book();
            inItem = true;
        }
        if (localName.equalsIgnoreCase(LANG)) {
            Log.d("spawnInt", "new langue");
            lang = new Lang();
            inLang = true;
        }
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        // Title exists on both levels; when inside a lang within a book it belongs to the
        // language, otherwise to the book.
        if (localName.equalsIgnoreCase(TITLE)) {
            if (inLang && inItem) {
                if (buffer != null)
                    lang.setTitre(buffer.toString());
                buffer = null;
            } else if (inItem) {
                if (buffer != null)
                    current.setTitre(buffer.toString());
                buffer = null;
            }
        }
        if (localName.equalsIgnoreCase(ID) && inItem) {
            if (buffer != null)
                current.setId(buffer.toString());
            buffer = null;
        }

        if (localName.equalsIgnoreCase(TYPE) && inItem) {
            if (buffer != null)
                current.setType(buffer.toString());
            buffer = null;
        }

        if (localName.equalsIgnoreCase(CAT) && inItem) {
            if (buffer != null)
                current.setCat(buffer.toString());
            buffer = null;
        }
        if (localName.equalsIgnoreCase(DATE) && inItem) {
            if (buffer != null)
                current.setDate(buffer.toString());
            buffer = null;
        }
        if (localName.equalsIgnoreCase("url") && inItem) {
            if (buffer != null)
                current.setUrl(buffer.toString());
            buffer = null;
        }
        if (localName.equalsIgnoreCase(NEW) && inItem) {
            if (buffer != null) {
                // Only the exact text "1" marks the book as new; "true", " 1" with padding or any
                // other text gives false, and an element with no buffer leaves the flag untouched.
                if (buffer.toString().equals("1"))
                    current.setNew(true);
                else
                    current.setNew(false);
            }
            buffer = null;
        }


        if (localName.equalsIgnoreCase(COVER)) {
            if (inLang && inItem) {
                if (buffer != null)
                    lang.setCover(buffer.toString());
                buffer = null;
            } else if (inItem) {
                if (buffer != null)
                    current.setCover(buffer.toString());
                buffer = null;
            }
        }

        // Locale, desc, bookID, pdf and epub are only stored inside a lang within a book;
        // elsewhere their text is ignored.
        if (localName.equalsIgnoreCase(LOCALE) && inLang && inItem) {
            if (buffer != null)
                lang.setLocale(buffer.toString());
            buffer = null;
        }
        if (localName.equalsIgnoreCase(DESC) && inLang && inItem) {
            if (buffer != null)
                lang.setDesc(buffer.toString());
            buffer = null;
        }
        if (localName.equalsIgnoreCase(BOOKID) && inLang && inItem) {
            if (buffer != null)
                lang.setId(buffer.toString());
            buffer = null;
        }

        if (localName.equalsIgnoreCase(PDF) && inLang && inItem) {
            if (buffer != null)
                lang.setPdf(buffer.toString());
            buffer = null;
        }
        if (localName.equalsIgnoreCase(EPUB) && inLang && inItem) {
            if (buffer != null)
                lang.setEpub(buffer.toString());
            buffer = null;
        }

        // A closing lang checks whether its ebook file is already in the download folder, then
        // attaches the language to the current book.
        if (localName.equalsIgnoreCase(LANG)) {//-- fin pour 1 langue
            if (new File(dir, lang.getEbook()).exists()) {
                if (lang != null)
                    lang.setLocal(true);
            }
            current.addLang(lang);
            inLang = false;
        }
        if (localName.equalsIgnoreCase(ITEM)) {//-- fin pour 1 livre
            // A book with no lang children is not returned; for example a book element holding
            // only id and title is dropped.
            if (current.langues.size() > 0) {
                datas.add(current);
            }
            inItem = false;
        }

    }

    /**
     * SAX may deliver one element's text in several chunks, so each chunk is appended rather than
     * replacing the buffer.
     */
    public void characters(char ch[], int start, int length) throws SAXException {
        String lecture = new String(ch, start, length);
        if (buffer != null) {
            buffer.append(lecture);
        }
    }

    /**
     * Returns the list built by the last startDocument, or null if nothing was parsed yet.
     */
    @Override
    public ArrayList<Book> getData() {
        return datas;
    }


}
