package com.renveria.android.esmo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.StubServer;

/**
 * Starts the web-service stand-in and the app in its host, Robolectric, as a user would: the
 * launcher, a tap on Patient, the main screen from the intent that it starts, then its Books tab.
 * Saves target/choose.png and target/books.png and prints the titles that the list shows.
 * Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** What a phone gives the app: the storage permission granted at install, an ANDROID_ID. */
    public static Application host() throws IOException {
        StubServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "7d3f09a2c4e1b586");
        return app;
    }

    /** Plays the tab host's part: starts the content of one of main's tabs, with main as parent. */
    public static <T extends Activity> T tab(MainTabActivity main, String tag, Class<T> type) {
        Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        shadowOf(controller.get()).setParent(main);
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws IOException {
        host();
        ChooseTypeActivity choose = Robolectric.setupActivity(ChooseTypeActivity.class);
        screenshot(choose, "choose.png");
        ViewGroup buttons = (ViewGroup) ((ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        BooksActivity books = tab(main, "tab1", BooksActivity.class);
        screenshot(books, "books.png");
        ListView list = books.findViewById(R.id.listBook);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(((Book) list.getItemAtPosition(i)).getDefaultLang().getTitre());
        }
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
