/*
 * Exercises downloading, the library and favourites tabs, reading in the PDF viewer and the viewer
 * check screen against the stub server, with the patient catalogue stored before each test.
 * Downloads run through AsyncDownload or the detail screen. Results are read from toasts, from
 * files in the ebooks folder and from the count of library rows in BookBDD. breakNextTransfer puts
 * a one-shot socket in the server's place to cut a transfer off midway.
 */
package com.renveria.android.esmo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.lanreren.core.BaseViewerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Jobs 6, 7, 8, 10 and 11: download, library, favourites, reading, the viewer check screen.
 */
public class LibraryTest extends AppTest {

    /**
     * The server's copy of book 2's English pdf, used to compare downloaded bytes and as a
     * two-page sample.
     */
    private final File b2 = new File(StubServer.DATA, "ebooks/b2_en.pdf");

    @Before
    public void catalogue() {
        storeCatalogue("patient");
    }

    /**
     * Counts every library row, favourite or not, over its own short-lived connection.
     */
    private int libraryRows() {
        BookBDD bdd = new BookBDD(app);
        bdd.open();
        int rows = bdd.getLibrary(false).size();
        bdd.close();
        return rows;
    }

    /**
     * The viewer's content is a single ListView of pages.
     */
    private static ListView pages(BaseViewerActivity viewer) {
        return (ListView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Clicks a button of the newest dialog, then idles so any task the click starts can finish.
     */
    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    /** Takes the service down and answers the next request with the start of a body, then breaks. */
    private static void breakNextTransfer() throws IOException {
        StubServer.stop();
        // Binds the server's port on loopback with a backlog of one, so the app's next request
        // reaches this socket.
        ServerSocket listener = new ServerSocket(StubServer.PORT, 1, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket client = listener.accept()) {
                listener.close();
                BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads the request headers up to the blank line before answering.
                while (!request.readLine().isEmpty()) { }
                // Announces a chunk of 0x400, that is 1024 bytes, but sends only a few before
                // try-with-resources closes the socket, so the body ends early.
                client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Test
    public void downloadSavesTheFileRecordsItOnceAndRefusesNamesLeavingTheFolder() throws Exception {
        // Builds the detail intent by hand with an id, a pdf name and an edition count of one.
        Intent details = new Intent(app, BookDetailActivity.class).putExtra("id", "2").putExtra("pdf", "b2_en.pdf").putExtra("nbLang", 1);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, details).setup().get();
        detail.findViewById(R.id.dl_detail).performClick();
        idle();
        assertEquals(app.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        // The saved file must match the server's bytes exactly.
        assertArrayEquals(Files.readAllBytes(b2.toPath()), Files.readAllBytes(new File(ebooks, "b2_en.pdf").toPath()));
        assertEquals(1, libraryRows());

        // A second tap finds the file present and must add no row.
        detail.findViewById(R.id.dl_detail).performClick();
        idle();
        assertEquals(app.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, libraryRows());

        // A name containing ../ must be refused: no file lands in the folder above and no row is
        // added.
        download("5", "../b5_en.pdf", "en");
        assertEquals("error : file not found", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ebooks.getParentFile(), "b5_en.pdf").exists());
        assertEquals(1, libraryRows());

        // a name the server does not serve fails each time and leaves no file and no row
        for (int i = 0; i < 2; i++) {
            // Running this twice shows that a failed try leaves nothing behind to change the next
            // one.
            download("6", "b6_en.pdf", "en");
            assertEquals("error : file not found", ShadowToast.getTextOfLatestToast());
            assertFalse(new File(ebooks, "b6_en.pdf").exists());
            assertEquals(1, libraryRows());
        }

        // a transfer that breaks midway leaves no partial file, so the next try downloads the book
        breakNextTransfer();
        // The broken transfer must report failure and leave no partial b5 file.
        download("5", "b5_en.pdf", "en");
        assertEquals("error : file not found", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ebooks, "b5_en.pdf").exists());
        StubServer.start();
        // With the service back, the same name downloads and adds the second row.
        download("5", "b5_en.pdf", "en");
        assertEquals(app.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(2, libraryRows());
    }

    @Test
    public void libraryTapOpensTheEbookInTheViewerAndAMissingFileIsDownloadedAgain() throws Exception {
        download("2", "b2_en.pdf", "en");
        LibraryActivity library = Start.tab(main(), "tab2", LibraryActivity.class);
        ListView list = library.findViewById(R.id.libraryList);
        assertEquals(1, list.getCount());
        list.performItemClick(list.getChildAt(0), 0, 2);
        Intent read = shadowOf(library).getNextStartedActivity();
        // The reader gets the ebook as a file Uri string in the uri extra, which PDFViewActivity
        // turns into the intent data.
        assertEquals(Uri.fromFile(new File(ebooks, "b2_en.pdf")).toString(), read.getStringExtra("uri"));
        ListView pages = pages(Robolectric.buildActivity(PDFViewActivity.class, read).setup().get());
        assertEquals(2, pages.getCount());
        assertNotNull(((ImageView) pages.getChildAt(0)).getDrawable());

        // Deleting the file makes the next tap report it as corrupted and download it again.
        assertTrue(new File(ebooks, "b2_en.pdf").delete());
        list.performItemClick(list.getChildAt(0), 0, 2);
        assertEquals(app.getString(R.string.file_corrupted), ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(new File(ebooks, "b2_en.pdf").exists());
    }

    @Test
    public void longPressFavouritesRemovesFromFavouritesAndDeletes() {
        download("2", "b2_en.pdf", "en");
        download("5", "b5_en.pdf", "en");
        MainTabActivity main = main();
        LibraryActivity library = Start.tab(main, "tab2", LibraryActivity.class);
        ListView list = library.findViewById(R.id.libraryList);
        // Newest ids come first, so row 1 is book 2, and the positive answer adds it to
        // favourites.
        list.getChildAt(1).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        FavoriActivity favourites = Start.tab(main, "tab3", FavoriActivity.class);
        ListView favList = favourites.findViewById(R.id.libraryList);
        assertEquals(1, favList.getCount());
        assertEquals("2", ((Book) favList.getItemAtPosition(0)).getId());

        // In the favourites tab the positive answer takes it out of favourites, while the library
        // keeps both rows.
        favList.getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, favList.getCount());
        assertEquals(2, libraryRows());

        // In the library the negative answer deletes book 5, both its row and its file.
        list.getChildAt(0).performLongClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list.getCount());
        assertEquals("2", ((Book) list.getItemAtPosition(0)).getId());
        assertFalse(new File(ebooks, "b5_en.pdf").exists());
    }

    @Test
    public void viewerCheckScreenOpensTheExamplePdf() throws Exception {
        // Puts a copy of the sample pdf at download/example.pdf, where the check screen looks for
        // it.
        File example = new File(Environment.getExternalStorageDirectory(), "download/example.pdf");
        assertTrue(example.getParentFile().mkdirs());
        Files.copy(b2.toPath(), example.toPath());
        // The check screen is expected to start BaseViewerActivity at once, with the example's
        // path as its data.
        org.lanreren.core.Test check = Robolectric.setupActivity(org.lanreren.core.Test.class);
        Intent view = shadowOf(check).getNextStartedActivity();
        assertEquals(BaseViewerActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(example.getPath(), view.getData().getPath());
        assertEquals(2, pages(Robolectric.buildActivity(BaseViewerActivity.class, view).setup().get()).getCount());
    }
}
