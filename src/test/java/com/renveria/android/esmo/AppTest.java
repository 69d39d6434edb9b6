package com.renveria.android.esmo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's host for each test: the web-service stand-in, the storage permission and ANDROID_ID a
 * phone has, AsyncTasks run in order.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected SharedPreferences prefs;
    /** Where AsyncDownload saves the ebooks. */
    protected File ebooks;

    @Before
    public void startHost() throws Exception {
        app = Start.host();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        ebooks = new File(Environment.getExternalStoragePublicDirectory("esmoApp"), "files/.esmo");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static MainTabActivity main() {
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** Stores the stand-in's catalogue of that type in esmo.db, as a refresh does. */
    @SuppressWarnings("unchecked")
    void storeCatalogue(String type) {
        new BookBDD(app).insertAllBook((ArrayList<Book>) ContainerData.getDatas(app.getString(R.string.ws_book) + type, new BookParseurXML()));
    }

    void download(String id, String name, String locale) {
        new AsyncDownload(id, name, locale, app).execute();
        idle();
    }
}
