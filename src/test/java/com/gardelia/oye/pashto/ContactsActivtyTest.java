/*
 * Robolectric tests of the contact list screen against the OyeServer test backend and the fake
 * contacts provider in Fixtures. given builds each scenario: the device's contacts, this app's
 * registered user, the numbers in the local book, the first-launch flag and which numbers belong
 * to other registered users. Each test starts ContactsActivty and checks the listed names, the
 * local database and what the server received, using waitFor wherever the screen's network calls
 * finish in the background.
 */
package com.gardelia.oye.pashto;

import static com.gardelia.oye.pashto.Fixtures.alert;
import static com.gardelia.oye.pashto.Fixtures.app;
import static com.gardelia.oye.pashto.Fixtures.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.gardelia.oye.pashto.activity.ContactsActivty;
import com.gardelia.oye.pashto.db.DatabaseHandler;
import com.gardelia.oye.pashto.model.Constants;
import com.gardelia.oye.pashto.model.User;

import backend.OyeServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivtyTest {
    /**
     * Rows of contact id, name and raw number as the fake provider serves them; with dialing code
     * 44 they normalise to 447700900222, 447700900333 and 447700900444, covering the leading 0, 00
     * and + forms. BOB_AT_HOME shares Bob's id and name with a second number.
     */
    static final String[] BOB = {"1", "Bob", "07700 900222"};
    static final String[] CARL = {"2", "Carl", "0044 7700 900333"};
    static final String[] DAN = {"3", "Dan", "+44 7700 900444"};
    static final String[] BOB_AT_HOME = {"1", "Bob", "07700 900555"};
    OyeServer server;
    int me;
    DatabaseHandler db;

    /** A registered user whose stored book holds the given names; registered lists who uses the app. */
    private void given(String[][] device, List<String> book, boolean firstTime, String... registered)
            throws Exception {
        server = Fixtures.start(device);
        // This app's own user registers first, and its id is stored under userId, where
        // RegisterActivity would store it.
        me = server.register("447911123456", "Male", "push-me");
        Fixtures.putInt("userId", me);
        for (String number : registered) {
            server.register(number, "Female", "push-" + number);
        }
        db = new DatabaseHandler(app());
        HashMap<String, String> stored = new HashMap<>();
        for (String number : book) {
            // Stored names are placeholders, so an expected "Bob" in the list cannot come from
            // this stored book.
            stored.put(number, "name of " + number);
        }
        db.Insert_phone_contact(stored);
        // The "my_first_time" flag in "MyPrefsFile" selects the first-launch path, which sends the
        // whole stored book, instead of the path that compares stored and device contacts.
        app().getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("my_first_time", firstTime).commit();
    }

    @After
    public void tearDown() {
        // Every test calls given, which starts a server, so tearDown can always stop it.
        server.stop();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.list);
    }

    private static List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getCount(); i++) {
            names.add(((User) list(activity).getAdapter().getItem(i)).name);
        }
        return names;
    }

    @Test
    public void firstLaunchSendsTheStoredBookAndListsTheFriends() throws Exception {
        given(new String[][]{BOB, CARL}, Arrays.asList("447700900222", "447700900333"), true, "447700900222");
        ContactsActivty activity = Robolectric.setupActivity(ContactsActivty.class);
        waitFor(() -> list(activity).getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("Bob"), names(activity));
        // Both stored numbers reach the server, yet only the registered one becomes a friend, in
        // the list and in the database.
        assertEquals(2, server.user(me).book.size());
        assertEquals(Arrays.asList("447700900222"), db.getFriends());
        assertNull(alert());
    }

    @Test
    public void firstLaunchWithoutFriendsWelcomesAndItsYesPicksAContactToInvite() throws Exception {
        given(new String[][]{BOB}, Arrays.asList("447700900222"), true);
        ContactsActivty activity = Robolectric.setupActivity(ContactsActivty.class);
        // No other number is registered, so no friends come back and the screen shows its welcome
        // dialog and the noFriend view instead of rows.
        waitFor(() -> alert() != null);
        AlertDialog dialog = alert();
        assertEquals(app().getString(R.string.oye_welcom), shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFriend).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void aReplyThatDoesNotParseLeavesTheListEmpty() throws Exception {
        given(new String[][]{BOB}, Arrays.asList("447700900222"), true, "447700900222");
        // Pointing App_Url at a path the server does not serve makes the reply unparseable.
        Fixtures.putString("App_Url", server.baseUrl() + "missing/");
        ContactsActivty activity = Robolectric.setupActivity(ContactsActivty.class);
        // Waits until the latest dialog shown is dismissed; no alert and no rows are expected
        // afterwards.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list(activity).getAdapter().getCount());
        assertNull(alert());
    }

    @Test
    public void newDeviceContactsAreStoredSentAndTheListRebuilt() throws Exception {
        given(new String[][]{BOB, CARL}, Arrays.asList("447700900222"), false, "447700900222", "447700900333");
        ContactsActivty activity = Robolectric.setupActivity(ContactsActivty.class);
        // Carl is on the device but not in the stored book, so the screen stores him under his
        // device name, sends the changed book and lists both registered numbers.
        waitFor(() -> list(activity).getAdapter().getCount() == 2);
        assertTrue(names(activity).containsAll(Arrays.asList("Bob", "Carl")));
        assertEquals("Carl", db.getAllContacts().get("447700900333"));
        assertEquals(2, server.user(me).book.size());
    }

    @Test
    public void removedDeviceContactsAreRemovedAndSentAndTheFriendsStillShow() throws Exception {
        given(new String[][]{BOB}, Arrays.asList("447700900222", "447700900444"), false, "447700900222");
        db.Insert_friends(Arrays.asList("447700900222"));
        // The server already holds both numbers, so a drop to one shows the removal was sent.
        server.user(me).book.addAll(Arrays.asList("447700900222", "447700900444"));
        ContactsActivty activity = Robolectric.setupActivity(ContactsActivty.class);
        // Checked right after setup without waiting: the stored book is pruned to the device's
        // numbers before any reply arrives.
        assertEquals(Arrays.asList("447700900222"), db.getAllNumbers());
        waitFor(() -> server.user(me).book.size() == 1);
        assertTrue(server.user(me).book.contains("447700900222"));
        assertEquals(Arrays.asList("Bob"), names(activity));
    }

    @Test
    public void aContactWithTwoNumbersKeepsBothStoredAndIsListed() throws Exception {
        // Both of Bob's numbers are already stored, so nothing changed and the server book must
        // stay empty, meaning no request was sent.
        given(new String[][]{BOB, BOB_AT_HOME}, Arrays.asList("447700900222", "447700900555"), false, "447700900222");
        db.Insert_friends(Arrays.asList("447700900222"));
        ContactsActivty activity = Robolectric.setupActivity(ContactsActivty.class);
        assertEquals(Arrays.asList("Bob"), names(activity));
        List<String> numbers = db.getAllNumbers();
        numbers.sort(null);
        assertEquals(Arrays.asList("447700900222", "447700900555"), numbers);
        assertTrue(server.user(me).book.isEmpty());
    }

    /** Unchanged contacts: the stored friends, with no request. */
    private ContactsActivty unchanged() throws Exception {
        // DAN's "+44 7700 900444" normalises to the stored 447700900444, so device and book match
        // exactly.
        given(new String[][]{BOB, DAN}, Arrays.asList("447700900222", "447700900444"), false, "447700900222");
        db.Insert_friends(Arrays.asList("447700900222"));
        ContactsActivty activity = Robolectric.setupActivity(ContactsActivty.class);
        assertEquals(Arrays.asList("Bob"), names(activity));
        assertTrue(server.user(me).book.isEmpty());
        return activity;
    }

    @Test
    public void tappingAFriendSendsTheSelectedOyeAndStoresTheCount() throws Exception {
        ContactsActivty activity = unchanged();
        // The kind of oye to send is read from preferences, where RankingActivity's selection is
        // stored.
        Fixtures.putInt("selectedOye", 3);
        list(activity).getAdapter().getView(0, null, list(activity)).performClick();
        waitFor(() -> Fixtures.getInt("OyeCount") == 1);
        assertEquals(app().getString(R.string.oye_sent), ShadowToast.getTextOfLatestToast());

        // Setting the server's count to 19 makes the next send the twentieth, which the test
        // expects to bring the congrats toast instead of oye_sent.
        server.user(me).oyeCount = 19;
        list(activity).getAdapter().getView(0, null, list(activity)).performClick();
        waitFor(() -> Fixtures.getInt("OyeCount") == 20);
        assertEquals(app().getString(R.string.congrats), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addPicksAContactAndComposesAnInvite() throws Exception {
        ContactsActivty activity = unchanged();
        activity.findViewById(R.id.add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3")));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:+44 7700 900444"), sms.getData());
        assertEquals(app().getString(R.string.invite_msg) + Constants.invit_url, sms.getStringExtra("sms_body"));
    }

    @Test
    public void offlineShowsTheNetworkErrorWhoseOkFinishes() throws Exception {
        given(new String[][]{BOB}, Arrays.asList("447700900222"), false);
        // With no active network the screen shows its network error alert before any request.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ContactsActivty activity = Robolectric.setupActivity(ContactsActivty.class);
        AlertDialog dialog = alert();
        assertEquals(app().getString(R.string.network_error), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
