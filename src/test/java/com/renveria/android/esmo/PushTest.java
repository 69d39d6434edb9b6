package com.renveria.android.esmo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubServer;

/**
 * Jobs 12 to 15: push registration and messages, the error dialogs, the database upgrade.
 */
public class PushTest extends AppTest {

    private GCMIntentService service() {
        return Robolectric.buildService(GCMIntentService.class).create().get();
    }

    private String device() {
        return String.valueOf(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID).hashCode());
    }

    @Test
    public void mainScreenRegistersAndTheServerRecordsTheDevice() {
        main();
        Intent registration = shadowOf(app).getNextStartedService();
        service().onHandleIntent(registration);
        assertEquals(registration.getStringExtra("registration_id"), StubServer.devices.get(device()));
        assertTrue(prefs.getBoolean("registered", false));
        main();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unregisteringReportsFlagZeroDropsTheDeviceAndClearsRegistered() {
        StubServer.devices.put(device(), "reg-1");
        prefs.edit().putBoolean("registered", true).commit();
        service().onHandleIntent(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("unregistered", "reg-1"));
        assertFalse(StubServer.devices.containsKey(device()));
        assertFalse(prefs.getBoolean("registered", true));
    }

    @Test
    public void messageSetsReloadAndPostsANotificationOpeningMainWithLoadData() {
        service().onHandleIntent(new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", "New books"));
        assertTrue(prefs.getBoolean("reload", false));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainTabActivity.class.getName(), open.getComponent().getClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, open).setup().get();
        assertTrue(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("tab1")).getContentAsIntent().getBooleanExtra("loadData", false));
    }

    @Test
    public void errorDialogsShowTheirMessageAndOkClosesTheScreen() {
        int[][] dialogs = {{EMDialogs.NOTCONNECTED, R.string.notconnected}, {EMDialogs.ERRORSERVER, R.string.errorserver}};
        for (int[] dialog : dialogs) {
            Activity screen = Robolectric.setupActivity(ChooseTypeActivity.class);
            EMDialogs.show(screen, dialog[0]);
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(dialog[1]), shadowOf(shown).getMessage().toString());
            shown.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void olderDatabaseIsRecreatedAndSetsReload() {
        File path = app.getDatabasePath("esmo.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE book (book_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE lang (lang_book_id INTEGER)");
        old.execSQL("CREATE TABLE library (library_book_id INTEGER)");
        old.execSQL("INSERT INTO library VALUES (1)");
        old.setVersion(2);
        old.close();
        BookBDD bdd = new BookBDD(app);
        bdd.open();
        assertTrue(prefs.getBoolean("reload", false));
        assertEquals(3, bdd.getBDD().query("library", null, null, null, null, null, null).getColumnCount());
        assertEquals(0, bdd.getLibrary(false).size());
        bdd.close();
    }
}
