/*
 * Shared test setup: start launches an OyeServer, points the app's config url and App_Url at it
 * and loads the fake phone, whose contacts live in the static CONTACTS list that the Contacts
 * provider reads on every query. The preference helpers write and read each key in a preferences
 * file of the same name, the layout the app uses, and waitFor drives the main looper until
 * background calls have delivered their results.
 */
package com.gardelia.oye.pashto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.gardelia.oye.pashto.activity.ContactsActivty;
import com.gardelia.oye.pashto.model.Constants;

import backend.OyeServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server replacement, the phone's contacts and the waits that the tests share. */
public final class Fixtures {
    /**
     * Static because Robolectric creates the provider instance itself; phone replaces the rows for
     * each test.
     */
    private static final List<String[]> CONTACTS = new ArrayList<>();

    private Fixtures() {
    }

    /** Starts the server replacement, points the app at it and stores its AppUrl. */
    public static OyeServer start(String[]... contacts) throws Exception {
        OyeServer server = new OyeServer();
        // SplashActivity requests its config from Constants.baseUrll, so the config call goes to
        // this server.
        Constants.baseUrll = server.configUrl();
        putString("App_Url", server.baseUrl());
        phone(contacts);
        return server;
    }

    /** A phone in the UK whose contacts are rows of id, name and number. */
    public static void phone(String[]... contacts) {
        CONTACTS.clear();
        CONTACTS.addAll(Arrays.asList(contacts));
        // Registers the provider under the real contacts authority, so the app's ContactsContract
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        putString("ful_cc", "44");
        putString("cc", "GB");
        // Set directly too, since ContactsActivty also keeps the codes in static fields that
        // RegisterActivity normally fills.
        ContactsActivty.ful_cc = "44";
        ContactsActivty.cc = "GB";
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void putString(String key, String value) {
        app().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static void putInt(String key, int value) {
        app().getSharedPreferences(key, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static int getInt(String key) {
        // -1 stands for a missing key; the tests use it to check that a value was removed or never
        // written.
        return app().getSharedPreferences(key, Context.MODE_PRIVATE).getInt(key, -1);
    }

    /** The latest dialog that the app built, other than a progress dialog; null if none. */
    public static AlertDialog alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a subclass of AlertDialog, so a busy indicator would otherwise count
        // as the screen's alert.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    /** Runs the main looper until the condition holds, as the app's background calls finish. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper so results posted from background threads run, then
        // polls every 10 ms; after 10 seconds the assertion fails the test.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** The phone's contacts: each query answers the rows that its uri or contact id selects. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String id = null;
            if (selection != null) {
                // The contact id comes from the selection arguments, else from the text after '='
                // in the selection, so "_id = 3" gives "3"; with no selection, a uri ending in
                // digits such as …/contacts/3 selects that id, and any other query returns every
                // row.
                id = args != null ? args[0] : selection.substring(selection.indexOf('=') + 1).trim();
            } else if (uri.getLastPathSegment().matches("\\d+")) {
                id = uri.getLastPathSegment();
            }
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.HAS_PHONE_NUMBER});
            for (String[] row : CONTACTS) {
                if (id == null || id.equals(row[0])) {
                    // The contact id fills both _ID and CONTACT_ID, and every contact reports
                    // having a phone number.
                    cursor.addRow(new Object[]{row[0], row[0], row[1], row[2], "1"});
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Only query serves data; the other operations do nothing.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
