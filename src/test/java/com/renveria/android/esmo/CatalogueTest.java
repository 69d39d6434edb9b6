/*
 * Drives the app's screens under Robolectric against the stub server: choosing the reader type,
 * the tabbed main screen, the Books tab in list and mosaic modes with pull and button refresh,
 * book details with download and share, and the About tab. Tests build fresh activities through
 * main() and Start.tab, then check preferences, views, started intents and toasts. The shared
 * preferences patient, reload and list steer which catalogue is fetched, whether it is fetched
 * again and which view shows.
 */
package com.renveria.android.esmo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renveria.android.esmo.about.Information;
import com.renveria.android.esmo.about.Renveria;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

/**
 * Jobs 1 to 5 and 9: choosing the reader type, the main screen, the catalogue, list and mosaic,
 * book details, About.
 */
public class CatalogueTest extends AppTest {

    /**
     * The expected text depends on the device language, because getDefaultLang matches
     * Locale.getDefault().
     */
    private static String titre(ListView list, int position) {
        return ((Book) list.getItemAtPosition(position)).getDefaultLang().getTitre();
    }

    /**
     * Builds a new main screen on each call and returns the activity behind its first tab.
     */
    private BooksActivity booksTab() {
        return Start.tab(main(), "tab1", BooksActivity.class);
    }

    @Test
    public void choosingPatientStoresTypeEmptiesDownloadsAndOpensMain() throws Exception {
        // A stale file in the ebooks folder lets the test see that choosing a type empties the
        // folder.
        assertTrue(ebooks.mkdirs() && new File(ebooks, "old.pdf").createNewFile());
        ChooseTypeActivity choose = Robolectric.setupActivity(ChooseTypeActivity.class);
        // The first child of the content frame holds the buttons: index 1 is expected to choose
        // patient and index 2 the other type.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertTrue(prefs.getBoolean("patient", false));
        assertTrue(prefs.getBoolean("reload", false));
        assertEquals(0, ebooks.list().length);
        assertEquals(MainTabActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
        // The second button must store patient as false, so the default of true is never what the
        // assertion sees.
        buttons.getChildAt(2).performClick();
        assertFalse(prefs.getBoolean("patient", true));
    }

    @Test
    public void mainScreenHasFourTabsWithIconsAndHeader() {
        MainTabActivity main = main();
        String[] labels = {"Books", "Library", "Favourites", "About"};
        for (int i = 0; i < 4; i++) {
            // Tab tags run from tab1 to tab4, and each indicator must carry both a label and an
            // icon.
            View indicator = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab" + (i + 1))).getIndicatorAsView();
            assertEquals(labels[i], ((TextView) indicator.findViewById(R.id.tabsText)).getText().toString());
            assertNotNull(((ImageView) indicator.findViewById(R.id.tabsImg)).getDrawable());
        }
        assertNotNull(main.btnHeader);
        assertNotNull(main.btnRefresh);
        assertNotNull(main.loader);
    }

    @Test
    public void catalogueOfTheChosenTypeIsShownStoredAndShownAgainOffline() {
        // patient false selects the other catalogue, and reload true forces a fetch that is
        // expected to clear the flag.
        prefs.edit().putBoolean("patient", false).putBoolean("reload", true).apply();
        BooksActivity books = booksTab();
        ListView list = books.findViewById(R.id.listBook);
        assertEquals(2, list.getCount());
        assertEquals("Managing treatment side effects", titre(list, 0));
        assertFalse(prefs.getBoolean("reload", true));
        assertEquals(View.GONE, books.findViewById(R.id.empty).getVisibility());
        // badges: book 3 is new, book 4 is not; covers are fetched and cached
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.img_etiquette_list).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.img_etiquette_list).getVisibility());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.img_actu)).getDrawable());
        // Covers are expected to be cached in the app's cache dir under a name built from the book
        // id.
        assertTrue(new File(app.getCacheDir(), "cover3.png").exists());

        // Offline, a new Books tab must show the stored rows, newest id first, and leave reload
        // set so a later online start fetches again.
        offline();
        prefs.edit().putBoolean("reload", true).apply();
        list = booksTab().findViewById(R.id.listBook);
        assertEquals(2, list.getCount());
        assertEquals("Fever in the immunocompromised patient", titre(list, 0)); // newest id first
        assertTrue(prefs.getBoolean("reload", false));
    }

    /**
     * Simulates a pull: down at y 5 and up 5 pixels above the bottom, a travel of height minus 10,
     * which beats RefreshableListView's fifth-of-height threshold for any list taller than 12.5
     * pixels.
     */
    private static RefreshableListView pull(BooksActivity books) {
        RefreshableListView list = books.findViewById(R.id.listBook);
        long t = SystemClock.uptimeMillis();
        // The down event must land while the list is at its top, or the pull is not counted.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 5, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 10, list.getHeight() - 5, 0));
        idle();
        return list;
    }

    @Test
    public void pullEndsWhenTheServiceIsDownAndOfflineGivesNotConnectedOverTheEmptyView() {
        // With the service down, the pull is expected to end and bring the list back to full
        // opacity.
        StubServer.stop();
        assertEquals(1f, pull(booksTab()).getAlpha(), 0f);
        // Offline with nothing stored, the empty view shows and a pull only toasts notconnected.
        offline();
        BooksActivity books = booksTab();
        assertEquals(View.VISIBLE, books.findViewById(R.id.empty).getVisibility());
        pull(books);
        assertEquals(app.getString(R.string.notconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void headerButtonSwitchesListAndMosaicAndRemembersIt() throws Exception {
        // Stores the three patient books so the mosaic starts with three tiles.
        storeCatalogue("patient");
        prefs.edit().putBoolean("patient", true).apply();
        MainTabActivity main = main();
        BooksActivity books = Start.tab(main, "tab1", BooksActivity.class);
        ViewGroup mosaic = books.findViewById(R.id.mosaiquelayout);
        assertEquals(3, mosaic.getChildCount());
        // The header button flips the list preference and swaps which of listBook and mosaiqueview
        // is visible.
        main.btnHeader.performClick();
        assertFalse(prefs.getBoolean("list", true));
        assertEquals(View.GONE, books.findViewById(R.id.listBook).getVisibility());
        assertEquals(View.VISIBLE, books.findViewById(R.id.mosaiqueview).getVisibility());
        assertEquals(View.VISIBLE, main.btnRefresh.getVisibility());
        // Idling the main looper runs pending work before the tile positions are read.
        idle();
        // Tiles 0 and 1 sit edge to edge, and tile 2 starts a new row under tile 0, as RowLayout
        // wraps when a child passes the right edge.
        assertEquals(mosaic.getChildAt(0).getRight(), mosaic.getChildAt(1).getLeft());
        assertEquals(mosaic.getChildAt(0).getBottom(), mosaic.getChildAt(2).getTop()); // wrapped
        // The last tile is book 1, the lowest id.
        mosaic.getChildAt(2).performClick();
        assertEquals("1", shadowOf(books).getNextStartedActivity().getStringExtra("id"));
        // with the service down, the refresh button ends with the loader hidden and the tiles kept
        StubServer.stop();
        main.btnRefresh.performClick();
        idle();
        assertEquals(View.GONE, main.loader.getVisibility());
        assertEquals(3, mosaic.getChildCount());
        StubServer.start();
        // the refresh button fetches the catalogue again and hides the loader
        main.btnRefresh.performClick();
        idle();
        assertEquals(View.GONE, main.loader.getVisibility());
        assertEquals(3, mosaic.getChildCount());

        // offline, the refresh button leaves the tiles and esmo.db as they were
        offline();
        // A fresh main screen reads the list preference, now false, and must open in mosaic mode.
        MainTabActivity again = main();
        BooksActivity booksAgain = Start.tab(again, "tab1", BooksActivity.class);
        assertEquals(View.VISIBLE, booksAgain.findViewById(R.id.mosaiqueview).getVisibility());
        again.btnRefresh.performClick();
        idle();
        ViewGroup tiles = booksAgain.findViewById(R.id.mosaiquelayout);
        assertEquals(3, tiles.getChildCount());
        // Each tile's tag carries its Book, so the order is checked straight from the tiles.
        assertEquals("1", ((Book) tiles.getChildAt(2).getTag()).getId());
        BookBDD bdd = new BookBDD(app);
        bdd.open();
        // The database must still hold all three books after the offline refresh.
        assertEquals(3, bdd.getAllBook().size());
        bdd.close();
        // The preference is shared, so the first main screen's button sets list back to true.
        main.btnHeader.performClick();
        assertTrue(prefs.getBoolean("list", false));
        assertEquals(View.VISIBLE, books.findViewById(R.id.listBook).getVisibility());
    }

    @Test
    public void tappedBookOpensItsDetailsWithDownloadAndShare() {
        prefs.edit().putBoolean("patient", true).putBoolean("reload", true).apply();
        BooksActivity books = booksTab();
        ListView list = books.findViewById(R.id.listBook);
        // Position 1 holds book 2, whose title, id and pdf name are expected as extras.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent details = shadowOf(books).getNextStartedActivity();
        assertEquals("Eating well during treatment", details.getStringExtra("titre"));
        assertEquals("2", details.getStringExtra("id"));
        assertEquals("b2_en.pdf", details.getStringExtra("pdf"));
        BookDetailActivity one = Robolectric.buildActivity(BookDetailActivity.class, details).setup().get();
        assertEquals("Eating well during treatment", ((TextView) one.findViewById(R.id.titre_detail)).getText().toString());
        // Book 2 gives no language chooser, and the download starts at once with a toast.
        one.findViewById(R.id.dl_detail).performClick();
        assertEquals(app.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());

        one.findViewById(R.id.share_detail).performClick();
        Intent chooser = shadowOf(one).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text sits inside the chooser's EXTRA_INTENT, starting with the title and
        // ending with the share_url string.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("Eating well during treatment. "));
        assertTrue(text.endsWith(app.getString(R.string.share_url)));

        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        BookDetailActivity two = Robolectric.buildActivity(BookDetailActivity.class, shadowOf(books).getNextStartedActivity()).setup().get();
        two.findViewById(R.id.dl_detail).performClick();
        AlertDialog chooserDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The book at position 0 gets a chooser with two languages, English first.
        assertEquals(2, chooserDialog.getListView().getCount());
        assertEquals("English", chooserDialog.getListView().getItemAtPosition(0));
    }

    @Test
    public void aboutToggleSetsPatientAndReloadAndOpensItsScreens() {
        AboutActivity about = Start.tab(main(), "tab4", AboutActivity.class);
        View toggle = about.findViewById(R.id.patient);
        // Each click flips patient, and turning it on also sets reload so the catalogue is fetched
        // again.
        toggle.performClick();
        assertTrue(prefs.getBoolean("patient", false));
        assertTrue(prefs.getBoolean("reload", false));
        toggle.performClick();
        assertFalse(prefs.getBoolean("patient", true));
        // more_info opens Information and credits opens its subclass Renveria.
        about.findViewById(R.id.more_info).performClick();
        assertEquals(Information.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.credits).performClick();
        assertEquals(Renveria.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
